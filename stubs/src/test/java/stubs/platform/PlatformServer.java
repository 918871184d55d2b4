package stubs.platform;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.arnx.jsonic.JSON;
import stubs.StubServer;

/**
 * Stand-in (tests only) for the platform SDK's servers, one JDK HttpServer per base URL of
 * src/main/resources/melvozaSPConfig_staging.properties, on 127.0.0.1:
 * <ul>
 * <li>18100 OAuth: "authorize" issues a code for a new user (for the user its "melvozaId" names, as
 * the login form would, when given) and links to
 * "static/connect_authorize_success.html?code=…"; "token" trades a code it issued (grant_type
 * authorization_code) or a refresh token it issued (refresh_token) for new tokens, else 401.</li>
 * <li>18101 platform API: "api/profile/user/getProfile/json" answers the token's user;
 * "api/store/…" keeps what a PUT sends, per user and path, for GET and DELETE.</li>
 * <li>18102 SP server: JSON-RPC "rpc/&lt;api&gt;.json" for gameApi, achievementApi, leaderboardApi,
 * sessionHolder and notificationApi, kept per user of the token (see {@link #rpc}); a visitor (no
 * token) is told apart by the device of its AMEBASP_CREDENTIAL header, and its first game access as a
 * member asks for the take-over.</li>
 * <li>18103 licence server: "licenseCheck" always refuses ({"licenseCheck":"NG"}).</li>
 * <li>18104 log server: "api/actlog" records the action log.</li>
 * <li>18105 maintenance page; 18106 SPAPI, 18107 emoji, 18108 premium (paths added by {@link CoreApis}).</li>
 * </ul>
 * A request with an "Authorization: OAuth x" header whose token this server did not issue (or that a
 * test revoked) gets 401; {@link #maintenance} makes the platform API answer 503. Every request is
 * read by stubs.StubServer.Request and recorded in {@link #received}. The SDK's Facebook Graph
 * stand-in is stubs.sns.FacebookServer.
 * <p>
 * More paths: call {@link #register(int, String, HttpHandler)} (before or after {@link #start()}),
 * or {@code server(PlatformServer.PLATFORM).createContext(...)} on a started instance, e.g.
 * {@code new CoreApis().mount(s.server(PLATFORM), s.server(SPAPI), s.server(EMOJI), s.server(LOG), s.server(PREMIUM))}.
 */
public class PlatformServer {

	public static final int OAUTH = 18100, PLATFORM = 18101, SP = 18102, LICENCE = 18103, LOG = 18104,
			MAINTENANCE = 18105, SPAPI = 18106, EMOJI = 18107, PREMIUM = 18108;

	private static final Map<Integer, Map<String, HttpHandler>> extra = new LinkedHashMap<Integer, Map<String, HttpHandler>>();
	private static PlatformServer running;

	/** One received request. */
	public static class Call extends StubServer.Request {
		public final int port;
		/** JSON-RPC: the method and its positional params; the user of the token (null without one); the device UUID of the credential. */
		public String rpcMethod, user, device;
		public List<Object> rpcParams;

		Call(int port, HttpExchange exchange) throws IOException {
			super(exchange);
			this.port = port;
		}
	}

	public final List<Call> received = Collections.synchronizedList(new ArrayList<Call>());
	/** Seconds a new access token lives. */
	public volatile long expiresIn = 3600;
	/** When true the platform API answers 503 (maintenance). */
	public volatile boolean maintenance;

	private final Map<Integer, HttpServer> servers = new LinkedHashMap<Integer, HttpServer>();
	private final Map<String, String> codes = new LinkedHashMap<String, String>();
	private final Map<String, String> accessTokens = CoreApiHandler.newTokens();
	private final Map<String, String> refreshTokens = new LinkedHashMap<String, String>();
	private int serial;

