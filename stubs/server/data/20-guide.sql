-- Backend stand-in data (stands in for the app backend's guide/sight store): guides, their route days
-- and day nodes, sights, comments on guides / route days / sights, favourites, error reports, weather.
-- city_id = the app's src/main/assets/city.csv ids. Image paths are relative (no leading "/"), served
-- from stubs/server/files/ and read by the app as "http://HOST:7081/" + path.
-- Times are text 'yyyy-MM-dd HH:mm' (the app shows them as they come).

-- guides. guidetype: 1 beach, 2 old town, 3 farm, 4 swimming, 5 hot spring, 6 good sight (SightClassfyList);
-- kind: 'near' = nearby self-drive (guide/nearguide), 'long' = long holiday (guide/longguide);
-- coordinate = the whole route's points "lon,lat;lon,lat;..." (first start, last end)
CREATE TABLE guide (
	guide_id INT AUTO_INCREMENT PRIMARY KEY,
	city_id INT NOT NULL,
	guidetype INT NOT NULL DEFAULT 0,
	kind VARCHAR(10) NOT NULL DEFAULT 'near',
	title VARCHAR(100) NOT NULL,
	subtitle VARCHAR(200) NOT NULL DEFAULT '',
	coverimg VARCHAR(200) NOT NULL DEFAULT '',
	recom VARCHAR(2000) NOT NULL DEFAULT '',
	routeintro VARCHAR(2000) NOT NULL DEFAULT '',
	notice VARCHAR(2000) NOT NULL DEFAULT '',
	days INT NOT NULL DEFAULT 1,
	routerange INT NOT NULL DEFAULT 0,
	tags VARCHAR(200) NOT NULL DEFAULT '',
	viewcount INT NOT NULL DEFAULT 0,
	coordinate VARCHAR(2000) NOT NULL DEFAULT ''
);

-- a guide's pictures (GuideAllImagesActivity), in sort order
CREATE TABLE guide_image (
	id INT AUTO_INCREMENT PRIMARY KEY,
	guide_id INT NOT NULL,
	imgsource VARCHAR(200) NOT NULL,
	sort INT NOT NULL DEFAULT 0
);

-- route days of a guide: dayindex 1..n; stay = days spent on it; timecost hours; dayrange km;
-- coordinate = the day's driving points "lon,lat;..."
CREATE TABLE route_day (
	routeday_id INT AUTO_INCREMENT PRIMARY KEY,
	guide_id INT NOT NULL,
	dayindex INT NOT NULL,
	routeday VARCHAR(100) NOT NULL,
	stay INT NOT NULL DEFAULT 1,
	timecost VARCHAR(10) NOT NULL DEFAULT '',
	dayrange VARCHAR(10) NOT NULL DEFAULT '',
	routedayintro VARCHAR(2000) NOT NULL DEFAULT '',
	tips VARCHAR(1000) NOT NULL DEFAULT '',
	specialty VARCHAR(1000) NOT NULL DEFAULT '',
	cate VARCHAR(1000) NOT NULL DEFAULT '',
	coordinate VARCHAR(2000) NOT NULL DEFAULT ''
);

-- stops of a route day, in sort order. nodetype: '0' city (weather card; object_id = city_id),
-- '1' inn, '2' sight (object_id = sight_id), '3' restaurant. object_id of an inn/restaurant is the
-- store's inn_id / restaurant_id (40-store.sql). addr/phone (phones split by ';') are read for inns and restaurants;
-- a sight node takes its name, picture and place from the sight row.
CREATE TABLE day_node (
	node_id INT AUTO_INCREMENT PRIMARY KEY,
	routeday_id INT NOT NULL,
	nodetype VARCHAR(2) NOT NULL,
	object_id INT NOT NULL DEFAULT 0,
	nodename VARCHAR(100) NOT NULL DEFAULT '',
	addr VARCHAR(200) NOT NULL DEFAULT '',
	phone VARCHAR(100) NOT NULL DEFAULT '',
	longitude VARCHAR(20) NOT NULL DEFAULT '',
	latitude VARCHAR(20) NOT NULL DEFAULT '',
	sort INT NOT NULL DEFAULT 0
);

-- weather of a city: dayoffset 1 = today, 2 = tomorrow; weather codes as res/xml/weather ids
CREATE TABLE weather (
	city_id INT NOT NULL,
	dayoffset INT NOT NULL,
	dayweather VARCHAR(4) NOT NULL,
	nightweather VARCHAR(4) NOT NULL,
	daytemp VARCHAR(4) NOT NULL,
	nighttemp VARCHAR(4) NOT NULL,
	PRIMARY KEY (city_id, dayoffset)
);

-- sights. sightimg = comma-separated relative picture paths (first = cover);
-- sighttype: 1 scenic spot, 2 park, 3 farm stay (book/sightlist)
CREATE TABLE sight (
	sight_id INT AUTO_INCREMENT PRIMARY KEY,
	city_id INT NOT NULL,
	sightname VARCHAR(100) NOT NULL,
	subtitle VARCHAR(200) NOT NULL DEFAULT '',
	sightimg VARCHAR(1000) NOT NULL DEFAULT '',
	sightdescr VARCHAR(2000) NOT NULL DEFAULT '',
	sightrecom VARCHAR(2000) NOT NULL DEFAULT '',
	sighttype INT NOT NULL DEFAULT 1,
	addr VARCHAR(200) NOT NULL DEFAULT '',
	phone VARCHAR(50) NOT NULL DEFAULT '',
	longitude VARCHAR(20) NOT NULL DEFAULT '0',
	latitude VARCHAR(20) NOT NULL DEFAULT '0'
);

-- tickets/products sold for a sight (SightDetail "products"; paid through the store)
CREATE TABLE sight_product (
	product_id INT AUTO_INCREMENT PRIMARY KEY,
	sight_id INT NOT NULL,
	shop_id INT NOT NULL DEFAULT 0,
	product_name VARCHAR(100) NOT NULL,
	price VARCHAR(20) NOT NULL,
	originalprice VARCHAR(20) NOT NULL DEFAULT '',
	imgs VARCHAR(1000) NOT NULL DEFAULT '',
	intro VARCHAR(1000) NOT NULL DEFAULT ''
);

-- comments; replyto = the comment_id answered (0 = none)
CREATE TABLE guide_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	guide_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	replyto INT NOT NULL DEFAULT 0,
	likecount INT NOT NULL DEFAULT 0,
	submittime VARCHAR(20) NOT NULL
);

