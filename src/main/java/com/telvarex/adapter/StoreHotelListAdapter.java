/*
 * Binds hotel beans to list rows showing an image, a store name, a price, a sort value, an address
 * and up to three amenity icons. setData supplies the list. getCount returns zero while the list
 * is null, and getItem and getView index it directly. Row views are cached in a holder stored on
 * the view tag and reused on recycling, so each bind sets every shown field and the visibility of
 * each icon.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarex.bean.StoreHotelBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class StoreHotelListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mLayoutInflater; 
	private ArrayList<StoreHotelBean> data_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	
	public StoreHotelListAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public StoreHotelBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<StoreHotelBean> getMineTypes() {
		return data_list;
	}

	/**
	 * The list is kept by reference; the caller triggers notifyDataSetChanged to refresh the rows.
	 */
	public void setData(ArrayList<StoreHotelBean> data_list) {
		this.data_list = data_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.store_hotel_list_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.level = (TextView) convertView.findViewById(R.id.level);
			viewHolder.addr = (TextView) convertView.findViewById(R.id.addr);
			viewHolder.wifi = (ImageView) convertView.findViewById(R.id.wifi);
			viewHolder.parking = (ImageView) convertView.findViewById(R.id.parking);
			viewHolder.meal = (ImageView) convertView.findViewById(R.id.meal);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		StoreHotelBean bean = data_list.get(position);
		// Every row starts an image load from a fixed server base URL plus the bean's image path,
		// with no check for an empty path.
		imageLoader.displayImage("http://shop.example:7082" + bean.getImg(), viewHolder.img, options, animateFirstListener);
		viewHolder.name.setText(bean.getStore_name());
		// The price string is shown exactly as it arrives, with no division by 100 or formatting.
		viewHolder.price.setText(bean.getPrice());
		// The level text view shows the bean's sort value.
		viewHolder.level.setText(bean.getSort());
		viewHolder.addr.setText(bean.getAddr());
		// Each amenity flag shows its icon only when it equals the string "1"; any other value
		// hides it, and a null flag makes equals throw. Both branches are needed because a
		// recycled row may still hold the previous row's visibility.
		if(bean.getIs_wifi().equals("1")){
			viewHolder.wifi.setVisibility(View.VISIBLE);
		}else{
			viewHolder.wifi.setVisibility(View.GONE);
		}
		if(bean.getIs_parking().equals("1")){
			viewHolder.parking.setVisibility(View.VISIBLE);
		}else{
			viewHolder.parking.setVisibility(View.GONE);
		}
		if(bean.getIs_meal().equals("1")){
			viewHolder.meal.setVisibility(View.VISIBLE);
		}else{
			viewHolder.meal.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private static class MyViewHolder {
		RoundedImageView img;
		View line;
		TextView name;
		TextView price;
		TextView level,addr,voucher;
		ImageView wifi,parking,meal;
	}
}
