/*
 * Lists group chats, each row showing the group avatar or a default group icon, the group name,
 * and the member count with a unit suffix. setData only stores the list reference and builds no
 * index, so the caller must notify the adapter once the data changes.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.IMGroupListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class ChatGroupListAdapter extends BaseAdapter {
	private ArrayList<IMGroupListBean> data_list;
	private LayoutInflater mLayoutInflater;
	private Context context;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ChatGroupListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public int getCount() {
		// Returns 0 until setData supplies a list.
		return null == data_list ? 0: data_list.size();
	}

	public IMGroupListBean getItem(int position) {
		return data_list.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	public ArrayList<IMGroupListBean> getMineTypes() {
		return data_list;
	}

	/**
	* 设置数据
	*/
	public void setData(ArrayList<IMGroupListBean> data_list) {
		this.data_list = data_list;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			// Reuses the friends row layout and also looks up member_size in it.
			convertView = mLayoutInflater.inflate(R.layout.chat_friends_list_item,null);
			
			viewHolder.name = (TextView) convertView.findViewById(R.id.friends_name);
			viewHolder.size = (TextView) convertView.findViewById(R.id.member_size);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		IMGroupListBean bean = data_list.get(position);
		// A non-empty avatar path is appended to the image server base.
		if(!bean.getAvatarUrl().equals(""))
			imageLoader.displayImage("http://pictures.example:7082"+bean.getAvatarUrl(), viewHolder.img, options, animateFirstListener);
		else {
			// Cancelling the pending load and clearing the drawable keep a recycled row from
			// showing, or later receiving, the previous group's avatar before the default icon is
			// set as background.
			imageLoader.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageDrawable(null);
			viewHolder.img.setBackgroundResource(R.drawable.group_chat);
		}
			
		viewHolder.name.setText(bean.getName());
		// The count is turned into text and followed by the unit suffix, so 12 members display as
		// 12 and the suffix.
		viewHolder.size.setText(bean.getMember_size()+"人");

		return convertView;
	}

	private static class MyViewHolder {
		TextView name, size;
		View line;
		RoundedImageView img;
	}
}
