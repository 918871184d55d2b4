package stubs.print;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import stubs.StubServer;

/**
 * Stand-in (tests and the start command) for the print services: base of the net print, SHARP
 * print, seal print and billing stand-ins on 127.0.0.1 (on stubs.StubServer, which reads what a
 * request carries), with the answers and image work they share.
 */
public abstract class StandInServer extends StubServer {

	protected StandInServer(int port) throws IOException {
		super(port);
	}

	protected static Reply json(String json) {
		return new Reply(200, json).header("Content-Type", "application/json; charset=UTF-8");
	}

	protected static Reply html(String html) {
		return new Reply(200, html).header("Content-Type", "text/html; charset=UTF-8");
	}

	protected static Reply jpeg(byte[] data) {
		return new Reply(200, data).header("Content-Type", "image/jpeg");
	}

	protected static Reply notFound() {
		return new Reply(404, "").header("Content-Type", "text/plain");
	}

	/** Quotes a value for a JSON answer. */
	protected static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/** Decodes a received image, or null when it is none. */
	protected static BufferedImage image(byte[] data) {
		try {
			return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	/** Scales the images to the given height and puts them side by side, as a JPEG. */
	protected static byte[] montage(List<byte[]> images, int height) throws IOException {
		List<BufferedImage> decoded = new ArrayList<BufferedImage>();
		int width = 0;
		for (byte[] data : images) {
			BufferedImage img = image(data);
			if (img != null) {
				decoded.add(img);
				width += Math.max(1, img.getWidth() * height / img.getHeight());
			}
		}
		BufferedImage out = new BufferedImage(Math.max(1, width), height, BufferedImage.TYPE_INT_RGB);
		int x = 0;
		for (BufferedImage img : decoded) {
			int w = Math.max(1, img.getWidth() * height / img.getHeight());
			out.getGraphics().drawImage(img, x, 0, w, height, null);
			x += w;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", buf);
		return buf.toByteArray();
	}
}