CREATE TABLE routeday_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	routeday_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	replyto INT NOT NULL DEFAULT 0,
	likecount INT NOT NULL DEFAULT 0,
	submittime VARCHAR(20) NOT NULL
);

CREATE TABLE sight_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	sight_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	replyto INT NOT NULL DEFAULT 0,
	likecount INT NOT NULL DEFAULT 0,
	submittime VARCHAR(20) NOT NULL
);

-- favourites (collections)
CREATE TABLE favorite_guide (
	user_id INT NOT NULL,
	guide_id INT NOT NULL,
	addtime VARCHAR(20) NOT NULL DEFAULT '',
	PRIMARY KEY (user_id, guide_id)
);

CREATE TABLE favorite_sight (
	user_id INT NOT NULL,
	sight_id INT NOT NULL,
	addtime VARCHAR(20) NOT NULL DEFAULT '',
	PRIMARY KEY (user_id, sight_id)
);

-- error reports (feedback/send): type '1' guide, '2' sight; errortype = summed bit flags
CREATE TABLE feedback (
	id INT AUTO_INCREMENT PRIMARY KEY,
	object_id VARCHAR(20) NOT NULL,
	type VARCHAR(2) NOT NULL,
	errortype INT NOT NULL,
	content VARCHAR(1000) NOT NULL DEFAULT '',
	user_id VARCHAR(20) NOT NULL DEFAULT ''
);

-- ---------------------------------------------------------------- seed rows

