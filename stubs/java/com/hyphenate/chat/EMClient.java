/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMClient), which cannot be had here.
 * It talks over HTTP to the small message relay in the backend stand-in (base URL from the system
 * property "hyphenate.relay", default http://127.0.0.1:7081/index.php; routes im/*, answers in the
 * backend's {"status":{"code":...},"data":...} envelope). After login a poller thread asks the
 * relay every 300 ms, while listeners are registered, for the user's new messages and group events
 * and hands them to the listeners on the main thread.
 */
package com.hyphenate.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

public class EMClient {
	private static EMClient instance;

	private Context context;
	private volatile String currentUser;
	private volatile int session;
	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();

	public static synchronized EMClient getInstance() {
		if (instance == null) {
			instance = new EMClient();
		}
		return instance;
	}

	/**
	 * The options are ignored in this stub, whereas Hyphenate applies them, such as whether group
	 * invitations are accepted automatically; here they always are.
	 */
	public void init(Context context, EMOptions options) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	/** Logs in at the relay, loads the user's history and groups, then starts the poller. */
	public void login(final String username, final String password, final EMCallBack callback) {
		final int mySession = ++session;
		new Thread() {
			public void run() {
				try {
					call("im/login", "user", username, "password", password);
					final JSONObject history = (JSONObject) call("im/history", "user", username);
					final JSONArray groups = (JSONArray) call("im/groups", "user", username);
					// The login callback runs on the main thread in this stub, whereas the
					// Hyphenate SDK calls EMCallBack on a background thread.
					runOnMain(new Runnable() {
						public void run() {
							if (mySession != session) {
								return;
							}
							try {
								chatManager.fill(history.getJSONArray("messages"), username);
								groupManager.fill(groups);
							} catch (Exception e) {
								callback.onError(1, e.toString());
								return;
							}
							currentUser = username;
							startPoller(mySession, username, history.optLong("since"), history.optLong("since_event"));
							callback.onSuccess();
						}
					});
				} catch (final HyphenateException e) {
					runOnMain(new Runnable() {
						public void run() {
							callback.onError(e.getErrorCode(), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * The unbindToken flag is ignored here, nothing is sent to the relay, and 0 is always returned
	 * at once; the Hyphenate SDK contacts its server and can return an error code.
	 */
	public int logout(boolean unbindToken) {
		session++;
		currentUser = null;
		chatManager.clear();
		groupManager.clear();
		return 0;
	}

	private void startPoller(final int mySession, final String user, final long since, final long sinceEvent) {
		Thread t = new Thread("hyphenate-poller") {
			public void run() {
				long msgMark = since, eventMark = sinceEvent;
				while (mySession == session) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
					if (chatManager.listeners.isEmpty() && groupManager.listeners.isEmpty()) {
						continue;
					}
					try {
						JSONObject r = (JSONObject) call("im/poll", "user", user, "since", msgMark, "since_event", eventMark);
						JSONArray a = r.getJSONArray("messages");
						final List<EMMessage> msgs = new ArrayList<EMMessage>();
						for (int i = 0; i < a.length(); i++) {
							msgMark = Math.max(msgMark, a.getJSONObject(i).getLong("id"));
							msgs.add(EMMessage.fromRelay(a.getJSONObject(i), user));
						}
						final JSONArray events = r.getJSONArray("events");
						for (int i = 0; i < events.length(); i++) {
							JSONObject ev = events.getJSONObject(i);
							eventMark = Math.max(eventMark, ev.getLong("id"));
							if ("invited".equals(ev.getString("kind"))) {
								try {
									groupManager.getGroupFromServer(ev.getString("group_id"));
								} catch (HyphenateException e) {
									ev.put("kind", "gone");
								}
							}
						}
						if (msgs.isEmpty() && events.length() == 0) {
							continue;
						}
						runOnMain(new Runnable() {
							public void run() {
								if (mySession != session) {
									return;
								}
								chatManager.deliver(msgs);
								for (int i = 0; i < events.length(); i++) {
									deliverEvent(events.optJSONObject(i));
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void deliverEvent(JSONObject ev) {
		String kind = ev.optString("kind");
		String gid = ev.optString("group_id");
		if (!"invited".equals(kind)) {
			groupManager.remove(gid);
		}
		// Group listeners run on the main thread in this stub, whereas the Hyphenate SDK calls
		// EMGroupChangeListener on a background thread.
		for (EMGroupChangeListener l : groupManager.listeners) {
			if ("invited".equals(kind)) {
				l.onAutoAcceptInvitationFromGroup(gid, ev.optString("by"), "");
			} else if ("removed".equals(kind)) {
				l.onUserRemoved(gid, ev.optString("group_name"));
			} else if ("destroyed".equals(kind)) {
				l.onGroupDestroy(gid, ev.optString("group_name"));
			}
		}
	}

	static void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** POSTs the name/value pairs to relay route r and answers the envelope's data. */
	static Object call(String route, Object... kv) throws HyphenateException {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i > 0 ? "&" : "").append(kv[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			}
			URL url = new URL(System.getProperty("hyphenate.relay", "http://127.0.0.1:7081/index.php") + "?r=" + route);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(15000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; in != null && (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			JSONObject env = new JSONObject(buf.toString("UTF-8"));
			JSONObject status = env.getJSONObject("status");
			if (!"0".equals(status.optString("code"))) {
				throw new HyphenateException(status.optInt("code", 1), status.optString("status_des"));
			}
			return env.opt("data");
		} catch (HyphenateException e) {
			throw e;
		} catch (Exception e) {
			throw new HyphenateException(2, e.toString());
		}
	}
}
