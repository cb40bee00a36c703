package com.dorsavik.highzou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.R;
import com.hyphenate.chat.EMClient;
import com.telvarex.service.MsgReceiveService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chat tab: friends, requests, one-to-one and group chat, background messages. */
public class ChatTest extends AppTestBase {

	@After
	public void logoutIm() {
		EMClient.getInstance().logout(true);
	}

	@Test
	public void chatTabShowsIncomingMessageAndFriends() {
		startApp(1);
		MainActivity main = chatTab();
		relayText(2, 1, "今天出发吗");
		waitFor(() -> texts(main.findViewById(R.id.content)).contains("今天出发吗"));
		assertTrue(texts(main.findViewById(R.id.content)).contains("小雨"));

		main.findViewById(R.id.friends).performClick();
		waitFor(() -> texts(main.findViewById(R.id.content)).contains("老周"));
		String shown = texts(main.findViewById(R.id.content));
		assertTrue(shown, shown.indexOf("群聊") < shown.indexOf("L\n老周") && shown.indexOf("老周") < shown.indexOf("X\n小雨"));
	}

	// ---- helpers ----

	static String hx(int userId) {
		return String.valueOf((userId + 7289132) ^ 142);
	}

	/** Logs the user (1..4) in through the login screen, runs the message service the app started, app in front. */
	static MsgReceiveService startApp(int userId) {
		login("1380000000" + userId, "123456");
		assertEquals(MsgReceiveService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		MsgReceiveService service = Robolectric.buildService(MsgReceiveService.class).create().get();
		inFront(true);
		waitFor(() -> hx(userId).equals(EMClient.getInstance().getCurrentUser()));
		return service;
	}

	/** Whether the app's task is the top one (what the service asks before it notifies). */
	static void inFront(boolean front) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front ? new ComponentName("com.dorsavik.highzou", MainActivity.class.getName())
				: new ComponentName("com.other.app", "com.other.app.Home");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The main screen with its chat tab chosen. */
	static MainActivity chatTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnCartID).performClick();
		waitFor(() -> main.findViewById(R.id.message) != null);
		return main;
	}

	/** A text from one user to another, sent straight to the IM relay as the other user's app would send it. */
	static void relayText(int from, int to, String text) {
		String[] names = { "", "行者阿明", "小雨", "老周", "晓晓" };
		try {
			JSONObject attrs = new JSONObject();
			attrs.put("messageType", "0");
			attrs.put("userIDSend", String.valueOf(from));
			attrs.put("nicknameSend", names[from]);
			attrs.put("avatarURLSend", "/upload/head" + from + ".png");
			attrs.put("userIDReceive", String.valueOf(to));
			attrs.put("nicknameReceive", names[to]);
			attrs.put("avatarURLReceive", "/upload/head" + to + ".png");
			relay("im/send", "user", hx(from), "msg_id", "t" + System.nanoTime(), "chat_type", "single", "to", hx(to),
					"type", "txt", "body", text, "attrs", attrs.toString(), "time", String.valueOf(System.currentTimeMillis()),
					"file", "");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** POSTs to a route of the backend stand-in (its IM relay or hichat routes) and answers the envelope's data. */
	static Object relay(String route, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7081/index.php?r=" + route).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			JSONObject env = new JSONObject(buf.toString("UTF-8"));
			assertEquals(env.toString(), "0", env.getJSONObject("status").getString("code"));
			return env.opt("data");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
