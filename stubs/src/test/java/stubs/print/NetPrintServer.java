package stubs.print;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (tests and the start command) for the net print service of brand 1, on 127.0.0.1:18300
 * (strings print_*_url). A registered JPEG gets a session; its status is "in progress" on the
 * first poll and then gives a print ID and access key; the reservation lasts 7 days from the
 * upload; the thumbnail is the uploaded image scaled down. Notices are what a test published.
 */
public class NetPrintServer extends StandInServer {
	public static final int PORT = 18300;
	static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

	static class Registration {
		byte[] image;
		int polls;
		String printId;
		String accessKey;
		long registeredAt;
		boolean expired;
	}

	private final Map<String, Registration> sessions = new HashMap<String, Registration>();
	private final Map<String, Registration> byKey = new HashMap<String, Registration>();
	private final StringBuilder information = new StringBuilder();
	private int count;

	public NetPrintServer() throws IOException {
		super(PORT);
	}

	/** Adds a notice, answered by getInformation in the service's title/content mark-up. */
	public synchronized void publishNotice(String title, String content) {
		information.append("<title>").append(title).append("</title><content>").append(content).append("</content>");
	}

	/** Lets the reservation with this print ID run out, as the service does after 7 days. */
	public synchronized void expire(String printId) {
		for (Registration r : byKey.values()) {
			if (r.printId.equals(printId)) {
				r.expired = true;
			}
		}
	}

	public synchronized Map<String, byte[]> uploadedImages() {
		Map<String, byte[]> images = new HashMap<String, byte[]>();
		for (Registration r : byKey.values()) {
			images.put(r.printId, r.image);
		}
		return Collections.unmodifiableMap(images);
	}

	@Override
	protected Reply answer(Request request) throws IOException {
		String path = request.path;
		if (path.equals("/netprint/registerFile2")) {
			byte[] file = request.files.get("data[Upload][file_name]");
			if (image(file) == null) {
				return json("{\"faultcode\":\"Client\",\"faultstring\":\"The file is not a JPEG image.\"}");
			}
			Registration r = new Registration();
			r.image = file;
			String sessionId = "SES" + (++count);
			sessions.put(sessionId, r);
			return json("{\"registerFile2Result\":{\"resultCode\":0,\"sessionID\":" + q(sessionId) + "}}");
		} else if (path.equals("/netprint/getRegistrationStatus")) {
			Registration r = sessions.get(request.get("sessionID"));
			if (r == null) {
				return json("{\"getRegistrationStatusResult\":{\"resultCode\":3}}");
			}
			if (r.polls++ == 0) {
				return json("{\"getRegistrationStatusResult\":{\"resultCode\":1}}");
			}
			if (r.printId == null) {
				r.printId = "NP" + (100001 + byKey.size());
				r.accessKey = UUID.randomUUID().toString().replace("-", "");
				r.registeredAt = System.currentTimeMillis();
				byKey.put(r.accessKey, r);
			}
			return json("{\"getRegistrationStatusResult\":{\"resultCode\":0,\"printID\":" + q(r.printId)
					+ ",\"accessKey\":" + q(r.accessKey) + "}}");
		} else if (path.equals("/netprint/getFileAttribute2")) {
			Registration r = byKey.get(request.get("accessKey"));
			if (r == null) {
				return json("{\"getFileAttribute2Result\":{\"resultCode\":303}}");
			}
			String end = r.expired ? ""
					: new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(r.registeredAt + KEEP_MILLIS));
			return json("{\"getFileAttribute2Result\":{\"resultCode\":0,\"endDate\":" + q(end) + "}}");
		} else if (path.equals("/netprint/getThumbnailURL")) {
			Registration r = byKey.get(request.get("accessKey"));
			if (r == null || r.expired) {
				return json("{\"getThumbnailURLResult\":{\"resultCode\":303}}");
			}
			return json("{\"getThumbnailURLResult\":{\"resultCode\":0,\"ThumbnailURL\":"
					+ q("http://127.0.0.1:" + PORT + "/netprint/thumbnail/" + r.accessKey + ".jpg") + "}}");
		} else if (path.startsWith("/netprint/thumbnail/")) {
			Registration r = byKey.get(path.substring(20, path.length() - 4));
			return r == null ? notFound() : jpeg(montage(Collections.singletonList(r.image), 120));
		} else if (path.equals("/netprint/getInformation")) {
			return json("{\"getInformationResult\":{\"resultCode\":0,\"information\":" + q(information.toString()) + "}}");
		}
		return notFound();
	}
}
