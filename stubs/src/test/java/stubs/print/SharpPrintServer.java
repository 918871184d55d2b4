package stubs.print;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in (tests and the start command) for the net print service of brand 2, on 127.0.0.1:18301
 * (strings sharp_print_*_url). Guest login (loginForGuest1: P0 version, P1 login id, P2 guest id;
 * 303 when the guest id is taken), upload with the login's token (2001 when the image is below
 * the spec), spec, getFileInfo, getPreviewURL (the uploaded image scaled down) and getInformation
 * (what a test published). Parameters carry a type letter: "S" string, "I" integer.
 */
public class SharpPrintServer extends StandInServer {
	public static final int PORT = 18301;
	public static final int MIN_SHORT_SIDE = 480;
	public static final int MIN_LONG_SIDE = 640;

	static class Upload {
		byte[] image;
		String token;
		long uploadedAt;
		boolean expired;
	}

	private final Set<String> takenGuestIds = new HashSet<String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Upload> files = new HashMap<String, Upload>();
	private final List<String> notices = new ArrayList<String>();
	/** Guest ids logged in with, in order. */
	public final List<String> guestIds = Collections.synchronizedList(new ArrayList<String>());
	private int takeNext;

	public SharpPrintServer() throws IOException {
		super(PORT);
	}

	/** The next n guest ids that try to log in are found already taken (answer 303). */
	public synchronized void takeNextGuestIds(int n) {
		takeNext = n;
	}

	public synchronized void publishNotice(String date, String title, String content) {
		notices.add("{\"date\":" + q(date) + ",\"title\":" + q(title) + ",\"content\":" + q(content) + "}");
	}

	/** Lets the file run out (answer 299). */
	public synchronized void expire(String fileId) {
		files.get(fileId).expired = true;
	}

	/** The image stored under a file ID, or null. */
	public synchronized byte[] uploadedImage(String fileId) {
		Upload u = files.get(fileId);
		return u == null ? null : u.image;
	}

	@Override
	protected Reply answer(Request request) throws IOException {
		if (request.path.equals("/sharp/spec")) {
			return json("{\"minShortSidePixels\":" + MIN_SHORT_SIDE + ",\"minLongSidePixels\":" + MIN_LONG_SIDE + "}");
		} else if (request.path.equals("/sharp/upload")) {
			if (!tokens.containsKey(request.get("token"))) {
				return json("{\"result\":401}");
			}
			BufferedImage img = image(request.files.get("file"));
			if (img == null) {
				return json("{\"result\":2000}");
			}
			int shortSide = Math.min(img.getWidth(), img.getHeight());
			int longSide = Math.max(img.getWidth(), img.getHeight());
			if (shortSide < MIN_SHORT_SIDE || longSide < MIN_LONG_SIDE) {
				return json("{\"result\":2001}");
			}
			Upload u = new Upload();
			u.image = request.files.get("file");
			u.token = request.get("token");
			u.uploadedAt = System.currentTimeMillis();
			String fileId = Integer.toString(5001 + files.size());
			files.put(fileId, u);
			return json("{\"result\":0,\"fileID\":" + q(fileId) + "}");
		} else if (request.path.equals("/sharp/api")) {
			String method = request.get("M");
			if ("getInformation".equals(method)) {
				return json("{\"result\":0,\"info\":[" + String.join(",", notices) + "]}");
			} else if ("loginForGuest1".equals(method)) {
				String loginId = arg(request, "P1", 'S');
				String guestId = arg(request, "P2", 'S');
				if (!"2.0.0".equals(arg(request, "P0", 'S')) || loginId == null || loginId.isEmpty()
						|| loginId.equals("null") || guestId == null || guestId.isEmpty()) {
					return json("{\"result\":301}");
				}
				if (takeNext > 0) {
					takeNext--;
					takenGuestIds.add(guestId);
				}
				if (takenGuestIds.contains(guestId)) {
					return json("{\"result\":303}");
				}
				takenGuestIds.add(guestId);
				guestIds.add(guestId);
				String token = "T" + UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, guestId);
				return json("{\"result\":0,\"authToken\":" + q(token) + "}");
			}
			String token = arg(request, "P0", 'S');
			Upload u = files.get(arg(request, "P1", 'I'));
			if (u == null || !u.token.equals(token)) {
				return json("{\"result\":404}");
			}
			if (u.expired) {
				return json("{\"result\":299}");
			}
			String fileId = arg(request, "P1", 'I');
			if ("getFileInfo".equals(method)) {
				String deleteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(u.uploadedAt + NetPrintServer.KEEP_MILLIS));
				return json("{\"result\":0,\"status\":1,\"deleteDate\":" + q(deleteDate) + "}");
			} else if ("getPreviewURL".equals(method)) {
				return json("{\"result\":0,\"previewURL\":"
						+ q("http://127.0.0.1:" + PORT + "/sharp/preview/" + fileId + ".jpg") + "}");
			}
			return json("{\"result\":1}");
		} else if (request.path.startsWith("/sharp/preview/")) {
			Upload u = files.get(request.path.substring(15, request.path.length() - 4));
			return u == null ? notFound() : jpeg(montage(Collections.singletonList(u.image), 160));
		}
		return notFound();
	}

	/** A typed parameter's value without its type letter, or null when absent or of another type. */
	private static String arg(Request request, String name, char type) {
		String v = request.get(name);
		return v == null || v.isEmpty() || v.charAt(0) != type ? null : v.substring(1);
	}
}
