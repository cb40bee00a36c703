/*
 * Keeps two SQLite tables, a friends list and a message list, in the database held by DBHelper,
 * through one shared IMDBManager whose instance methods are synchronized on it. Every operation
 * opens a writable database and runs that table's CREATE TABLE IF NOT EXISTS statement first, so
 * no setup call is needed before any method. Both tables are keyed by user_id. Friends are grouped
 * by the hichatfriend_id column, which holds the bean's owner id, and message rows are grouped by
 * msg_id. closeDB closes the helper and clears the shared instance, and the next getInstance
 * builds a new one.
 */
package com.telvarex.IM;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.bean.ChatMsgListBean;
import com.telvarex.common.DBHelper;
import com.telvarex.common.MyApplication;

import java.util.ArrayList;

public class IMDBManager {

	/**
	 * user_id is the primary key, so the table holds at most one friend row per user id, whatever
	 * owner it belongs to.
	 */
	private static final String FRIENDS_LIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS friends_list (user_id TEXT PRIMARY KEY, hichatfriend_id TEXT, iconsrc TEXT, note TEXT, pinyin TEXT, nickname TEXT); ";
	/**
	 * Also keyed by user_id, so each user has at most one message-list row. Every column is TEXT,
	 * including the count and the time.
	 */
	private static final String MSG_LIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS msg_list (user_id TEXT PRIMARY KEY, msg TEXT, msg_id TEXT, time TEXT, msg_count TEXT, msg_type TEXT, user_head TEXT, user_name TEXT); ";

	private DBHelper dbHelper = null;
	/**
	 * Created eagerly when the class loads, so getInstance only has to build a manager after
	 * closeDB has cleared this field.
	 */
	static IMDBManager dbMgr = new IMDBManager();

	/**
	 * Private, so instances come only from the static field or from getInstance. The helper is
	 * taken from the application context, not from any caller's context.
	 */
	private IMDBManager() {
		dbHelper = DBHelper.getInstance(MyApplication.getInstance()
				.getApplicationContext());
	}

	// 获取IMDBManager实例
	public static synchronized IMDBManager getInstance() {
		// True only after closeDB, because the field is set when the class loads.
		if (null == dbMgr) {
			dbMgr = new IMDBManager();
		}
		return dbMgr;
	}

	// 关闭DB
	public synchronized void closeDB() {
		if (null != dbHelper) {
			dbHelper.close();
		}
		// With the field cleared, the next getInstance builds a new manager, which fetches the
		// helper again.
		dbMgr = null;
	}

