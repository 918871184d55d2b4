package lib.json.parser;

import net.arnx.jsonic.JSON;

/** Adapter: JSONIC's JSON.decode (net.arnx.jsonic) under the parser name the SDK uses. */
public class JsonParser {
	public static Object parse(String source) {
		return JSON.decode(source);
	}

	public static Object parse(String source, Class<?> cls) {
		return JSON.decode(source, cls);
	}
}
