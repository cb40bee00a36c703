/*
 * Fills a grid or list with one plain ImageView per emoticon, showing the drawable resource id
 * from getPath; before setSmiliesLists it shows nothing.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvarex.bean.SmiliesList;

import java.util.ArrayList;

/**
 * 表情列表：每项显示一个表情图片
 */
public class SmiliesViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SmiliesList> smiliesLists;

	public SmiliesViewAdapter(Context context) {
		this.context = context;
	}

	public void setSmiliesLists(ArrayList<SmiliesList> smiliesLists) {
		this.smiliesLists = smiliesLists;
	}

	@Override
	public int getCount() {
		return smiliesLists == null ? 0 : smiliesLists.size();
	}

	@Override
	public SmiliesList getItem(int position) {
		return smiliesLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items are built in code with no layout, so a recycled view is the ImageView itself and
		// can be cast directly.
		ImageView img = convertView == null ? new ImageView(context) : (ImageView) convertView;
		img.setImageResource(smiliesLists.get(position).getPath());
		return img;
	}
}