	/** JSON-RPC state, per game and user. */
	public final Map<Long, Map<String, Object>> games = new LinkedHashMap<Long, Map<String, Object>>();
	public final Map<Long, List<Map<String, Object>>> achievements = new LinkedHashMap<Long, List<Map<String, Object>>>();
	public final Map<Long, List<Map<String, Object>>> leaderboards = new LinkedHashMap<Long, List<Map<String, Object>>>();
	public final Map<String, Set<Long>> unlocked = new LinkedHashMap<String, Set<Long>>();
	/** Scores by leaderboard id, then user. */
	public final Map<Long, Map<String, Long>> scores = new LinkedHashMap<Long, Map<String, Long>>();
	public final Map<String, Map<String, Object>> notificationSettings = new LinkedHashMap<String, Map<String, Object>>();
	/** Messages waiting per user (each: messageType, gameName, message, iconFileUrl; notificationId is issued). */
	public final Map<String, List<Map<String, Object>>> messages = new LinkedHashMap<String, List<Map<String, Object>>>();
	public final Set<Long> readNotifications = Collections.synchronizedSet(new HashSet<Long>());
	public final Map<String, Boolean> loggedIn = new LinkedHashMap<String, Boolean>();
	/** Session user ids: of visitors by device, of members by user. */
	public final Map<String, Long> visitors = new LinkedHashMap<String, Long>(), members = new LinkedHashMap<String, Long>();
	/** "api/store/…" resources (PUT, GET, DELETE) by user and path. */
	public final Map<String, Map<String, String>> stored = new LinkedHashMap<String, Map<String, String>>();

	/** Adds a handler on a port's server; it is mounted now if the servers run, and on every later start. */
	public static synchronized void register(int port, String path, HttpHandler handler) {
		Map<String, HttpHandler> map = extra.get(port);
		if (map == null) {
			map = new LinkedHashMap<String, HttpHandler>();
			extra.put(port, map);
		}
		map.put(path, handler);
		if (running != null) {
			running.server(port).createContext(path, handler);
		}
	}

	public static synchronized PlatformServer start() throws IOException {
		if (running != null) {
			running.stop();
		}
		PlatformServer s = new PlatformServer();
		try {
			for (int port = OAUTH; port <= PREMIUM; port++) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.setExecutor(Executors.newCachedThreadPool());
				s.servers.put(port, server);
			}
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		s.mount(OAUTH, "/", s.new Handler(OAUTH) {
			Object answer(Call c, HttpExchange x) {
				return s.oauth(c, x);
			}
		});
		s.mount(PLATFORM, "/api/profile/user/", s.new Handler(PLATFORM) {
			Object answer(Call c, HttpExchange x) {
				if (c.user == null) {
					throw new SecurityException("no token");
				}
				return c.path.endsWith("getProfile/json") ? Collections.singletonMap("melvozaId", c.user) : null;
			}
		});
		s.mount(PLATFORM, "/api/store/", s.new Handler(PLATFORM) {
			Object answer(Call c, HttpExchange x) {
				if (c.user == null) {
					throw new SecurityException("no token");
				}
				synchronized (s) {
					String key = c.user + " " + c.path;
					if (c.method.equals("PUT")) {
						s.stored.put(key, c.params);
					}
					return c.method.equals("DELETE") ? s.stored.remove(key) : s.stored.get(key);
				}
			}
		});
		s.mount(SP, "/rpc/", s.new Handler(SP) {
			Object answer(Call c, HttpExchange x) {
				return s.rpc(c);
			}
		});
		s.mount(LICENCE, "/licenseCheck", s.new Handler(LICENCE) {
			Object answer(Call c, HttpExchange x) {
				return Collections.singletonMap("licenseCheck", "NG");
			}
		});
		s.mount(LOG, "/api/actlog", s.new Handler(LOG) {
			Object answer(Call c, HttpExchange x) {
				return c.params.get("act") == null ? null : Collections.singletonMap("result", "ok");
			}
		});
		s.mount(MAINTENANCE, "/maintenance", s.new Handler(MAINTENANCE) {
			Object answer(Call c, HttpExchange x) {
				return "<html><body>maintenance</body></html>";
			}
		});
		for (Map.Entry<Integer, Map<String, HttpHandler>> e : extra.entrySet()) {
			for (Map.Entry<String, HttpHandler> h : e.getValue().entrySet()) {
				s.server(e.getKey()).createContext(h.getKey(), h.getValue());
			}
		}
		for (HttpServer server : s.servers.values()) {
			server.start();
		}
		running = s;
		return s;
	}

