-- Backend stand-in data (stands in for the Hyphenate IM servers): the tables of the small message
-- relay (stub.server.ImRelay). IM user ids are the app's user ids as the app forms them,
-- (user_id + 7289132) ^ 142; rows are made by use, no seed rows.

-- one row per IM user that logged in: the last message / group event id handed to its poller
CREATE TABLE im_user (
	hx VARCHAR(20) PRIMARY KEY,
	msg_mark BIGINT NOT NULL DEFAULT 0,
	event_mark BIGINT NOT NULL DEFAULT 0
);

-- messages: chat_type single (receiver = IM user id) or group (receiver = group id);
-- type txt / image / cmd; body = text, image URL or command action; attrs = JSON object of strings
CREATE TABLE im_msg (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	msg_id VARCHAR(40) NOT NULL,
	sender VARCHAR(20) NOT NULL,
	chat_type VARCHAR(6) NOT NULL,
	receiver VARCHAR(20) NOT NULL,
	type VARCHAR(5) NOT NULL,
	body VARCHAR(4000) NOT NULL,
	attrs VARCHAR(8000) NOT NULL,
	time BIGINT NOT NULL
);

-- groups; name holds what the app sets (a JSON text); ids start high, apart from user ids
CREATE TABLE im_group (
	group_id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(1000) NOT NULL,
	description VARCHAR(1000) NOT NULL,
	owner VARCHAR(20) NOT NULL
);
ALTER TABLE im_group ALTER COLUMN group_id RESTART WITH 100001;

-- members in joining order (the owner first); blocked = '1' when the member blocked the group's messages
CREATE TABLE im_member (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	group_id VARCHAR(20) NOT NULL,
	hx VARCHAR(20) NOT NULL,
	blocked VARCHAR(1) NOT NULL DEFAULT '0',
	UNIQUE (group_id, hx)
);

-- group events for a user: invited (by = inviter), removed, destroyed
CREATE TABLE im_event (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	hx VARCHAR(20) NOT NULL,
	kind VARCHAR(10) NOT NULL,
	group_id VARCHAR(20) NOT NULL,
	group_name VARCHAR(1000) NOT NULL,
	by_user VARCHAR(20) NOT NULL
);

-- a user's cleared conversation history: messages up to this id are left out of its history
CREATE TABLE im_cleared (
	hx VARCHAR(20) NOT NULL,
	conversation VARCHAR(20) NOT NULL,
	upto BIGINT NOT NULL,
	PRIMARY KEY (hx, conversation)
);
