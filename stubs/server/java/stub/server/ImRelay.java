// Backend stand-in (stands in for the Hyphenate IM servers): the small message relay that the
// Hyphenate client stand-in (stubs/java/com/hyphenate) talks to, on the tables of
// stubs/server/data/70-im.sql. Every route takes `user` = the caller's IM id, (user_id + 7289132) ^ 142.
//   im/login       user, password                 -> {user}; the id must belong to a user of the users table
//                  (the password is not checked: the app's IM password is not known to the backend)
//   im/send        user, msg_id, chat_type (single|group), to, type (txt|image|cmd), body, attrs (JSON), time,
//                  file (image bytes, Base64; body = its file name)  -> {id, body} (body = the image URL)
//   im/poll        user, since, since_event       -> {messages:[...], events:[...]} newer than the marks, not
//                  sent by the user (group messages of its unblocked groups); the marks are kept as delivered
//   im/history     user                           -> {messages, since, since_event}: the user's messages up to
//                  its delivered mark (and all it sent), without cleared ones, oldest first
//   im/groups      user                           -> [group...] the user's groups
//   im/group       user, group_id                 -> group {group_id, name, description, owner, members, blocked}
//   im/creategroup user, name, description, members (csv) -> group; the user is owner and first member
//   im/addmembers  user, group_id, members (csv)  -> group; each new member is in at once (auto-accept)
//                  and gets an "invited" event
//   im/removemember user, group_id, member        -> group; the member gets a "removed" event
//   im/changegroup user, group_id, field (name|description), value -> group
//   im/leave       user, group_id;  im/destroy user, group_id (the others get "destroyed")
//   im/block       user, group_id, blocked (1|0); im/clear user, conversation (hides history up to now)
package stub.server;

import java.util.*;

public final class ImRelay {
	private static final String MSG = "SELECT id, msg_id, sender AS \"from\", receiver AS \"to\", chat_type, type, body, attrs, time FROM im_msg m ";
	private static final String MY_GROUPS = "SELECT group_id FROM im_member WHERE hx = ? AND blocked = '0'";

