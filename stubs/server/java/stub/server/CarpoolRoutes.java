// Backend stand-in (stands in for the app backend's carpool routes): lift posts ("jianban": a driver
// with free seats looks for companions) and parner posts ("pinche": someone needs seats) — lists,
// details, sign-ups, comments, the poster's own lists, set on top, remove, create and edit — on the
// tables of stubs/server/data/50-carpool.sql. The two kinds share one implementation.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Stream;

public final class CarpoolRoutes {

	public static void register() {
		kind("jianban", "freeseatcount, carcount, peoplecount, freecars");
		kind("pinche", "needseat, packages");
	}

	/** k = jianban or pinche (also the table name); fields = the kind's own editable columns. */
	private static void kind(String k, String fields) {
		String id = k + "_id";
		String[] own = fields.split(", ");

		// the public list, newest (or latest set on top) first; cityid "" = every city
		Backend.route(k + "/" + k + "list", q -> Db.query(select(k) + " WHERE ? = '' OR p.cityid = ?"
				+ " ORDER BY p.toptime DESC, p." + id + " DESC LIMIT ? OFFSET ?",
				q.p("cityid"), q.p("cityid"), num(q.p("size"), 10), num(q.p("offset"), 0)));

		Backend.route(k + "/" + k + "detail", q -> {
			Map<String, Object> post = Db.one(select(k) + " WHERE p." + id + " = ?", q.p(id));
			if (post == null)
				throw new Fail("104", "该信息不存在");
			Map<String, Object> data = new LinkedHashMap<>();
			data.put(k, post);
			data.put("signuser", Db.query("SELECT s.user_id, u.iconsource AS iconsrc FROM " + k + "_sign s"
					+ " JOIN users u ON u.user_id = s.user_id WHERE s." + id + " = ? ORDER BY s.user_id", q.p(id)));
			data.put("comment", comments(k, q.p(id), 5, 0));
			return data;
		});

		Backend.route(k + "/" + k + "sign", q -> {
			String uid = q.uid();
			post(k, q.p(id));
			if (Db.one("SELECT 1 FROM " + k + "_sign WHERE " + id + " = ? AND user_id = ?", q.p(id), uid) != null)
				throw new Fail("102", "已报名");
			Db.update("INSERT INTO " + k + "_sign (" + id + ", user_id) VALUES (?, ?)", q.p(id), uid);
			return null;
		});
		Backend.route(k + "/unsign", q -> {
			if (Db.update("DELETE FROM " + k + "_sign WHERE " + id + " = ? AND user_id = ?", q.p(id), q.uid()) == 0)
				throw new Fail("102", "未报名");
			return null;
		});

		String c = k + "comment/" + k + "comment";
		Backend.route(c + "list", q -> Map.of("comment", comments(k, q.p(id), num(q.p("size"), 10), num(q.p("offset"), 0))));
		// no token: the app sends only user_id
		Backend.route(c + "write", q -> {
			if (Db.one("SELECT 1 FROM users WHERE user_id = ?", q.p("user_id")) == null)
				throw new Fail("103", "登录已过期");
			post(k, q.p(id));
			if (q.p("comment").isBlank())
				throw new Fail("102", "评论内容不能为空");
			String replyto = q.p("replyto").isEmpty() ? null : q.p("replyto");
			Db.insert("INSERT INTO " + k + "_comment (" + id + ", user_id, comments, submittime, replyto) VALUES (?, ?, ?, ?, ?)",
					q.p(id), q.p("user_id"), q.p("comment"), now(), replyto);
			return null;
		});
		// the writer of a comment, or the one it answers, may remove it
		Backend.route(c + "remove", q -> {
			Map<String, Object> row = Db.one("SELECT c.user_id, r.user_id AS rp FROM " + k + "_comment c LEFT JOIN " + k
					+ "_comment r ON r.comment_id = c.replyto WHERE c.comment_id = ?", q.p("comment_id"));
			if (row == null)
				throw new Fail("104", "评论不存在");
			if (!q.p("user_id").equals(String.valueOf(row.get("user_id"))) && !q.p("user_id").equals(String.valueOf(row.get("rp"))))
				throw new Fail("102", "不能删除别人的评论");
			Db.update("DELETE FROM " + k + "_comment WHERE comment_id = ?", q.p("comment_id"));
			return null;
		});

		Backend.route(k + "/my" + k + "list", q -> Db.query(select(k) + " WHERE p.user_id = ? ORDER BY p." + id
				+ " DESC LIMIT ? OFFSET ?", q.uid(), num(q.p("size"), 10), num(q.p("offset"), 0)));
		Backend.route(k + "/mysigned" + k + "list", q -> Map.of("signed" + k, Db.query(select(k) + " JOIN " + k
				+ "_sign s ON s." + id + " = p." + id + " WHERE s.user_id = ? ORDER BY p." + id + " DESC LIMIT ? OFFSET ?",
				q.uid(), num(q.p("size"), 10), num(q.p("offset"), 0))));

		Backend.route(k + "/settop" + k, q -> {
			mine(k, q);
			Db.update("UPDATE " + k + " SET toptime = ? WHERE " + id + " = ?", System.currentTimeMillis(), q.p(id));
			return null;
		});
		Backend.route(k + "/remove" + k, q -> {
			mine(k, q);
			for (String t : new String[] {k + "_sign", k + "_comment", k})
				Db.update("DELETE FROM " + t + " WHERE " + id + " = ?", q.p(id));
			return null;
		});

		// create and edit: the form fields, and photos as files newimg0, newimg1... (or newimg[])
		Backend.route(k + "/add" + k, q -> {
			String uid = q.uid();
			check(q);
			long newId = Db.insert("INSERT INTO " + k + " (user_id, cityid, title, route, routeareacode, startdate, supplement, imgs, submitdatetime, "
					+ fields + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?" + ", ?".repeat(own.length) + ")",
					values(q, own, uid, q.p("cityid"), q.p("title"), q.p("route"), q.p("routeareacode"), q.p("startdate").trim(),
							q.p("supplement"), String.join(",", photos(q)), now()).toArray());
			return Map.of(id, newId);
		});
		Backend.route(k + "/edit" + k, q -> {
			Map<String, Object> post = mine(k, q);
			check(q);
			List<String> imgs = new ArrayList<>(photos(q));
			if (!String.valueOf(post.get("imgs")).isEmpty())
				imgs.add(0, String.valueOf(post.get("imgs")));
			Db.update("UPDATE " + k + " SET title = ?, route = ?, routeareacode = ?, startdate = ?, supplement = ?, imgs = ?, "
					+ String.join(" = ?, ", own) + " = ? WHERE " + id + " = ?",
					Stream.concat(values(q, own, q.p("title"), q.p("route"), q.p("routeareacode"), q.p("startdate").trim(),
							q.p("supplement"), String.join(",", imgs)).stream(), Stream.of(q.p(id))).toArray());
			return null;
		});
	}

	/** A post with its poster's name, avatar, gender and age, and its sign-up and comment counts. */
	private static String select(String k) {
		return "SELECT p.*, u.nickname, u.iconsource, u.gender, u.age,"
				+ " (SELECT COUNT(*) FROM " + k + "_sign s1 WHERE s1." + k + "_id = p." + k + "_id) AS signcount,"
				+ " (SELECT COUNT(*) FROM " + k + "_comment c1 WHERE c1." + k + "_id = p." + k + "_id) AS commentcount"
				+ " FROM " + k + " p JOIN users u ON u.user_id = p.user_id";
	}

	/** Comments newest first, each with the comment it answers (rpl* fields, "" when none). */
	private static List<Map<String, Object>> comments(String k, String postId, int size, int offset) {
		return Db.query("SELECT c.comment_id, c.user_id, u.nickname, u.iconsource AS iconsrc, c.comments, c.submittime,"
				+ " 0 AS likecount, COALESCE(r.comments, '') AS rplcomment, COALESCE(r.submittime, '') AS rplsubmittime,"
				+ " COALESCE(ru.nickname, '') AS rplnickname, COALESCE(CAST(r.user_id AS VARCHAR), '') AS rpuser_id,"
				+ " COALESCE(ru.iconsource, '') AS rpiconsrc FROM " + k + "_comment c JOIN users u ON u.user_id = c.user_id"
				+ " LEFT JOIN " + k + "_comment r ON r.comment_id = c.replyto LEFT JOIN users ru ON ru.user_id = r.user_id"
				+ " WHERE c." + k + "_id = ? ORDER BY c.comment_id DESC LIMIT ? OFFSET ?", postId, size, offset);
	}

	private static Map<String, Object> post(String k, String postId) {
		Map<String, Object> p = Db.one("SELECT * FROM " + k + " WHERE " + k + "_id = ?", postId);
		if (p == null)
			throw new Fail("104", "该信息不存在");
		return p;
	}

	/** The post of the id param, which must be the token's user's own. */
	private static Map<String, Object> mine(String k, Req q) {
		String uid = q.uid();
		Map<String, Object> p = post(k, q.p(k + "_id"));
		if (!uid.equals(String.valueOf(p.get("user_id"))))
			throw new Fail("102", "只能操作自己的发布");
		return p;
	}

	private static void check(Req q) {
		if (q.p("title").isBlank() || q.p("route").isBlank() || q.p("startdate").isBlank())
			throw new Fail("102", "缺少参数");
	}

	/** The given values, then the kind's own fields from the request. */
	private static List<Object> values(Req q, String[] own, Object... first) {
		List<Object> v = new ArrayList<>(Arrays.asList(first));
		for (String f : own)
			v.add(q.p(f));
		return v;
	}

	private static List<String> photos(Req q) throws Exception {
		List<String> paths = new ArrayList<>();
		List<byte[]> files = new ArrayList<>(q.files("newimg[]"));
		for (int i = 0; i < 10; i++)
			files.addAll(q.files("newimg" + i));
		for (byte[] f : files)
			paths.add("/" + Backend.saveUpload(f, "img.jpeg"));
		return paths;
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private CarpoolRoutes() {
	}
}
