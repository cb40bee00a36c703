// Backend stand-in (stands in for the app backend's user routes): login and user profiles, on the
// users/tokens tables of stubs/server/data/00-users.sql.
package stub.server;

import java.util.*;

public final class UserRoutes {
	/** Profile columns in the order the profile screens list them. */
	static final String PROFILE = "user_id, iconsource, nickname, gender, age, birthday, job, location, qq, wechat, weibo, email, mobile, intro";

	public static void register() {
		// account = mobile number, password = MD5 hex of the password; answers a new token
		Backend.route("mobileuser/applogin", q -> {
			if (q.p("account").isEmpty() || q.p("password").isEmpty())
				throw new Fail("102", "缺少参数");
			Map<String, Object> u = Db.one("SELECT user_id FROM users WHERE mobile = ? AND LOWER(password) = LOWER(?)",
					q.p("account"), q.p("password"));
			if (u == null)
				throw new Fail("104", "手机号或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			Db.update("INSERT INTO tokens (token, user_id) VALUES (?, ?)", token, u.get("user_id"));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("token", token);
			data.put("user_id", u.get("user_id"));
			return data;
		});
		// the logged-in user's own profile
		Backend.route("mobileuser/userinfo", q -> Db.one("SELECT " + PROFILE + " FROM users WHERE user_id = ?", q.uid()));
		// anyone's profile by user_id; the IM screens read the avatar as iconsrc, MemberInfo as iconsource
		Backend.route("mobileuser/seeuserinfo", q -> {
			if (q.p("user_id").isEmpty())
				throw new Fail("102", "缺少参数");
			Map<String, Object> u = Db.one("SELECT iconsource AS iconsrc, " + PROFILE + " FROM users WHERE user_id = ?", q.p("user_id"));
			if (u == null)
				throw new Fail("104", "用户不存在");
			return u;
		});
		// userid = comma-separated user ids -> {"user":[{user_id, nickname, iconsrc}]} in the order asked
		Backend.route("mobileuser/getmultiusernameicon", q -> {
			List<Map<String, Object>> users = new ArrayList<>();
			for (String id : q.p("userid").split(",")) {
				Map<String, Object> u = id.isBlank() ? null
						: Db.one("SELECT user_id, nickname, iconsource AS iconsrc FROM users WHERE user_id = ?", id.trim());
				if (u != null)
					users.add(u);
			}
			return Map.of("user", users);
		});
	}

	private UserRoutes() {
	}
}
