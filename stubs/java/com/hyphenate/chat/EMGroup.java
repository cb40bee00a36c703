/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.chat.EMGroup), which cannot be had here.
 * A group as the relay answers it; the members list starts with the owner.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMGroup {
	private String groupId;
	private String name;
	private String description;
	private String owner;
	private List<String> members = new ArrayList<String>();
	private boolean blocked;

	EMGroup(JSONObject o) throws JSONException {
		groupId = o.getString("group_id");
		name = o.getString("name");
		description = o.getString("description");
		owner = o.getString("owner");
		JSONArray a = o.getJSONArray("members");
		for (int i = 0; i < a.length(); i++) {
			members.add(a.getString(i));
		}
		blocked = "1".equals(o.getString("blocked"));
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return name;
	}

	public String groupSubject() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getOwner() {
		return owner;
	}

	public List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	public boolean isMsgBlocked() {
		return blocked;
	}
}
