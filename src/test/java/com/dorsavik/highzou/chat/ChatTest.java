/*
 * Logs one user in through startApp and opens the main screen on its chat tab with chatTab. The
 * other users' side is played by posting straight to the backend with relay, relayText,
 * relayGroupText and relayFriendRequest, so texts, requests and groups arrive as they would from
 * another device. The static service field holds the MsgReceiveService that startApp builds.
 * logoutIm runs after every test, ends the IM session and detaches that service's listeners from
 * the IM client singleton so they cannot react in a later test. Failures are forced by renaming a
 * table inside a try block whose finally block renames it back.
 */
package com.dorsavik.highzou.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.MainActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.user.RegisterTest;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.telvarex.IM.IMSendMsgActivity;
import com.telvarex.IM.IMShowGroupInvitationActivity;
import com.telvarex.IM.ChatCreatGroupActivity;
import com.telvarex.IM.ChatFriendsDetailActivity;
import com.telvarex.IM.ChatGroupListActivity;
import com.telvarex.IM.IMEditGroupInfoActivity;
import com.telvarex.IM.IMGroupAddMemberActivity;
import com.telvarex.IM.IMGroupInfoActivity;
import com.telvarex.IM.IMGroupMemberDetailActivity;
import com.telvarex.IM.IMGroupMemberListActivity;
import com.telvarex.IM.IMGroupRemoveMemberActivity;
import com.telvarex.IM.IMGroupSendMsgActivity;
import com.telvarex.IM.ChatGreetActivity;
import com.telvarex.IM.DelectFriendsActivity;
import com.telvarex.IM.ChatSearchFriendsActivity;
import com.telvarex.IM.ChatShowUserinfoActivity;
import com.telvarex.IM.IMSystemListActivity;
import com.telvarex.IM.ShowAddFriendsActivity;
import com.telvarex.service.MsgReceiveService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat tab: friends, requests, one-to-one and group chat, background messages. */
public class ChatTest extends AppTestBase {

	/**
	 * Set by startApp and cleared by logoutIm. It stays null when a test never logs in.
	 */
	private static MsgReceiveService service;

	/** Ends the IM session and unhooks this test's message service (the IM client outlives the test's app). */
	@After
	public void logoutIm() throws Exception {
		// The logout runs after every test, whether or not the test logged in.
		EMClient.getInstance().logout(true);
		if (service != null) {
			// The listeners are private fields, reached by reflection under these exact names. If
			// a name differs, getDeclaredField throws.
			Field messages = MsgReceiveService.class.getDeclaredField("msgListener");
			Field groups = MsgReceiveService.class.getDeclaredField("groupMsgListener");
			messages.setAccessible(true);
			groups.setAccessible(true);
			EMClient.getInstance().chatManager().removeMessageListener((EMMessageListener) messages.get(service));
			EMClient.getInstance().groupManager().removeGroupChangeListener((EMGroupChangeListener) groups.get(service));
			service = null;
		}
	}

	@Test
	public void chatTabShowsIncomingMessageAndFriends() {
		startApp(1);
		MainActivity main = chatTab();
		// The text is sent after login, so it arrives live while the chat tab is open.
		relayText(2, 1, "今天出发吗");
		waitFor(() -> texts(main.findViewById(R.id.content)).contains("今天出发吗"));
		assertTrue(texts(main.findViewById(R.id.content)).contains("小雨"));
		ListView rows = (ListView) messageList(main);
		View row = rows.getAdapter().getView(rowOf(rows, "今天出发吗"), null, rows);
		String time = ((TextView) row.findViewById(R.id.time)).getText().toString(); // the message's time: just now
		java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		// The previous minute is also accepted because the clock can cross a minute between
		// sending and checking, as with a text sent at 09:59:59 and checked at 10:00:00.
		assertTrue(time, time.equals(hm.format(now)) || time.equals(hm.format(now - 60000)));

		main.findViewById(R.id.friends).performClick();
		waitFor(() -> texts(main.findViewById(R.id.content)).contains("老周"));
		String shown = texts(main.findViewById(R.id.content));
		// Friends are grouped under initial letters: the group-chat entry comes first, then the L
		// section, then the X section.
		assertTrue(shown, shown.indexOf("群聊") < shown.indexOf("L\n老周") && shown.indexOf("老周") < shown.indexOf("X\n小雨"));
	}


