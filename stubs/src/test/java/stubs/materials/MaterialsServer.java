package stubs.materials;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.StubServer;

/**
 * Stand-in (tests and the start command) for the materials server, on 127.0.0.1:18200.
 * GET /sby/decor_android.json answers the catalogue of the files it holds, in the shape
 * MaterialCache parses; GET /files/NAME answers a file with its real length, honouring a Range
 * header (bytes=FIRST-[LAST]).
 * The files come from a folder: ROOT/{stamp,make,balloon,message,fontList}/NAME,
 * ROOT/frame/NAME (full 0), ROOT/frame/full/NAME (full 1), ROOT/paint/STYLE/NAME (one paint style
 * per folder, its first file the thumbnail). An image's bgcolor (0xRRGGBBAA) is its centre pixel.
 * Requests (with their Range headers) are recorded in {@link #received} (stubs.StubServer).
 */
public class MaterialsServer extends StubServer {
	public static final int PORT = 18200;
	static final String[] FLAT_TYPES = { "stamp", "make", "balloon", "message", "fontList" };

	private final File root;

	public MaterialsServer(File root) throws IOException {
		super(PORT);
		this.root = root;
	}

	@Override
	protected Reply answer(Request request) throws IOException {
		return request.path.equals("/sby/decor_android.json") ? catalogue(request)
				: request.path.startsWith("/files/") ? file(request) : null;
	}

	private Reply catalogue(Request request) {
		String base = "http://" + request.headers.getFirst("Host") + "/files/";
		StringBuilder json = new StringBuilder("{");
		for (String type : FLAT_TYPES) {
			json.append('"').append(type).append("\":[");
			entries(json, files(new File(root, type)), base, "");
			json.append("],");
		}
		json.append("\"frame\":[");
		entries(json, files(new File(root, "frame")), base, ",\"full\":0");
		List<File> full = files(new File(root, "frame/full"));
		if (!full.isEmpty() && json.charAt(json.length() - 1) == '}') json.append(',');
		entries(json, full, base, ",\"full\":1");
		json.append("],\"paint\":[");
		File[] styles = new File(root, "paint").listFiles(File::isDirectory);
		if (styles != null) {
			Arrays.sort(styles);
			for (int i = 0; i < styles.length; i++) {
				List<File> parts = files(styles[i]);
				if (parts.isEmpty()) continue;
				if (json.charAt(json.length() - 1) == '}') json.append(',');
				json.append("{\"thumburl\":\"").append(base).append(parts.get(0).getName())
						.append("\",\"length\":").append(parts.get(0).length()).append(",\"urls\":[");
				entries(json, parts, base, "");
				json.append("]}");
			}
		}
		json.append("]}");
		return new Reply(200, json.toString()).header("Content-Type", "application/json");
	}

	private static List<File> files(File dir) {
		File[] list = dir.listFiles(File::isFile);
		List<File> files = new ArrayList<File>(list == null ? Collections.<File>emptyList() : Arrays.asList(list));
		Collections.sort(files);
		return files;
	}

	private static void entries(StringBuilder json, List<File> files, String base, String extra) {
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			json.append(i == 0 ? "" : ",").append("{\"url\":\"").append(base).append(f.getName())
					.append("\",\"length\":").append(f.length()).append(extra);
			String color = bgcolor(f);
			if (color != null) json.append(",\"bgcolor\":\"").append(color).append('"');
			json.append('}');
		}
	}

	private static String bgcolor(File f) {
		try {
			BufferedImage img = f.getName().endsWith(".png") ? ImageIO.read(f) : null;
			if (img == null) return null;
			int argb = img.getRGB(img.getWidth() / 2, img.getHeight() / 2);
			return String.format("0x%06X%02X", argb & 0xffffff, argb >>> 24);
		} catch (IOException e) {
			return null;
		}
	}

	private Reply file(Request request) throws IOException {
		String name = request.path.substring("/files/".length());
		String range = request.headers.getFirst("Range");
		File found = null;
		for (File dir : dirs()) {
			File f = new File(dir, name);
			if (!name.contains("/") && f.isFile()) found = f;
		}
		if (found == null) {
			return new Reply(404, "");
		}
		long length = found.length(), first = 0, last = length - 1;
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		boolean partial = m != null && m.matches();
		if (partial) {
			first = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) last = Math.min(last, Long.parseLong(m.group(2)));
			if (first > last) {
				return new Reply(416, "").header("Content-Range", "bytes */" + length);
			}
		}
		byte[] body = new byte[(int) (last - first + 1)];
		try (RandomAccessFile in = new RandomAccessFile(found, "r")) {
			in.seek(first);
			in.readFully(body);
		}
		Reply reply = new Reply(partial ? 206 : 200, body).header("Accept-Ranges", "bytes")
				.header("Content-Type", found.getName().endsWith(".png") ? "image/png" : "application/octet-stream");
		return partial ? reply.header("Content-Range", "bytes " + first + "-" + last + "/" + length) : reply;
	}

	private List<File> dirs() {
		List<File> dirs = new ArrayList<File>();
		for (String type : FLAT_TYPES) dirs.add(new File(root, type));
		dirs.add(new File(root, "frame"));
		dirs.add(new File(root, "frame/full"));
		File[] styles = new File(root, "paint").listFiles(File::isDirectory);
		if (styles != null) dirs.addAll(Arrays.asList(styles));
		return dirs;
	}
}