INSERT INTO sight (sight_id, city_id, sightname, subtitle, sightimg, sightdescr, sightrecom, sighttype, addr, phone, longitude, latitude) VALUES
(1, 7, '西湖', '人间天堂的一湖碧水', 'upload/sight/s1_1.png,upload/sight/s1_2.png', '西湖三面环山，湖中白堤、苏堤把湖面分成几块。', '推荐清晨沿苏堤步行，傍晚看雷峰夕照。', 1, '杭州市西湖区龙井路1号', '0571-87179603', '120.148', '30.242'),
(2, 7, '灵隐寺', '千年古刹', 'upload/sight/s2_1.png,upload/sight/s2_2.png', '灵隐寺始建于东晋，是杭州最早的名刹。', '飞来峰石刻值得细看。', 1, '杭州市西湖区法云弄1号', '0571-87968665', '120.101', '30.241'),
(3, 7, '千岛湖', '天下第一秀水', 'upload/sight/s3_1.png,upload/sight/s3_2.png', '千岛湖因建水电站蓄水而成，湖中有大小岛屿一千多个。', '坐游船上梅峰岛看群岛。', 1, '杭州市淳安县千岛湖镇', '0571-65012345', '119.042', '29.606'),
(4, 7, '乌镇', '枕水人家', 'upload/sight/s4_1.png,upload/sight/s4_2.png', '乌镇是江南六大古镇之一，分东栅和西栅。', '西栅夜景最美，建议住一晚。', 1, '嘉兴市桐乡市乌镇', '0573-88731088', '120.487', '30.745'),
(5, 7, '安吉大竹海', '卧虎藏龙的竹林', 'upload/sight/s5_1.png,upload/sight/s5_2.png', '万亩竹林连绵起伏，是电影卧虎藏龙的外景地。', '春天可以挖笋。', 2, '湖州市安吉县港口乡', '0572-5061234', '119.680', '30.638'),
(6, 14, '鼓浪屿', '海上花园', 'upload/sight/s6_1.png,upload/sight/s6_2.png', '鼓浪屿岛上没有汽车，处处是老别墅和钢琴声。', '日光岩上看全岛。', 1, '厦门市思明区鼓浪屿', '0592-2060629', '118.067', '24.447'),
(7, 14, '环岛路', '最美海滨公路', 'upload/sight/s7_1.png,upload/sight/s7_2.png', '环岛路沿海而建，一边是海一边是花。', '租辆自行车骑一段。', 2, '厦门市思明区环岛路', '', '118.150', '24.440'),
(8, 19, '丽江古城', '高原姑苏', 'upload/sight/s8_1.png,upload/sight/s8_2.png', '丽江古城是纳西族的古老城镇，水系穿街过巷。', '四方街听纳西古乐。', 1, '丽江市古城区', '0888-5116666', '100.234', '26.872'),
(9, 19, '玉龙雪山', '纳西神山', 'upload/sight/s9_1.png,upload/sight/s9_2.png', '玉龙雪山主峰海拔5596米，终年积雪。', '坐索道上冰川公园，备好氧气。', 1, '丽江市玉龙县', '0888-5131000', '100.180', '27.100'),
(10, 19, '泸沽湖', '女儿国', 'upload/sight/s10_1.png,upload/sight/s10_2.png', '泸沽湖是摩梭人的家园，湖水清澈。', '乘猪槽船去里格半岛。', 1, '丽江市宁蒗县泸沽湖镇', '0888-5881234', '100.780', '27.720'),
(11, 20, '漓江', '百里画廊', 'upload/sight/s11_1.png,upload/sight/s11_2.png', '漓江从桂林到阳朔八十多公里，两岸奇峰倒影。', '竹筏漂流九马画山一段。', 1, '桂林市阳朔县兴坪镇', '0773-2825678', '110.400', '25.100'),
(12, 20, '阳朔西街', '洋人街', 'upload/sight/s12_1.png,upload/sight/s12_2.png', '西街是阳朔最热闹的老街。', '晚上去酒吧街走走。', 2, '桂林市阳朔县西街', '', '110.496', '24.778'),
(13, 22, '蜈支洲岛', '情人岛', 'upload/sight/s13_1.png,upload/sight/s13_2.png', '蜈支洲岛海水能见度高，适合潜水。', '体验一次浮潜。', 1, '三亚市海棠湾', '0898-88751258', '109.759', '18.312'),
(14, 22, '亚龙湾', '天下第一湾', 'upload/sight/s14_1.png,upload/sight/s14_2.png', '亚龙湾沙滩长七公里，沙白水清。', '傍晚在沙滩散步。', 1, '三亚市吉阳区亚龙湾', '', '109.645', '18.230');
ALTER TABLE sight ALTER COLUMN sight_id RESTART WITH 15;

