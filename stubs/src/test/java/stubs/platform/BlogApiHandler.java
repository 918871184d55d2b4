package stubs.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in (tests only) for the platform server's blog API ("api/blog/"): one blog per user, holding the themes and entries that were posted to it. Theme and entry ids are issued here;
 * an entry must name a theme of the same blog.
 */
public class BlogApiHandler extends CoreApiHandler {

	/** Entries per page of user/getEntryList. */
	static final int PAGE_SIZE = 10;

	/** One user's blog. */
	public static class Blog {
		public final Map<String, String> themes = new LinkedHashMap<String, String>();
		public final Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();
	}

	/** Blogs by Melvoza id. */
	public final Map<String, Blog> blogs = new LinkedHashMap<String, Blog>();

	private int nextId = 1;

	@Override
	protected Object answer(Received request, HttpExchange exchange) {
		Blog blog = blogs.get(userOf(request));
		if (blog == null) {
			blog = new Blog();
			blogs.put(userOf(request), blog);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		String path = request.path;
		if (path.equals("user/getThemeList/json")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map.Entry<String, String> theme : blog.themes.entrySet()) {
				list.add(theme(theme.getKey(), theme.getValue()));
			}
			reply.put("themeList", list);
		} else if (path.equals("user/getThemeId/json")) {
			reply.put("themeId", blog.themes.isEmpty() ? null : blog.themes.keySet().iterator().next());
		} else if (path.equals("postTheme/json")) {
			String name = require(request, "themeName");
			if (blog.themes.containsValue(name)) {
				throw new IllegalArgumentException("theme exists: " + name);
			}
			String id = String.valueOf(nextId++);
			blog.themes.put(id, name);
			return theme(id, name);
		} else if (path.equals("postEntry/json") || path.equals("editEntry/json")) {
			String id = path.startsWith("edit") ? existing(blog, request) : String.valueOf(nextId++);
			Map<String, String> entry = new LinkedHashMap<String, String>(request.params);
			if (!blog.themes.containsKey(require(request, "themeId"))) {
				throw new IllegalArgumentException("no such theme: " + entry.get("themeId"));
			}
			require(request, "title");
			require(request, "entryText");
			entry.put("entryId", id);
			entry.put("themeName", blog.themes.get(entry.get("themeId")));
			blog.entries.put(id, entry);
			reply.put("entryId", id);
		} else if (path.equals("deleteEntry/json")) {
			blog.entries.remove(existing(blog, request));
		} else if (path.equals("user/getEntry/json")) {
			reply.put("entry", blog.entries.get(existing(blog, request)));
		} else if (path.equals("user/getEntryList/json")) {
			String offsetParam = request.params.get("offset");
			int offset = offsetParam == null || offsetParam.length() == 0 ? 0 : Integer.parseInt(offsetParam);
			List<Map<String, String>> all = new ArrayList<Map<String, String>>(blog.entries.values());
			int end = Math.min(all.size(), offset + PAGE_SIZE);
			reply.put("blogTitle", userOf(request) + "'s blog");
			reply.put("prevOffset", offset > 0 ? String.valueOf(Math.max(0, offset - PAGE_SIZE)) : null);
			reply.put("nextOffset", end < all.size() ? String.valueOf(end) : null);
			reply.put("entryList", offset < end ? all.subList(offset, end) : new ArrayList<Object>());
		} else if (path.equals("user/getBlogInfo/json")) {
			reply.put("blogTitle", userOf(request) + "'s blog");
			reply.put("entryCount", blog.entries.size());
			reply.put("themeCount", blog.themes.size());
		} else {
			return null;
		}
		return reply;
	}

	private static String existing(Blog blog, Received request) {
		String id = require(request, "entryId");
		if (!blog.entries.containsKey(id)) {
			throw new IllegalArgumentException("no such entry: " + id);
		}
		return id;
	}

	private static Map<String, String> theme(String id, String name) {
		Map<String, String> theme = new LinkedHashMap<String, String>();
		theme.put("themeId", id);
		theme.put("themeName", name);
		return theme;
	}
}
