/*
 * Stand-in for the Hyphenate IM client (com.hyphenate.EMGroupChangeListener), which cannot be had
 * here. The stand-in calls onAutoAcceptInvitationFromGroup, onUserRemoved and onGroupDestroy on
 * the main thread.
 */
package com.hyphenate;

public interface EMGroupChangeListener {
	void onInvitationReceived(String groupId, String groupName, String inviter, String reason);

	void onInvitationAccpted(String groupId, String invitee, String reason);

	void onInvitationDeclined(String groupId, String invitee, String reason);

	void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);

	void onUserRemoved(String groupId, String groupName);

	void onApplicationReceived(String groupId, String groupName, String applicant, String reason);

	void onApplicationAccept(String groupId, String groupName, String accepter);

	void onApplicationDeclined(String groupId, String groupName, String decliner, String reason);

	void onGroupDestroy(String groupId, String groupName);
}
