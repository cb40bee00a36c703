-- Backend stand-in data (stands in for the app backend's carpool store): lift posts (jianban: a driver
-- with free seats looks for companions) and parner posts (pinche: someone needs seats), their sign-ups
-- and comments. Routes: stub.server.CarpoolRoutes.
-- route = stops "A;B;C", routeareacode = their adcodes "c1;c2;c3" (places of stubs/amap/places.txt);
-- cityid = the city_id of the app's city file (assets/city.csv); imgs = comma-separated paths on :7082;
-- startstatus '0' = closed (already set out), '1' = open; toptime = when last set on top (0 = never).
CREATE TABLE jianban (
	jianban_id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	cityid VARCHAR(10) NOT NULL DEFAULT '',
	title VARCHAR(100) NOT NULL,
	route VARCHAR(500) NOT NULL,
	routeareacode VARCHAR(200) NOT NULL DEFAULT '',
	startdate VARCHAR(20) NOT NULL,
	supplement VARCHAR(1000) NOT NULL DEFAULT '',
	imgs VARCHAR(2000) NOT NULL DEFAULT '',
	freeseatcount VARCHAR(10) NOT NULL DEFAULT '0',
	carcount VARCHAR(10) NOT NULL DEFAULT '1',
	peoplecount VARCHAR(10) NOT NULL DEFAULT '1',
	freecars VARCHAR(200) NOT NULL DEFAULT '',
	submitdatetime VARCHAR(20) NOT NULL,
	startstatus VARCHAR(2) NOT NULL DEFAULT '1',
	toptime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE pinche (
	pinche_id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	cityid VARCHAR(10) NOT NULL DEFAULT '',
	title VARCHAR(100) NOT NULL,
	route VARCHAR(500) NOT NULL,
	routeareacode VARCHAR(200) NOT NULL DEFAULT '',
	startdate VARCHAR(20) NOT NULL,
	supplement VARCHAR(1000) NOT NULL DEFAULT '',
	imgs VARCHAR(2000) NOT NULL DEFAULT '',
	needseat VARCHAR(10) NOT NULL DEFAULT '1',
	packages VARCHAR(10) NOT NULL DEFAULT '0',
	submitdatetime VARCHAR(20) NOT NULL,
	startstatus VARCHAR(2) NOT NULL DEFAULT '1',
	toptime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE jianban_sign (
	jianban_id INT NOT NULL,
	user_id INT NOT NULL,
	PRIMARY KEY (jianban_id, user_id)
);

CREATE TABLE pinche_sign (
	pinche_id INT NOT NULL,
	user_id INT NOT NULL,
	PRIMARY KEY (pinche_id, user_id)
);

-- replyto = the comment_id answered (NULL for a plain comment)
CREATE TABLE jianban_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	jianban_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	submittime VARCHAR(20) NOT NULL,
	replyto INT
);

CREATE TABLE pinche_comment (
	comment_id INT AUTO_INCREMENT PRIMARY KEY,
	pinche_id INT NOT NULL,
	user_id INT NOT NULL,
	comments VARCHAR(1000) NOT NULL,
	submittime VARCHAR(20) NOT NULL,
	replyto INT
);

INSERT INTO jianban (jianban_id, user_id, cityid, title, route, routeareacode, startdate, supplement, imgs, freeseatcount, carcount, peoplecount, freecars, submitdatetime, startstatus) VALUES
(1, 1, '7', '周末西湖灵隐寺一日游，空2座', '杭州东站;西湖;灵隐寺', '330102;330106;330106', '2027-01-09', '早上8点杭州东站出发，油费平摊，不吸烟。', '/upload/carpool/car1.png,/upload/carpool/road1.png', '2', '1', '3', '大众朗逸', '2026-12-10 09:20', '1'),
(2, 3, '7', '杭州到上海外滩，元旦自驾', '西湖;外滩', '330106;310101', '2026-12-31', '两辆车，欢迎一起跨年。', '/upload/carpool/car2.png', '3', '2', '5', '丰田凯美瑞;本田CR-V', '2026-12-09 18:05', '1'),
(3, 2, '7', '杭州去苏州拙政园，捡伴同行', '杭州东站;拙政园', '330102;320508', '2027-01-16', '周六来回，当天返回。', '', '1', '1', '2', '特斯拉Model 3', '2026-12-08 12:30', '1'),
(4, 1, '7', '杭州—南京夫子庙两日游', '西湖;中山陵;夫子庙', '330106;320102;320104', '2027-01-23', '住宿自理，路上轮流开车。', '/upload/carpool/road2.png', '2', '1', '2', '大众朗逸', '2026-12-07 20:15', '1'),
(5, 3, '7', '杭州到宁波看海', '杭州市;宁波市', '330100;330200', '2027-02-06', '有宠物狗同行，介意勿扰。', '', '2', '1', '2', '本田CR-V', '2026-12-06 08:40', '1'),
(6, 2, '7', '春节回成都，顺路捡伴', '杭州市;武汉市;成都市', '330100;420100;510100', '2027-02-03', '长途，最好会开车。', '', '2', '1', '1', '特斯拉Model 3', '2026-12-05 21:00', '1'),
(7, 1, '7', '灵隐寺祈福半日游', '杭州东站;灵隐寺', '330102;330106', '2027-01-01', '新年第一天去灵隐寺。', '', '3', '1', '1', '大众朗逸', '2026-12-04 10:10', '1'),
(8, 3, '7', '杭州到上海虹桥站送站', '西湖;上海虹桥站', '330106;310112', '2026-12-20', '可以顺路带行李。', '', '2', '1', '1', '本田CR-V', '2026-12-03 15:45', '1'),
(9, 2, '7', '杭州—黄鹤楼自驾游', '杭州市;黄鹤楼', '330100;420106', '2027-03-12', '四天行程，费用AA。', '/upload/carpool/car3.png', '3', '1', '2', '特斯拉Model 3', '2026-12-02 11:25', '1'),
(10, 1, '7', '西湖夜游，找伴拍照', '杭州东站;西湖', '330102;330106', '2026-12-12', '晚上出发，拍夜景。', '', '2', '1', '1', '大众朗逸', '2026-12-01 19:30', '0'),
(11, 3, '7', '杭州到厦门鼓浪屿长途', '杭州市;福州市;鼓浪屿', '330100;350100;350203', '2027-04-02', '清明假期，三天。', '', '2', '1', '3', '本田CR-V', '2026-11-30 09:00', '1'),
(12, 2, '10', '成都宽窄巷子到丽江古城', '宽窄巷子;丽江古城', '510105;530702', '2027-02-20', '川滇线，风景很好。', '', '2', '1', '2', '哈弗H6', '2026-11-29 14:00', '1'),
(13, 3, '19', '丽江古城去昆明滇池', '丽江古城;滇池', '530702;530112', '2027-01-30', '退休老人慢慢开。', '', '3', '1', '1', '别克GL8', '2026-11-28 16:20', '1');

ALTER TABLE jianban ALTER COLUMN jianban_id RESTART WITH 14;

INSERT INTO pinche (pinche_id, user_id, cityid, title, route, routeareacode, startdate, supplement, imgs, needseat, packages, submitdatetime, startstatus) VALUES
(1, 2, '7', '求搭车去上海虹桥站', '杭州东站;上海虹桥站', '330102;310112', '2027-01-08', '一个人，一个箱子，油费我出一半。', '/upload/carpool/road1.png', '1', '1', '2026-12-11 08:30', '1'),
(2, 4, '7', '周末想去苏州，求拼车', '西湖;拙政园', '330106;320508', '2027-01-16', '两个人，行李很少。', '', '2', '1', '2026-12-10 13:15', '1'),
(3, 3, '7', '去南京夫子庙，求带', '杭州市;夫子庙', '330100;320104', '2027-01-22', '', '', '1', '0', '2026-12-09 17:40', '1'),
(4, 4, '14', '厦门鼓浪屿回福州', '鼓浪屿;福州市', '350203;350100', '2026-12-15', '已经找到车了。', '', '1', '2', '2026-12-08 10:05', '0'),
(5, 1, '10', '成都东站到宽窄巷子拼车', '成都东站;宽窄巷子', '510108;510105', '2027-02-05', '三个人，带两个大包。', '/upload/carpool/car2.png', '3', '2', '2026-12-07 07:50', '1');

ALTER TABLE pinche ALTER COLUMN pinche_id RESTART WITH 6;

INSERT INTO jianban_sign (jianban_id, user_id) VALUES (1, 2), (1, 3), (2, 1), (3, 4), (9, 1);
INSERT INTO pinche_sign (pinche_id, user_id) VALUES (1, 3), (2, 1), (3, 1);

INSERT INTO jianban_comment (comment_id, jianban_id, user_id, comments, submittime, replyto) VALUES
(1, 1, 2, '请问回程几点？', '2026-12-10 10:02', NULL),
(2, 1, 1, '下午四点左右回。', '2026-12-10 10:30', 1),
(3, 1, 3, '车上能放折叠自行车吗？', '2026-12-10 12:11', NULL),
(4, 1, 4, '我也想去，还有位置吗？', '2026-12-11 08:45', NULL),
(5, 1, 2, '路线很好，支持！', '2026-12-11 09:00', NULL),
(6, 2, 4, '元旦快乐！', '2026-12-09 19:00', NULL);

ALTER TABLE jianban_comment ALTER COLUMN comment_id RESTART WITH 7;

INSERT INTO pinche_comment (comment_id, pinche_id, user_id, comments, submittime, replyto) VALUES
(1, 1, 3, '我那天也去虹桥，可以一起。', '2026-12-11 09:10', NULL),
(2, 1, 2, '好的，私信你。', '2026-12-11 09:40', 1);

ALTER TABLE pinche_comment ALTER COLUMN comment_id RESTART WITH 3;
