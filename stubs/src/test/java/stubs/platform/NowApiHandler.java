package stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's short post ("now") API ("api/now/"): the posts
 * and replies users sent (ids issued here), who follows whom, and each user's settings. Lists are
 * newest first; "limit" and "offset"/"lastEntryId" page them. A user's unseen replies and
 * followers are counted until the user reads the reply / follower list.
 */
public class NowApiHandler extends CoreApiHandler {

	/** Posts by id, oldest first: entryId, melvozaId, entryText, imageId, entryDevice, replyEntryId. */
	public final Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();

	/** Followed users per follower. */
	public final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();

	/** Settings per user (mailStatus, denyReply, privateReply, newEntryDisp, blogUp). */
	public final Map<String, Map<String, String>> settings = new LinkedHashMap<String, Map<String, String>>();

	/** Test hook: users by talent category (talent/getEntryList). */
	public final Map<String, Set<String>> talents = new LinkedHashMap<String, Set<String>>();

	private final Set<String> seenReplies = new LinkedHashSet<String>();
	private final Set<String> seenFollowers = new LinkedHashSet<String>();
	private int nextId = 1;

	private static final String[] SETTINGS = { "mailStatus", "denyReply", "privateReply", "newEntryDisp", "blogUp" };

	@Override
	protected boolean signed(String path) {
		return !path.matches("user/get(Follower|Following|EntryList|EntryAndLog|CommentList|NewEntry)/json|talent/getEntryList/json");
	}

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		String path = request.path;
		String me = signed(path) ? userOf(request) : null;
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (path.equals("postNow/json") || path.equals("postReply/json")) {
			Map<String, String> entry = new LinkedHashMap<String, String>();
			entry.put("entryId", String.valueOf(nextId++));
			entry.put("melvozaId", me);
			entry.put("entryText", require(request, "entryText"));
			entry.put("imageId", request.params.get("imageId"));
			entry.put("entryDevice", request.params.get("entryDevice"));
			if (path.equals("postReply/json")) {
				Map<String, String> target = entries.get(require(request, "replyEntryId"));
				if (target == null || !target.get("melvozaId").equals(request.params.get("melvozaId"))) {
					throw new IllegalArgumentException("no such entry");
				}
				if ("1".equals(setting(target.get("melvozaId"), "denyReply"))) {
					throw new IllegalArgumentException("replies denied");
				}
				entry.put("replyEntryId", target.get("entryId"));
				entry.put("replyMelvozaId", target.get("melvozaId"));
			}
			entries.put(entry.get("entryId"), entry);
		} else if (path.equals("deleteNow/json")) {
			Map<String, String> entry = entries.get(require(request, "entryId"));
			if (entry == null || !entry.get("melvozaId").equals(me)) {
				throw new IllegalArgumentException("no such entry");
			}
			entries.remove(entry.get("entryId"));
		} else if (path.equals("follow/json")) {
			following(me).add(require(request, "melvozaId"));
		} else if (path.equals("unfollow/json")) {
			following(me).remove(require(request, "melvozaId"));
		} else if (path.equals("rejectFollow/json")) {
			following(require(request, "melvozaId")).remove(me);
		} else if (path.startsWith("setting/")) {
			Map<String, String> mine = settings.get(me);
			if (mine == null) {
				settings.put(me, mine = new LinkedHashMap<String, String>());
			}
			boolean all = path.equals("setting/json");
			for (String key : SETTINGS) {
				if (all || path.equals("setting/" + key + "/json")) {
					mine.put(key, require(request, key));
				}
			}
		} else if (path.matches("user/get(Follower|Following)(AndFlag)?/json")) {
			String user = require(request, "melvozaId");
			boolean followers = path.startsWith("user/getFollower");
			List<String> ids = new ArrayList<String>();
			for (Map.Entry<String, Set<String>> each : follows.entrySet()) {
				if (followers && each.getValue().contains(user)) {
					ids.add(each.getKey());
				}
			}
			if (!followers) {
				ids.addAll(following(user));
			}
			if (followers && user.equals(me)) {
				seenFollowers.addAll(ids);
			}
			List<Object> list = new ArrayList<Object>();
			for (String id : page(ids, request)) {
				if (path.endsWith("AndFlag/json")) {
					Map<String, String> dto = new LinkedHashMap<String, String>();
					dto.put("melvozaId", id);
					dto.put("followFlag", following(me).contains(id) ? "1" : "0");
					dto.put("followerFlag", following(id).contains(me) ? "1" : "0");
					list.add(dto);
				} else {
					list.add(id);
				}
			}
			reply.put("totalCount", ids.size());
			reply.put("followersList", list);
		} else if (path.equals("user/getUser/json")) {
			String user = require(request, "melvozaId");
			int followers = 0;
			for (Set<String> each : follows.values()) {
				followers += each.contains(user) ? 1 : 0;
			}
			Map<String, Object> nowUser = new LinkedHashMap<String, Object>();
			nowUser.put("melvozaId", user);
			nowUser.put("entryCount", select(user, null, null).size());
			nowUser.put("followerCount", followers);
			nowUser.put("followingCount", following(user).size());
			nowUser.put("followFlag", following(me).contains(user) ? "1" : "0");
			reply.put("nowUser", nowUser);
		} else if (path.equals("user/getNewEntry/json")) {
			List<Map<String, String>> list = select(require(request, "melvozaId"), null, null);
			reply.put("entry", list.isEmpty() ? null : list.get(0));
		} else if (path.equals("user/hasNewFollower/json")) {
			String has = "0";
			for (Map.Entry<String, Set<String>> each : follows.entrySet()) {
				if (each.getValue().contains(me) && !seenFollowers.contains(each.getKey())) {
					has = "1";
				}
			}
			reply.put("hasNewFollower", has);
		} else if (path.equals("user/getNewReplyCount/json")) {
			int count = 0;
			for (Map<String, String> entry : select(null, me, null)) {
				count += seenReplies.contains(entry.get("entryId")) ? 0 : 1;
			}
			reply.put("newReplyCount", String.valueOf(count));
		} else {
			List<Map<String, String>> list;
			if (path.equals("user/getTimelineList/json")) {
				Set<String> users = new LinkedHashSet<String>(following(me));
				users.add(me);
				list = new ArrayList<Map<String, String>>();
				for (Map<String, String> entry : select(null, null, null)) {
					if (users.contains(entry.get("melvozaId"))) {
						list.add(entry);
					}
				}
			} else if (path.equals("user/getEntryList/json")) {
				list = select(require(request, "melvozaId"), null, null);
			} else if (path.equals("user/getReplyList/json")) {
				list = select(null, me, null);
				for (Map<String, String> entry : list) {
					seenReplies.add(entry.get("entryId"));
				}
			} else if (path.equals("user/getCommentList/json") || path.equals("user/getEntryAndLog/json")) {
				String entryId = require(request, "entryId");
				Map<String, String> entry = entries.get(entryId);
				if (entry == null || !entry.get("melvozaId").equals(require(request, "melvozaId"))) {
					throw new IllegalArgumentException("no such entry");
				}
				list = select(null, null, entryId);
				if (path.equals("user/getEntryAndLog/json")) {
					list.add(0, entry);
				}
			} else if (path.equals("talent/getEntryList/json")) {
				Set<String> users = talents.get(require(request, "category"));
				list = new ArrayList<Map<String, String>>();
				for (Map<String, String> entry : select(null, null, null)) {
					if (users != null && users.contains(entry.get("melvozaId"))) {
						list.add(entry);
					}
				}
			} else {
				return null;
			}
			reply.put("totalCount", list.size());
			reply.put("entryList", page(list, request));
		}
		return reply;
	}

	private Set<String> following(String user) {
		Set<String> set = follows.get(user);
		if (set == null) {
			follows.put(user, set = new LinkedHashSet<String>());
		}
		return set;
	}

	private String setting(String user, String key) {
		Map<String, String> mine = settings.get(user);
		return mine == null ? null : mine.get(key);
	}

	/** Posts newest first, by author, by the author replied to, or by the post replied to (null: any). */
	private List<Map<String, String>> select(String author, String repliedUser, String repliedEntry) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> entry : entries.values()) {
			if ((author == null || author.equals(entry.get("melvozaId")))
					&& (repliedUser == null || repliedUser.equals(entry.get("replyMelvozaId")))
					&& (repliedEntry == null || repliedEntry.equals(entry.get("replyEntryId")))) {
				list.add(0, entry);
			}
		}
		return list;
	}

	/** The page after "lastEntryId" (posts) or from "offset", at most "limit" long. */
	private static <T> List<T> page(List<T> list, Received request) {
		int from = 0;
		String last = request.params.get("lastEntryId");
		String offset = request.params.get("offset");
		if (last != null && last.length() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof Map && last.equals(((Map<?, ?>) list.get(i)).get("entryId"))) {
					from = i + 1;
				}
			}
		} else if (offset != null && offset.length() > 0) {
			from = Integer.parseInt(offset);
		}
		String limit = request.params.get("limit");
		int to = limit == null || limit.length() == 0 ? list.size() : Math.min(list.size(), from + Integer.parseInt(limit));
		return from < to ? new ArrayList<T>(list.subList(from, to)) : new ArrayList<T>();
	}
}
