/*
 * Lists chat friends for picking new group members, marking each row from two id lists passed to
 * setData along with the friends. A user already in member_list shows the "in" tag, one in
 * select_list shows the "on" tag, and any other shows the "off" tag, so the member check wins.
 * Avatars load from the image host when a head path exists. Otherwise any pending load on the view
 * is cancelled and the image cleared.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.fragment.HomeParnerFragment;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.List;

public class IMGroupAddMemberListAdapter extends BaseAdapter {
	private ArrayList<ChatFriendsListBean> data_list;
	/**
	 * Both lists hold user ids compared with bean.getUser_id(). The adapter keeps the caller's
	 * references, so changes the caller makes to them show on the next getView.
	 */
	private ArrayList<String> select_list;
	private List<String> member_list;
	private LayoutInflater mLayoutInflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class MyViewHolder {
		TextView name,age;
		RoundedImageView img;
		View line;
		ImageView select_tag;
	}
	private HomeParnerFragment fragment;
	public IMGroupAddMemberListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;

	}
	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}
	@Override
	public ChatFriendsListBean getItem(int position) {
		return data_list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<ChatFriendsListBean> getMineTypes(){
		return data_list;
	}
	/**
	 * All three arguments must be non-null before getView runs, because the logging and contains
	 * calls use them directly.
	 */
	public void setData(ArrayList<ChatFriendsListBean> data_list,ArrayList<String> select_list,List<String> member_list){
		this.data_list=data_list;
		this.select_list=select_list;
		this.member_list=member_list;
	}

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.im_group_add_member_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.friends_name);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.select_tag = (ImageView) convertView.findViewById(R.id.select_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
		final ChatFriendsListBean bean = data_list.get(position);
		// Logs the row's id and both lists at error level on every bind.
		Log.e("bean.getUser_id()",bean.getUser_id());
		Log.e("member_list",member_list.toString());
		Log.e("select_list",select_list.toString());
		// For example, id "7" in both member_list and select_list still shows the "in" tag,
		// because member_list is checked first.
		if(member_list.contains(bean.getUser_id())){
			viewHolder.select_tag.setBackgroundResource(R.drawable.group_add_member_in);
		}else{
			if(select_list.contains(bean.getUser_id())){
				viewHolder.select_tag.setBackgroundResource(R.drawable.group_add_member_on);
			}else{
				viewHolder.select_tag.setBackgroundResource(R.drawable.group_add_member_off);
			}
		}
		// When there is no head path, type "1" gets the chat_message drawable as its background.
		// Other types show no image.
		if(!bean.getUser_head().equals("")){
			imageLoader.displayImage("http://info.app.example:7082" + bean.getUser_head(), viewHolder.img, options, animateFirstListener);
		}else{
			// Cancelling first keeps a still-running load for the view's previous row from landing
			// after the image is cleared.
			imageLoader.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageDrawable(null);
			if(bean.getType().equals("1")){
				viewHolder.img.setBackgroundResource(R.drawable.chat_message);
			}
		}

		viewHolder.name.setText(bean.getUser_name());
		return convertView;
	}
}
