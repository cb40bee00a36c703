/*
 * Binds a list of product beans to rows showing a name, a current price and a struck-through
 * original price. The caller hands over the list with setData. Until then getCount reports zero,
 * while getItem and getView read the list directly and so are only called for positions below
 * getCount. Each row's child views are looked up once, kept in a holder on the row's tag, and
 * reused when the list view recycles the row.
 */
package com.telvarex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarex.bean.SightProductBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class SightProductListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mLayoutInflater; 
	private ArrayList<SightProductBean> data_list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	
	/**
	 * Only the inflater and context are set here; the list stays null until setData is called.
	 */
	public SightProductListAdapter(Context context){
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data_list == null ? 0 : data_list.size();
	}

	@Override
	public SightProductBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the adapter's own list reference, so changes made through it show up on the next
	 * bind.
	 */
	public ArrayList<SightProductBean> getMineTypes() {
		return data_list;
	}

	/**
	 * Stores the reference as given; the list view picks up the new rows only after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<SightProductBean> data_list) {
		this.data_list = data_list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// views are cached; otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.sight_product_view, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.price = (TextView) convertView.findViewById(R.id.price);
			viewHolder.original_price = (TextView) convertView.findViewById(R.id.originalprice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		SightProductBean bean = data_list.get(position);
		viewHolder.name.setText(bean.getProduct_name());
		// Prices arrive as strings in hundredths, so "12850" becomes 128.50; a null or non-numeric
		// string makes parseDouble throw and the row fails to bind.
		Double price = Double.parseDouble(bean.getPrice());
		Double original_price = Double.parseDouble(bean.getOriginalprice());
		
		// The strikethrough span runs from index 0 to the string length, so it covers the whole
		// text, currency sign included.
		SpannableString sp = new SpannableString("￥"+String.format("%.2f", original_price/100));  
		sp.setSpan(new StrikethroughSpan(), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.original_price.setText(sp);
		viewHolder.price.setText("￥"+String.format("%.2f", price/100));
		return convertView;
	}
	
	private static class MyViewHolder {
		TextView name;
		TextView original_price,price; 
	}
}