	public static void register() {
		Backend.route("im/login", q -> {
			int uid;
			try {
				uid = (Integer.parseInt(q.p("user")) ^ 142) - 7289132;
			} catch (NumberFormatException e) {
				throw new Fail("202", "user authentication failed");
			}
			if (Db.one("SELECT user_id FROM users WHERE user_id = ?", uid) == null)
				throw new Fail("202", "user authentication failed");
			if (Db.one("SELECT hx FROM im_user WHERE hx = ?", q.p("user")) == null)
				Db.update("INSERT INTO im_user (hx) VALUES (?)", q.p("user"));
			return Map.of("user", q.p("user"));
		});
		Backend.route("im/send", q -> {
			String body = q.p("body");
			if (q.p("type").equals("image"))
				body = "http://127.0.0.1:7082/" + Backend.saveUpload(Base64.getDecoder().decode(q.p("file")), body);
			long id = Db.insert("INSERT INTO im_msg (msg_id, sender, chat_type, receiver, type, body, attrs, time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					q.p("msg_id"), q.p("user"), q.p("chat_type"), q.p("to"), q.p("type"), body, q.p("attrs"), Long.parseLong(q.p("time")));
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("id", id);
			r.put("body", body);
			return r;
		});
		Backend.route("im/poll", q -> {
			String me = q.p("user");
			long since = Long.parseLong(q.p("since")), sinceEvent = Long.parseLong(q.p("since_event"));
			Db.update("UPDATE im_user SET msg_mark = ?, event_mark = ? WHERE hx = ?", since, sinceEvent, me);
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("messages", Db.query(MSG + "WHERE id > ? AND sender <> ? AND ((chat_type = 'single' AND receiver = ?)"
					+ " OR (chat_type = 'group' AND receiver IN (" + MY_GROUPS + "))) ORDER BY id", since, me, me, me));
			r.put("events", Db.query("SELECT id, kind, group_id, group_name, by_user AS \"by\" FROM im_event WHERE hx = ? AND id > ? ORDER BY id",
					me, sinceEvent));
			return r;
		});
		Backend.route("im/history", q -> {
			String me = q.p("user");
			Map<String, Object> u = Db.one("SELECT msg_mark, event_mark FROM im_user WHERE hx = ?", me);
			if (u == null)
				throw new Fail("202", "user authentication failed");
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("messages", Db.query(MSG + "WHERE (sender = ? OR id <= ?) AND ((chat_type = 'single' AND (sender = ? OR receiver = ?))"
					+ " OR (chat_type = 'group' AND receiver IN (" + MY_GROUPS + ")))"
					+ " AND id > COALESCE((SELECT upto FROM im_cleared c WHERE c.hx = ? AND c.conversation ="
					+ " CASE WHEN m.chat_type = 'group' OR m.sender = ? THEN m.receiver ELSE m.sender END), 0) ORDER BY id",
					me, u.get("msg_mark"), me, me, me, me, me));
			r.put("since", u.get("msg_mark"));
			r.put("since_event", u.get("event_mark"));
			return r;
		});
		Backend.route("im/groups", q -> {
			List<Object> groups = new ArrayList<>();
			for (Map<String, Object> m : Db.query("SELECT group_id FROM im_member WHERE hx = ? ORDER BY id", q.p("user")))
				groups.add(group(String.valueOf(m.get("group_id")), q.p("user")));
			return groups;
		});
		Backend.route("im/group", q -> group(q.p("group_id"), q.p("user")));
		Backend.route("im/creategroup", q -> {
			String gid = String.valueOf(Db.insert("INSERT INTO im_group (name, description, owner) VALUES (?, ?, ?)",
					q.p("name"), q.p("description"), q.p("user")));
			Db.update("INSERT INTO im_member (group_id, hx) VALUES (?, ?)", gid, q.p("user"));
			addMembers(gid, q.p("members"), q.p("user"));
			return group(gid, q.p("user"));
		});
		Backend.route("im/addmembers", q -> {
			group(q.p("group_id"), q.p("user"));
			addMembers(q.p("group_id"), q.p("members"), q.p("user"));
			return group(q.p("group_id"), q.p("user"));
		});
		Backend.route("im/removemember", q -> {
			Map<String, Object> g = group(q.p("group_id"), q.p("user"));
			if (Db.update("DELETE FROM im_member WHERE group_id = ? AND hx = ?", q.p("group_id"), q.p("member")) > 0)
				event(q.p("member"), "removed", g, q.p("user"));
			return group(q.p("group_id"), q.p("user"));
		});
		Backend.route("im/leave", q -> {
			group(q.p("group_id"), q.p("user"));
			Db.update("DELETE FROM im_member WHERE group_id = ? AND hx = ?", q.p("group_id"), q.p("user"));
			return null;
		});
		Backend.route("im/destroy", q -> {
			Map<String, Object> g = group(q.p("group_id"), q.p("user"));
			for (Map<String, Object> m : Db.query("SELECT hx FROM im_member WHERE group_id = ? AND hx <> ?", q.p("group_id"), q.p("user")))
				event((String) m.get("hx"), "destroyed", g, q.p("user"));
			Db.update("DELETE FROM im_member WHERE group_id = ?", q.p("group_id"));
			Db.update("DELETE FROM im_group WHERE group_id = ?", q.p("group_id"));
			return null;
		});
		Backend.route("im/changegroup", q -> {
			group(q.p("group_id"), q.p("user"));
			Db.update("UPDATE im_group SET " + (q.p("field").equals("name") ? "name" : "description") + " = ? WHERE group_id = ?",
					q.p("value"), q.p("group_id"));
			return group(q.p("group_id"), q.p("user"));
		});
		Backend.route("im/block", q -> {
			Db.update("UPDATE im_member SET blocked = ? WHERE group_id = ? AND hx = ?", q.p("blocked"), q.p("group_id"), q.p("user"));
			return null;
		});
		Backend.route("im/clear", q -> {
			Db.update("DELETE FROM im_cleared WHERE hx = ? AND conversation = ?", q.p("user"), q.p("conversation"));
			Db.update("INSERT INTO im_cleared (hx, conversation, upto) SELECT ?, ?, COALESCE(MAX(id), 0) FROM im_msg",
					q.p("user"), q.p("conversation"));
			return null;
		});
	}

	/** The group as the client reads it, for user `me`; Fail "600" when there is no such group. */
	private static Map<String, Object> group(String gid, String me) {
		Map<String, Object> g = Db.one("SELECT CAST(group_id AS VARCHAR) AS group_id, name, description, owner FROM im_group WHERE group_id = ?", gid);
		if (g == null)
			throw new Fail("600", "group not found");
		List<String> members = new ArrayList<>();
		String blocked = "0";
		for (Map<String, Object> m : Db.query("SELECT hx, blocked FROM im_member WHERE group_id = ? ORDER BY id", gid)) {
			members.add((String) m.get("hx"));
			if (m.get("hx").equals(me))
				blocked = (String) m.get("blocked");
		}
		g.put("members", members);
		g.put("blocked", blocked);
		return g;
	}

	private static void addMembers(String gid, String csv, String by) {
		Map<String, Object> g = group(gid, by);
		for (String hx : csv.split(",")) {
			if (hx.isEmpty() || Db.one("SELECT hx FROM im_member WHERE group_id = ? AND hx = ?", gid, hx) != null)
				continue;
			Db.update("INSERT INTO im_member (group_id, hx) VALUES (?, ?)", gid, hx);
			event(hx, "invited", g, by);
		}
	}

	private static void event(String hx, String kind, Map<String, Object> g, String by) {
		Db.update("INSERT INTO im_event (hx, kind, group_id, group_name, by_user) VALUES (?, ?, ?, ?, ?)",
				hx, kind, g.get("group_id"), g.get("name"), by);
	}

	private ImRelay() {
	}
}
