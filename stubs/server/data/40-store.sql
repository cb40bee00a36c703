-- Backend stand-in data (stands in for the app backend's store): shops (inns, restaurants, farm resorts;
-- sights are the sight table of 20-guide.sql, their tickets its sight_product), their products, shop
-- comments, shop favourites and orders. Routes: stub.server.StoreRoutes.
-- city_id = the app's src/main/assets/city.csv ids; inns 1-2 and restaurants 1-2 are the ones the route
-- days of 20-guide.sql name. Image paths start with "/" (the store screens read
-- "http://HOST:7082" + path), files in stubs/server/files/store/. Prices are in fen (cents);
-- avgfee (per head) is in yuan, as the screens show it.
-- shoptype: 1 inn, 2 sight, 3 restaurant, 4 farm resort, 5 activity (gotour).

-- inns; sort = the grade shown; haswifi/hasparking/hasmeal '1' = yes; shop_id = the merchant paid
CREATE TABLE inn (
	inn_id INT AUTO_INCREMENT PRIMARY KEY,
	shop_id INT NOT NULL,
	city_id INT NOT NULL,
	innname VARCHAR(100) NOT NULL,
	imgsource VARCHAR(200) NOT NULL DEFAULT '',
	sort VARCHAR(20) NOT NULL DEFAULT '',
	intro VARCHAR(1000) NOT NULL DEFAULT '',
	advert VARCHAR(200) NOT NULL DEFAULT '',
	location VARCHAR(100) NOT NULL DEFAULT '',
	addr VARCHAR(200) NOT NULL DEFAULT '',
	phone VARCHAR(50) NOT NULL DEFAULT '',
	haswifi VARCHAR(1) NOT NULL DEFAULT '0',
	hasparking VARCHAR(1) NOT NULL DEFAULT '0',
	hasmeal VARCHAR(1) NOT NULL DEFAULT '0'
);

CREATE TABLE restaurant (
	restaurant_id INT AUTO_INCREMENT PRIMARY KEY,
	shop_id INT NOT NULL,
	city_id INT NOT NULL,
	restname VARCHAR(100) NOT NULL,
	imgsource VARCHAR(200) NOT NULL DEFAULT '',
	avgfee VARCHAR(10) NOT NULL DEFAULT '',
	intro VARCHAR(1000) NOT NULL DEFAULT '',
	advert VARCHAR(200) NOT NULL DEFAULT '',
	location VARCHAR(100) NOT NULL DEFAULT '',
	addr VARCHAR(200) NOT NULL DEFAULT '',
	phone VARCHAR(50) NOT NULL DEFAULT ''
);

CREATE TABLE farmresort (
	farmresort_id INT AUTO_INCREMENT PRIMARY KEY,
	shop_id INT NOT NULL,
	city_id INT NOT NULL,
	farmresortname VARCHAR(100) NOT NULL,
	imgsource VARCHAR(200) NOT NULL DEFAULT '',
	avgfee VARCHAR(10) NOT NULL DEFAULT '',
	intro VARCHAR(1000) NOT NULL DEFAULT '',
	advert VARCHAR(200) NOT NULL DEFAULT '',
	location VARCHAR(100) NOT NULL DEFAULT '',
	addr VARCHAR(200) NOT NULL DEFAULT '',
	phone VARCHAR(50) NOT NULL DEFAULT ''
);

-- products of inns (rooms, price per night), restaurants and farm resorts; item_id = the inn /
-- restaurant / farm resort id of that shoptype; imgs = comma-separated picture paths
CREATE TABLE store_product (
	product_id INT AUTO_INCREMENT PRIMARY KEY,
	shoptype VARCHAR(2) NOT NULL,
	item_id INT NOT NULL,
	shop_id INT NOT NULL,
	productname VARCHAR(100) NOT NULL,
	price INT NOT NULL,
	productintro VARCHAR(1000) NOT NULL DEFAULT '',
	imgs VARCHAR(1000) NOT NULL DEFAULT '',
	roomsize VARCHAR(20) NOT NULL DEFAULT '',
	bedsize VARCHAR(20) NOT NULL DEFAULT ''
);

