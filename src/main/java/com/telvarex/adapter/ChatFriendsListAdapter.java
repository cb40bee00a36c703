/*
 * Backs a contact list in which friend rows show an avatar, a name and, on the first row of each
 * run of the same initial letter, a letter header, while group rows show a fixed icon and label.
 * setData stores the list and records in alphaIndexer the first position of each initial letter
 * computed by getAlpha. It then hands that same map to whichever host was given to the
 * constructor. getView repeats the same neighbour comparison for each row to decide whether its
 * header is visible, so only adjacent rows with the same letter share one header.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.IM.ChatFriendsFragment;
import com.telvarex.IM.IMFriendsActivity;
import com.telvarex.bean.ChatFriendsListBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ChatFriendsListAdapter extends BaseAdapter {
	private ArrayList<ChatFriendsListBean> data_list;
	private LayoutInflater mLayoutInflater;
	private Context context;
	/**
	 * Maps each initial letter to the position of its first row; a new map is built on every
	 * setData call and passed on to the host.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Holds the letter at each position where a new letter run starts and null elsewhere; its
	 * length equals the list size.
	 */
	private String[] sections;
	private IMFriendsActivity fragment;
	private ChatFriendsFragment chatFragment;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Only one of fragment and chatFragment is set; setData publishes the index to whichever is
	 * non-null.
	 */
	public ChatFriendsListAdapter(Context context, IMFriendsActivity fragment) {
		mLayoutInflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<String, Integer>();
		this.fragment = fragment;
		this.context = context;
	}

	public ChatFriendsListAdapter(Context context, ChatFriendsFragment fragment) {
		// Passes a null activity so that setData falls through to chatFragment.
		this(context, (IMFriendsActivity) null);
		this.chatFragment = fragment;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types, GROUP 0 and FRIENDS 1, so the count is 1 + 1 = 2.
		return ViewType.FRIENDS + 1;
	}

	@Override
	public int getItemViewType(int position) {
		ChatFriendsListBean bean = data_list.get(position);
		// The type string "0" maps to FRIENDS and any other value to GROUP.
		return bean.getType().equals("0") ? ViewType.FRIENDS : ViewType.GROUP;
	}
	
	public static interface ViewType{
		int GROUP = 0;
		int FRIENDS = 1;
	}

	public int getCount() {
		// Returns 0 before setData has been called, so the adapter can be attached while still
		// empty.
		return null == data_list ? 0: data_list.size();
	}

	public ChatFriendsListBean getItem(int position) {
		return data_list.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so an id names a different row after setData reorders the list.
		return position;
	}

	public ArrayList<ChatFriendsListBean> getMineTypes() {
		return data_list;
	}

	/**
	* 设置数据
	*/
	public void setData(ArrayList<ChatFriendsListBean> data_list) {
		this.data_list = data_list;
		alphaIndexer = new HashMap<String, Integer>();
		// Expects a non-null list, since its size is read at once.
		sections = new String[data_list.size()];

		// Example: pinyin "an", "bo", "bi" give A, B, B; positions 0 and 1 start runs, so the
		// index becomes {A=0, B=1} and sections[2] stays null.
		for (int i = 0; i < data_list.size(); i++) {
			//当前汉语拼音：首字母
			String currentStr = getAlpha(data_list.get(i).getPinyin());
			//前面的拼音：首字母
			String previewStr = (i - 1) >= 0 ? getAlpha(data_list.get(i - 1)
					.getPinyin()) : " ";
			// getAlpha never returns " ", so the first row always starts a run.
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(data_list.get(i).getPinyin());
				// A letter that comes back after a different one overwrites its earlier position.
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
			
		}
		
		// The host receives the same map object, not a copy.
		if (fragment != null) {
			fragment.alphaIndexer = this.alphaIndexer;
		} else {
			chatFragment.alphaIndexer = this.alphaIndexer;
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// A new row builds its holder once and tags it, so recycled rows skip the view lookups.
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.chat_friends_list_item,null);
			
			viewHolder.name = (TextView) convertView.findViewById(R.id.friends_name);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		ChatFriendsListBean bean = data_list.get(position);
		// Type "1" rows get the fixed icon and label and load no avatar.
		if(bean.getType().equals("1")){
			viewHolder.img.setBackgroundResource(R.drawable.chat_message);
			viewHolder.name.setText("群聊");
		}else{
			// A non-empty head path is appended to the image server base; an empty one is passed
			// on unchanged.
			if(!bean.getUser_head().equals(""))
				imageLoader.displayImage("http://pictures.example:7082"+bean.getUser_head(), viewHolder.img, options, animateFirstListener);
			else
				imageLoader.displayImage(bean.getUser_head(), viewHolder.img, options, animateFirstListener);
			
			String currentStr = getAlpha(data_list.get(position).getPinyin());
			String previewStr = (position - 1) >= 0 ? getAlpha(data_list.get(position - 1).getPinyin()) : " ";
			// Same rule as setData: the header shows only where the letter differs from the row
			// above.
			if (!previewStr.equals(currentStr)) {
				viewHolder.alpha.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(currentStr);
			}else{
				viewHolder.alpha.setVisibility(View.GONE);
			}

			viewHolder.name.setText(bean.getUser_name());
		}

		return convertView;
	}

	private static class MyViewHolder {
		TextView name, age, alpha;
		View line;
		RoundedImageView img;
	}
	
	/**
	 * Reduces pinyin to a header key: null, blank or a non-letter first character give "#", the
	 * string "0" gives the group label, and a leading ASCII letter is upper-cased, so " zhang"
	 * trims to "zhang" and gives "Z".
	 */
	private String getAlpha(String pinyin) {
		String str = "#";
		if (pinyin == null) {
			str = "#";
		} else if (pinyin.trim().length() == 0) {
			str = "#";
		} else if(pinyin.equals("0")){
			str = "群聊";
		} else{
			char ch = pinyin.trim().substring(0 , 1).charAt(0);
			// 正则表达式是否为字母开头
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(ch + "").matches()) {
				str = (ch + "").toUpperCase();
			} else {
				str = "#";
			}
		}
		return str;
	}
}
