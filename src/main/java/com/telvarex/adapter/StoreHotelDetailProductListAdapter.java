/*
 * Binds hotel room product beans to rows with a rounded image, a name, room and bed sizes, a price
 * and a divider line. The list comes in through setData. getCount returns zero while the list is
 * null, and getItem and getView index it directly. Rows are recycled through a holder on the view
 * tag, so each bind sets every field, including the image and the divider's visibility, and no
 * value carries over from an earlier row.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.StoreHotelDetailProductBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class StoreHotelDetailProductListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mLayoutInflater; 
	private ArrayList<StoreHotelDetailProductBean> data_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	
	public StoreHotelDetailProductListAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public StoreHotelDetailProductBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<StoreHotelDetailProductBean> getMineTypes() {
		return data_list;
	}

	/**
	 * Keeps the reference as given; notifyDataSetChanged is needed afterwards for the list view to
	 * re-query its rows.
	 */
	public void setData(ArrayList<StoreHotelDetailProductBean> data_list) {
		this.data_list = data_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.store_hotel_detail_product_item, null);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.room = (TextView) convertView.findViewById(R.id.roomsize);
			viewHolder.bed = (TextView) convertView.findViewById(R.id.bedsize);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		StoreHotelDetailProductBean bean = data_list.get(position);
		// An empty image path loads nothing, and a null one would throw here. Otherwise the path
		// is appended to a fixed server base URL.
		if(!bean.getImg().equals("")){
			imageLoader.displayImage("http://shop.example:7082" + bean.getImg(), viewHolder.img, options, animateFirstListener);
		}else{
			// Cancelling the pending load and clearing the drawable keeps a recycled row from
			// showing, or later receiving, the image of the row it held before.
			imageLoader.cancelDisplayTask(viewHolder.img);
			viewHolder.img.setImageDrawable(null);
		}
		
		viewHolder.name.setText(bean.getProduct_name());
		viewHolder.room.setText(bean.getRoomsize());
		viewHolder.bed.setText(bean.getBedsize());
		// The price is a string in hundredths, so "39900" shows as 399.00; a non-numeric value
		// makes parseDouble throw.
		Double price = Double.parseDouble(bean.getPrice());
		viewHolder.price.setText("￥"+String.format("%.2f", price/100));	
		
		// The divider is hidden only under the last row. The else branch is needed because a
		// recycled last row may be reused higher up the list.
		if(position == data_list.size()-1){
			viewHolder.line.setVisibility(View.GONE);
		}else{
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private static class MyViewHolder {
		RoundedImageView img;
		View line;
		TextView name;
		TextView price;
		TextView room,bed;
		
	}
}
