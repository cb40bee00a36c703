/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMGroupManager), which cannot be had
 * here. Group calls go to the relay of the backend stand-in; joined groups are cached in memory
 * for getGroup. Invitations are always auto-accepted: an invited user is a member at once and gets
 * onAutoAcceptInvitationFromGroup. Async callbacks run on the main thread.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMGroupManager {
	public enum EMGroupStyle {
		EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite, EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin
	}

	public static class EMGroupOptions {
		public int maxUsers = 200;
		public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
	}

	final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();
	private final Map<String, EMGroup> groups = new Hashtable<String, EMGroup>();

	EMGroupManager() {
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		listeners.remove(listener);
	}

	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
		JSONArray a = (JSONArray) EMClient.call("im/groups", "user", EMClient.getInstance().getCurrentUser());
		List<EMGroup> list = new ArrayList<EMGroup>();
		try {
			for (int i = 0; i < a.length(); i++) {
				list.add(new EMGroup(a.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new HyphenateException(1, e.toString());
		}
		groups.clear();
		for (EMGroup g : list) {
			groups.put(g.getGroupId(), g);
		}
		return list;
	}

	public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
		return cached(EMClient.call("im/group", "user", EMClient.getInstance().getCurrentUser(), "group_id", groupId));
	}

	/**
	 * The reason and option are ignored in this stub, whereas the Hyphenate SDK uses the options'
	 * group style and member limit for the new group and sends the reason with the invitations.
	 */
	public void asyncCreateGroup(final String groupName, final String desc, final String[] allMembers,
			String reason, EMGroupOptions option, final EMValueCallBack<EMGroup> callback) {
		new Thread() {
			public void run() {
				try {
					final EMGroup g = cached(EMClient.call("im/creategroup", "user",
							EMClient.getInstance().getCurrentUser(), "name", groupName, "description", desc,
							"members", csv(allMembers)));
					EMClient.runOnMain(new Runnable() {
						public void run() {
							callback.onSuccess(g);
						}
					});
				} catch (final HyphenateException e) {
					EMClient.runOnMain(new Runnable() {
						public void run() {
							callback.onError(e.getErrorCode(), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	public void asyncAddUsersToGroup(String groupId, String[] newmembers, EMCallBack callback) {
		async(callback, "im/addmembers", "group_id", groupId, "members", csv(newmembers));
	}

	public void asyncRemoveUserFromGroup(String groupId, String username, EMCallBack callback) {
		async(callback, "im/removemember", "group_id", groupId, "member", username);
	}

	public void asyncChangeGroupName(String groupId, String changedGroupName, EMCallBack callback) {
		async(callback, "im/changegroup", "group_id", groupId, "field", "name", "value", changedGroupName);
	}

	public void asyncChangeGroupDescription(String groupId, String description, EMCallBack callback) {
		async(callback, "im/changegroup", "group_id", groupId, "field", "description", "value", description);
	}

	public void asyncBlockGroupMessage(String groupId, EMCallBack callback) {
		async(callback, "im/block", "group_id", groupId, "blocked", "1");
	}

	public void asyncUnblockGroupMessage(String groupId, EMCallBack callback) {
		async(callback, "im/block", "group_id", groupId, "blocked", "0");
	}

	/** Leaving also deletes the group's conversation and messages, the library's default on exit. */
	public void asyncLeaveGroup(String groupId, EMCallBack callback) {
		groups.remove(groupId);
		EMClient.getInstance().chatManager().deleteConversation(groupId, true);
		async(callback, "im/leave", "group_id", groupId);
	}

	public void asyncDestroyGroup(String groupId, EMCallBack callback) {
		groups.remove(groupId);
		async(callback, "im/destroy", "group_id", groupId);
	}

	/** The invitation was already accepted by the relay: answers the group. */
	public void asyncAcceptInvitation(final String groupId, String inviter, final EMValueCallBack<EMGroup> callback) {
		new Thread() {
			public void run() {
				try {
					final EMGroup g = getGroupFromServer(groupId);
					EMClient.runOnMain(new Runnable() {
						public void run() {
							callback.onSuccess(g);
						}
					});
				} catch (final HyphenateException e) {
					EMClient.runOnMain(new Runnable() {
						public void run() {
							callback.onError(e.getErrorCode(), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/** The invitation was already accepted by the relay: declining leaves the group. */
	public void asyncDeclineInvitation(String groupId, String inviter, String reason, EMCallBack callback) {
		asyncLeaveGroup(groupId, callback);
	}

	/** Runs one relay call for the current user off the main thread; the answer, when a group, refreshes the cache. */
	private void async(final EMCallBack callback, final String route, final Object... params) {
		final String user = EMClient.getInstance().getCurrentUser();
		new Thread() {
			public void run() {
				try {
					Object[] kv = new Object[params.length + 2];
					kv[0] = "user";
					kv[1] = user;
					System.arraycopy(params, 0, kv, 2, params.length);
					Object r = EMClient.call(route, kv);
					if (r instanceof JSONObject) {
						cached(r);
					}
					EMClient.runOnMain(new Runnable() {
						public void run() {
							callback.onSuccess();
						}
					});
				} catch (final HyphenateException e) {
					EMClient.runOnMain(new Runnable() {
						public void run() {
							callback.onError(e.getErrorCode(), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	EMGroup cached(Object json) throws HyphenateException {
		try {
			EMGroup g = new EMGroup((JSONObject) json);
			groups.put(g.getGroupId(), g);
			return g;
		} catch (JSONException e) {
			throw new HyphenateException(1, e.toString());
		}
	}

	void remove(String groupId) {
		groups.remove(groupId);
	}

	void clear() {
		groups.clear();
	}

	void fill(JSONArray a) throws HyphenateException {
		groups.clear();
		for (int i = 0; i < a.length(); i++) {
			cached(a.opt(i));
		}
	}

	private static String csv(String[] ids) {
		StringBuilder b = new StringBuilder();
		for (String id : ids) {
			b.append(b.length() > 0 ? "," : "").append(id);
		}
		return b.toString();
	}
}