-- comments on inns / restaurants / farm resorts, shaped like sight_comment of 20-guide.sql;
-- replyto = the comment_id answered (0 = none)
CREATE TABLE inn_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	inn_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	replyto INT NOT NULL DEFAULT 0,
	likecount INT NOT NULL DEFAULT 0,
	submittime VARCHAR(20) NOT NULL
);

CREATE TABLE restaurant_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	restaurant_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	replyto INT NOT NULL DEFAULT 0,
	likecount INT NOT NULL DEFAULT 0,
	submittime VARCHAR(20) NOT NULL
);

CREATE TABLE farmresort_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	farmresort_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	replyto INT NOT NULL DEFAULT 0,
	likecount INT NOT NULL DEFAULT 0,
	submittime VARCHAR(20) NOT NULL
);

-- favourites, keyed like favorite_sight of 20-guide.sql (the item id is handed out as favorite_id);
-- sort: higher = pinned later (favorite/settop*, 45-user.sql)
CREATE TABLE favorite_inn (
	user_id INT NOT NULL,
	inn_id INT NOT NULL,
	addtime VARCHAR(20) NOT NULL DEFAULT '',
	sort INT NOT NULL DEFAULT 0,
	PRIMARY KEY (user_id, inn_id)
);

CREATE TABLE favorite_restaurant (
	user_id INT NOT NULL,
	restaurant_id INT NOT NULL,
	addtime VARCHAR(20) NOT NULL DEFAULT '',
	sort INT NOT NULL DEFAULT 0,
	PRIMARY KEY (user_id, restaurant_id)
);

CREATE TABLE favorite_farmresort (
	user_id INT NOT NULL,
	farmresort_id INT NOT NULL,
	addtime VARCHAR(20) NOT NULL DEFAULT '',
	sort INT NOT NULL DEFAULT 0,
	PRIMARY KEY (user_id, farmresort_id)
);

-- orders; order_id = the order number (orderno); state: unpaid, paid (not used yet), used;
-- price = unit price, totalfee = price * productcount (fen); productcount = nights for an inn;
-- item_id = the inn / sight / restaurant / farm resort (or activity) the product belongs to
CREATE TABLE store_order (
	order_id VARCHAR(24) PRIMARY KEY,
	user_id INT NOT NULL,
	shoptype VARCHAR(2) NOT NULL,
	item_id INT NOT NULL,
	shop_id VARCHAR(20) NOT NULL,
	product_id VARCHAR(20) NOT NULL,
	productname VARCHAR(100) NOT NULL,
	price INT NOT NULL,
	productcount INT NOT NULL,
	totalfee INT NOT NULL,
	state VARCHAR(6) NOT NULL,
	checkoutcode VARCHAR(10) NOT NULL DEFAULT '',
	starttime VARCHAR(20) NOT NULL,
	expiredate VARCHAR(20) NOT NULL DEFAULT ''
);

INSERT INTO inn (inn_id, shop_id, city_id, innname, imgsource, sort, intro, advert, location, addr, phone, haswifi, hasparking, hasmeal) VALUES
(1, 101, 7, '西湖湖畔酒店', '/store/inn1.png', '经济型', '步行五分钟到西湖，房间干净安静，适合自驾游客歇脚。', '连住两晚送早餐', '西湖区', '杭州市西湖区北山路10号', '0571-87001111', '1', '1', '0'),
(2, 102, 7, '千岛湖度假酒店', '/store/inn2.png', '四星级', '湖边度假酒店，带停车场和自助早餐。', '', '淳安县', '淳安县千岛湖镇新安北路', '0571-65011111', '1', '1', '1'),
(3, 103, 19, '古城花间客栈', '/store/inn3.png', '特色客栈', '丽江古城里的纳西小院，院子里种满了花。', '', '古城区', '丽江市古城区五一街文治巷6号', '0888-5100003', '1', '0', '1');