INSERT INTO sight_product (product_id, sight_id, shop_id, product_name, price, originalprice, imgs, intro) VALUES
(1, 3, 1, '千岛湖中心湖区游船票', '13000', '15000', 'upload/sight/s3_1.png', '含游船往返，游梅峰岛、月光岛。'),
(2, 3, 1, '千岛湖成人门票', '13000', '13000', 'upload/sight/s3_2.png', '当日有效，凭身份证入园。'),
(3, 4, 2, '乌镇东西栅联票', '19000', '23000', 'upload/sight/s4_1.png', '东栅、西栅各入园一次。'),
(4, 9, 3, '玉龙雪山大索道票', '18000', '21000', 'upload/sight/s9_1.png', '含冰川公园大索道往返。'),
(5, 13, 4, '蜈支洲岛登岛票', '14400', '16800', 'upload/sight/s13_1.png', '含往返船票。');
ALTER TABLE sight_product ALTER COLUMN product_id RESTART WITH 6;

INSERT INTO guide (guide_id, city_id, guidetype, kind, title, subtitle, coverimg, recom, routeintro, notice, days, routerange, tags, viewcount, coordinate) VALUES
(1, 7, 6, 'near', '西湖—千岛湖两日自驾', '从湖光到山色', 'upload/guide/g1.png', '一天看西湖，一天游千岛湖，路程不长，适合周末出发。', '第一天环西湖、上灵隐寺；第二天走杭千高速去千岛湖。', '1. 周末西湖周边限行，请提前查询。' || CHAR(13) || CHAR(10) || '2. 千岛湖游船需提前购票。', 2, 180, '山水,周末,自驾', 326, '120.148,30.242;120.101,30.241;119.042,29.606'),
(2, 7, 2, 'near', '乌镇古镇一日游', '枕水人家的一天', 'upload/guide/g2.png', '在古镇里慢慢走，看水乡人家。', '上午东栅，下午西栅，晚上看西栅夜景。', '西栅晚上人多，注意安全。', 1, 90, '古镇,水乡', 158, '120.155,30.274;120.487,30.745'),
(3, 7, 5, 'near', '安吉竹海温泉两日', '竹林深处泡温泉', 'upload/guide/g3.png', '白天走竹海，晚上泡温泉，放松身心。', '第一天大竹海，第二天温泉度假村。', '温泉不宜久泡。', 2, 120, '温泉,竹林', 97, '120.155,30.274;119.680,30.638;119.700,30.620'),
(4, 14, 1, 'near', '厦门环岛海滨一日', '吹着海风看鼓浪屿', 'upload/guide/g4.png', '沿环岛路看海，再坐船上鼓浪屿。', '上午环岛路，下午鼓浪屿。', '鼓浪屿船票需提前在网上购买。', 1, 30, '海滨,海岛', 211, '118.150,24.440;118.067,24.447'),
(5, 19, 2, 'long', '丽江—泸沽湖四日', '古城、雪山与女儿国', 'upload/guide/g5.png', '从丽江古城到玉龙雪山，再到泸沽湖，把滇西北的精华看一遍。', '第一天古城，第二天雪山，第三、四天泸沽湖。', '高原地区注意防晒和高原反应。', 4, 420, '古城,雪山,长假', 540, '100.234,26.872;100.180,27.100;100.780,27.720'),
(6, 20, 4, 'near', '漓江漂流阳朔两日', '竹筏上的山水画', 'upload/guide/g6.png', '坐竹筏漂漓江，晚上逛西街。', '桂林出发到兴坪，漂流后去阳朔。', '漂流请穿救生衣。', 2, 80, '漂流,山水', 188, '110.290,25.270;110.400,25.100;110.496,24.778'),
(7, 22, 1, 'long', '三亚海岛三日', '阳光沙滩海浪', 'upload/guide/g7.png', '亚龙湾看海，蜈支洲岛潜水。', '第一天亚龙湾，第二、三天蜈支洲岛。', '注意防晒，潜水听从教练安排。', 3, 60, '海岛,潜水,长假', 402, '109.510,18.250;109.645,18.230;109.759,18.312');
ALTER TABLE guide ALTER COLUMN guide_id RESTART WITH 8;

INSERT INTO guide_image (guide_id, imgsource, sort) VALUES
(1, 'upload/guide/g1.png', 0), (1, 'upload/sight/s1_1.png', 1), (1, 'upload/sight/s3_1.png', 2),
(2, 'upload/guide/g2.png', 0), (2, 'upload/sight/s4_2.png', 1),
(3, 'upload/guide/g3.png', 0), (4, 'upload/guide/g4.png', 0), (5, 'upload/guide/g5.png', 0), (5, 'upload/sight/s10_1.png', 1),
(6, 'upload/guide/g6.png', 0), (7, 'upload/guide/g7.png', 0);

