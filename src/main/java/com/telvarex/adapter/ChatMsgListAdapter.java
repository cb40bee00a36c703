package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.ChatMsgListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.fragment.HomeParnerFragment;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.util.TimeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for the conversation list. Each row is a system notice, group message or direct message,
 * with a relative time and an unread badge.
 */
public class ChatMsgListAdapter extends BaseAdapter {
	private ArrayList<ChatMsgListBean> data_list;
	private LayoutInflater mLayoutInflater;
	private HomeParnerFragment fragment;
	private Context context;
	private TimeUtils timeUtil = new TimeUtils();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ChatMsgListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public int getCount() {
		return null == data_list ? 0: data_list.size();
	}

	public ChatMsgListBean getItem(int position) {
		return data_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public ArrayList<ChatMsgListBean> getMineTypes() {
		return data_list;
	}

	/**
	* 设置数据
	*/
	public void setData(ArrayList<ChatMsgListBean> data_list) {
		this.data_list = data_list;
	}
	
	public int getItemViewType(int position) {
		ChatMsgListBean bean = data_list.get(position);
		// Msgtype "0" is FRIENDS; everything else is GROUP. This must match the layout choice in
		// getView so recycled views fit.
		return bean.getMsgtype().equals("0") ? ViewType.FRIENDS : ViewType.GROUP;
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.FRIENDS + 1;
	}
	
	public static interface ViewType{
		int GROUP = 0;
		int FRIENDS = 1;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgListBean bean = data_list.get(position);
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			// The layout is picked only when inflating. Recycling is keyed by getItemViewType,
			// which uses the same "0" test, so a reused view always has the matching layout.
			if(bean.getMsgtype().equals("0"))
				convertView = mLayoutInflater.inflate(R.layout.chat_message_list_group_item,null);
			else
				convertView = mLayoutInflater.inflate(R.layout.chat_message_list_item,null);
			
			viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.msg_count = (TextView) convertView.findViewById(R.id.msg_count);
			viewHolder.content = (TextView) convertView.findViewById(R.id.message_content);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		
		// Msgtype dispatch: "1" is a friend request, "2" is an accepted request, "11" is a group
		// invitation (msg is the inviter, user_name the group), "10" is a group message with a
		// group avatar, and anything else is a direct message.
		if(bean.getMsgtype().equals("1")){
			viewHolder.name.setText("系统消息");
			if(!bean.getUser_name().equals(""))
				viewHolder.content.setText(bean.getUser_name()+"请求添加好友");
			viewHolder.img.setImageResource(R.drawable.im_sys_message);
		}else if(bean.getMsgtype().equals("2")){
			viewHolder.name.setText("系统消息");
			viewHolder.content.setText(bean.getUser_name()+"同意了你的好友请求");
			viewHolder.img.setImageResource(R.drawable.im_sys_message);
		}else if(bean.getMsgtype().equals("11")){
			viewHolder.name.setText("系统消息");
			viewHolder.content.setText(bean.getMsg()+"邀请你加入"+bean.getUser_name()+"群聊");
			viewHolder.img.setImageResource(R.drawable.im_sys_message);
		}else if(bean.getMsgtype().equals("10")){
			viewHolder.name.setText(bean.getUser_name());
			viewHolder.content.setText(bean.getMsg());
			if(!bean.getGroup_head().equals(""))
				imageLoader.displayImage("http://pictures.example:7082"+bean.getGroup_head(), viewHolder.img, options, animateFirstListener);
			else
				viewHolder.img.setImageResource(R.drawable.im_group_head);
		}else{
			viewHolder.name.setText(bean.getUser_name());
			viewHolder.content.setText(bean.getMsg());
			if(!bean.getUser_head().equals(""))
				imageLoader.displayImage("http://pictures.example:7082"+bean.getUser_head(), viewHolder.img, options, animateFirstListener);
			else
				viewHolder.img.setImageResource(R.drawable.boy);
		}
		
		
		Date date = new Date();
		// An empty time leaves the time text as it was.
		if(!bean.getTime().equals("")){
			// getTime() is in milliseconds; it is multiplied by 1000 here and the TimeUtils
			// formatters divide by 1000 again. Non-numeric text throws NumberFormatException.
			long time = Long.parseLong(bean.getTime()) * 1000;
			long nowTime = System.currentTimeMillis(); //客户端本地时间
			// get_day receives the age in seconds. A result of 0 shows the time only, 1 prefixes
			// "昨天", and 2 prefixes "前天". Above 365 uses getTime3; otherwise getTime2 is used.
			long day = TimeUtils.get_day((nowTime-time)/1000);
			if(day == 0){
				viewHolder.time.setText(TimeUtils.getTime1(time));
			}else if(day == 1){
				viewHolder.time.setText("昨天 "+TimeUtils.getTime1(time));
			}else if(day == 2){
				viewHolder.time.setText("前天 "+TimeUtils.getTime1(time));
			}else{
				if(day > 365){
					viewHolder.time.setText(TimeUtils.getTime3(time));
				}else{
					viewHolder.time.setText(TimeUtils.getTime2(time));
				}
			}
		}
		
		// The badge is hidden for "" or "0". Any other string is shown as given.
		if(bean.getMsg_count().equals("")||bean.getMsg_count().equals("0")){
			viewHolder.msg_count.setVisibility(View.GONE);
		}else{
			viewHolder.msg_count.setText(bean.getMsg_count());
			viewHolder.msg_count.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class MyViewHolder {
		TextView name, time, content, msg_count;
		View line;
		RoundedImageView img;
	}
}
