// Backend stand-in (stands in for the app backend's chat routes hichat/*): friends, friend requests,
// search by mobile and group icons, on the tables of stubs/server/data/60-chat.sql.
package stub.server;

import java.util.*;

public final class ChatRoutes {
	public static void register() {
		// user_id -> {"friends":[{user_id, nickname, iconsrc, note, pinyin}]}; pinyin "#" when unknown
		Backend.route("hichat/friendlist", q -> {
			need(q, "user_id");
			return Map.of("friends", Db.query("SELECT u.user_id, u.nickname, u.iconsource AS iconsrc, f.note,"
					+ " COALESCE(NULLIF(u.pinyin, ''), '#') AS pinyin FROM hichat_friend f JOIN users u ON u.user_id = f.friend_id"
					+ " WHERE f.user_id = ? ORDER BY u.pinyin", q.p("user_id")));
		});
		// mobile -> {"user":[{member_id, member_name, member_avatar, gender, age}]}
		Backend.route("hichat/searchuserbymobile", q -> {
			need(q, "mobile");
			return Map.of("user", Db.query("SELECT user_id AS member_id, nickname AS member_name, iconsource AS member_avatar,"
					+ " gender, age FROM users WHERE mobile = ?", q.p("mobile")));
		});
		// user_id asks touser_id to be friends (nickname = the asker's account, hi = the greeting)
		Backend.route("hichat/addfriendrequest", q -> {
			need(q, "user_id", "touser_id");
			if (Db.one("SELECT user_id FROM users WHERE user_id = ?", q.p("touser_id")) == null)
				throw new Fail("104", "用户不存在");
			if (friends(q.p("user_id"), q.p("touser_id")))
				throw new Fail("105", "已经是好友");
			Db.update("DELETE FROM hichat_request WHERE user_id = ? AND touser_id = ?", q.p("user_id"), q.p("touser_id"));
			Db.insert("INSERT INTO hichat_request (user_id, touser_id, hi) VALUES (?, ?, ?)", q.p("user_id"), q.p("touser_id"), q.p("hi"));
			return null;
		});
		// user_id accepts the request of frienduser_id: both become friends
		Backend.route("hichat/addfriendconfirm", q -> {
			need(q, "user_id", "frienduser_id");
			if (Db.update("DELETE FROM hichat_request WHERE user_id = ? AND touser_id = ?", q.p("frienduser_id"), q.p("user_id")) == 0)
				throw new Fail("104", "没有该好友申请");
			if (!friends(q.p("user_id"), q.p("frienduser_id"))) {
				Db.insert("INSERT INTO hichat_friend (user_id, friend_id) VALUES (?, ?)", q.p("user_id"), q.p("frienduser_id"));
				Db.insert("INSERT INTO hichat_friend (user_id, friend_id) VALUES (?, ?)", q.p("frienduser_id"), q.p("user_id"));
			}
			return null;
		});
		// user_id and frienduser_id are no longer friends (both directions)
		Backend.route("hichat/removefriendbyuserid", q -> {
			need(q, "user_id", "frienduser_id");
			Db.update("DELETE FROM hichat_friend WHERE (user_id = ? AND friend_id = ?) OR (user_id = ? AND friend_id = ?)",
					q.p("user_id"), q.p("frienduser_id"), q.p("frienduser_id"), q.p("user_id"));
			return null;
		});
		// multipart file groupicon -> {iconurl, iconid}
		Backend.route("hichat/sethichatgroupicon", q -> {
			if (q.file("groupicon") == null)
				throw new Fail("102", "缺少参数");
			String url = "/" + Backend.saveUpload(q.file("groupicon"), q.fileName("groupicon"));
			long id = Db.insert("INSERT INTO hichat_groupicon (iconurl) VALUES (?)", url);
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("iconurl", url);
			data.put("iconid", String.valueOf(id));
			return data;
		});
	}

	private static void need(Req q, String... names) {
		for (String n : names)
			if (q.p(n).isEmpty())
				throw new Fail("102", "缺少参数");
	}

	private static boolean friends(String a, String b) {
		return Db.one("SELECT id FROM hichat_friend WHERE user_id = ? AND friend_id = ?", a, b) != null;
	}

	private ChatRoutes() {
	}
}
