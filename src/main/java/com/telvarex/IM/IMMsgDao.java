/*
 * Gives access to stored message-list entries by handing each friend id or ChatMsgListBean to the
 * IMDBManager singleton and returning its result unchanged. The dao keeps no state of its own, so
 * every instance behaves the same.
 */
package com.telvarex.IM;

import android.content.Context;

import com.telvarex.bean.ChatMsgListBean;

import java.util.ArrayList;

public class IMMsgDao {

	/**
	 * Public string constants giving a table name and its column keys.
	 */
	public static final String TABLE_NAME="msg_list";

	public static final String MSG_ID="msg_id";
	public static final String USER_ID="user_id";
	public static final String MSG="msg";
	public static final String MSG_TYPE="msg_type";
	public static final String USER_NAME="user_name";
	public static final String USER_HEAD="user_head";
	public static final String TIME="time";
	public static final String MSG_COUNT="msg_count";
	
	 /**
	  * The context is not kept; storage is reached through IMDBManager.getInstance() on each call.
	  */
	 public IMMsgDao(Context context) {
	}

	public ArrayList<ChatMsgListBean> getMsgList(String friend_id) {
		return IMDBManager.getInstance().getMsgList(friend_id);
	}
	
	/**
	 * Returns the int that saveMsgList gives back.
	 */
	public int saveMsg(ChatMsgListBean bean){
		return IMDBManager.getInstance().saveMsgList(bean);
	}
	
	public void updateMsg(ChatMsgListBean bean){
		IMDBManager.getInstance().updateMsgList(bean);
	}

	public void delectMsg(String friend_id){
		IMDBManager.getInstance().delectMsgList(friend_id);
	}

	/**
	 * Passes the friend id through and returns the manager's answer as is.
	 */
	public boolean isExistsMsg(String friend_id){
		return IMDBManager.getInstance().isExistsMsg(friend_id);
	}

	public ChatMsgListBean getLastMsg(String friend_id){
		return IMDBManager.getInstance().getLastMsg(friend_id);
	}

	public ChatMsgListBean getNewMsg(String friend_id){
		return IMDBManager.getInstance().getNewMsg(friend_id);
	}

	public void clearMsg(String friend_id){
		IMDBManager.getInstance().clearMsg(friend_id);
	}
}
