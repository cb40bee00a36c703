/*
 * Data-access facade for the locally stored friends list: each method forwards directly to the
 * IMDBManager singleton, and the constructor ignores its context. The constants name the friends
 * table and its columns, with OWNER_ID being the column for the current user's ID.
 */
package com.telvarex.IM;

import android.content.Context;

import com.telvarex.bean.ChatFriendsListBean;

import java.util.ArrayList;

/**
 * 好友列表数据
 */
public class IMFriendsDao {
	public IMFriendsDao(Context context) {
	}

    public static final String TABLE_NAME = "friends_list";
	public static final String USER_ID = "user_id";
	public static final String USER_HEAD = "iconsrc";
	public static final String USER_NAME = "nickname";
	public static final String OWNER_ID = "hichatfriend_id";//我的id
	public static final String PINYIN = "pinyin";
	public static final String NOTE = "note";
	
	/**
	 * 获取好友列表
	 * @param my_id
	 */
	public ArrayList<ChatFriendsListBean> getFriendsList(String my_id){
		// Takes the current user's ID, which IMGroupAddMemberActivity passes as the member ID from
		// the application.
		return IMDBManager.getInstance().getFriendsList(my_id);
	}
	/**
	 * 保存好友
	 * @param chatFriendsBean
	 */
	public int saveFriends(ChatFriendsListBean chatFriendsBean){
		// IMFriendsActivity calls this once per friend right after clearFriends, after each
		// successful non-empty fetch.
		return IMDBManager.getInstance().saveFriends(chatFriendsBean);
	}
	
	/**
	 * 修改好友信息
	 * @param chatFriendsBean
	 */
	public void updateFriends(ChatFriendsListBean chatFriendsBean){
		IMDBManager.getInstance().updateFriends(chatFriendsBean);
	}
	/**
	 * 删除好友
	 * @param user_id
	 */
	public void delectFriends(String user_id){
		IMDBManager.getInstance().delectFriends(user_id);
	}
	/**
	 * 查找好友
	 * @param user_id
	 */
	public ChatFriendsListBean getFriends(String user_id){
		return IMDBManager.getInstance().getFriends(user_id);
	}
	/**
	 * 判断是否存在user_id
	 */
	public boolean isExistsFriends(String user_id, String my_id){
		return IMDBManager.getInstance().isExistsFriends(user_id, my_id);
	}
	//清空好友数据
	public void clearFriends(){
		// Empties the whole friends table; IMFriendsActivity calls it before re-saving each
		// fetched friend.
		IMDBManager.getInstance().clearFriends();
	}
}
