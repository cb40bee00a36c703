// Backend stand-in (stands in for the app backend's sight routes): sight detail with weather, products,
// the guides passing it and its comments; sight comments, sight favourites and share info, on the
// tables of stubs/server/data/20-guide.sql.
package stub.server;

import java.util.*;

public final class SightRoutes {

	public static void register() {
		// answered as a one-element array, as the detail screen reads it
		Backend.route("sight/sightbyid", q -> {
			Map<String, Object> s = sight(q.p("sightid"));
			Map<String, Object> w = Db.one("SELECT dayweather, nightweather, daytemp, nighttemp FROM weather WHERE city_id = ? AND dayoffset = 1",
					s.get("city_id"));
			if (w != null)
				s.putAll(w);
			s.put("products", Db.query("SELECT product_id, sight_id, shop_id, product_name, price, originalprice, imgs, intro"
					+ " FROM sight_product WHERE sight_id = ? ORDER BY product_id", s.get("sight_id")));
			s.put("guides", Db.query("SELECT DISTINCT g.guide_id, g.title FROM guide g JOIN route_day r ON r.guide_id = g.guide_id"
					+ " JOIN day_node n ON n.routeday_id = r.routeday_id WHERE n.nodetype = '2' AND n.object_id = ? ORDER BY g.guide_id",
					s.get("sight_id")));
			s.put("comment", GuideRoutes.commentRows("sight_comment", "sight_id", s.get("sight_id"), 1000, 0));
			return List.of(s);
		});
		GuideRoutes.comments("sightcomment/sightcomment", "sight_comment", "sight_id", "sightid");
		Backend.route("favorite/addfavoritesight", q -> {
			String uid = q.uid();
			sight(q.p("sight_id"));
			if (Db.one("SELECT 1 FROM favorite_sight WHERE user_id = ? AND sight_id = ?", uid, q.p("sight_id")) == null)
				Db.update("INSERT INTO favorite_sight (user_id, sight_id, addtime) VALUES (?, ?, ?)", uid, q.p("sight_id"), GuideRoutes.now());
			return Map.of("sight_id", q.p("sight_id"));
		});
		Backend.route("share/sight", q -> {
			Map<String, Object> s = sight(q.p("sight_id"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("thumbnail", "http://info.sightapp.example:7081/" + s.get("sightimg").toString().split(",")[0]);
			m.put("url", "http://m.sightapp.example/html/sight_detail.html?id=" + s.get("sight_id"));
			m.put("title", s.get("sightname"));
			m.put("subtitle", s.get("subtitle"));
			return m;
		});
	}

	static Map<String, Object> sight(String id) {
		Map<String, Object> s = Db.one("SELECT * FROM sight WHERE sight_id = ?", id);
		if (s == null)
			throw new Fail("104", "景点不存在");
		return s;
	}

	private SightRoutes() {
	}
}
