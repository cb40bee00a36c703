/*
 * Renders a chat conversation of EMMessage items as four row kinds, text or image, each on the
 * left or the right. The side depends on whether the sender attribute matches the current member
 * id. getItemViewType picks the kind; getView inflates the matching layout, then binds sender
 * name, send time, avatar, and either the picture or the text. Text goes through withSmilies,
 * which swaps each emoticon token from the list given to setSmiliesLists for an inline picture.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavik.highzou.R;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvarex.bean.SmiliesList;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息气泡：自己发的在右，别人发的在左；文本里的表情文字显示成表情图片
 */
public class SendMsgListViewAdapter extends BaseAdapter {
	/**
	 * These values must stay between 0 and getViewTypeCount minus one, since the list keeps a
	 * recycle bin per type.
	 */
	private static final int LEFT_TEXT = 0, RIGHT_TEXT = 1, LEFT_IMAGE = 2, RIGHT_IMAGE = 3;

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<EMMessage> msgList;
	/**
	 * Starts empty, so withSmilies returns the text unchanged until setSmiliesLists is called.
	 */
	private ArrayList<SmiliesList> smiliesLists = new ArrayList<SmiliesList>();
	private boolean reload;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public SendMsgListViewAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setSmiliesLists(ArrayList<SmiliesList> smiliesLists) {
		this.smiliesLists = smiliesLists;
	}

	public void isReload(boolean reload) {
		this.reload = reload;
	}

	public void setIMMsgList(ArrayList<EMMessage> msgList) {
		this.msgList = msgList;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgList == null ? 0 : msgList.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage msg = msgList.get(position);
		// A message without a userIDSend attribute compares as an empty string, so it goes on the
		// left unless the member id is itself empty.
		boolean mine = MyApplication.getInstance().getMemberID().equals(msg.getStringAttribute("userIDSend", ""));
		if (msg.getType() == EMMessage.Type.IMAGE) {
			return mine ? RIGHT_IMAGE : LEFT_IMAGE;
		}
		return mine ? RIGHT_TEXT : LEFT_TEXT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage msg = msgList.get(position);
		int type = getItemViewType(position);
		// The list only hands back a recycled row of the same view type, so a layout is chosen
		// only when a new row is inflated.
		if (convertView == null) {
			int layout = type == LEFT_TEXT ? R.layout.listivew_send_msg_left_item
					: type == RIGHT_TEXT ? R.layout.listivew_send_msg_right_item
							: type == LEFT_IMAGE ? R.layout.im_msg_img_left_item : R.layout.im_msg_img_right_item;
			convertView = mLayoutInflater.inflate(layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_username);
		TextView time = (TextView) convertView.findViewById(R.id.tv_sendtime);
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);

		name.setText(msg.getStringAttribute("nicknameSend", ""));
		// Formats the message's millisecond timestamp as two-digit month and day, then hour and
		// minute, in the device's default time zone.
		time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(msg.getMsgTime())));
		String head_url = msg.getStringAttribute("avatarURLSend", "");
		// The avatar path from the message is appended to a fixed image host; with no path the
		// bundled default head picture is shown instead.
		if (!head_url.equals("")) {
			imageLoader.displayImage("http://pictures.example:7082" + head_url, head, options, animateFirstListener);
		} else {
			head.setImageResource(R.drawable.boy);
		}

		if (msg.getType() == EMMessage.Type.IMAGE) {
			EMImageMessageBody body = (EMImageMessageBody) msg.getBody();
			ImageView img = (ImageView) convertView.findViewById(R.id.image);
			String local = body.getLocalUrl();
			// Uses the local copy as a file URI when its path is set and the file still exists,
			// otherwise the remote URL.
			String uri = local != null && new File(local).exists() ? "file://" + local : body.getRemoteUrl();
			imageLoader.displayImage(uri, img, options, animateFirstListener);
		} else {
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			// A non-image message whose body is not text shows an empty string, not text left on a
			// recycled row.
			content.setText(msg.getBody() instanceof EMTextMessageBody
					? withSmilies(((EMTextMessageBody) msg.getBody()).getMessage()) : "");
		}
		return convertView;
	}

	/** 把文本中的表情文字（如"[可爱]"）换成表情图片 */
	private CharSequence withSmilies(String text) {
		SpannableString span = new SpannableString(text);
		// Emoticons are 20 density-independent pixels square; at density 1.5 that is 30 pixels,
		// and the cast drops any fraction.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		for (SmiliesList item : smiliesLists) {
			String token = item.getName();
			// Each search restarts just past the last match, so every repeat is replaced. For the
			// token [a] in x[a][a], matches are found at 1 and 4, then the search from 7 returns
			// -1 and the loop ends.
			for (int i = text.indexOf(token); i >= 0; i = text.indexOf(token, i + token.length())) {
				Drawable d = context.getResources().getDrawable(item.getPath());
				d.setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(d), i, i + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
