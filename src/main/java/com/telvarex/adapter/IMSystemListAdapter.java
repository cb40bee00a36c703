/*
 * Binds a list of ChatMsgListBean entries to rows of a list widget, one row per entry. The caller
 * hands over the list through setData, and the widget then calls getCount and getView for each
 * visible row. getView reuses inflated rows through a holder kept as the view tag. For each row,
 * the message type string chooses the title, the body text and where the avatar comes from. Remote
 * avatars load through the shared ImageLoader with display options from SystemHelper, the entry's
 * time in seconds becomes a relative time label, and an unread badge appears only for a count that
 * is neither empty nor zero.
 */
package com.telvarex.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("InflateParams")
public class IMSystemListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<ChatMsgListBean> data_list;
	private TimeUtils timeUtil = new TimeUtils();
	private HomeParnerFragment fragment;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The same display options and fade-in listener are passed to every row's image request.
	 */
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();//这里是从SystemHelper中获取配置 
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public IMSystemListAdapter(Context context) {
	    mLayoutInflater = LayoutInflater.from(context);
	    this.context = context;
	}
	
	
	@Override
	public int getCount() {
		// A list that was never set counts as zero rows, so the adapter can be attached to the
		// widget before data arrives.
		return data_list==null ? 0 : data_list.size();
	}

	@Override
	public ChatMsgListBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<ChatMsgListBean> getMineTypes() {
    	return data_list;
    }
	
	public void  setData(ArrayList<ChatMsgListBean> data) {
		// Keeps the caller's list object itself, with no copy, so getCount and getView read
		// whatever it holds when rows are drawn.
		this.data_list = data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; a recycled row brings its
		// holder back through the tag.
		if(convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.chat_message_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.msg_count = (TextView) convertView.findViewById(R.id.msg_count);
			viewHolder.content = (TextView) convertView.findViewById(R.id.message_content);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		ChatMsgListBean bean = data_list.get(position);
		// Types "1" and "2" share the same fixed title; type "1" leaves the body empty when the
		// user name is blank, instead of showing the suffix on its own.
		if(bean.getMsgtype().equals("1")) {
			viewHolder.name.setText("申请好友");
			if(!bean.getUser_name().equals("")) {
				viewHolder.content.setText(bean.getUser_name()+"请求添加好友");
			}else {
				viewHolder.content.setText("");
			}
			
			// An empty head path falls back to a bundled drawable; the pending load is cancelled
			// and the drawable cleared first, so a finishing download cannot put an earlier row's
			// avatar into a recycled row.
			if(!bean.getUser_head().equals("")) {
				// Head paths are relative: the fixed host prefix is placed in front, so a path
				// such as /a.png becomes the full image address.
				imageLoader.displayImage("http://media.app.example:7082"+bean.getUser_head(), viewHolder.img,options, animateFirstListener);
			}else {
				imageLoader.cancelDisplayTask(viewHolder.img);
				viewHolder.img.setImageDrawable(null);
				viewHolder.img.setBackgroundResource(R.drawable.boy);
			}
		}else if(bean.getMsgtype().equals("2")) {
			viewHolder.name.setText("申请好友");
			viewHolder.content.setText(bean.getUser_name()+"同意了你的好友请求");
			if(!bean.getUser_head().equals("")) {
				imageLoader.displayImage("http://media.app.example:7082"+bean.getUser_head(), viewHolder.img,options, animateFirstListener);
			}else {
				imageLoader.cancelDisplayTask(viewHolder.img);
				viewHolder.img.setImageDrawable(null);
				viewHolder.img.setBackgroundResource(R.drawable.boy);
			}
		}else if(bean.getMsgtype().equals("11")) {
			viewHolder.name.setText("群聊邀请");
			viewHolder.content.setText(bean.getMsg()+"邀请你加入"+bean.getUser_name()+"群聊");
			imageLoader.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageDrawable(null);
			viewHolder.img.setBackgroundResource(R.drawable.im_sys_message);
		}else if(bean.getMsgtype().equals("10")) {
			viewHolder.name.setText(bean.getUser_name());
			viewHolder.content.setText(bean.getMsg());
			if(!bean.getGroup_head().equals("")) {
				imageLoader.displayImage("http://media.app.example:7082"+bean.getGroup_head(), viewHolder.img,options, animateFirstListener);
			}else {
				viewHolder.img.setBackgroundResource(R.drawable.chat_message);
			}
		}else {
			viewHolder.name.setText(bean.getUser_name());
			viewHolder.content.setText(bean.getMsg());
			if(!bean.getUser_head().equals("")) {
				imageLoader.displayImage("http://media.app.example:7082"+bean.getUser_head(), viewHolder.img,options, animateFirstListener);
			}else {
				viewHolder.img.setBackgroundResource(R.drawable.boy);
			}
		}
	    
	    Date date = new Date();
		//发布时间
		if(!bean.getTime().equals("")) {
			// The stored time is in seconds and is multiplied by 1000 to get milliseconds, so
			// "1000" becomes 1000000; a value that is not a whole number makes parseLong throw.
			long time = Long.parseLong(bean.getTime())*1000;
			long now_time = System.currentTimeMillis();
			// The elapsed milliseconds are turned back into seconds for get_day, and its result
			// picks the format: 0 shows getTime1 alone, 1 and 2 put a fixed word before it, above
			// 365 uses getTime3, and 3 to 365 use getTime2.
			long day = TimeUtils.get_day((now_time-time)/1000);
			if(day==0) {
				viewHolder.time.setText(TimeUtils.getTime1(time));
			}else if(day==1) {
				viewHolder.time.setText("昨天 "+TimeUtils.getTime1(time));
			}else if(day==2) {
				viewHolder.time.setText("前天 "+TimeUtils.getTime1(time));
			}else if(day>365) {
				viewHolder.time.setText(TimeUtils.getTime3(time));
			}else {
				viewHolder.time.setText(TimeUtils.getTime2(time));
			}
		}else {
			// The text is cleared so that a recycled row does not keep the previous row's time.
			viewHolder.time.setText("");
		}
		
		//信息提醒
		if(!bean.getMsg_count().equals("") && !bean.getMsg_count().equals("0")) {
			viewHolder.msg_count.setText(bean.getMsg_count());
			viewHolder.msg_count.setVisibility(View.VISIBLE);
		}else {
			viewHolder.msg_count.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	
	
	/**
	 * Caches the child views found once per inflated row, so rebinding a row skips findViewById.
	 */
	private static class MyViewHolder {
		RoundedImageView img;
		TextView name;
		TextView time;
		TextView msg_count;
		TextView content;
		View line;
	}
}
