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
		// the ids the user has collected or signed up for, by kind (MyApplication keeps them after login)
		Backend.route("mobileuser/mycollectids", q -> {
			String uid = q.uid();
			Map<String, Object> ids = new LinkedHashMap<>();
			String[][] kinds = { { "guide", "favorite_guide", "guide_id" }, { "sight", "favorite_sight", "sight_id" },
					{ "food", "favorite_restaurant", "restaurant_id" }, { "hotel", "favorite_inn", "inn_id" },
					{ "farm", "favorite_farmresort", "farmresort_id" }, { "jianban", "jianban_sign", "jianban_id" },
					{ "pinche", "pinche_sign", "pinche_id" } };
			for (String[] k : kinds) {
				List<Object> list = new ArrayList<>();
				for (Map<String, Object> row : Db.query("SELECT " + k[2] + " AS id FROM " + k[1] + " WHERE user_id = ?", uid))
					list.add(String.valueOf(row.get("id")));
				ids.put(k[0], list);
			}
			return ids;
		});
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
		// --- user area: register, forgotten password, profile edits, avatar, favourites ---
		// mobile, type "1" register (number must be new) / "2" forgotten password (number must exist);
		// the stand-in sends no SMS: it keeps the code in sms_code and prints it
		Backend.route("mobileuser/getcode", q -> {
			boolean known = Db.one("SELECT user_id FROM users WHERE mobile = ?", q.p("mobile")) != null;
			if (q.p("type").equals("1") && known)
				throw new Fail("104", "该手机号已注册");
			if (q.p("type").equals("2") && !known)
				throw new Fail("104", "该手机号未注册");
			String code = String.format("%06d", new Random().nextInt(1000000));
			Db.update("MERGE INTO sms_code (mobile, code) KEY (mobile) VALUES (?, ?)", q.p("mobile"), code);
			System.out.println("[sms stand-in] " + q.p("mobile") + ": " + code);
			return null;
		});
		// mobile, code, password (MD5) -> new user
		Backend.route("mobileuser/register", q -> {
			checkCode(q);
			if (Db.one("SELECT user_id FROM users WHERE mobile = ?", q.p("mobile")) != null)
				throw new Fail("104", "该手机号已注册");
			long id = Db.insert("INSERT INTO users (mobile, password) VALUES (?, ?)", q.p("mobile"), q.p("password"));
			Db.update("DELETE FROM sms_code WHERE mobile = ?", q.p("mobile"));
			return Map.of("user_id", id);
		});
		Backend.route("mobileuser/checkcode", q -> {
			checkCode(q);
			return null;
		});
		// mobile, code, password (MD5)
		Backend.route("mobileuser/resetpassword", q -> {
			checkCode(q);
			Db.update("UPDATE users SET password = ? WHERE mobile = ?", q.p("password"), q.p("mobile"));
			Db.update("DELETE FROM sms_code WHERE mobile = ?", q.p("mobile"));
			return null;
		});
		// the first profile after registering: nickname, gender, birthday
		Backend.route("mobileuser/updateuserinfo", q -> {
			String uid = q.uid();
			Db.update("UPDATE users SET nickname = ?, gender = ?, birthday = ?, age = ? WHERE user_id = ?",
					q.p("nickname"), q.p("gender"), q.p("birthday").trim(), age(q.p("birthday")), uid);
			return null;
		});
		// one field: type 1 名字, 2 性别, 3 电话, 4 邮箱, 5 QQ, 6 微信, 7 微博, 8 生日, 9 所在地, 11 职业, 15 个人说明
		Backend.route("mobileuser/updateuserinfobytype", q -> {
			String uid = q.uid();
			String col = Map.of("1", "nickname", "2", "gender", "3", "mobile", "4", "email", "5", "qq", "6", "wechat",
					"7", "weibo", "8", "birthday", "9", "location", "11", "job").getOrDefault(q.p("type"),
					q.p("type").equals("15") ? "intro" : "");
			if (col.isEmpty() || q.p("value").trim().isEmpty())
				throw new Fail("102", "缺少参数");
			String value = q.p("value").trim();
			if (col.equals("mobile") && Db.one("SELECT user_id FROM users WHERE mobile = ? AND user_id <> ?", value, uid) != null)
				throw new Fail("104", "该手机号已被使用");
			Db.update("UPDATE users SET " + col + " = ? WHERE user_id = ?", value, uid);
			if (col.equals("birthday"))
				Db.update("UPDATE users SET age = ? WHERE user_id = ?", age(value), uid);
			return null;
		});
		// multipart usericon -> saved upload, served back on 7082 at iconsource
		Backend.route("mobileuser/updateicon", q -> {
			String uid = q.uid();
			if (q.file("usericon") == null)
				throw new Fail("102", "缺少参数");
			String path = "/" + Backend.saveUpload(q.file("usericon"), q.fileName("usericon"));
			Db.update("UPDATE users SET iconsource = ? WHERE user_id = ?", path, uid);
			return Map.of("iconsource", path);
		});
		// the favourite lists, pins and removals (adding is the sight/store routes')
		favorites("sight", "favorite_sight", "sight_id", "SELECT sightname, addr, subtitle AS advert FROM sight WHERE sight_id = ?", "sightname");
		favorites("restaurant", "favorite_restaurant", "restaurant_id",
				"SELECT restname AS restaurantname, addr, advert FROM restaurant WHERE restaurant_id = ?", "restaurantname");
		favorites("inn", "favorite_inn", "inn_id", "SELECT innname, addr, advert FROM inn WHERE inn_id = ?", "innname");
		favorites("farmresort", "favorite_farmresort", "farmresort_id",
				"SELECT farmresortname, addr, advert FROM farmresort WHERE farmresort_id = ?", "farmresortname");
		// collected guides (MyCollectGuideActivity): guide_id, title, coverimg, favorite_id
		Backend.route("favorite/favoriteguidelist", q -> Map.of("favoriteguidelist", Db.query(
				"SELECT g.guide_id, g.title, g.coverimg, g.guide_id AS favorite_id FROM favorite_guide f JOIN guide g ON g.guide_id = f.guide_id"
						+ " WHERE f.user_id = ? ORDER BY f.addtime DESC, f._ROWID_ DESC", q.uid())));
	}

	/** The code sent to this mobile by mobileuser/getcode; Fail "104" when it does not match. */
	static void checkCode(Req q) {
		if (q.p("mobile").isEmpty() || q.p("code").isEmpty())
			throw new Fail("102", "缺少参数");
		if (Db.one("SELECT mobile FROM sms_code WHERE mobile = ? AND code = ?", q.p("mobile"), q.p("code")) == null)
			throw new Fail("104", "验证码错误");
	}

	/** Years since a birthday "yyyy-MM-dd"; "" when unreadable. */
	static String age(String birthday) {
		try {
			return String.valueOf(java.time.Period.between(java.time.LocalDate.parse(birthday.trim()), java.time.LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * Routes favorite/favorite{kind}list (size, offset; newest pin first, then newest added: addtime holds only the
	 * minute, the row id orders the favourites of one minute), settopfavorite{kind} and
	 * removefavorite{kind} (favorite_id = the item id) over a table fav(user_id, idCol, addtime, sort).
	 * item: the item's name/addr/advert by id; name: the name key the list answers.
	 */
	static void favorites(String kind, String fav, String idCol, String item, String name) {
		Backend.route("favorite/favorite" + kind + "list", q -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> f : Db.query("SELECT " + idCol + " AS id, sort FROM " + fav
					+ " WHERE user_id = ? ORDER BY sort DESC, addtime DESC, _ROWID_ DESC LIMIT ? OFFSET ?", q.uid(),
					Integer.parseInt(q.p("size").isEmpty() ? "10" : q.p("size")),
					Integer.parseInt(q.p("offset").isEmpty() ? "0" : q.p("offset")))) {
				Map<String, Object> i = Db.one(item, f.get("id"));
				Map<String, Object> row = new LinkedHashMap<>();
				row.put(idCol, f.get("id"));
				row.put(name, i == null ? "" : i.get(name.toLowerCase()));
				row.put("addr", i == null ? "" : i.get("addr"));
				row.put("advert", i == null ? "" : i.get("advert"));
				row.put("favorite_id", f.get("id"));
				row.put("sort", f.get("sort"));
				list.add(row);
			}
			return Map.of("favorite" + kind + "list", list);
		});
		// the food list calls "settopfavoritrestaurant" (sic)
		Backend.route(kind.equals("restaurant") ? "favorite/settopfavoritrestaurant" : "favorite/settopfavorite" + kind, q -> {
			String uid = q.uid();
			Map<String, Object> max = Db.one("SELECT COALESCE(MAX(sort), 0) + 1 AS s FROM " + fav + " WHERE user_id = ?", uid);
			if (Db.update("UPDATE " + fav + " SET sort = ? WHERE user_id = ? AND " + idCol + " = ?", max.get("s"), uid, q.p("favorite_id")) == 0)
				throw new Fail("104", "收藏不存在");
			return null;
		});
		// the favourite lists send favorite_id, the detail screens the item id (the same value here)
		Backend.route("favorite/removefavorite" + kind, q -> {
			String id = q.p("favorite_id").isEmpty() ? q.p(idCol) : q.p("favorite_id");
			if (Db.update("DELETE FROM " + fav + " WHERE user_id = ? AND " + idCol + " = ?", q.uid(), id) == 0)
				throw new Fail("104", "收藏不存在");
			return null;
		});
	}

	private UserRoutes() {
	}
}
