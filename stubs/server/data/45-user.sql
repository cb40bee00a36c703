-- Backend stand-in data (stands in for the app backend's user extras): SMS verification codes of the
-- register / forgotten-password screens (the stand-in sends no SMS: mobileuser/getcode stores the code
-- here and prints it on the server's console), the pin order of favourites, and seed favourites.
-- Favourites are keyed by (user_id, item id); the stand-in hands the item id out as favorite_id.
CREATE TABLE sms_code (
	mobile VARCHAR(20) PRIMARY KEY,
	code VARCHAR(6) NOT NULL
);

-- sort: higher = pinned later (favorite/settop*), listed first
ALTER TABLE favorite_sight ADD COLUMN sort INT NOT NULL DEFAULT 0;

-- user 3 (老周) collected Lijiang sights, the Lijiang guide, inn, restaurant and farm resort
INSERT INTO favorite_sight (user_id, sight_id, addtime) VALUES (3, 8, '2024-04-02 09:00'), (3, 9, '2024-04-03 09:00'), (3, 10, '2024-04-04 09:00');
INSERT INTO favorite_guide (user_id, guide_id, addtime) VALUES (3, 5, '2024-04-01 20:00');
INSERT INTO favorite_inn (user_id, inn_id, addtime) VALUES (3, 3, '2024-04-05 09:00');
INSERT INTO favorite_restaurant (user_id, restaurant_id, addtime) VALUES (3, 3, '2024-04-05 09:10');
INSERT INTO favorite_farmresort (user_id, farmresort_id, addtime) VALUES (3, 3, '2024-04-05 09:20');