	@Test
	public void findAndAddFriendThenAcceptARequest() {
		startApp(4);
		MainActivity main = chatTab();
		ChatShowUserinfoActivity profile = findUser(main, "13800000003", "老周");
		// The profile's list fills in after the screen opens, so the city shown there is waited
		// on.
		waitFor(() -> texts(profile.findViewById(R.id.list)).contains("丽江市"));
		profile.findViewById(R.id.add_friends).performClick();
		ChatGreetActivity greet = follow(profile, ChatGreetActivity.class);
		((EditText) greet.findViewById(R.id.input)).setText("我是晓晓");
		greet.findViewById(R.id.send).performClick();
		waitFor(() -> "发送请求信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(greet.isFinishing());

		// 小雨 asks 晓晓 from her own app: the request on the server, then the command message through the relay
		relay("hichat/addfriendrequest", "user_id", "2", "nickname", "13800000002", "touser_id", "4", "hi", "一起拼车吧");
		relayFriendRequest(2, 4, "一起拼车吧");
		waitFor(() -> texts(main.findViewById(R.id.content)).contains("小雨请求添加好友"));
		main.findViewById(R.id.message).performClick();
		// The request appears as a system row on the message page. That row opens the notice list,
		// whose own row opens the request.
		clickRow((ListView) messageList(main), "小雨请求添加好友");
		IMSystemListActivity notices = follow(main, IMSystemListActivity.class);
		clickRow((ListView) notices.findViewById(R.id.list_view), "小雨请求添加好友");
		ShowAddFriendsActivity request = follow(notices, ShowAddFriendsActivity.class);
		assertEquals("一起拼车吧", ((TextView) request.findViewById(R.id.apply_info)).getText().toString());
		// Gender, age and city come from user 2's profile on the server.
		assertEquals("女 31 成都市", ((TextView) request.findViewById(R.id.info)).getText().toString());
		request.findViewById(R.id.agree).performClick();
		// Agreeing closes the screen only after the server answers, hence the wait.
		waitFor(() -> request.isFinishing());
		main.findViewById(R.id.friends).performClick();
		waitFor(() -> texts(main.findViewById(R.id.content)).contains("小雨"));
	}

	@Test
	public void searchWithoutNumberIsRefused() {
		startApp(1);
		ChatSearchFriendsActivity search = openSearch(chatTab());
		((EditText) search.findViewById(R.id.search_in)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// The result list stays hidden when nothing was searched.
		assertEquals(View.GONE, search.findViewById(R.id.list_view).getVisibility());
	}

	@Test
	public void addingOrMessagingOneselfIsRefused() {
		startApp(4);
		ChatShowUserinfoActivity self = findUser(chatTab(), "13800000004", "晓晓");
		self.findViewById(R.id.add_friends).performClick();
		assertEquals("不能加自己为好友", ShadowToast.getTextOfLatestToast());
		self.findViewById(R.id.send_message).performClick();
		assertEquals("不能为自己发信息", ShadowToast.getTextOfLatestToast());
		// Neither button starts a screen or closes the profile.
		assertNull(shadowOf(self).getNextStartedActivity());
		assertFalse(self.isFinishing());
	}

	@Test
	public void friendDetailClearHistoryAndDeleteFriend() {
		// This text is relayed before login and reaches the device only once the IM client
		// connects, which is why the conversation is waited on.
		relayText(2, 3, "周末见");
		startApp(3);
		waitFor(() -> EMClient.getInstance().chatManager().getConversation(hx(2)) != null);
		MainActivity main = chatTab();
		main.findViewById(R.id.friends).performClick();
		clickRow(friendsList(main), "小雨");
		ChatFriendsDetailActivity detail = follow(main, ChatFriendsDetailActivity.class);
		waitFor(() -> texts(detail.findViewById(R.id.list)).contains("成都市"));
		detail.findViewById(R.id.delect).performClick();
		DelectFriendsActivity delete = follow(detail, DelectFriendsActivity.class);
		// The delete screen fills its fields from a profile request, and the age label shows that
		// the request has finished.
		waitFor(() -> ((TextView) delete.findViewById(R.id.age)).getText().toString().equals("31岁"));

		delete.findViewById(R.id.clear_conversation).performClick();
		confirm();
		// Clearing history removes the whole conversation from the IM client, not just its
		// messages.
		assertNull(EMClient.getInstance().chatManager().getConversation(hx(2)));

		delete.findViewById(R.id.delect).performClick();
		confirm();
		waitFor(() -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting a friend closes both the delete screen and the friend's detail screen.
		assertTrue(delete.isFinishing() && detail.isFinishing());
		waitFor(() -> !texts(main.findViewById(R.id.content)).contains("小雨"));
		// The other friend stays in the list, which shows it was redrawn and not emptied.
		assertTrue(texts(main.findViewById(R.id.content)).contains("行者阿明"));
	}

	@Test
	public void oneToOneChatWithHistoryEmojiImageAndIncomingMessage() throws Exception {
		// Twenty-four texts from user 3 wait on the server before login, more than the chat's
		// first page shows.
		for (int i = 1; i <= 24; i++) {
			relayText(3, 1, "历史" + i);
		}
		startApp(1);
		// The history arrives after login, so the test waits until all 24 are in the local
		// conversation.
		waitFor(() -> EMClient.getInstance().chatManager().getConversation(hx(3)) != null
				&& EMClient.getInstance().chatManager().getConversation(hx(3)).getAllMsgCount() >= 24);
		MainActivity main = chatTab();
		TextView badge = (TextView) main.findViewById(R.id.msg_count); // over 消息, the unread count from the start
		View tab = main.findViewById(R.id.btnCartID);
		int[] at = new int[2], tabAt = new int[2];
		badge.getLocationInWindow(at);
		tab.getLocationInWindow(tabAt);
		// Both edges of the badge must lie inside the tab's horizontal span, compared in window
		// coordinates.
		assertTrue(at[0] > tabAt[0] && at[0] + badge.getWidth() < tabAt[0] + tab.getWidth());
		int unread = EMClient.getInstance().chatManager().getUnreadMsgsCount();
		assertTrue(unread >= 24);
		// The badge shows the client's own unread total, which is at least the 24 sent here.
		assertEquals(String.valueOf(unread), badge.getText().toString());
		clickRow((ListView) messageList(main), "历史24");
		// The chat is built from the intent the row click started, and its controller is kept so
		// the screen can be paused and resumed later.
		ActivityController<IMSendMsgActivity> controller = Robolectric.buildActivity(IMSendMsgActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		IMSendMsgActivity chat = controller.get();
		assertEquals("老周", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.listViewID);
		assertTrue(rowOf(list, "历史4") >= 0 && rowOf(list, "历史24") >= 0);
		// The trailing newline anchors the match at the end of the text, so 历史1 below cannot match
		// 历史10 to 历史19.
		assertEquals(-1, rowOf(list, "历史3\n"));
		// pulling the list down loads the older page
		chat.onRefresh();
		waitFor(() -> rowOf(list, "历史1\n") >= 0);

		EditText input = (EditText) chat.findViewById(R.id.chat_editmessage);
		// The bracketed code must be drawn as one ImageSpan in the sent row, as checked below, and
		// typing text makes the send button visible.
		input.setText("好的[可爱]");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_send).getVisibility());
		chat.findViewById(R.id.chat_send).performClick();
		waitFor(() -> rowOf(list, "好的") >= 0);
		TextView sent = (TextView) list.getAdapter().getView(rowOf(list, "好的"), null, list).findViewById(R.id.tv_chatcontent);
		assertEquals(1, ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length);
		assertEquals("", input.getText().toString());

		relayText(3, 1, "马上到");
		waitFor(() -> rowOf(list, "马上到") >= 0);
		// Opening the chat marked its 24 messages read, and 马上到 arrives while that chat is open,
		// so it adds nothing. With 30 unread at the start, for example, the badge now shows 6.
		assertEquals(String.valueOf(unread - 24), badge.getText().toString()); // this chat's are read

		// a photo from the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under the media store's authority makes the app's media store call reach
		// DeviceMediaStore.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		chat.findViewById(R.id.add_btn).performClick();
		chat.findViewById(R.id.camera_btn).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app names the output file in EXTRA_OUTPUT, and the test writes a 16 by 16 PNG there
		// as a camera would.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// This is the row count before the photo, and exactly one more row must appear.
		int rows = list.getAdapter().getCount();
		// The result is delivered between pause and resume, the order in which it comes back from
		// the camera screen.
		controller.pause();
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
		controller.resume();
		controller.pause(); // left and back while the photo is sent: it is sent once
		controller.resume();
		waitFor(() -> list.getAdapter().getCount() == rows + 1);
		EMMessage image = (EMMessage) list.getAdapter().getItem(rows - 1);
		assertEquals(EMMessage.Type.IMAGE, image.getType());
		// A sent image carries the server's URL as its remote URL.
		assertTrue(((EMImageMessageBody) image.getBody()).getRemoteUrl().startsWith("http://"));

		// a photo that fails to send: reported, and not sent again when the screen comes back
		chat.findViewById(R.id.add_btn).performClick();
		chat.findViewById(R.id.camera_btn).performClick();
		camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// While im_msg is renamed the server fails the send, and the finally block renames it
		// back.
		RegisterTest.update("ALTER TABLE im_msg RENAME TO im_msg_off");
		try {
			controller.pause();
			shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
			controller.resume();
			waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			RegisterTest.update("ALTER TABLE im_msg_off RENAME TO im_msg");
		}
		// The sending dialog is closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.pause();
		controller.resume();
		// Allows 1.5 s of wall time for any resend to show up; the count must still be rows + 1
		// afterwards.
		long settled = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(rows + 1, list.getAdapter().getCount());
	}

	@Test
	public void createGroupWithIconInviteFriendAndChat() {
		startApp(1);
		MainActivity main = chatTab();
		main.findViewById(R.id.friends).performClick();
		// Waiting for the friends list makes sure the friend can be invited later.
		waitFor(() -> rowOf(friendsList(main), "老周") >= 0);
		main.findViewById(R.id.add_friends).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.creat_group_box).performClick();
		ChatCreatGroupActivity create = follow(main, ChatCreatGroupActivity.class);

		// the group icon: a photo from the camera
		create.findViewById(R.id.user_head).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(create).getNextStartedActivity().getAction());
		// The picture comes back as a Bitmap in the data extra.
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));

		((EditText) create.findViewById(R.id.name)).setText("周末自驾");
		((EditText) create.findViewById(R.id.intro)).setText("一起去西湖");
		create.findViewById(R.id.save).performClick();
		IMGroupAddMemberActivity invite = follow(create, IMGroupAddMemberActivity.class);
		assertEquals("创建群聊成功", ShadowToast.getTextOfLatestToast());
		String gid = invite.getIntent().getStringExtra("group_id");
		// The group's name on the IM server is a JSON text whose avatarUrl points to the uploaded
		// icon, with its slash escaped as JSON writes it.
		assertTrue(EMClient.getInstance().groupManager().getGroup(gid).getGroupName().contains("\"avatarUrl\":\"\\/upload"));
		ListView friends = (ListView) invite.findViewById(R.id.listViewID);
		// Clicking a row selects that friend for the invitation.
		clickRow(friends, "小雨");
		invite.findViewById(R.id.save).performClick();
		waitFor(() -> "邀请好友成功".equals(ShadowToast.getTextOfLatestToast()));

		clickRow(friendsList(main), "群聊");
		ChatGroupListActivity groups = follow(main, ChatGroupListActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.listViewID);
		waitFor(() -> rowOf(groupList, "周末自驾") >= 0);
		// The group has two members: the creator and the invited friend.
		assertTrue(texts(groupList.getAdapter().getView(rowOf(groupList, "周末自驾"), null, groupList)).contains("2人"));
		clickRow(groupList, "周末自驾");
		IMGroupSendMsgActivity chat = follow(groups, IMGroupSendMsgActivity.class);
		assertEquals("周末自驾", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.listViewID);
		((EditText) chat.findViewById(R.id.chat_editmessage)).setText("出发啦");
		chat.findViewById(R.id.chat_send).performClick();
		waitFor(() -> rowOf(list, "出发啦") >= 0);
		// User 2's text comes in through the relay, and its row shows the sender's name.
		relayGroupText(2, gid, "周末自驾", "我到了");
		waitFor(() -> rowOf(list, "我到了") >= 0);
		assertTrue(texts(list.getAdapter().getView(rowOf(list, "我到了"), null, list)).contains("小雨"));
	}

	@Test
	public void groupOwnerEditsInfoRemovesMembersAndDismisses() throws Exception {
		// The group is created on the server with user 1 as owner and users 2 and 3 as members,
		// its name in the JSON form the app writes.
		JSONObject group = (JSONObject) relay("im/creategroup", "user", hx(1), "name",
				"{\"groupName\":\"西湖骑行\",\"avatarUrl\":\"\",\"avatarID\":\"\",\"timestamp\":\"1\"}", "description", "环湖一圈",
				"members", hx(2) + "," + hx(3));
		String gid = group.getString("group_id");
		startApp(1);
		MainActivity main = chatTab();
		main.findViewById(R.id.friends).performClick();
		clickRow(friendsList(main), "群聊");
		ChatGroupListActivity groups = follow(main, ChatGroupListActivity.class);
		clickRow((ListView) groups.findViewById(R.id.listViewID), "西湖骑行");
		IMGroupSendMsgActivity chat = follow(groups, IMGroupSendMsgActivity.class);
		chat.findViewById(R.id.group_info).performClick();
		IMGroupInfoActivity info = follow(chat, IMGroupInfoActivity.class);
		waitFor(() -> texts(info.findViewById(R.id.all_members)).contains("老周"));
		// The owner and two members make 3, and the owner's button reads 解散群聊.
		assertEquals("3", ((TextView) info.findViewById(R.id.all_member)).getText().toString());
		assertEquals("解散群聊", ((TextView) info.findViewById(R.id.delect)).getText().toString());

		info.findViewById(R.id.edit_group_info).performClick();
		IMEditGroupInfoActivity edit = follow(info, IMEditGroupInfoActivity.class);
		((EditText) edit.findViewById(R.id.name)).setText("西湖夜骑");
		edit.findViewById(R.id.save).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new name is written into the group's name on the IM server.
		assertTrue(EMClient.getInstance().groupManager().getGroup(gid).getGroupName().contains("西湖夜骑"));

		info.findViewById(R.id.all_member_box).performClick();
		IMGroupMemberListActivity members = follow(info, IMGroupMemberListActivity.class);
		assertEquals("群成员(3)", ((TextView) members.findViewById(R.id.title)).getText().toString());
		clickRow((ListView) members.findViewById(R.id.listViewID), "小雨");
		IMGroupMemberDetailActivity member = follow(members, IMGroupMemberDetailActivity.class);
		waitFor(() -> ((TextView) member.findViewById(R.id.user_name)).getText().toString().equals("小雨"));
		// Removing a member from the detail page asks for confirmation first.
		member.findViewById(R.id.delect).performClick();
		confirm();
		waitFor(() -> "移除成员成功！".equals(ShadowToast.getTextOfLatestToast()));

		info.findViewById(R.id.delect_member_box).performClick();
		IMGroupRemoveMemberActivity remove = follow(info, IMGroupRemoveMemberActivity.class);
		// On the remove screen a row click selects that member. User 3 is the one left besides the
		// owner.
		clickRow((ListView) remove.findViewById(R.id.listViewID), "老周");
		RegisterTest.update("ALTER TABLE im_member RENAME TO im_member_off"); // the first try fails
		try {
			remove.findViewById(R.id.save).performClick();
			waitFor(() -> "删除群成员失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			RegisterTest.update("ALTER TABLE im_member_off RENAME TO im_member");
		}
		remove.findViewById(R.id.save).performClick(); // and is tried again
		waitFor(() -> "删除群成员成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the owner remains.
		assertEquals(Collections.singletonList(hx(1)), EMClient.getInstance().groupManager().getGroup(gid).getMembers());

		info.findViewById(R.id.delect).performClick();
		confirm();
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// Dismissing closes both the info screen and the chat, and the IM client no longer knows
		// the group.
		assertTrue(info.isFinishing() && chat.isFinishing());
		assertNull(EMClient.getInstance().groupManager().getGroup(gid));
	}

	@Test
	public void groupNamedOutsideTheAppStillSends() throws Exception {
		// This group's name is plain text, not the JSON the app writes, and sending to it must
		// still work.
		JSONObject group = (JSONObject) relay("im/creategroup", "user", hx(1), "name", "徒步群", "description", "周末徒步",
				"members", hx(2));
		startApp(1);
		// The chat is opened directly, with the group id in the id extra.
		IMGroupSendMsgActivity chat = Robolectric.buildActivity(IMGroupSendMsgActivity.class,
				new Intent().putExtra("id", group.getString("group_id"))).setup().get();
		((EditText) chat.findViewById(R.id.chat_editmessage)).setText("明早出发");
		chat.findViewById(R.id.chat_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.listViewID);
		waitFor(() -> rowOf(list, "明早出发") >= 0);
	}

	@Test
	public void groupInvitationDeclinedClosesWithItsDialog() throws Exception {
		// User 2 owns the group with user 3 as member, and user 3's message page shows the
		// invitation.
		JSONObject group = (JSONObject) relay("im/creategroup", "user", hx(2), "name",
				"{\"groupName\":\"露营群\",\"avatarUrl\":\"\",\"avatarID\":\"\",\"timestamp\":\"1\"}", "description", "周末露营",
				"members", hx(3));
		startApp(3);
		MainActivity main = chatTab();
		clickRow((ListView) messageList(main), "邀请你加入露营群群聊");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The screen is built from the started intent with a controller so it can be destroyed on
		// purpose.
		ActivityController<IMShowGroupInvitationActivity> invitation = Robolectric.buildActivity(
				IMShowGroupInvitationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		invitation.get().findViewById(R.id.ignore).performClick();
		assertTrue(invitation.get().isFinishing()); // closed at once, before the answer
		invitation.pause().stop().destroy();
		// Destroying the screen before the answer must leave no dialog showing, and the decline
		// still completes with its toast.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "发送请求信息成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject after = (JSONObject) relay("im/group", "user", hx(2), "group_id", group.getString("group_id"));
		// After the decline, only the owner is a member on the server.
		assertEquals(1, after.getJSONArray("members").length());
	}

	@Test
	public void groupInvitationAcceptedThenChatAndLeave() throws Exception {
		JSONObject group = (JSONObject) relay("im/creategroup", "user", hx(2), "name",
				"{\"groupName\":\"登山群\",\"avatarUrl\":\"\",\"avatarID\":\"\",\"timestamp\":\"1\"}", "description", "周末爬山",
				"members", hx(3));
		String gid = group.getString("group_id");
		startApp(3);
		MainActivity main = chatTab();
		clickRow((ListView) messageList(main), "邀请你加入登山群群聊");
		IMShowGroupInvitationActivity invitation = follow(main, IMShowGroupInvitationActivity.class);
		assertEquals("群申请", ((TextView) invitation.findViewById(R.id.title)).getText().toString());
		invitation.findViewById(R.id.agree).performClick();
		// Agreeing joins the group, and the screen closes once the server answers.
		waitFor(() -> invitation.isFinishing());

		clickRow((ListView) messageList(main), "登山群");
		IMGroupSendMsgActivity chat = follow(main, IMGroupSendMsgActivity.class);
		// The chat opened from the message row carries the group id.
		assertEquals(gid, chat.getIntent().getStringExtra("id"));
		relayGroupText(2, gid, "登山群", "六点集合");
		ListView list = (ListView) chat.findViewById(R.id.listViewID);
		waitFor(() -> rowOf(list, "六点集合") >= 0);

		chat.findViewById(R.id.group_info).performClick();
		IMGroupInfoActivity info = follow(chat, IMGroupInfoActivity.class);
		// A plain member sees 退出群聊 and no entry for removing members.
		assertEquals("退出群聊", ((TextView) info.findViewById(R.id.delect)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.delect_member_box).getVisibility());
		waitFor(() -> texts(info.findViewById(R.id.all_members)).contains("小雨"));
		info.findViewById(R.id.delect).performClick();
		confirm();
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject after = (JSONObject) relay("im/group", "user", hx(2), "group_id", gid);
		// After leaving, only the owner remains on the server.
		assertEquals(1, after.getJSONArray("members").length());
		assertEquals(-1, rowOf((ListView) messageList(chatTab()), "六点集合")); // the group's row is gone
	}

	@Test
	public void messageInBackgroundIsNotifiedAndOpensMain() {
		startApp(2);
		// Another app's task is put on top, so the service posts a notification for the text.
		inFront(false);
		relayText(3, 2, "在吗");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under id 101, and the second text below updates that same
		// notification.
		waitFor(() -> shadowOf(nm).getNotification(101) != null);
		Notification n = shadowOf(nm).getNotification(101);
		assertEquals("老周", shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().toString().endsWith("条]在吗"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The text stays unread while the app is in the background.
		assertEquals(1, EMClient.getInstance().chatManager().getConversation(hx(3)).getUnreadMsgCount());

		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.emptyList()); // no task of the app at all
		relayText(3, 2, "还在吗");
		// With no task listed at all, the app does not count as in front, so it still notifies.
		waitFor(() -> shadowOf(shadowOf(nm).getNotification(101)).getContentText().toString().endsWith("还在吗"));
	}

	// ---- helpers ----

	/** A text from a user into a group, sent straight to the IM relay as the user's app would send it. */
	static void relayGroupText(int from, String gid, String groupName, String text) {
		// Nicknames are indexed by user id. Index 0 is unused so ids 1 to 4 map directly, and any
		// other id throws inside the try, which surfaces as AssertionError.
		String[] names = { "", "行者阿明", "小雨", "老周", "晓晓" };
		try {
			JSONObject attrs = new JSONObject();
			// messageType is 1 here and 0 in relayText.
			attrs.put("messageType", "1");
			attrs.put("userIDSend", String.valueOf(from));
			attrs.put("nicknameSend", names[from]);
			attrs.put("avatarURLSend", "/upload/head" + from + ".png");
			// The receiver fields carry the group's id and name instead of a user's.
			attrs.put("userIDReceive", gid);
			attrs.put("group_head", "");
			attrs.put("group_name", groupName);
			attrs.put("nicknameReceive", groupName);
			// msg_id comes from nanoTime, so each call's message gets its own id.
			relay("im/send", "user", hx(from), "msg_id", "t" + System.nanoTime(), "chat_type", "group", "to", gid,
					"type", "txt", "body", text, "attrs", attrs.toString(), "time", String.valueOf(System.currentTimeMillis()),
					"file", "");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The device's media store, as far as a camera request asks it: it scans the file the photo goes to. */
	public static class DeviceMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any method with the file named by arg, as a file Uri under EXTRA_STREAM. The
			// other operations do nothing and return null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** The list of the chat tab's friends page. */
	static ListView friendsList(MainActivity main) {
		// The letter index exists only once the friends page is built, and the list is found under
		// the same parent.
		waitFor(() -> main.findViewById(R.id.MyLetterListView01) != null);
		return (ListView) ((View) main.findViewById(R.id.MyLetterListView01).getParent()).findViewById(R.id.list_view);
	}

	/** Searches the mobile number from the chat tab and opens the profile found. */
	static ChatShowUserinfoActivity findUser(MainActivity main, String mobile, String name) {
		ChatSearchFriendsActivity search = openSearch(main);
		((EditText) search.findViewById(R.id.search_in)).setText(mobile);
		((EditText) search.findViewById(R.id.search_in)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) search.findViewById(R.id.list_view);
		// More than two rows must be present before a row is chosen by name.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 2);
		clickRow(found, name);
		return follow(search, ChatShowUserinfoActivity.class);
	}

	static ChatSearchFriendsActivity openSearch(MainActivity main) {
		main.findViewById(R.id.add_friends).performClick();
		// This is the popup the button click just opened.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.add_friends_box).performClick();
		return follow(main, ChatSearchFriendsActivity.class);
	}

	/** The list of the chat tab's message page. */
	static View messageList(MainActivity main) {
		// The search is confined to the content container, so a list_view elsewhere on the main
		// screen is not picked.
		return main.findViewById(R.id.content).findViewById(R.id.list_view);
	}

	/** Clicks the (first) row of the list whose texts contain the text. */
	static void clickRow(ListView list, String text) {
		// Rows come from the adapter's getView, so a row can be found and clicked even when it is
		// not laid out on screen.
		waitFor(() -> rowOf(list, text) >= 0);
		int i = rowOf(list, text);
		// The adapter's own item id is passed, for click handlers that read it.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	static int rowOf(ListView list, String text) {
		// A null adapter or no match gives -1, and each check builds a new row view.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Presses the positive button of the dialog on screen. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A friend request command as ChatGreetActivity sends it, from one user to another, straight to the relay. */
	static void relayFriendRequest(int from, int to, String hi) {
		try {
			// The sender's own profile is read from the server, so the command carries the real
			// icon, nickname, gender, age and city; the data is turned into a JSONObject through
			// its text.
			JSONObject u = new JSONObject(relay("mobileuser/seeuserinfo", "user_id", String.valueOf(from)).toString());
			JSONObject attrs = new JSONObject();
			attrs.put("messageType", "1");
			attrs.put("content", "申请加你为好友");
			attrs.put("timestamp", String.valueOf(System.currentTimeMillis()));
			attrs.put("applyForContent", hi);
			attrs.put("userID", String.valueOf(from));
			attrs.put("avatarURL", u.getString("iconsrc"));
			attrs.put("nickname", u.getString("nickname"));
			attrs.put("gender", u.getString("gender"));
			attrs.put("age", u.getString("age"));
			attrs.put("location", u.getString("location"));
			// A cmd message whose body is add_friends, sent as a single chat to the target's IM
			// user.
			relay("im/send", "user", hx(from), "msg_id", "t" + System.nanoTime(), "chat_type", "single", "to", hx(to),
					"type", "cmd", "body", "add_friends", "attrs", attrs.toString(), "time",
					String.valueOf(System.currentTimeMillis()), "file", "");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String hx(int userId) {
		// The IM user name comes from the app id by adding 7289132 and then XORing with 142, so
		// user 1 gives 7289133 ^ 142 = 7289251.
		return String.valueOf((userId + 7289132) ^ 142);
	}

	/** Logs the user (1..4) in through the login screen, runs the message service the app started, app in front. */
	static void startApp(int userId) {
		// The mobile number is 1380000000 followed by the id, so ids 1 to 4 give 13800000001 to
		// 13800000004.
		login("1380000000" + userId, "123456");
		// Login must have started MsgReceiveService. Robolectric only records that start, so the
		// service is built and created here and kept for logoutIm.
		assertEquals(MsgReceiveService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		service = Robolectric.buildService(MsgReceiveService.class).create().get();
		inFront(true);
		// Login counts as done once the IM client reports this user's name.
		waitFor(() -> hx(userId).equals(EMClient.getInstance().getCurrentUser()));
	}

	/** Whether the app's task is the top one (what the service asks before it notifies). */
	static void inFront(boolean front) {
		// A single task is listed, topped either by MainActivity in the app's package or by
		// another package's activity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front ? new ComponentName("com.dorsavik.highzou", MainActivity.class.getName())
				: new ComponentName("com.other.app", "com.other.app.Home");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** The main screen with its chat tab chosen. */
	static MainActivity chatTab() {
		// Each call builds a new MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnCartID).performClick();
		// The message view exists only once the chat page is shown.
		waitFor(() -> main.findViewById(R.id.message) != null);
		return main;
	}

	/** A text from one user to another, sent straight to the IM relay as the other user's app would send it. */
	static void relayText(int from, int to, String text) {
		String[] names = { "", "行者阿明", "小雨", "老周", "晓晓" };
		try {
			JSONObject attrs = new JSONObject();
			// messageType is 0, and the sender's and receiver's names and icon paths are filled in
			// for both sides.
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

	/** POSTs to a route of the backend stand-in, as another user's app would, and answers the envelope's data. */
	public static Object relay(String route, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			// kv holds key and value pairs. Each value is URL-encoded in UTF-8 and the pairs are
			// joined with &; an odd count throws, which surfaces as AssertionError.
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			// The route goes in the r query parameter.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7081/index.php?r=" + route).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// Reads until read returns -1 or 0.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			JSONObject env = new JSONObject(buf.toString("UTF-8"));
			// The envelope's status code must be 0, and otherwise the whole envelope becomes the
			// failure message.
			assertEquals(env.toString(), "0", env.getJSONObject("status").getString("code"));
			// opt returns the data member, or null when the envelope has none.
			return env.opt("data");
		} catch (Exception e) {
			// Any network or JSON error fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}
}
