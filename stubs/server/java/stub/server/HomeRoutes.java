// Backend stand-in (stands in for the app backend's home routes): the home feed, hot search words, guide
// search and long-holiday guides, hot activities (gotour) and the sights around a point, on the tables of
// stubs/server/data/30-home.sql and 20-guide.sql (guide lists are built with GuideRoutes.list).
package stub.server;

import java.util.*;

public final class HomeRoutes {
	/** Host prefix of the pictures the app shows as given (banners, activity covers, nearby sights). */
	static final String IMG = "http://app.example:7081/";

	public static void register() {
		// banner, gotour (2 activities), sight (a page of sights), hotguide (3 most viewed guides) of the city
		Backend.route("recommend/info", q -> {
			String city = q.p("cityid");
			Map<String, Object> data = new LinkedHashMap<>();
			List<Map<String, Object>> banner = Db.query("SELECT title, image, type, data FROM banner WHERE city_id IN (0, ?) ORDER BY sort",
					GuideRoutes.num(city, 0));
			for (Map<String, Object> b : banner)
				b.put("image", IMG + b.get("image"));
			data.put("banner", banner);
			List<Map<String, Object>> gotour = new ArrayList<>();
			for (Map<String, Object> t : gotours(city, 2, 0)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("producttour_id", t.get("producttour_id"));
				m.put("subtitle", t.get("subtitle"));
				m.put("addr", t.get("addr"));
				m.put("coverimg", t.get("coverimg"));
				Map<String, Object> u = Db.one("SELECT nickname, iconsource FROM users WHERE user_id = ?", t.get("user_id"));
				m.put("nickname", u == null ? "" : u.get("nickname"));
				m.put("iconsrc", u == null || "".equals(u.get("iconsource")) ? "" : "http://app.example:7082" + u.get("iconsource"));
				gotour.add(m);
			}
			data.put("gotour", gotour);
			int offset = GuideRoutes.num(q.p("offset"), 0);
			List<Map<String, Object>> sight = new ArrayList<>();
			for (Map<String, Object> s : sights(city, GuideRoutes.num(q.p("size"), 20), offset)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("sight_id", s.get("sight_id"));
				m.put("sight_index", offset + sight.size() + 1);
				m.put("title", s.get("sightname"));
				m.put("subtitle", s.get("subtitle"));
				m.put("img", String.valueOf(s.get("sightimg")).split(",")[0]);
				sight.add(m);
			}
			data.put("sight", sight);
			List<Object> args = new ArrayList<>();
			String sql = GuideRoutes.LIST;
			if (!city.isEmpty()) {
				sql += " AND g.city_id = ?";
				args.add(city);
			}
			data.put("hotguide", Db.query(sql + " ORDER BY g.viewcount DESC LIMIT 3", args.toArray()));
			return data;
		});
		Backend.route("recommend/hotsearch", q -> Db.query("SELECT searchword FROM hot_search ORDER BY sort"));
		Backend.route("guide/searchguidebytitle", q -> GuideRoutes.list(q, " AND g.title LIKE ?", "%" + q.p("title") + "%"));
		Backend.route("guide/longguide", q -> GuideRoutes.list(q, " AND g.kind = ?", "long"));
		Backend.route("gotour/list", q -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> t : gotours(q.p("cityid"), GuideRoutes.num(q.p("size"), 10), GuideRoutes.num(q.p("offset"), 0))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("producttour_id", t.get("producttour_id"));
				m.put("productname", t.get("productname"));
				m.put("coverimg", t.get("coverimg"));
				m.put("addr", t.get("addr"));
				list.add(m);
			}
			return list;
		});
		// the activity as ActivityPayActivity reads it: {"gotour":{...}}
		Backend.route("gotour/gotourdetail", q -> {
			Map<String, Object> t = Db.one("SELECT producttour_id, shop_id, productname, productintro, price, stock, imgs, contenturl"
					+ " FROM gotour WHERE producttour_id = ?", q.p("producttour_id"));
			if (t == null)
				throw new Fail("104", "活动不存在");
			t.put("contenturl", IMG + t.get("contenturl"));
			return Map.of("gotour", t);
		});
		// sights within rang km of (latitude, longitude), nearest first
		Backend.route("zhoubian/searchlist", q -> {
			double lat = Double.parseDouble(q.p("latitude"));
			double lon = Double.parseDouble(q.p("longitude"));
			double range = GuideRoutes.num(q.p("rang"), 20);
			TreeMap<Double, Map<String, Object>> near = new TreeMap<>();
			for (Map<String, Object> s : Db.query("SELECT s.sight_id, s.sightname, s.sightimg, s.phone, s.longitude, s.latitude,"
					+ " (SELECT COUNT(*) FROM sight_comment c WHERE c.sight_id = s.sight_id) AS commentcount FROM sight s")) {
				double slat = Double.parseDouble(String.valueOf(s.get("latitude")));
				double slon = Double.parseDouble(String.valueOf(s.get("longitude")));
				double km = km(lat, lon, slat, slon);
				if (km > range)
					continue;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("Sight_id", s.get("sight_id"));
				m.put("SightName", s.get("sightname"));
				m.put("img", IMG + String.valueOf(s.get("sightimg")).split(",")[0]);
				m.put("Latitude", s.get("latitude"));
				m.put("Longitude", s.get("longitude"));
				m.put("commentcount", s.get("commentcount"));
				m.put("Phone", s.get("phone"));
				near.put(km + 1e-9 * near.size(), m);
			}
			return new ArrayList<>(near.values());
		});
	}

	static List<Map<String, Object>> gotours(String city, int size, int offset) {
		List<Map<String, Object>> rows = city.isEmpty()
				? Db.query("SELECT * FROM gotour ORDER BY producttour_id LIMIT ? OFFSET ?", size, offset)
				: Db.query("SELECT * FROM gotour WHERE city_id = ? ORDER BY producttour_id LIMIT ? OFFSET ?", city, size, offset);
		for (Map<String, Object> t : rows)
			t.put("coverimg", IMG + t.get("coverimg"));
		return rows;
	}

	static List<Map<String, Object>> sights(String city, int size, int offset) {
		return city.isEmpty()
				? Db.query("SELECT * FROM sight ORDER BY sight_id LIMIT ? OFFSET ?", size, offset)
				: Db.query("SELECT * FROM sight WHERE city_id = ? ORDER BY sight_id LIMIT ? OFFSET ?", city, size, offset);
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private HomeRoutes() {
	}
}
