/*
 * Shows member search results as rows with an avatar, the member name, and a line combining a
 * gender label with the age. Gender "0" selects the female label and, when there is no avatar
 * path, a girl placeholder image. Any other value gets the male label and an empty image. setData
 * only stores the list reference, so the caller must notify the adapter itself.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.ChatSearchListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.fragment.HomeParnerFragment;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class ChatSearchFriendsListAdapter extends BaseAdapter {
	private ArrayList<ChatSearchListBean> data_list;
	private LayoutInflater mLayoutInflater;
	private Context context;
	
	private HomeParnerFragment fragment;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public ChatSearchFriendsListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public int getCount() {
		// Returns 0 until setData supplies a list.
		return null == data_list ? 0: data_list.size();
	}

	public ChatSearchListBean getItem(int position) {
		return data_list.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	public ArrayList<ChatSearchListBean> getMineTypes() {
		return data_list;
	}

	/**
	* 设置数据
	*/
	public void setData(ArrayList<ChatSearchListBean> data_list) {
		this.data_list = data_list;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.chat_search_friends_list_item,null);
			
			viewHolder.name = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.age = (TextView) convertView.findViewById(R.id.age);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		ChatSearchListBean bean = data_list.get(position);
		// A non-empty avatar path is appended to the image server base.
		if(!bean.getMember_avatar().equals(""))
			imageLoader.displayImage("http://pictures.example:7082"+bean.getMember_avatar(), viewHolder.img, options, animateFirstListener);
		else {
			// Cancelling first stops a load started for a previous row from landing in this
			// recycled view after the placeholder is set.
			imageLoader.cancelDisplayTask(viewHolder.img);
			// A gender other than "0" clears the image, so the row shows no picture.
			if(bean.getGender().equals("0"))
				viewHolder.img.setImageResource(R.drawable.girl);
			else
				viewHolder.img.setImageDrawable(null);
		}

		viewHolder.name.setText(bean.getMember_name());
		// Example: gender "0" and age 23 give the female label, a space, 23, then the age unit;
		// any other gender gives the male label in the same format.
		if(bean.getGender().equals("0"))
			viewHolder.age.setText("女 "+bean.getAge()+"岁");
		else
			viewHolder.age.setText("男 "+bean.getAge()+"岁");
		

		return convertView;
	}

	private static class MyViewHolder {
		TextView name, age;
		View line;
		RoundedImageView img;
	}
}
