package a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import net.arnx.jsonic.JSON;

/** Adapter: JSONIC's JSON (net.arnx.jsonic) under the short name the SDK uses; each call hands on to it. */
public class at extends JSON {
	public void a(Locale locale) {
		setLocale(locale);
	}

	public void a(boolean prettyPrint) {
		setPrettyPrint(prettyPrint);
	}

	public String b(Object source) {
		return format(source);
	}

	public OutputStream a(Object source, OutputStream out) throws IOException {
		return format(source, out);
	}

	public Object a(InputStream in) throws IOException {
		return parse(in);
	}

	public static String a(Object source) {
		return encode(source);
	}

	public static Object a(String source) {
		return decode(source);
	}

	public static Object a(String source, Class<?> cls) {
		return decode(source, cls);
	}
}
