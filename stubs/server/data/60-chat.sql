-- Backend stand-in data (stands in for the app backend's chat store): friendships, friend requests and
-- uploaded group icons, used by stub.server.ChatRoutes (hichat/*). Users are those of 00-users.sql.

-- the pinyin of a user's nickname, by which the app sorts and indexes its friends list
ALTER TABLE users ADD COLUMN pinyin VARCHAR(50) NOT NULL DEFAULT '';
UPDATE users SET pinyin = 'xingzheaming' WHERE user_id = 1;
UPDATE users SET pinyin = 'xiaoyu' WHERE user_id = 2;
UPDATE users SET pinyin = 'laozhou' WHERE user_id = 3;
UPDATE users SET pinyin = 'xiaoxiao' WHERE user_id = 4;

-- one row per direction: friend_id is a friend of user_id; note = the remark user_id gave the friend
CREATE TABLE hichat_friend (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	friend_id INT NOT NULL,
	note VARCHAR(50) NOT NULL DEFAULT '',
	UNIQUE (user_id, friend_id)
);

-- pending friend requests: user_id asks touser_id, with a greeting
CREATE TABLE hichat_request (
	id INT AUTO_INCREMENT PRIMARY KEY,
	user_id INT NOT NULL,
	touser_id INT NOT NULL,
	hi VARCHAR(200) NOT NULL DEFAULT ''
);

-- group icons uploaded before a group is created; iconurl is a path appended to http://HOST:7082
CREATE TABLE hichat_groupicon (
	id INT AUTO_INCREMENT PRIMARY KEY,
	iconurl VARCHAR(200) NOT NULL
);

-- 行者阿明 (1), 小雨 (2) and 老周 (3) are friends of each other; 晓晓 (4) has no friends yet
INSERT INTO hichat_friend (user_id, friend_id, note) VALUES
(1, 2, ''), (2, 1, ''),
(1, 3, ''), (3, 1, ''),
(2, 3, ''), (3, 2, '');