INSERT INTO route_day (routeday_id, guide_id, dayindex, routeday, stay, timecost, dayrange, routedayintro, tips, specialty, cate, coordinate) VALUES
(1, 1, 1, '杭州—西湖—灵隐寺', 1, '3', '20', '上午环湖，下午去灵隐寺。', '西湖边停车难，建议停在景区外换乘公交。', '龙井茶', '西湖醋鱼；东坡肉', '120.155,30.274;120.148,30.242;120.101,30.241'),
(2, 1, 2, '杭州—千岛湖', 1, '2.5', '160', '走杭千高速去千岛湖，坐船游湖。', '游船码头在千岛湖镇。', '千岛湖鱼干', '千岛湖鱼头', '120.101,30.241;119.042,29.606'),
(3, 2, 1, '杭州—乌镇', 1, '1.5', '90', '上午东栅，下午西栅。', '', '三白酒', '乌镇羊肉', '120.155,30.274;120.487,30.745'),
(4, 3, 1, '杭州—安吉大竹海', 1, '1.5', '70', '穿过竹林步道。', '竹林里蚊子多。', '安吉白茶', '', '120.155,30.274;119.680,30.638'),
(5, 3, 2, '大竹海—温泉度假村', 1, '0.5', '50', '泡温泉，晚上回杭州。', '', '', '', '119.680,30.638;119.700,30.620'),
(6, 4, 1, '环岛路—鼓浪屿', 1, '2', '30', '骑行环岛路，下午坐船上岛。', '', '馅饼', '沙茶面；土笋冻', '118.150,24.440;118.067,24.447'),
(7, 5, 1, '丽江古城', 1, '1', '5', '在古城里走走，晚上去四方街。', '古城维护费需随身带凭证。', '', '腊排骨火锅', '100.230,26.880;100.234,26.872'),
(8, 5, 2, '丽江—玉龙雪山', 1, '1.5', '35', '上雪山，下午去蓝月谷。', '雪山上气温低，带好外套。', '', '', '100.234,26.872;100.180,27.100'),
(9, 5, 3, '丽江—泸沽湖', 2, '5', '200', '山路弯多，慢慢开。第二天环湖。', '山路注意会车。', '苏理玛酒', '烤鱼', '100.180,27.100;100.780,27.720'),
(10, 6, 1, '桂林—漓江—阳朔', 2, '2', '80', '兴坪上竹筏，漂到阳朔。', '', '桂花糕', '啤酒鱼', '110.290,25.270;110.400,25.100;110.496,24.778'),
(11, 7, 1, '三亚—亚龙湾', 1, '1', '25', '在亚龙湾沙滩玩一天。', '', '椰子糖', '清补凉', '109.510,18.250;109.645,18.230'),
(12, 7, 2, '三亚—蜈支洲岛', 2, '1', '35', '坐船上岛，浮潜看珊瑚。', '上岛船票当日有效。', '', '海鲜', '109.645,18.230;109.759,18.312');
ALTER TABLE route_day ALTER COLUMN routeday_id RESTART WITH 13;

