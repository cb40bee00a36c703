/*
 * Holds process-wide session state, reachable through getInstance, and restores the login token,
 * avatar, nickname and city from SharedPreferences at startup. Some setters write both a field and
 * the preferences, while others keep a value only in memory, which is lost on restart. When a
 * token is present, it fetches the user's collected and joined ids into in-memory lists. It also
 * initializes the image loader and the chat client, starts the message service and logs in to
 * chat.
 */
package com.telvarex.common;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.service.MsgReceiveService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局应用：会话状态（登录、城市、当前行程），需要重启后保留的值存在SharedPreferences里。
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application object is created.
	 */
	private static MyApplication instance;
	private SharedPreferences shared;

	public boolean IsLoadUserInfo = false;
	public boolean isReloadComment = false;
	public String memberAvatar = "";
	public String nickName = "";
	public String token = "";
	public String cityId = "";
	public String gender = "";
	public String age = "";
	public String location = "";
	/**
	 * Starts as "0" and is not persisted here.
	 */
	public String is_register = "0";
	public String current_guide_id = "";
	public String current_guide_title = "";
	public String current_IM_user_id = "";
	public String current_IM_group_id = "";
	/**
	 * Both default to 0.0 until something stores a position.
	 */
	public double current_lat;
	public double current_lon;
	/**
	 * Null until some caller assigns it.
	 */
	public List<Map<String, String>> weather_list;

	private String cityName = "";
	/**
	 * These three values and the notification flag live only in memory; their setters do not save
	 * them.
	 */
	private String myGuide = "";
	private String myGuideTitle = "";
	private String search_history = "";
	private boolean IMNotification = true;

	/**
	 * Filled by loadIds. The getters hand out these same list objects, so a caller's add or remove
	 * is seen everywhere until the next loadIds clears them.
	 */
	private List<String> collectArr = new ArrayList<String>();
	private List<String> collectSight = new ArrayList<String>();
	private List<String> collectFood = new ArrayList<String>();
	private List<String> collectHotel = new ArrayList<String>();
	private List<String> collectFarm = new ArrayList<String>();
	private List<String> jianbanArr = new ArrayList<String>();
	private List<String> parnerArr = new ArrayList<String>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must come before the getters below, since each one reads from these preferences.
		shared = getSharedPreferences("highzou", MODE_PRIVATE);
		token = getLoginKey();
		memberAvatar = shared.getString("memberAvatar", "");
		nickName = shared.getString("nickName", "");
		cityId = getCityId();
		cityName = shared.getString("cityName", "");
		// An empty token means nobody is logged in, so no id request is made.
		if (!token.equals("")) {
			loadIds();
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EMClient.getInstance().init(this, new EMOptions());
		// 收消息的服务：登录即时通讯并接收消息
		startService(new Intent(this, MsgReceiveService.class));
	}

	/**
	 * commit writes synchronously before returning, so a read right after a set sees the new
	 * value.
	 */
	private void save(String key, String value) {
		shared.edit().putString(key, value).commit();
	}

	public String getVersion() {
		return shared.getString("version", "");
	}

	public void setVersion(String version) {
		save("version", version);
	}

	public String getLoginKey() {
		return shared.getString("loginKey", "");
	}

	/**
	 * Updates the token field as well as the preference, keeping the two in agreement.
	 */
	public void setLoginKey(String loginKey) {
		token = loginKey;
		save("loginKey", loginKey);
	}

	public String getMemberID() {
		return shared.getString("memberID", "");
	}

	public void setMemberID(String memberID) {
		save("memberID", memberID);
	}

	public String getUserName() {
		return shared.getString("userName", "");
	}

	public void setUserName(String userName) {
		save("userName", userName);
	}

	public void setLoginPass(String loginPass) {
		save("loginPass", loginPass);
	}

	public String getMemberAvatar() {
		return memberAvatar;
	}

	public void setMemberAvatar(String avatar) {
		memberAvatar = avatar;
		save("memberAvatar", avatar);
	}

	public void setNickName(String name) {
		nickName = name;
		save("nickName", name);
	}

	/**
	 * Reads the preference, not the cityId field; the two agree because setCityId writes both.
	 */
	public String getCityId() {
		return shared.getString("cityId", "");
	}

	public void setCityId(String id) {
		cityId = id;
		save("cityId", id);
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String name) {
		cityName = name;
		save("cityName", name);
	}

	public String getMyGuide() {
		return myGuide;
	}

	public void setMyGuide(String guide) {
		myGuide = guide;
	}

	public String getMyGuideTitle() {
		return myGuideTitle;
	}

	public void setMyGuideTitle(String title) {
		myGuideTitle = title;
	}

	public String getSearch_history() {
		return search_history;
	}

	public void setSearch_history(String history) {
		search_history = history;
	}

	public void setIMNotification(boolean notify) {
		IMNotification = notify;
	}

	public List<String> getCollectArr() {
		return collectArr;
	}

	public List<String> getCollectSight() {
		return collectSight;
	}

	public List<String> getCollectFood() {
		return collectFood;
	}

	public List<String> getCollectHotel() {
		return collectHotel;
	}

	public List<String> getCollectFarm() {
		return collectFarm;
	}

	public List<String> getJianbanArr() {
		return jianbanArr;
	}

	public List<String> getParnerArr() {
		return parnerArr;
	}

	/**
	 * 获取用户信息（昵称、头像、性别、年龄、所在地）
	 */
	public void getUserInfo() {
		// Sends the stored member id and token. Non-200 replies and a status code other than "0"
		// are ignored, leaving the current values unchanged.
		String url = "http://api.example:7084/index.php?r=mobileuser/userinfo";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getMemberID());
		params.put("token", getLoginKey());
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData responseData) {
				if (responseData.getCode() != 200) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(responseData.getJson());
					if (!jsonObj.getJSONObject("status").getString("code").equals("0")) {
						return;
					}
					JSONObject obj = jsonObj.getJSONObject("data");
					// Nickname and avatar are persisted through their setters, while gender, age
					// and location are kept only in memory.
					setNickName(obj.optString("nickname"));
					setMemberAvatar(obj.optString("iconsource"));
					gender = obj.optString("gender");
					age = obj.optString("age");
					location = obj.optString("location");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Starts the id request immediately, without waiting for the profile reply, so the two
		// callbacks may arrive in either order.
		loadIds();
	}

	/**
	 * 登录后取回已收藏、已报名的id
	 */
	private void loadIds() {
		String url = "http://api.example:7084/index.php?r=mobileuser/mycollectids";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getLoginKey());
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData responseData) {
				if (responseData.getCode() != 200) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(responseData.getJson());
					if (!jsonObj.getJSONObject("status").getString("code").equals("0")) {
						return;
					}
					JSONObject obj = jsonObj.getJSONObject("data");
					// Each key must be present: if getJSONArray throws on a missing one, the lists
					// before it are already refreshed and the later ones keep their old contents.
					fill(collectArr, obj.getJSONArray("guide"));
					fill(collectSight, obj.getJSONArray("sight"));
					fill(collectFood, obj.getJSONArray("food"));
					fill(collectHotel, obj.getJSONArray("hotel"));
					fill(collectFarm, obj.getJSONArray("farm"));
					fill(jianbanArr, obj.getJSONArray("jianban"));
					fill(parnerArr, obj.getJSONArray("pinche"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Clears the list first so ids removed on the server disappear; an exception midway leaves the
	 * list partly filled.
	 */
	private static void fill(List<String> list, JSONArray ids) throws JSONException {
		list.clear();
		for (int i = 0; i < ids.length(); i++) {
			list.add(ids.getString(i));
		}
	}

	/**
	 * 登录即时通讯
	 */
	public void loginEM() {
		// The chat user id is derived from the numeric member id, so parseInt throws
		// NumberFormatException if the member id is empty or not an integer.
		String hxId = String.valueOf((Integer.parseInt(getMemberID()) + 7289132) ^ 142);
		EMClient.getInstance().login(hxId, shared.getString("loginPass", ""), new EMCallBack() {
			@Override
			public void onSuccess() {
				// 刷新消息列表
				sendBroadcast(new Intent("15"));
			}

			@Override
			public void onError(int code, String error) {
				// Failures are only logged, and no retry is made here.
				Log.e("loginEM", code + " " + error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
