// Backend stand-in (stands in for the app backend's guide routes): guide lists and details, route
// days, the itinerary, guide / route-day comments, guide favourites, error reports and share info,
// on the tables of stubs/server/data/20-guide.sql.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.*;

public final class GuideRoutes {
	/** Guide list rows as the app's HomeAroundBean reads them. */
	static final String LIST = "SELECT g.guide_id, g.title, g.subtitle, g.coverimg, g.days, g.routerange, g.tags, g.viewcount,"
			+ " (SELECT COUNT(*) FROM guide_comment c WHERE c.guide_id = g.guide_id) AS commentcount,"
			+ " (SELECT COUNT(*) FROM favorite_guide f WHERE f.guide_id = g.guide_id) AS favoritecount,"
			+ " (SELECT GROUP_CONCAT(r.routeday ORDER BY r.dayindex SEPARATOR ' / ') FROM route_day r WHERE r.guide_id = g.guide_id) AS routeday"
			+ " FROM guide g WHERE 1 = 1";

	public static void register() {
		Backend.route("guide/guidebytype", q -> list(q, " AND g.guidetype = ?", q.p("guidetype")));
		Backend.route("guide/nearguide", q -> list(q, " AND g.kind = ?", "near"));
		Backend.route("guide/guidedetail", q -> detail(q.p("guideid")));
		Backend.route("guide/guideimages", q -> Db.query("SELECT imgsource FROM guide_image WHERE guide_id = ? ORDER BY sort, id",
				q.p("guideid")));
		Backend.route("guide/route", q -> routeDay(q.p("routeid")));
		Backend.route("highgo/guide", q -> itinerary(q.p("guideid")));
		comments("guidecomment/guidecomment", "guide_comment", "guide_id", "guideid");
		comments("routedaycomment/routedaycomment", "routeday_comment", "routeday_id", "routedayid");
		Backend.route("favorite/addfavoriteguide", q -> {
			String uid = q.uid();
			guide(q.p("guideid"));
			if (Db.one("SELECT 1 FROM favorite_guide WHERE user_id = ? AND guide_id = ?", uid, q.p("guideid")) == null)
				Db.update("INSERT INTO favorite_guide (user_id, guide_id, addtime) VALUES (?, ?, ?)", uid, q.p("guideid"), now());
			return Map.of("guide_id", q.p("guideid"));
		});
		Backend.route("favorite/removefavoriteguide", q -> {
			Db.update("DELETE FROM favorite_guide WHERE user_id = ? AND guide_id = ?", q.uid(), q.p("guideid"));
			return Map.of("guide_id", q.p("guideid"));
		});
		// type 1 guide, 2 sight; errortype = summed bit flags of the checked boxes
		Backend.route("feedback/send", q -> {
			if (q.p("id").isEmpty() || q.p("errortype").isEmpty() || q.p("errortype").equals("0"))
				throw new Fail("102", "缺少参数");
			Db.update("INSERT INTO feedback (object_id, type, errortype, content, user_id) VALUES (?, ?, ?, ?, ?)",
					q.p("id"), q.p("type"), Integer.parseInt(q.p("errortype")), q.p("content"), q.p("user_id"));
			return null;
		});
		Backend.route("share/guide", q -> {
			Map<String, Object> g = guide(q.p("guide_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("thumbnail", "http://info.travelguide.example:7081/" + g.get("coverimg"));
			m.put("url", "http://m.travelguide.example/html/guide_detail.html?id=" + g.get("guide_id"));
			m.put("title", g.get("title"));
			m.put("subtitle", g.get("subtitle"));
			return m;
		});
	}

	/** A guide list filtered by the given condition and the optional cityid, paged by size/offset. */
	static List<Map<String, Object>> list(Req q, String where, Object arg) {
		List<Object> args = new ArrayList<>();
		String sql = LIST + where;
		args.add(arg);
		if (!q.p("cityid").isEmpty()) {
			sql += " AND g.city_id = ?";
			args.add(q.p("cityid"));
		}
		sql += " ORDER BY g.guide_id LIMIT ? OFFSET ?";
		args.add(num(q.p("size"), 10));
		args.add(num(q.p("offset"), 0));
		return Db.query(sql, args.toArray());
	}

	static Map<String, Object> guide(String id) {
		Map<String, Object> g = Db.one("SELECT * FROM guide WHERE guide_id = ?", id);
		if (g == null)
			throw new Fail("104", "攻略不存在");
		return g;
	}

	static Map<String, Object> detail(String id) {
		Map<String, Object> g = guide(id);
		Db.update("UPDATE guide SET viewcount = viewcount + 1 WHERE guide_id = ?", id);
		Map<String, Object> d = new LinkedHashMap<>();
		for (String k : new String[] {"guide_id", "title", "subtitle", "coverimg", "recom", "routeintro", "notice", "days",
				"routerange", "tags", "coordinate"})
			d.put(k, g.get(k));
		List<Map<String, Object>> route = new ArrayList<>();
		List<Map<String, Object>> dayCoordinate = new ArrayList<>();
		List<Map<String, Object>> nodeCoordinate = new ArrayList<>();
		for (Map<String, Object> r : Db.query("SELECT * FROM route_day WHERE guide_id = ? ORDER BY dayindex", id)) {
			Map<String, Object> day = new LinkedHashMap<>();
			day.put("RouteDay_id", r.get("routeday_id"));
			day.put("dayindex", r.get("dayindex"));
			day.put("RouteDay", r.get("routeday"));
			day.put("stay", r.get("stay"));
			day.put("timecost", r.get("timecost"));
			day.put("DayRange", r.get("dayrange"));
			route.add(day);
			dayCoordinate.add(Map.of("dayindex", r.get("dayindex"), "coordinate", r.get("coordinate")));
			nodeCoordinate.add(Map.of("routeday_id", r.get("routeday_id"), "node",
					Db.query("SELECT nodename, longitude, latitude FROM day_node WHERE routeday_id = ? AND nodetype <> '0'"
							+ " ORDER BY sort, node_id", r.get("routeday_id"))));
		}
		d.put("route", route);
		d.put("daycoordinate", dayCoordinate);
		d.put("routenodecoordinate", nodeCoordinate);
		d.put("comment", commentRows("guide_comment", "guide_id", id, 1000, 0));
		return d;
	}

	static Map<String, Object> routeDay(String id) {
		Map<String, Object> r = Db.one("SELECT * FROM route_day WHERE routeday_id = ?", id);
		if (r == null)
			throw new Fail("104", "行程不存在");
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("routeday_id", r.get("routeday_id"));
		d.put("routedayintro", r.get("routedayintro"));
		d.put("tips", r.get("tips"));
		d.put("specialty", r.get("specialty"));
		d.put("cate", r.get("cate"));
		List<Map<String, Object>> sights = new ArrayList<>();
		for (Map<String, Object> s : Db.query("SELECT s.sight_id, s.sightname, s.sightdescr, s.sightrecom, s.sightimg, s.longitude, s.latitude"
				+ " FROM day_node n JOIN sight s ON s.sight_id = n.object_id"
				+ " WHERE n.routeday_id = ? AND n.nodetype = '2' ORDER BY n.sort, n.node_id", id)) {
			// the app reads these two keys in mixed case
			s.put("SightName", s.remove("sightname"));
			s.put("SightRecom", s.remove("sightrecom"));
			sights.add(s);
		}
		d.put("sight", sights);
		d.put("inn", Db.query("SELECT object_id AS inn_id, nodename AS innname, addr, phone, longitude, latitude FROM day_node"
				+ " WHERE routeday_id = ? AND nodetype = '1' ORDER BY sort, node_id", id));
		d.put("resta", Db.query("SELECT object_id AS restaurant_id, nodename AS restaurantname, addr, phone, longitude, latitude"
				+ " FROM day_node WHERE routeday_id = ? AND nodetype = '3' ORDER BY sort, node_id", id));
		d.put("comment", commentRows("routeday_comment", "routeday_id", id, 1000, 0));
		return d;
	}

	/** The itinerary of a guide: per day its inns/restaurants, and every city (weather) and sight node. */
	static Map<String, Object> itinerary(String id) {
		guide(id);
		List<Map<String, Object>> days = new ArrayList<>();
		List<Map<String, Object>> nodes = new ArrayList<>();
		for (Map<String, Object> r : Db.query("SELECT routeday_id, dayindex FROM route_day WHERE guide_id = ? ORDER BY dayindex", id)) {
			Map<String, Object> day = new LinkedHashMap<>();
			day.put("dayindex", r.get("dayindex"));
			day.put("inn_restaurant", Db.query("SELECT CASE nodetype WHEN '1' THEN 'inn' ELSE 'restaurant' END AS type,"
					+ " nodename AS name, object_id AS id FROM day_node WHERE routeday_id = ? AND nodetype IN ('1', '3')"
					+ " ORDER BY sort, node_id", r.get("routeday_id")));
			days.add(day);
			for (Map<String, Object> n : Db.query("SELECT n.nodetype, n.object_id, n.nodename, n.longitude, n.latitude, s.sightimg"
					+ " FROM day_node n LEFT JOIN sight s ON n.nodetype = '2' AND s.sight_id = n.object_id"
					+ " WHERE n.routeday_id = ? AND n.nodetype IN ('0', '2') ORDER BY n.sort, n.node_id", r.get("routeday_id"))) {
				Map<String, Object> node = new LinkedHashMap<>();
				node.put("nodetype", n.get("nodetype"));
				node.put("dayindex", r.get("dayindex"));
				node.put("nodename", n.get("nodename"));
				node.put("object_id", n.get("object_id"));
				node.put("coordinate", n.get("longitude") + "," + n.get("latitude"));
				node.put("imgsrc", n.get("sightimg") == null ? "" : n.get("sightimg").toString().split(",")[0]);
				if ("0".equals(n.get("nodetype"))) {
					node.put("weather1", weather(n.get("object_id"), 1));
					node.put("weather2", weather(n.get("object_id"), 2));
				}
				nodes.add(node);
			}
		}
		return Map.of("day_inn_restaurant", days, "nodes", nodes);
	}

	static List<Map<String, Object>> weather(Object cityId, int day) {
		return Db.query("SELECT dayweather, nightweather, daytemp, nighttemp FROM weather WHERE city_id = ? AND dayoffset = ?", cityId, day);
	}

	/**
	 * The routes PREFIX + list / write / remove of one comment table; key = its column of the commented
	 * thing, param = the app's name for it.
	 */
	static void comments(String prefix, String table, String key, String param) {
		Backend.route(prefix + "list", q -> Map.of("comment",
				commentRows(table, key, q.p(param), num(q.p("size"), 10), num(q.p("offset"), 0))));
		Backend.route(prefix + "write", q -> {
			if (Db.one("SELECT 1 FROM users WHERE user_id = ?", q.p("user_id")) == null)
				throw new Fail("103", "请先登录");
			if (q.p(param).isEmpty() || q.p("comment").isBlank())
				throw new Fail("102", "评论内容不能为空");
			long id = Db.insert("INSERT INTO " + table + " (" + key + ", user_id, comments, replyto, submittime) VALUES (?, ?, ?, ?, ?)",
					q.p(param), q.p("user_id"), q.p("comment"), num(q.p("replyto"), 0), now());
			return Map.of("comment_id", id);
		});
		// the writer of a comment, or the writer of the comment it answers, may remove it
		Backend.route(prefix + "remove", q -> {
			Map<String, Object> c = Db.one("SELECT c.user_id, r.user_id AS re_user_id FROM " + table + " c LEFT JOIN " + table
					+ " r ON r.comment_id = c.replyto WHERE c.comment_id = ?", q.p("comment_id"));
			if (c == null)
				throw new Fail("104", "评论不存在");
			if (!String.valueOf(c.get("user_id")).equals(q.p("user_id")) && !String.valueOf(c.get("re_user_id")).equals(q.p("user_id")))
				throw new Fail("105", "只能删除自己的评论");
			Db.update("DELETE FROM " + table + " WHERE comment_id = ?", q.p("comment_id"));
			return null;
		});
	}

	/** Comments newest first, each with the comment it answers (rpl* fields, "" when none), as GuideDetailCommentBean reads them. */
	static List<Map<String, Object>> commentRows(String table, String key, Object id, int size, int offset) {
		return Db.query("SELECT c.comment_id, c.user_id, c.comments, c.submittime, c.likecount, u.nickname, u.iconsource AS iconsrc,"
				+ " COALESCE(r.comments, '') AS rplcomment, COALESCE(r.submittime, '') AS rplsubmittime,"
				+ " COALESCE(ru.nickname, '') AS rplnickname, COALESCE(CAST(r.user_id AS VARCHAR), '') AS rpuser_id,"
				+ " COALESCE(ru.iconsource, '') AS rpiconsrc"
				+ " FROM " + table + " c JOIN users u ON u.user_id = c.user_id"
				+ " LEFT JOIN " + table + " r ON r.comment_id = c.replyto LEFT JOIN users ru ON ru.user_id = r.user_id"
				+ " WHERE c." + key + " = ? ORDER BY c.comment_id DESC LIMIT ? OFFSET ?", id, size, offset);
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private GuideRoutes() {
	}
}