INSERT INTO day_node (routeday_id, nodetype, object_id, nodename, addr, phone, longitude, latitude, sort) VALUES
(1, '0', 7, '杭州市', '', '', '120.155', '30.274', 0),
(1, '2', 1, '西湖', '', '', '120.148', '30.242', 1),
(1, '2', 2, '灵隐寺', '', '', '120.101', '30.241', 2),
(1, '1', 1, '西湖湖畔酒店', '杭州市西湖区北山路10号', '0571-87001111;0571-87002222', '120.145', '30.258', 3),
(1, '3', 1, '楼外楼', '杭州市西湖区孤山路30号', '0571-87969023', '120.143', '30.255', 4),
(2, '0', 7, '杭州市', '', '', '119.042', '29.606', 0),
(2, '2', 3, '千岛湖', '', '', '119.042', '29.606', 1),
(2, '1', 2, '千岛湖度假酒店', '淳安县千岛湖镇新安北路', '0571-65011111', '119.040', '29.610', 2),
(3, '0', 7, '杭州市', '', '', '120.487', '30.745', 0),
(3, '2', 4, '乌镇', '', '', '120.487', '30.745', 1),
(3, '3', 2, '乌镇老字号饭庄', '桐乡市乌镇西栅大街', '0573-88730000', '120.485', '30.747', 2),
(4, '0', 7, '杭州市', '', '', '119.680', '30.638', 0),
(4, '2', 5, '安吉大竹海', '', '', '119.680', '30.638', 1),
(5, '0', 7, '杭州市', '', '', '119.700', '30.620', 0),
(6, '0', 14, '厦门市', '', '', '118.089', '24.479', 0),
(6, '2', 7, '环岛路', '', '', '118.150', '24.440', 1),
(6, '2', 6, '鼓浪屿', '', '', '118.067', '24.447', 2),
(7, '0', 19, '丽江市', '', '', '100.234', '26.872', 0),
(7, '2', 8, '丽江古城', '', '', '100.234', '26.872', 1),
(7, '1', 3, '古城花间客栈', '丽江市古城区五一街文治巷6号', '0888-5100003；0888-5100004', '100.236', '26.874', 2),
(7, '3', 3, '纳西人家', '丽江市古城区七一街42号', '0888-5100013', '100.235', '26.870', 3),
(8, '0', 19, '丽江市', '', '', '100.180', '27.100', 0),
(8, '2', 9, '玉龙雪山', '', '', '100.180', '27.100', 1),
(9, '0', 19, '丽江市', '', '', '100.780', '27.720', 0),
(9, '2', 10, '泸沽湖', '', '', '100.780', '27.720', 1),
(10, '0', 20, '桂林市', '', '', '110.290', '25.270', 0),
(10, '2', 11, '漓江', '', '', '110.400', '25.100', 1),
(10, '2', 12, '阳朔西街', '', '', '110.496', '24.778', 2),
(11, '0', 22, '三亚市', '', '', '109.510', '18.250', 0),
(11, '2', 14, '亚龙湾', '', '', '109.645', '18.230', 1),
(12, '0', 22, '三亚市', '', '', '109.759', '18.312', 0),
(12, '2', 13, '蜈支洲岛', '', '', '109.759', '18.312', 1);

INSERT INTO weather (city_id, dayoffset, dayweather, nightweather, daytemp, nighttemp) VALUES
(7, 1, '0', '1', '26', '18'), (7, 2, '3', '7', '23', '17'),
(14, 1, '1', '1', '29', '23'), (14, 2, '0', '0', '30', '24'),
(19, 1, '0', '0', '21', '8'), (19, 2, '1', '2', '19', '7'),
(20, 1, '7', '7', '25', '20'), (20, 2, '1', '1', '27', '21'),
(22, 1, '0', '0', '32', '26'), (22, 2, '3', '1', '31', '25');

INSERT INTO guide_comment (comment_id, guide_id, user_id, comments, replyto, likecount, submittime) VALUES
(1, 1, 2, '按这个路线走了一趟，千岛湖的水太清了[微笑]', 0, 3, '2024-05-02 20:15'),
(2, 1, 3, '第二天路上车不多，开得很舒服。', 0, 1, '2024-05-03 09:40'),
(3, 1, 1, '谢谢分享，下个周末就去！', 1, 0, '2024-05-03 12:05'),
(4, 5, 1, '泸沽湖的日出一定要看。', 0, 5, '2024-07-11 07:30'),
(5, 1, 4, '带孩子去也很合适。', 0, 0, '2024-05-06 21:00'),
(6, 1, 3, '楼外楼的西湖醋鱼不错。', 0, 2, '2024-05-08 19:45');
ALTER TABLE guide_comment ALTER COLUMN comment_id RESTART WITH 7;

INSERT INTO routeday_comment (comment_id, routeday_id, user_id, comments, replyto, likecount, submittime) VALUES
(1, 1, 3, '灵隐寺人很多，早点去。', 0, 2, '2024-05-04 18:22');
ALTER TABLE routeday_comment ALTER COLUMN comment_id RESTART WITH 2;

INSERT INTO sight_comment (comment_id, sight_id, user_id, comments, replyto, likecount, submittime) VALUES
(1, 3, 2, '游船上看到的岛真多。', 0, 4, '2024-05-05 16:00'),
(2, 1, 3, '苏堤春晓名不虚传。', 0, 2, '2024-04-12 08:10');
ALTER TABLE sight_comment ALTER COLUMN comment_id RESTART WITH 3;

INSERT INTO favorite_guide (user_id, guide_id, addtime) VALUES (2, 1, '2024-05-01 10:00'), (2, 5, '2024-06-20 21:30');
INSERT INTO favorite_sight (user_id, sight_id, addtime) VALUES (2, 3, '2024-05-01 10:05');
