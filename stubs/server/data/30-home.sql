-- Backend stand-in data (stands in for the app backend's home content): home banners, hot search words
-- and hot activities (gotour products, also sold through the store's ActivityPay screen).
-- city_id = the app's src/main/assets/city.csv ids; 0 = shown in every city.
-- Pictures are paths under stubs/server/files/; the routes turn them into full URLs.

-- banner type: 1 web page (data = url), 2 guide (data = guide_id), 3 sight (data = sight_id),
-- 4 hotel, 5 restaurant (data = the store's id), 6 activity (data = producttour_id)
CREATE TABLE banner (
	banner_id INT AUTO_INCREMENT PRIMARY KEY,
	city_id INT NOT NULL DEFAULT 0,
	title VARCHAR(100) NOT NULL,
	image VARCHAR(200) NOT NULL,
	type VARCHAR(2) NOT NULL,
	data VARCHAR(200) NOT NULL,
	sort INT NOT NULL DEFAULT 0
);

CREATE TABLE hot_search (
	id INT AUTO_INCREMENT PRIMARY KEY,
	searchword VARCHAR(50) NOT NULL,
	sort INT NOT NULL DEFAULT 0
);

-- hot activities posted by users; price in fen (the pay screen divides by 100); imgs = comma-separated
-- paths from the root ("/home/a1.png"); contenturl = the activity's page
CREATE TABLE gotour (
	producttour_id INT AUTO_INCREMENT PRIMARY KEY,
	city_id INT NOT NULL,
	user_id INT NOT NULL,
	shop_id INT NOT NULL DEFAULT 0,
	productname VARCHAR(100) NOT NULL,
	subtitle VARCHAR(200) NOT NULL DEFAULT '',
	addr VARCHAR(100) NOT NULL DEFAULT '',
	coverimg VARCHAR(200) NOT NULL DEFAULT '',
	imgs VARCHAR(1000) NOT NULL DEFAULT '',
	productintro VARCHAR(1000) NOT NULL DEFAULT '',
	contenturl VARCHAR(200) NOT NULL DEFAULT '',
	price INT NOT NULL DEFAULT 0,
	stock INT NOT NULL DEFAULT 0
);

INSERT INTO banner (banner_id, city_id, title, image, type, data, sort) VALUES
(1, 0, '嗨走，周末去哪儿', 'home/banner1.png', '1', 'http://m.app.example:7081/home/about.html', 1),
(2, 0, '西湖—千岛湖两日自驾', 'home/banner2.png', '2', '1', 2),
(3, 0, '千岛湖星空露营', 'home/banner3.png', '6', '1', 3),
(4, 19, '玉龙雪山', 'home/banner2.png', '3', '9', 4);

INSERT INTO hot_search (id, searchword, sort) VALUES
(1, '西湖', 1), (2, '古镇', 2), (3, '海岛', 3), (4, '自驾', 4);

INSERT INTO gotour (producttour_id, city_id, user_id, shop_id, productname, subtitle, addr, coverimg, imgs, productintro, contenturl, price, stock) VALUES
(1, 7, 1, 1, '千岛湖星空露营', '湖边扎营，一起看星星', '杭州市淳安县', 'home/a1.png', '/home/a1.png,/home/a2.png', '两天一夜：湖边营地、烧烤、观星，含帐篷和早餐。', 'home/gotour1.html', 29900, 20),
(2, 7, 2, 1, '西溪湿地摇橹船', '坐船看芦花', '杭州市西湖区', 'home/a2.png', '/home/a2.png', '半日游：摇橹船游西溪，含门票。', 'home/gotour2.html', 8800, 50),
(3, 19, 3, 1, '泸沽湖篝火晚会', '摩梭人家的夜晚', '丽江市宁蒗县', 'home/a3.png', '/home/a3.png', '晚上七点开始，含晚餐和篝火晚会。', 'home/gotour3.html', 12000, 30);
