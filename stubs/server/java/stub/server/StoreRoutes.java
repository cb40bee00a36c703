// Backend stand-in (stands in for the app backend's store routes): shop lists and details (inns,
// restaurants, farm resorts, sights), shop comments, adding shop favourites, paying (the WeChat pay order is a
// stand-in: nothing is charged and book/checkpay answers "unpaid", unless a test sets testPaid) and the
// user's orders; on the tables of stubs/server/data/40-store.sql (sights: 20-guide.sql, activities:
// the gotour table of 30-home.sql).
package stub.server;

import java.text.SimpleDateFormat;
import java.util.*;

public final class StoreRoutes {

	/** Only tests set this (from src/test): then book/checkpay finds the order paid. Default: unpaid. */
	public static volatile boolean testPaid = false;

	private static final Random RANDOM = new Random();
	private static int seq;

	public static void register() {
		// lists: city_id (empty = all cities), size (10 when absent), offset
		Backend.route("book/innlist", q -> {
			List<Map<String, Object>> list = page(q, "SELECT inn_id, shop_id AS shopinn_id, imgsource, innname, sort, addr, haswifi,"
					+ " hasparking, hasmeal, (SELECT MIN(price) FROM store_product p WHERE p.shoptype = '1' AND p.item_id = inn.inn_id)"
					+ " AS price FROM inn WHERE 1 = 1", "inn_id");
			for (Map<String, Object> m : list)
				m.put("price", m.get("price") == null ? "" : "￥" + ((Number) m.get("price")).intValue() / 100 + "起");
			return Map.of("innlist", list);
		});
		Backend.route("book/restaurantlist", q -> Map.of("restaurantlist", page(q,
				"SELECT restaurant_id, shop_id AS shoprest_id, imgsource, restname, avgfee, addr FROM restaurant WHERE 1 = 1",
				"restaurant_id")));
		Backend.route("book/farmresortlist", q -> Map.of("farmresortlist", page(q,
				"SELECT farmresort_id, shop_id AS shopfarmresort_id, imgsource, farmresortname, avgfee, addr FROM farmresort WHERE 1 = 1",
				"farmresort_id")));
		// sights, also by sighttype when sent
		Backend.route("book/sightlist", q -> Map.of("sightlist", q.p("sighttype").isEmpty()
				? page(q, "SELECT sight_id, sightname, subtitle, addr, sightimg FROM sight WHERE 1 = 1", "sight_id")
				: page(q, "SELECT sight_id, sightname, subtitle, addr, sightimg FROM sight WHERE sighttype = ?", "sight_id",
						GuideRoutes.num(q.p("sighttype"), 0))));

		// details: the shop, its products and its comments
		Backend.route("book/inn", q -> {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("inn", shop("SELECT imgsource, innname, sort, intro, advert, location, addr, phone, haswifi, hasparking, hasmeal"
					+ " FROM inn WHERE inn_id = ?", q.p("inn_id")));
			data.put("product", Db.query("SELECT product_id AS productinn_id, shop_id AS shopinn_id, productname, price, productintro,"
					+ " imgs, roomsize, bedsize FROM store_product WHERE shoptype = '1' AND item_id = ? ORDER BY product_id", q.p("inn_id")));
			data.put("comment", GuideRoutes.commentRows("inn_comment", "inn_id", q.p("inn_id"), 1000, 0));
			return data;
		});
		Backend.route("book/restaurant", q -> {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("restaurant", shop("SELECT imgsource, restname, avgfee, intro, advert, location, addr, phone"
					+ " FROM restaurant WHERE restaurant_id = ?", q.p("restaurant_id")));
			data.put("product", Db.query("SELECT product_id AS productrest_id, shop_id AS shoprest_id, productname, price, productintro,"
					+ " imgs FROM store_product WHERE shoptype = '3' AND item_id = ? ORDER BY product_id", q.p("restaurant_id")));
			data.put("comment", GuideRoutes.commentRows("restaurant_comment", "restaurant_id", q.p("restaurant_id"), 1000, 0));
			return data;
		});
		Backend.route("book/farmresort", q -> {
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("farmresort", shop("SELECT imgsource, farmresortname, avgfee, intro, advert, location, addr, phone"
					+ " FROM farmresort WHERE farmresort_id = ?", q.p("farmresort_id")));
			data.put("product", Db.query("SELECT product_id AS productfarmresort_id, shop_id AS shopfarmresort_id, productname, price,"
					+ " productintro, imgs FROM store_product WHERE shoptype = '4' AND item_id = ? ORDER BY product_id",
					q.p("farmresort_id")));
			data.put("comment", GuideRoutes.commentRows("farmresort_comment", "farmresort_id", q.p("farmresort_id"), 1000, 0));
			return data;
		});
		// a sight as the store shows it: pictures (comma list), weather of its city today, tickets,
		// the guides passing it, comments
		Backend.route("book/sight", q -> {
			Map<String, Object> s = shop("SELECT * FROM sight WHERE sight_id = ?", q.p("sight_id"));
			Map<String, Object> w = Db.one("SELECT dayweather, nightweather, daytemp, nighttemp FROM weather WHERE city_id = ?"
					+ " AND dayoffset = 1", s.get("city_id"));
			Map<String, Object> sight = new LinkedHashMap<>();
			sight.put("imgsource", paths(s.get("sightimg")));
			sight.put("sightname", s.get("sightname"));
			sight.put("latitude", s.get("latitude"));
			sight.put("longitude", s.get("longitude"));
			sight.put("nighttemp", w == null ? "" : w.get("nighttemp"));
			sight.put("daytemp", w == null ? "" : w.get("daytemp"));
			sight.put("sightdescr", s.get("sightdescr"));
			sight.put("sightrecom", s.get("sightrecom"));
			sight.put("guides", Db.query("SELECT DISTINCT g.guide_id, g.title FROM guide g JOIN route_day r ON r.guide_id = g.guide_id"
					+ " JOIN day_node n ON n.routeday_id = r.routeday_id WHERE n.nodetype = '2' AND n.object_id = ? ORDER BY g.guide_id",
					s.get("sight_id")));
			List<Map<String, Object>> products = Db.query("SELECT product_id AS productsight_id, shop_id AS shopsight_id,"
					+ " product_name AS productname, price, intro AS productintro, imgs FROM sight_product WHERE sight_id = ?"
					+ " ORDER BY product_id", s.get("sight_id"));
			for (Map<String, Object> p : products)
				p.put("imgs", paths(p.get("imgs")));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("sight", sight);
			data.put("weather", w == null ? Map.of() : Map.of("dayweather", w.get("dayweather"), "nightweather", w.get("nightweather")));
			data.put("product", products);
			data.put("comment", GuideRoutes.commentRows("sight_comment", "sight_id", s.get("sight_id"), 1000, 0));
			return data;
		});

		// comments: {kind}comment/{kind}commentlist|write (the sight ones are SightRoutes')
		GuideRoutes.comments("inncomment/inncomment", "inn_comment", "inn_id", "innid");
		GuideRoutes.comments("restaurantcomment/restaurantcomment", "restaurant_comment", "restaurant_id", "restaurantid");
		GuideRoutes.comments("farmresortcomment/farmresortcomment", "farmresort_comment", "farmresort_id", "farmresortid");

		// adding a favourite on the detail screens (the lists and removefavorite* are UserRoutes')
		favorite("inn");
		favorite("restaurant");
		favorite("farmresort");

		// paying: a new unpaid order for the product, or an unpaid order again; the answer is the
		// WeChat pay order the app hands to the WeChat SDK
		Backend.route("book/pay", q -> {
			String uid = q.uid();
			Map<String, Object> p = product(q.p("shoptype"), q.p("productid"));
			if (p == null)
				throw new Fail("104", "商品不存在");
			int count = GuideRoutes.num(q.p("count"), 0);
			if (count < 1)
				throw new Fail("102", "数量不正确");
			int price = ((Number) p.get("price")).intValue();
			String orderno = orderNo();
			Db.update("INSERT INTO store_order (order_id, user_id, shoptype, item_id, shop_id, product_id, productname, price,"
					+ " productcount, totalfee, state, starttime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'unpaid', ?)", orderno, uid,
					q.p("shoptype"), p.get("item_id"), String.valueOf(p.get("shop_id")), q.p("productid"), p.get("productname"), price,
					count, price * count, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("orderno", orderno);
			data.put("wxpay", wxpay(orderno));
			return data;
		});
		Backend.route("book/paywithorderno", q -> {
			if (Db.one("SELECT 1 FROM store_order WHERE order_id = ? AND user_id = ? AND state = 'unpaid'", q.p("orderno"), q.uid()) == null)
				throw new Fail("104", "订单不存在或已支付");
			return Map.of("wxpay", wxpay(q.p("orderno")));
		});
		// no money moves in the stand-in: an unpaid order stays unpaid ("104"), unless a test set testPaid
		Backend.route("book/checkpay", q -> {
			Map<String, Object> o = Db.one("SELECT state, checkoutcode FROM store_order WHERE order_id = ?", q.p("orderno"));
			if (o == null)
				throw new Fail("105", "订单不存在");
			if (o.get("state").equals("unpaid")) {
				if (!testPaid)
					throw new Fail("104", "订单未支付");
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				Calendar expire = Calendar.getInstance();
				expire.add(Calendar.MONTH, 3);
				Db.update("UPDATE store_order SET state = 'paid', checkoutcode = ?, expiredate = ? WHERE order_id = ?", code,
						new SimpleDateFormat("yyyy-MM-dd").format(expire.getTime()), q.p("orderno"));
				return Map.of("checkcode", code);
			}
			return Map.of("checkcode", o.get("checkoutcode"));
		});

		// the user's orders: unpaid, paid (not used yet), used; newest first
		orders("mobileuser/notpaidorderlist", "unpaid");
		orders("mobileuser/paidorderlist", "paid");
		orders("mobileuser/finishedorderlist", "used");
		Backend.route("mobileuser/removeunpaidorder", q -> removeOrder(q, "unpaid"));
		Backend.route("mobileuser/removefinishedorder", q -> removeOrder(q, "used"));
		// one order with its product and shop; the id of the shop (inn_id, sight_id, rest_id or
		// farmresort_id) tells the screen where the product row leads
		Backend.route("mobileuser/orderdetail", q -> {
			Map<String, Object> o = Db.one("SELECT * FROM store_order WHERE order_id = ? AND user_id = ?", q.p("order_id"), q.uid());
			if (o == null)
				throw new Fail("104", "订单不存在");
			String type = (String) o.get("shoptype");
			Map<String, Object> p = product(type, (String) o.get("product_id"));
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("order_id", o.get("order_id"));
			d.put("productname", o.get("productname"));
			d.put("productintro", p == null ? "" : p.get("productintro"));
			d.put("imgsource", p == null ? "" : paths(p.get("imgs")).split(",")[0]);
			d.put("price", o.get("price"));
			d.put("productcount", o.get("productcount"));
			d.put("totalfee", o.get("totalfee"));
			d.put("shopname", p == null ? "" : p.get("shopname"));
			d.put("addr", p == null ? "" : p.get("addr"));
			d.put("phone", p == null ? "" : p.get("phone"));
			d.put("starttime", o.get("starttime"));
			d.put("checkoutcode", o.get("checkoutcode"));
			d.put("expiredate", o.get("expiredate"));
			String key = Map.of("1", "inn_id", "2", "sight_id", "3", "rest_id", "4", "farmresort_id").get(type);
			if (key != null)
				d.put(key, o.get("item_id"));
			return Map.of("orderdetail", d);
		});
	}

	/** The rows of a list query (ending in a WHERE clause) for the city_id sent (all when empty), paged by size and offset. */
	private static List<Map<String, Object>> page(Req q, String sql, String order, Object... where) {
		List<Object> args = new ArrayList<>(Arrays.asList(where));
		if (!q.p("city_id").isEmpty()) {
			sql += " AND city_id = ?";
			args.add(GuideRoutes.num(q.p("city_id"), 0));
		}
		args.add(GuideRoutes.num(q.p("size"), 10));
		args.add(GuideRoutes.num(q.p("offset"), 0));
		return Db.query(sql + " ORDER BY " + order + " LIMIT ? OFFSET ?", args.toArray());
	}

	private static Map<String, Object> shop(String sql, String id) {
		Map<String, Object> m = Db.one(sql, id);
		if (m == null)
			throw new Fail("104", "店铺不存在");
		return m;
	}

	/** Relative picture paths "a.png,b.png" as the store screens read them: "/a.png,/b.png". */
	private static String paths(Object imgs) {
		StringBuilder b = new StringBuilder();
		for (String p : String.valueOf(imgs == null ? "" : imgs).split(","))
			if (!p.isBlank())
				b.append(b.length() == 0 ? "" : ",").append(p.startsWith("/") ? p : "/" + p);
		return b.toString();
	}

	private static void favorite(String table) {
		String col = table + "_id";
		Backend.route("favorite/addfavorite" + table, q -> {
			String uid = q.uid();
			shop("SELECT 1 FROM " + table + " WHERE " + col + " = ?", q.p(col));
			if (Db.one("SELECT 1 FROM favorite_" + table + " WHERE user_id = ? AND " + col + " = ?", uid, q.p(col)) == null)
				Db.update("INSERT INTO favorite_" + table + " (user_id, " + col + ", addtime) VALUES (?, ?, ?)", uid, q.p(col),
						GuideRoutes.now());
			return Map.of(col, q.p(col));
		});
	}

	/**
	 * A product of a shoptype: price (fen), item_id, shop_id, productname, productintro, imgs and its
	 * shop's shopname, addr, phone; null when unknown.
	 */
	private static Map<String, Object> product(String shoptype, String id) {
		String[] shop = switch (shoptype) {
			case "1" -> new String[] {"inn", "innname"};
			case "3" -> new String[] {"restaurant", "restname"};
			case "4" -> new String[] {"farmresort", "farmresortname"};
			default -> null;
		};
		if (shop != null)
			return Db.one("SELECT p.item_id, p.shop_id, p.productname, p.price, p.productintro, p.imgs, s." + shop[1] + " AS shopname,"
					+ " s.addr, s.phone FROM store_product p JOIN " + shop[0] + " s ON s." + shop[0] + "_id = p.item_id"
					+ " WHERE p.shoptype = ? AND p.product_id = ?", shoptype, id);
		if (shoptype.equals("2"))
			return Db.one("SELECT p.sight_id AS item_id, p.shop_id, p.product_name AS productname, CAST(p.price AS INT) AS price,"
					+ " p.intro AS productintro, p.imgs, s.sightname AS shopname, s.addr, s.phone FROM sight_product p"
					+ " JOIN sight s ON s.sight_id = p.sight_id WHERE p.product_id = ?", id);
		if (shoptype.equals("5"))
			return Db.one("SELECT producttour_id AS item_id, shop_id, productname, price, productintro, imgs, productname AS shopname,"
					+ " addr, '' AS phone FROM gotour WHERE producttour_id = ?", id);
		return null;
	}

	private static synchronized String orderNo() {
		seq = (seq + 1) % 1000;
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", seq);
	}

	/** The WeChat pay order (prepay) the app passes to the WeChat SDK's PayReq. */
	private static Map<String, Object> wxpay(String orderno) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("appid", "wx00000000stand_in");
		m.put("noncestr", Long.toHexString(RANDOM.nextLong()));
		m.put("package", "Sign=WXPay");
		m.put("partnerid", "1900000000");
		m.put("prepayid", "wx" + orderno);
		m.put("sign", Integer.toHexString(Objects.hash(orderno, m.get("noncestr"))).toUpperCase());
		m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return m;
	}

	private static void orders(String route, String state) {
		Backend.route(route, q -> Db.query("SELECT order_id, shoptype, productcount, totalfee, shop_id, productname, product_id"
				+ " FROM store_order WHERE user_id = ? AND state = ? ORDER BY starttime DESC LIMIT ? OFFSET ?", q.uid(), state,
				GuideRoutes.num(q.p("size"), 10), GuideRoutes.num(q.p("offset"), 0)));
	}

	private static Object removeOrder(Req q, String state) {
		if (Db.update("DELETE FROM store_order WHERE order_id = ? AND user_id = ? AND state = ?", q.p("orderno"), q.uid(), state) == 0)
			throw new Fail("104", "订单不存在");
		return null;
	}

	private StoreRoutes() {
	}
}
