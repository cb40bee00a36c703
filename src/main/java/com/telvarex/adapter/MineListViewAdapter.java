/*
 * Shows a menu of MineType rows, each with an icon from a drawable resource id, a name and a
 * right-hand text. setMineTypes only stores the list, so a list already on screen changes only
 * after notifyDataSetChanged; a null list shows no rows.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavik.highzou.R;
import com.telvarex.bean.MineType;

import java.util.ArrayList;

/**
 * 菜单列表（图标、名称、右侧文字）
 */
public class MineListViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<MineType> mineTypes;

	public MineListViewAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setMineTypes(ArrayList<MineType> mineTypes) {
		this.mineTypes = mineTypes;
	}

	@Override
	public int getCount() {
		return mineTypes == null ? 0 : mineTypes.size();
	}

	@Override
	public MineType getItem(int position) {
		return mineTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the row layout's own size
			// parameters without adding the row to the list twice.
			convertView = mLayoutInflater.inflate(R.layout.mine_list_item, parent, false);
		}
		MineType bean = mineTypes.get(position);
		((ImageView) convertView.findViewById(R.id.img)).setImageResource(bean.getImg());
		((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.val)).setText(bean.getRightText());
		return convertView;
	}
}
