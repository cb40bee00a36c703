/*
 * Models one comment on a guide's detail page together with the single reply attached to it. It
 * holds the author's name, avatar, id, text, submit time and like count, then the reply's text,
 * time, author name, id and avatar. newInstanceList reads a JSON array of comment objects, pulls
 * each field by the keys in Attr with optString, and builds one bean per element in array order.
 * All values stay Strings, including the like count and the times.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideDetailCommentBean {
	private String user_name;
	private String user_head;
	private String id;
	private String comment;
	private String user_id;
	private String sub_time;
	private String like;
	private String re_comment;
	private String re_sub_time;
	private String re_user_name;
	private String re_user_id;
	private String re_user_head;

	public GuideDetailCommentBean() {
		super();
	}
	/**
	 * Twelve String parameters: author name, avatar, comment id, text, author id, time, likes,
	 * then reply text, reply time, reply author name, reply author id and reply avatar. The parser
	 * passes them in exactly this order, so any change here must be matched there.
	 */
	public GuideDetailCommentBean(String user_name, String user_head, String id,
			String comment,String user_id, String sub_time, String like, String re_comment,
			String re_sub_time, String re_user_name, String re_user_id,
			String re_user_head) {
		super();
		this.user_name = user_name;
		this.user_head = user_head;
		this.id = id;
		this.comment = comment;
		this.user_id=user_id;
		this.sub_time = sub_time;
		this.like = like;
		this.re_comment = re_comment;
		this.re_sub_time = re_sub_time;
		this.re_user_name = re_user_name;
		this.re_user_id = re_user_id;
		this.re_user_head = re_user_head;
	}
	public static ArrayList<GuideDetailCommentBean> newInstanceList(String jsonDatas) {
		GuideDetailCommentBean commentBean = null;
		ArrayList<GuideDetailCommentBean> arr_list = new ArrayList<GuideDetailCommentBean>();
		try {
			// Input that is not a JSON array throws at once, and the catch returns an empty list.
			JSONArray arr = new JSONArray(jsonDatas);
			int size = arr == null ? 0 : arr.length();
			for (int i = 0; i < size; i++) {
				// getJSONObject throws when an element is not an object, which ends the loop.
				// Beans built before it are kept and later ones are lost, so [obj, 5, obj] gives a
				// list of one.
				JSONObject obj = arr.getJSONObject(i);
				String user_name=obj.optString(Attr.USER_NAME);
				String user_head=obj.optString(Attr.USER_HEAD);
				String id=obj.optString(Attr.ID);
				String comment=obj.optString(Attr.COMMENT);
				String user_id=obj.optString(Attr.USER_ID);
				String sub_time=obj.optString(Attr.SUB_TIME);
				String like=obj.optString(Attr.LIKE);
				
				// Reply fields are read the same way. A comment without a reply still yields a
				// bean, because optString does not throw on an absent key.
				String re_comment=obj.optString(Attr.RPLCOMMENT);
				String re_sub_time=obj.optString(Attr.RPL_SUB_TIME);

				String re_user_name=obj.optString(Attr.RPL_USER_NAME);
				String re_user_id=obj.optString(Attr.RPL_USER_ID);

				String re_user_head=obj.optString(Attr.RP_USER_HEAD);
				commentBean=new  GuideDetailCommentBean(user_name, user_head, id, comment,user_id, sub_time,
								like, re_comment, re_sub_time, re_user_name, re_user_id, re_user_head);
				arr_list.add(commentBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr_list;
	}
	
	public String getRe_user_id() {
		return re_user_id;
	}
	public void setRe_user_id(String re_user_id) {
		this.re_user_id = re_user_id;
	}
	public String getRe_user_head() {
		return re_user_head;
	}

	public void setRe_user_head(String re_user_head) {
		this.re_user_head = re_user_head;
	}

	public String getRe_user_name() {
		return re_user_name;
	}

	public void setRe_user_name(String re_user_name) {
		this.re_user_name = re_user_name;
	}

	public String getRe_sub_time() {
		return re_sub_time;
	}

	public void setRe_sub_time(String re_sub_time) {
		this.re_sub_time = re_sub_time;
	}

	public String getRe_comment() {
		return re_comment;
	}

	public void setRe_comment(String re_comment) {
		this.re_comment = re_comment;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getSub_time() {
		return sub_time;
	}

	public void setSub_time(String sub_time) {
		this.sub_time = sub_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	/**
	 * Reply keys do not share one prefix: reply text, time and name use "rpl", while reply id and
	 * avatar use "rp". Copy them exactly when the server format changes.
	 */
	public static class Attr {
		public static final String USER_NAME = "nickname";
		public static final String USER_HEAD = "iconsrc";
		public static final String USER_ID = "user_id";
		public static final String ID = "comment_id";
		public static final String COMMENT = "comments";
		public static final String SUB_TIME = "submittime";
		public static final String LIKE = "likecount";
		public static final String RPLCOMMENT = "rplcomment";
		public static final String RPL_SUB_TIME = "rplsubmittime";
		public static final String RPL_USER_NAME = "rplnickname";
		public static final String RPL_USER_ID = "rpuser_id";
		public static final String RP_USER_HEAD = "rpiconsrc";
	}
	
	
}
