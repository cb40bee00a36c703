/*
 * Shows a group's members in chat_friends_list_item cells, binding a name and avatar to each
 * position. setData records the list's size, and the cell at size - 1 always gets the add icon as
 * its background instead of an avatar, whatever entry sits there. Other cells load the head image
 * from the image host. If there is no head path, they cancel any pending load and clear the image,
 * adding the chat_message background for type "1".
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class IMGroupMemberListAdapter extends BaseAdapter {
	private ArrayList<ChatFriendsListBean> data_list;
	private LayoutInflater mLayoutInflater;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class MyViewHolder {
		TextView name,age;
		RoundedImageView img;
		View line;
	}
	private HomeParnerFragment fragment;
	/**
	 * Set by setData. getCount reads the list directly, so if the list grows or shrinks without
	 * another setData call, the add icon stays at the old last index.
	 */
	private int size = 0;
	public IMGroupMemberListAdapter(Context context) {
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
	 * data_list must not be null here, unlike in getCount, which allows null.
	 */
	public void setData(ArrayList<ChatFriendsListBean> data_list){
		this.data_list=data_list;
		size = data_list.size();
	}

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.chat_friends_list_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.friends_name);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
		final ChatFriendsListBean bean = data_list.get(position);
		// The name is still bound for the last cell, so that entry's user name shows with the add
		// icon.
		viewHolder.name.setText(bean.getUser_name());
		// the last cell shows the add icon instead of an avatar
		if(position == size - 1){
			// Cancelling a pending load first stops an earlier avatar on a reused view from
			// arriving over the icon.
			imageLoader.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageDrawable(null);
			viewHolder.img.setBackgroundResource(R.drawable.icon_addpic_unfocused);
		}else{
			if(!bean.getUser_head().equals("")){
				imageLoader.displayImage("http://info.app.example:7082" + bean.getUser_head(), viewHolder.img, options, animateFirstListener);
			}else{
				imageLoader.cancelDisplayTask(viewHolder.img);
				viewHolder.img.setImageDrawable(null);
				if(bean.getType().equals("1")){
					viewHolder.img.setBackgroundResource(R.drawable.chat_message);
				}
			}
		}

		return convertView;
	}
}