	/*******************************************************************************/
	// 存储群好友
	public synchronized int saveFriends(ChatFriendsListBean mFriendsBean) {
		int rowId = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(FRIENDS_LIST_TABLE_CREATE);
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("user_id", mFriendsBean.getUser_id());
			values.put("hichatfriend_id", mFriendsBean.getOwner_id());
			values.put("iconsrc", mFriendsBean.getUser_head());
			values.put("nickname", mFriendsBean.getUser_name());
			values.put("note", mFriendsBean.getNote());
			// insert returns -1 instead of throwing when a constraint fails, for example when this
			// user_id is already stored. The method then returns -1.
			long newRowId = db.insert("friends_list", null, values);
			// The query yields one row per table row, each holding the same last_insert_rowid()
			// value, so only the first row is read. After a successful insert the table is
			// non-empty, so moveToFirst succeeds.
			Cursor ce = db.rawQuery(
					"select last_insert_rowid() from friends_list", null);
			// 通过Cursor获得Id值
			if (newRowId != -1 && ce.moveToFirst()) {
				rowId = ce.getInt(0);
			}
			ce.close();
		}
		return rowId;
	}

	// 删除群好友
	public synchronized void delectFriends(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(FRIENDS_LIST_TABLE_CREATE);
		if (db.isOpen()) {
			// Removes at most one row because user_id is the primary key. An id that is not stored
			// changes nothing.
			db.delete("friends_list", "user_id=?", new String[] { user_id });
		}
	}

	public synchronized ChatFriendsListBean getFriends(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(FRIENDS_LIST_TABLE_CREATE);
		ChatFriendsListBean mFriendsBean= null;
		if (db.isOpen()) {
			// String.valueOf turns a null id into the text "null", which matches only a row
			// holding that literal text.
			Cursor cursor = db.rawQuery(
					"select * from friends_list where user_id =?",
					new String[] { String.valueOf(user_id) });
			// Because user_id is unique, the loop runs zero times or once. With no match the
			// method returns null.
			while (cursor.moveToNext()) {
				
				String id = cursor.getString(cursor
						.getColumnIndex("user_id"));
				String chatfriendId = cursor.getString(cursor
						.getColumnIndex("hichatfriend_id"));
				String nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
				String iconsrc = cursor.getString(cursor
						.getColumnIndex("iconsrc"));
				String remark = cursor.getString(cursor
						.getColumnIndex("note"));
				// The last two constructor arguments are fixed literals and are not read from the
				// row.
				mFriendsBean = new ChatFriendsListBean(id, nickname,
		        		 iconsrc, remark, chatfriendId, "0","");
			}
			cursor.close();
		}
		return mFriendsBean;
	}

	// 更新群好友
	public synchronized void updateFriends(ChatFriendsListBean mFriendsBean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(FRIENDS_LIST_TABLE_CREATE);
		if (db.isOpen()) {

			ContentValues values = new ContentValues();
			values.put("user_id", mFriendsBean.getUser_id());
			values.put("hichatfriend_id", mFriendsBean.getOwner_id());
			values.put("note", mFriendsBean.getNote());
			values.put("iconsrc", mFriendsBean.getUser_head());
			values.put("nickname", mFriendsBean.getUser_name());
			// Update only. If no row has this user_id, nothing is written, so a friend not yet
			// stored has to go through saveFriends.
			db.update("friends_list", values, "user_id=?",
					new String[] { mFriendsBean.getUser_id() });
		}
	}

	public synchronized ArrayList<ChatFriendsListBean> getFriendsList(
			String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(FRIENDS_LIST_TABLE_CREATE);
		ArrayList<ChatFriendsListBean> friendsList = new ArrayList<ChatFriendsListBean>();
		if (db.isOpen()) {

			// Filters on the owner column rather than on the user id. It returns an empty list,
			// never null, when nothing matches or the database is not open.
			Cursor cursor = db.rawQuery(
					"select * from friends_list where hichatfriend_id =?",
					new String[] { String.valueOf(id) });
			while (cursor.moveToNext()) {
				ChatFriendsListBean mFriendsBean = null;
				String user_id = cursor.getString(cursor
						.getColumnIndex("user_id"));
				String chatfriendId = cursor.getString(cursor
						.getColumnIndex("hichatfriend_id"));
				String nickname = cursor.getString(cursor
						.getColumnIndex("nickname"));
				String iconsrc = cursor.getString(cursor
						.getColumnIndex("iconsrc"));
				String remark = cursor.getString(cursor
						.getColumnIndex("note"));
		        mFriendsBean = new ChatFriendsListBean(user_id, nickname,
		        		 iconsrc, remark, chatfriendId, "0","");
				friendsList.add(mFriendsBean);
			}
			cursor.close();
		}
		return friendsList;
	}

	// 是否存在该群该好友
	public synchronized boolean isExistsFriends(String user_id,
			String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(FRIENDS_LIST_TABLE_CREATE);
		boolean result = false;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from friends_list where user_id =? and hichatfriend_id =?",
					new String[] { String.valueOf(user_id), String.valueOf(id) });
			// Existence is decided by the row count. A row for the same user under a different
			// owner id gives false.
			if (cursor.getCount() > 0) {
				result = true;
			} else
				result = false;
			cursor.close();
		}
		return result;
	}

	public synchronized void clearFriends() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(FRIENDS_LIST_TABLE_CREATE);
		if (db.isOpen()) {
			// Empties the whole table for every owner, unlike delectFriends, which removes one
			// user.
			db.execSQL("delete from friends_list");
		}
	}

	/*******************************************************************************/
	// 存储群消息
	public synchronized int saveMsgList(ChatMsgListBean mMsgBean) {
		int rowId = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("user_id", mMsgBean.getUser_id());
			values.put("msg", mMsgBean.getMsg());
			values.put("msg_count", mMsgBean.getMsg_count());
			values.put("msg_id", mMsgBean.getMsgId());
			values.put("time", mMsgBean.getTime());
			values.put("msg_type", mMsgBean.getMsgtype());
			values.put("user_head", mMsgBean.getUser_head());
			values.put("user_name", mMsgBean.getUser_name());
			// A user_id that is already present makes the insert fail, and the method returns -1.
			// An existing row has to be changed through updateMsgList instead.
			long newRowId = db.insert("msg_list", null, values);
			// Same one-value-per-row query as in saveFriends. Only the first row is read.
			Cursor ce = db.rawQuery("select last_insert_rowid() from msg_list",
					null);
			// 通过Cursor获得Id值
			if (newRowId != -1 && ce.moveToFirst()) {
				rowId = ce.getInt(0);
			}
			ce.close();
		}
		return rowId;
	}

	// 更新群消息
	public synchronized void updateMsgList(ChatMsgListBean mMsgBean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("user_id", mMsgBean.getUser_id());
			values.put("msg", mMsgBean.getMsg());
			values.put("msg_count", mMsgBean.getMsg_count());
			values.put("msg_id", mMsgBean.getMsgId());
			values.put("time", mMsgBean.getTime());
			values.put("msg_type", mMsgBean.getMsgtype());
			values.put("user_head", mMsgBean.getUser_head());
			values.put("user_name", mMsgBean.getUser_name());
			// Overwrites all eight columns of the matching row, including msg_count. The stored
			// count becomes exactly the bean's value.
			db.update("msg_list", values, "user_id=?",
					new String[] { mMsgBean.getUser_id() });
		}
	}

	// 删除群信息
	public synchronized void delectMsgList(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		if (db.isOpen()) {
			// Deletes the single row for one user. clearMsg instead deletes by msg_id.
			db.delete("msg_list", "user_id=?", new String[] { user_id });
		}
	}

	public synchronized ArrayList<ChatMsgListBean> getMsgList(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		ArrayList<ChatMsgListBean> msgList = new ArrayList<ChatMsgListBean>();
		if (db.isOpen()) {
			// Matches on msg_id, not user_id, so several rows can come back, one for each user id
			// that shares this msg_id.
			Cursor cursor = db.rawQuery(
					"select * from msg_list where msg_id =?",
					new String[] { String.valueOf(id) });
			while (cursor.moveToNext()) {
				ChatMsgListBean mMsgBean = null;
				String user_id = cursor.getString(cursor
						.getColumnIndex("user_id"));
				String user_name = cursor.getString(cursor
						.getColumnIndex("user_name"));
				String user_head= cursor.getString(cursor
						.getColumnIndex("user_head"));
				String msg = cursor.getString(cursor
						.getColumnIndex("msg"));
				String msg_count = cursor.getString(cursor
						.getColumnIndex("msg_count"));
				String msg_type = cursor.getString(cursor
						.getColumnIndex("msg_type"));
				String msg_id = cursor.getString(cursor
						.getColumnIndex("msg_id"));
				String time = cursor.getString(cursor
						.getColumnIndex("time"));
				// user_id is passed as both the first and the second constructor argument, whereas
				// getLastMsg and getNewMsg pass "" as the second.
				mMsgBean = new ChatMsgListBean(user_id, user_id, user_name, user_head, "", msg, msg_id, time, msg_count, msg_type);
				msgList.add(mMsgBean);
			}
			cursor.close();
		}
		return msgList;
	}

	public synchronized boolean isExistsMsg(String user_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		boolean result = false;
		if (db.isOpen()) {
			// Looks up by user_id, the key that saveMsgList's insert would collide on.
			Cursor cursor = db.rawQuery(
					"select * from msg_list where user_id =?",
					new String[] { String.valueOf(user_id) });
			if (cursor.getCount() > 0) {
				result = true;
			} else
				result = false;
			cursor.close();
		}
		return result;
	}

	public synchronized ChatMsgListBean getLastMsg(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		ChatMsgListBean mMsgBean = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from msg_list where msg_id =?",
					new String[] { String.valueOf(id) });
			// Each matching row replaces the bean, so the row the cursor yields last is returned.
			// With no ORDER BY, that order is whatever SQLite returns. With no match the method
			// returns null.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String user_id = cursor.getString(cursor
							.getColumnIndex("user_id"));
					String user_name = cursor.getString(cursor
							.getColumnIndex("user_name"));
					String user_head= cursor.getString(cursor
							.getColumnIndex("user_head"));
					String msg = cursor.getString(cursor
							.getColumnIndex("msg"));
					String msg_count = cursor.getString(cursor
							.getColumnIndex("msg_count"));
					String msg_type = cursor.getString(cursor
							.getColumnIndex("msg_type"));
					String msg_id = cursor.getString(cursor
							.getColumnIndex("msg_id"));
					String time = cursor.getString(cursor
							.getColumnIndex("time"));
					mMsgBean = new ChatMsgListBean(user_id, "", user_name, user_head, "", msg, msg_id, time, msg_count, msg_type);

				}
			}
			cursor.close();
		}
		return mMsgBean;
	}

	public synchronized ChatMsgListBean getNewMsg(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		ChatMsgListBean mMsgBean = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(
					"select * from msg_list where msg_id =?",
					new String[] { String.valueOf(id) });
			// moveToLast goes straight to the final row of the same query that getLastMsg loops
			// over, so only one bean is built. It returns null when the cursor is empty.
			if (cursor.moveToLast()) {
				String user_id = cursor.getString(cursor
						.getColumnIndex("user_id"));
				String user_name = cursor.getString(cursor
						.getColumnIndex("user_name"));
				String user_head= cursor.getString(cursor
						.getColumnIndex("user_head"));
				String msg = cursor.getString(cursor
						.getColumnIndex("msg"));
				String msg_count = cursor.getString(cursor
						.getColumnIndex("msg_count"));
				String msg_type = cursor.getString(cursor
						.getColumnIndex("msg_type"));
				String msg_id = cursor.getString(cursor
						.getColumnIndex("msg_id"));
				String time = cursor.getString(cursor
						.getColumnIndex("time"));
				
				mMsgBean = new ChatMsgListBean(user_id, "", user_name, user_head, "", msg, msg_id, time, msg_count, msg_type);
			}
			cursor.close();
		}
		return mMsgBean;
	}

	public synchronized void clearMsg(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(MSG_LIST_TABLE_CREATE);
		if (db.isOpen()) {
			// Deletes every row that shares this msg_id. The id is bound as an argument, not
			// spliced into the SQL text.
			db.execSQL("delete from msg_list where msg_id =?", new Object[] { id });
		}
	}
}
