package stubs.platform;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in (tests only): one instance of each core API handler in this folder, mounted on the
 * servers that stand in for the SDK's base URLs (PLATFORM_SERVER_URL, SPAPI_SERVER_URL,
 * EMOJI_SERVER_URL, LOG_SERVER_URL, PREMIUM_SERVER_URL; the same server may serve several).
 */
public class CoreApis {

	public final BlogApiHandler blog = new BlogApiHandler();
	public final ImageApiHandler image = new ImageApiHandler();
	public final GoldApiHandler gold = new GoldApiHandler();
	public final CancelLogHandler cancelLog = new CancelLogHandler(gold);
	public final MessageApiHandler message = new MessageApiHandler();
	public final NowApiHandler now = new NowApiHandler();
	public final PetaApiHandler peta = new PetaApiHandler();
	public final PiggApiHandler pigg = new PiggApiHandler();
	public final ProfileImageApiHandler profileImage = new ProfileImageApiHandler();
	public final SpPointApiHandler spPoint = new SpPointApiHandler();
	public final PremiumApiHandler premium = new PremiumApiHandler();
	public final HomeApiHandler home = new HomeApiHandler();
	public final EmojiApiHandler emoji = new EmojiApiHandler();

	/** Mounts the handlers below each server's root path (each base URL is "http://127.0.0.1:port/"). */
	public CoreApis mount(HttpServer platform, HttpServer spApi, HttpServer emojiServer, HttpServer log, HttpServer premiumServer) {
		platform.createContext("/api/blog/", blog);
		platform.createContext("/api/image/user/", image);
		platform.createContext("/api/miscImage/user/", image);
		platform.createContext("/api/gold/", gold);
		platform.createContext("/api/message/", message);
		platform.createContext("/api/now/", now);
		platform.createContext("/api/peta/user/", peta);
		platform.createContext("/api/pigg/user/", pigg);
		platform.createContext("/api/profile/image/", profileImage);
		platform.createContext("/api/spPoint/", spPoint);
		platform.createContext("/api/premium/", premium);
		premiumServer.createContext("/market/sp/", premium);
		log.createContext("/api/cancelLog", cancelLog);
		spApi.createContext("/api/home/", home);
		emojiServer.createContext("/api/favorite2/", emoji);
		return this;
	}
}