INSERT INTO restaurant (restaurant_id, shop_id, city_id, restname, imgsource, avgfee, intro, advert, location, addr, phone) VALUES
(1, 201, 7, '楼外楼', '/store/rest1.png', '120', '老字号杭帮菜，临湖而坐。', '工作日午市九折', '西湖区', '杭州市西湖区孤山路30号', '0571-87969023'),
(2, 202, 7, '乌镇老字号饭庄', '/store/rest2.png', '45', '现包现蒸的小笼包和红烧羊肉。', '', '桐乡市', '桐乡市乌镇西栅大街', '0573-88730000'),
(3, 203, 19, '纳西人家', '/store/rest3.png', '80', '腊排骨火锅和纳西烤鱼。', '', '古城区', '丽江市古城区七一街42号', '0888-5100013');

INSERT INTO farmresort (farmresort_id, shop_id, city_id, farmresortname, imgsource, avgfee, intro, advert, location, addr, phone) VALUES
(1, 301, 7, '龙坞茶园农庄', '/store/farm1.png', '90', '茶山脚下的农庄，可以采茶、炒茶、吃农家菜。', '春茶季采茶体验八折', '西湖区', '杭州市西湖区龙坞镇茶园村', '0571-87000021'),
(2, 302, 7, '梅家坞农家乐', '/store/farm2.png', '70', '竹林小院，周末烧烤。', '', '西湖区', '杭州市西湖区梅家坞村18号', '0571-87000022'),
(3, 303, 19, '束河田园农庄', '/store/farm3.png', '100', '雪山下的田园，骑马、采摘。', '', '古城区', '丽江市古城区束河古镇北', '0888-5100023');

INSERT INTO store_product (product_id, shoptype, item_id, shop_id, productname, price, productintro, imgs, roomsize, bedsize) VALUES
(1, '1', 1, 101, '标准双床房', 19900, '两张单人床，含一瓶矿泉水。', '/store/room1.png', '20㎡', '1.2米双床'),
(2, '1', 1, 101, '湖景大床房', 25900, '窗外就是北山街的梧桐。', '/store/room2.png', '25㎡', '1.8米大床'),
(3, '1', 2, 102, '豪华大床房', 68800, '含双人自助早餐。', '/store/room2.png', '38㎡', '2米大床'),
(4, '1', 3, 103, '庭院花房', 32000, '推门就是小院。', '/store/room1.png', '22㎡', '1.5米大床'),
(5, '3', 1, 201, '西湖醋鱼双人套餐', 29800, '西湖醋鱼、东坡肉、龙井虾仁，含两碗米饭。', '/store/dish1.png,/store/rest1.png', '', ''),
(6, '3', 1, 201, '杭帮菜四人餐', 52800, '八菜一汤。', '/store/rest1.png', '', ''),
(7, '3', 2, 202, '小笼包套餐', 3800, '小笼包一笼、羊肉面一碗。', '/store/rest2.png', '', ''),
(8, '3', 3, 203, '腊排骨火锅', 16800, '三至四人份。', '/store/rest3.png', '', ''),
(9, '4', 1, 301, '采茶体验', 6800, '跟茶农上山采茶两小时，带走自己炒的一两茶。', '/store/farmp1.png,/store/farm1.png', '', ''),
(10, '4', 1, 301, '农家午餐', 8800, '土鸡煲、笋干老鸭汤、时蔬。', '/store/farmp1.png', '', ''),
(11, '4', 2, 302, '竹林烧烤套餐', 12800, '四人份烤串与饮料。', '/store/farm2.png', '', ''),
(12, '4', 3, 303, '田园一日游', 19900, '骑马、采摘、午餐。', '/store/farm3.png', '', '');

