/*
 * Lists group members for choosing which to remove, using the same im_group_add_member_item row as
 * the add screen. setData takes the members and a list of selected user ids. Each row shows the
 * "on" tag when its id is in that list and the "off" tag otherwise, with no third state. Avatars
 * load from the image host when a head path exists. Otherwise pending loads are cancelled and the
 * image cleared, with the chat_message background for type "1".
 */
package com.telvarex.adapter;

import android.content.Context;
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

public class IMGroupRemoveMemberListAdapter extends BaseAdapter {
	private ArrayList<ChatFriendsListBean> data_list;
	/**
	 * Kept by reference, so ids the caller adds or removes show once the list is redrawn.
	 */
	private ArrayList<String> select_list;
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
	public IMGroupRemoveMemberListAdapter(Context context) {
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
	 * Both lists must be non-null before getView, because getUser_id and select_list.contains are
	 * used on every row.
	 */
	public void setData(ArrayList<ChatFriendsListBean> data_list,ArrayList<String> select_list){
		this.data_list=data_list;
		this.select_list=select_list;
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
		// For example, select_list ["12"] gives the "on" tag to user "12" and "off" to every other
		// row. Both branches set the background, so reused rows are reset.
		if(select_list.contains(bean.getUser_id())){
			viewHolder.select_tag.setBackgroundResource(R.drawable.group_add_member_on);
		}else{
			viewHolder.select_tag.setBackgroundResource(R.drawable.group_add_member_off);
		}
		if(!bean.getUser_head().equals("")){
			imageLoader.displayImage("http://info.app.example:7082" + bean.getUser_head(), viewHolder.img, options, animateFirstListener);
		}else{
			// The cancel comes before clearing, so a late load for the view's previous row cannot
			// replace the cleared image.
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