	public HttpServer server(int port) {
		return servers.get(port);
	}

	public synchronized void stop() {
		for (HttpServer server : servers.values()) {
			server.stop(0);
		}
		synchronized (PlatformServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	/** Makes every access token issued so far invalid (the refresh tokens stay). */
	public synchronized void revokeAccessTokens() {
		accessTokens.clear();
	}

	/** Calls received on a path that ends with the given text. */
	public List<Call> calls(String pathEnd) {
		List<Call> list = new ArrayList<Call>();
		synchronized (received) {
			for (Call c : received) {
				if (c.path.endsWith(pathEnd)) {
					list.add(c);
				}
			}
		}
		return list;
	}

	private void mount(int port, String path, HttpHandler handler) {
		server(port).createContext(path, handler);
	}

	private synchronized String issue(Map<String, String> to, String prefix, String user) {
		String token = prefix + (++serial);
		to.put(token, user);
		return token;
	}

	private synchronized Object oauth(Call c, HttpExchange x) {
		if (c.path.equals("/authorize")) {
			if (c.params.get("client_id") == null) {
				return null;
			}
			String code = issue(codes, "code", c.params.containsKey("melvozaId") ? c.params.get("melvozaId") : "user" + (serial + 1));
			return "<html><body><a href=\"/static/connect_authorize_success.html?code=" + code + "\">login</a></body></html>";
		}
		if (c.path.equals("/static/connect_authorize_success.html")) {
			return "<html><body>ok</body></html>";
		}
		if (!c.path.equals("/token") || c.params.get("client_id") == null || c.params.get("client_secret") == null) {
			return null;
		}
		String user = "authorization_code".equals(c.params.get("grant_type")) ? codes.remove(c.params.get("code"))
				: "refresh_token".equals(c.params.get("grant_type")) ? refreshTokens.remove(c.params.get("refresh_token")) : null;
		if (user == null) {
			throw new SecurityException("unknown code or refresh token");
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("access_token", issue(accessTokens, "at", user));
		reply.put("refresh_token", issue(refreshTokens, "rt", user));
		reply.put("expires_in", expiresIn);
		return reply;
	}

	/** Answers a JSON-RPC call by the method name the SDK sends (see sdk-common gap notes for the names). */
	@SuppressWarnings("unchecked")
	private synchronized Object rpc(Call c) {
		List<Object> p = c.rpcParams;
		String user = c.user;
		String api = c.path.substring(c.path.lastIndexOf('/') + 1).replace(".json", "");
		String m = c.rpcMethod;
		if (api.equals("gameApi") && m.equals("getGame")) {
			return games.get(num(p.get(0)));
		} else if (api.equals("gameApi") && m.equals("recordGameAccess")) {
			if (user != null && !members.containsKey(user) && visitors.containsKey(c.device)) {
				throw new RpcFault("NeedTakeoverException"); // a visitor's first access as a member
			}
			return null;
		} else if (api.equals("gameApi") && m.equals("getFriendsInCurrentGame")) {
			return new LinkedHashMap<String, Object>();
		} else if (api.equals("achievementApi") && m.equals("getAchievements")) {
			return list(achievements, num(p.get(0)));
		} else if (api.equals("achievementApi") && m.equals("postAchievements")) {
			for (Object id : (List<Object>) p.get(0)) {
				unlockedOf(user).add(num(id));
			}
			return null;
		} else if (api.equals("achievementApi") && m.startsWith("getAchievementIds")) {
			return new ArrayList<Long>(unlockedOf(String.valueOf(p.get(0))));
		} else if (api.equals("achievementApi") && m.startsWith("unlockAchievement")) {
			return unlockedOf(String.valueOf(p.get(0))).contains(num(p.get(1)));
		} else if (api.equals("leaderboardApi") && m.equals("getLeaderboards")) {
			return list(leaderboards, num(p.get(0)));
		} else if (api.equals("leaderboardApi") && m.equals("postScore")) {
			scoresOf(num(p.get(0))).put(user, num(p.get(1)));
			return num(p.get(1));
		} else if (api.equals("leaderboardApi") && m.equals("postScoreIncremental")) {
			Long old = scoresOf(num(p.get(0))).get(user);
			long total = (old == null ? 0 : old) + num(p.get(1));
			scoresOf(num(p.get(0))).put(user, total);
			return total;
		} else if (api.equals("leaderboardApi") && m.equals("getRankValue")) {
			return scoresOf(num(p.get(0))).get(user);
		} else if (api.equals("leaderboardApi") && m.equals("getLoginUserRank")) {
			return rank(num(p.get(0)), user);
		} else if (api.equals("leaderboardApi") && m.startsWith("getLoginUserRanks")) {
			List<Object> ranks = new ArrayList<Object>();
			for (Object id : m.endsWith("ByIds") ? (List<Object>) p.get(0) : new ArrayList<Object>(scores.keySet())) {
				ranks.add(rank(num(id), user));
			}
			return ranks;
		} else if (api.equals("leaderboardApi") && m.equals("searchRanking")) {
			return new LinkedHashMap<String, Object>();
		} else if (api.equals("sessionHolder") && m.equals("getUserId")) {
			if (user == null && c.device == null) {
				throw new RpcFault("LoginFailureException");
			}
			Map<String, Long> ids = user != null ? members : visitors;
			if (!ids.containsKey(user != null ? user : c.device)) {
				ids.put(user != null ? user : c.device, (long) ++serial);
			}
			return ids.get(user != null ? user : c.device);
		} else if (api.equals("sessionHolder") && m.equals("setLoggedIn")) {
			loggedIn.put(user, (Boolean) p.get(0));
			Long visitorNo = visitors.remove(c.device);
			members.put(user, (Boolean) p.get(0) && visitorNo != null ? visitorNo : (long) ++serial);
			return null;
		} else if (api.equals("notificationApi") && m.equals("getNotificationSetting")) {
			Map<String, Object> setting = notificationSettings.get(user);
			return setting != null ? setting : new LinkedHashMap<String, Object>(Collections.singletonMap("notificationApproval", true));
		} else if (api.equals("notificationApi") && m.equals("getReceiveMessage")) {
			List<Map<String, Object>> queue = messages.get(user);
			if (queue == null || queue.isEmpty()) {
				return null;
			}
			Map<String, Object> message = new LinkedHashMap<String, Object>(queue.remove(0));
			message.put("notificationId", (long) ++serial);
			return message;
		} else if (api.equals("notificationApi") && m.equals("setNotificationStatus")) {
			readNotifications.add(num(p.get(0)));
			return null;
		}
		throw new IllegalStateException("method not found");
	}

	private Map<String, Object> rank(long leaderboardId, String user) {
		Map<String, Long> board = scoresOf(leaderboardId);
		Map<String, Object> dto = new LinkedHashMap<String, Object>();
		dto.put("leaderboardId", leaderboardId);
		dto.put("userCount", (long) board.size());
		dto.put("isScoreExist", board.containsKey(user));
		if (board.containsKey(user)) {
			long rank = 1;
			for (Long score : board.values()) {
				rank += score > board.get(user) ? 1 : 0;
			}
			dto.put("rank", rank);
			dto.put("score", board.get(user));
		}
		return dto;
	}

	private Set<Long> unlockedOf(String user) {
		Set<Long> set = unlocked.get(user);
		if (set == null) {
			set = new HashSet<Long>();
			unlocked.put(user, set);
		}
		return set;
	}

	private Map<String, Long> scoresOf(long leaderboardId) {
		Map<String, Long> board = scores.get(leaderboardId);
		if (board == null) {
			board = new LinkedHashMap<String, Long>();
			scores.put(leaderboardId, board);
		}
		return board;
	}

	private static List<Map<String, Object>> list(Map<Long, List<Map<String, Object>>> map, long gameId) {
		List<Map<String, Object>> list = map.get(gameId);
		return list != null ? list : new ArrayList<Map<String, Object>>();
	}

	private static long num(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
	}

	/** Reads a request (query, form or JSON-RPC body), checks its token and writes the answer. */
	private abstract class Handler implements HttpHandler {
		final int port;

		Handler(int port) {
			this.port = port;
		}

		/** The reply (a String is sent as HTML, anything else as JSON); null means 404. */
		abstract Object answer(Call call, HttpExchange exchange);

		@SuppressWarnings("unchecked")
		public void handle(HttpExchange x) throws IOException {
			int status = 200;
			Object reply;
			Call call = new Call(port, x);
			String auth = call.authorization;
			Object rpcId = null;
			try {
				if (port == SP) {
					call.device = device(x.getRequestHeaders().getFirst("AMEBASP_CREDENTIAL"));
					Map<String, Object> request = (Map<String, Object>) JSON.decode(new String(call.body, StandardCharsets.UTF_8));
					call.rpcMethod = (String) request.get("method");
					call.rpcParams = (List<Object>) request.get("params");
					rpcId = request.get("id");
				}
				received.add(call);
				synchronized (PlatformServer.this) {
					call.user = auth != null && auth.startsWith("OAuth ") ? accessTokens.get(auth.substring(6)) : null;
				}
				if (auth != null && call.user == null) {
					status = 401;
					reply = Collections.singletonMap("error", "invalid_token");
				} else if (port == PLATFORM && maintenance) {
					status = 503;
					reply = Collections.singletonMap("error", "maintenance");
				} else {
					reply = answer(call, x);
					if (port == SP) {
						Map<String, Object> rpc = new LinkedHashMap<String, Object>();
						rpc.put("result", reply);
						rpc.put("id", rpcId);
						reply = rpc;
					} else if (reply == null) {
						status = 404;
						reply = Collections.singletonMap("error", "not found");
					}
				}
			} catch (SecurityException e) {
				status = 401;
				reply = Collections.singletonMap("error", e.getMessage());
			} catch (RuntimeException e) {
				status = port == SP ? 200 : 400;
				Map<String, Object> error = new LinkedHashMap<String, Object>();
				error.put("code", e instanceof RpcFault ? -32603 : port == SP ? -32601 : 400);
				error.put("message", String.valueOf(e.getMessage()));
				error.put("data", e.getMessage());
				reply = Collections.singletonMap("error", error);
			}
			boolean html = reply instanceof String;
			byte[] bytes = (html ? (String) reply : JSON.encode(reply)).getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=UTF-8");
			StubServer.send(x, status, bytes);
		}
	}

	/** A JSON-RPC internal error whose "data" names the exception the SDK raises. */
	static class RpcFault extends RuntimeException {
		RpcFault(String data) {
			super(data);
		}
	}

	/** The device UUID in an AMEBASP_CREDENTIAL header ("gameId:AES-CBC(uuid):iv", keyed by the game secret), or null. */
	static String device(String credential) {
		try {
			String[] parts = URLDecoder.decode(credential, "UTF-8").split(":");
			String secret = ResourceBundle.getBundle("melvozaSPGame").getString("GAME_SECRET");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.substring(0, Math.min(16, secret.length())).getBytes(), "AES"),
					new IvParameterSpec(Base64.getMimeDecoder().decode(parts[2])));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(parts[1])), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