-- inn 1 has six comments (the detail screen shows the "more" row from five on); 6 answers 1
INSERT INTO inn_comment (comment_id, inn_id, user_id, comments, replyto, likecount, submittime) VALUES
(1, 1, 2, '离西湖很近，早上去断桥散步很方便。', 0, 3, '2024-04-02 09:15'),
(2, 1, 3, '房间小了点，但很干净。', 0, 1, '2024-04-10 21:40'),
(3, 1, 4, '老板人很好，帮忙叫了车。', 0, 0, '2024-04-18 12:05'),
(4, 1, 2, '第二次来住了，还是很满意。', 0, 2, '2024-05-01 20:30'),
(5, 1, 3, '停车位有点紧张。', 0, 0, '2024-05-03 08:50'),
(6, 1, 4, '同意，早点去就好了。', 1, 0, '2024-05-04 10:00');
ALTER TABLE inn_comment ALTER COLUMN comment_id RESTART WITH 7;

INSERT INTO restaurant_comment (comment_id, restaurant_id, user_id, comments, replyto, likecount, submittime) VALUES
(1, 1, 3, '醋鱼很正宗，就是要排队。', 0, 5, '2024-04-20 18:30'),
(2, 1, 1, '推荐东坡肉。', 1, 1, '2024-04-21 19:00');
ALTER TABLE restaurant_comment ALTER COLUMN comment_id RESTART WITH 3;

INSERT INTO farmresort_comment (comment_id, farmresort_id, user_id, comments, replyto, likecount, submittime) VALUES
(1, 1, 2, '采茶很好玩，带孩子去的。', 0, 2, '2024-04-05 16:00');
ALTER TABLE farmresort_comment ALTER COLUMN comment_id RESTART WITH 2;

-- shop favourites of user 2
INSERT INTO favorite_inn (user_id, inn_id, addtime) VALUES (2, 2, '2024-04-01 10:00');
INSERT INTO favorite_restaurant (user_id, restaurant_id, addtime) VALUES (2, 1, '2024-04-01 10:05');
INSERT INTO favorite_farmresort (user_id, farmresort_id, addtime) VALUES (2, 1, '2024-04-01 10:10');

-- orders in each state: user 1 has one unpaid, two paid (unused; one a sight ticket of sight_product) and
-- one used; user 2 one unpaid, one paid
INSERT INTO store_order (order_id, user_id, shoptype, item_id, shop_id, product_id, productname, price, productcount, totalfee, state, checkoutcode, starttime, expiredate) VALUES
('20240501100001', 1, '1', 1, '101', '1', '标准双床房', 19900, 2, 39800, 'unpaid', '', '2024-05-01 10:00:01', ''),
('20240502110002', 1, '3', 1, '201', '5', '西湖醋鱼双人套餐', 29800, 1, 29800, 'paid', '583920', '2024-05-02 11:00:02', '2024-08-02'),
('20240415090003', 1, '4', 1, '301', '9', '采茶体验', 6800, 3, 20400, 'used', '271845', '2024-04-15 09:00:03', '2024-07-15'),
('20240505140006', 1, '2', 3, '1', '1', '千岛湖中心湖区游船票', 13000, 2, 26000, 'paid', '660218', '2024-05-05 14:00:06', '2024-08-05'),
('20240503120004', 2, '4', 2, '302', '11', '竹林烧烤套餐', 12800, 1, 12800, 'unpaid', '', '2024-05-03 12:00:04', ''),
('20240504130005', 2, '1', 2, '102', '3', '豪华大床房', 68800, 1, 68800, 'paid', '904417', '2024-05-04 13:00:05', '2024-08-04');

ALTER TABLE inn ALTER COLUMN inn_id RESTART WITH 4;
ALTER TABLE restaurant ALTER COLUMN restaurant_id RESTART WITH 4;
ALTER TABLE farmresort ALTER COLUMN farmresort_id RESTART WITH 4;
ALTER TABLE store_product ALTER COLUMN product_id RESTART WITH 13;
