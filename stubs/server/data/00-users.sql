-- Backend stand-in data (stands in for the app backend's user store): users and login tokens.
-- Seed users log in with their mobile number and the password 123456 (stored as its MD5 hex).
-- iconsource is a path appended to http://HOST:7082 (files in stubs/server/files/); "" = no avatar.
-- gender: '1' man, '0' woman; birthday as the app sends it (yyyy-MM-dd); age kept with it.
CREATE TABLE users (
	user_id INT AUTO_INCREMENT PRIMARY KEY,
	mobile VARCHAR(20) NOT NULL UNIQUE,
	password VARCHAR(32) NOT NULL,
	nickname VARCHAR(50) NOT NULL DEFAULT '',
	iconsource VARCHAR(200) NOT NULL DEFAULT '',
	gender VARCHAR(2) NOT NULL DEFAULT '',
	age VARCHAR(4) NOT NULL DEFAULT '',
	birthday VARCHAR(20) NOT NULL DEFAULT '',
	job VARCHAR(50) NOT NULL DEFAULT '',
	location VARCHAR(50) NOT NULL DEFAULT '',
	qq VARCHAR(20) NOT NULL DEFAULT '',
	wechat VARCHAR(50) NOT NULL DEFAULT '',
	weibo VARCHAR(50) NOT NULL DEFAULT '',
	email VARCHAR(100) NOT NULL DEFAULT '',
	intro VARCHAR(200) NOT NULL DEFAULT ''
);

CREATE TABLE tokens (
	token VARCHAR(64) PRIMARY KEY,
	user_id INT NOT NULL
);

INSERT INTO users (user_id, mobile, password, nickname, iconsource, gender, age, birthday, job, location, qq, wechat, weibo, email, intro) VALUES
(1, '13800000001', 'e10adc3949ba59abbe56e057f20f883e', '行者阿明', '/upload/head1.png', '1', '36', '1990-05-12', '工程师', '杭州市', '10000001', 'aming_wx', '', 'aming@mail.example', '喜欢自驾，周末常去西湖边走走'),
(2, '13800000002', 'e10adc3949ba59abbe56e057f20f883e', '小雨', '/upload/head2.png', '0', '31', '1995-08-20', '设计师', '成都市', '10000002', '', '小雨的微博', 'xiaoyu@mail.example', ''),
(3, '13800000003', 'e10adc3949ba59abbe56e057f20f883e', '老周', '/upload/head3.png', '1', '44', '1982-03-03', '教师', '丽江市', '', 'laozhou_wx', '', '', '退休前想走遍云南'),
(4, '13800000004', 'e10adc3949ba59abbe56e057f20f883e', '晓晓', '', '0', '28', '1998-11-30', '', '厦门市', '', '', '', '', '');

ALTER TABLE users ALTER COLUMN user_id RESTART WITH 5;
