/*
 * Turns a list of HomeParnerBean entries into rows showing title, route and date, using the same
 * row layout and flow as the lift list. Each row is inflated once and then rebound through a
 * holder in the view tag. Every bind connects the action and more buttons to the owner's listeners
 * with the row's position, and a constructor flag picks the action label and whether the more
 * button appears. The file also declares OnMoreClickListener, the callback for more-button taps,
 * which MyLiftListAdapter imports as well.
 */
package com.telvarex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.adapter.MyCollectSightListAdapter.OnViewItemClickListener;
import com.telvarex.adapter.StoreOrderListAdapter.OnActionClickListener;
import com.telvarex.bean.HomeParnerBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.SystemHelper;
import com.telvarex.fragment.HomeParnerFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MyParnerListAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<HomeParnerBean> data_list;
	private HomeParnerFragment fragment;
	private OnViewItemClickListener itemListener;
	private OnActionClickListener mListener;
	private OnMoreClickListener moreListener;
	/**
	 * Fixed at construction; sets the action label and the more button's visibility for every row.
	 */
	private boolean show_more = false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();//这里是从SystemHelper中获取配置 
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public MyParnerListAdapter(Context context,boolean show_more) {
	    mLayoutInflater = LayoutInflater.from(context);
	    this.context = context;
	    this.show_more = show_more;
	}
	
	
	@Override
	public int getCount() {
		// A null list reads as no rows.
		return data_list==null ? 0 : data_list.size();
	}

	@Override
	public HomeParnerBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<HomeParnerBean> getMineTypes() {
    	return data_list;
    }
	
	public void  setData(ArrayList<HomeParnerBean> data) {
		// The list is kept by reference, not copied.
		this.data_list = data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		// Only new rows are inflated; recycled rows reuse the holder stored in their tag.
		if(convertView == null) {
			viewHolder = new MyViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.my_sub_parner_item, null);
			viewHolder.sub_date = (TextView) convertView.findViewById(R.id.time);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.route = (TextView) convertView.findViewById(R.id.route);
			viewHolder.action = (TextView) convertView.findViewById(R.id.action);
			viewHolder.more = (RelativeLayout) convertView.findViewById(R.id.more);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		
		HomeParnerBean bean = data_list.get(position);
		
		// Listeners are replaced on every bind, so the captured position always matches the item
		// the row currently shows.
		final int pos = position;
		viewHolder.action.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.ActionClickListener(pos);
			}
		});
		
		// When show_more is false, the more button is hidden and no new listener is attached to
		// it.
		if(show_more) {
			viewHolder.action.setText("顶置");
			viewHolder.more.setVisibility(View.VISIBLE);
			viewHolder.more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moreListener.MoreClickListener(pos);
				}
			});
		}else {
			viewHolder.action.setText("取消");
			viewHolder.more.setVisibility(View.GONE);
		}
		viewHolder.title.setText(bean.getTitle());
		// Splits the route on semicolons and joins the parts with a dash, so "X;Y" shows "X - Y"
		// and an empty route shows empty text.
		String[] routeArr = bean.getRoute().split(";");
		int route_len = routeArr.length;
		String route_str = "";
		for(int i=0;i<route_len;i++) {
			if(i!=route_len-1) {
				route_str += (routeArr[i]+" - ");
			}else {
				route_str += routeArr[i];
			}
		}
		viewHolder.route.setText(route_str);
		viewHolder.sub_date.setText(bean.getSub_date());
		
		return convertView;
	}
	
	
	public void setOnViewItemClickListener(OnViewItemClickListener listener) {
		this.itemListener = listener;
	}
	
	public void setOnClickListener(OnActionClickListener listener) {
		this.mListener = listener;
	}
	
	
	public void setOnMoreClickListener(OnMoreClickListener listener) {
		this.moreListener = listener;
	}
	
	/**
	 * Caches the child views found in getView; the remaining fields stay null.
	 */
	private static class MyViewHolder {
		TextView day;
		TextView start_date;
		RelativeLayout more;
		
		TextView user_name;
		TextView age;
		TextView seat;
		TextView sige_count;
		TextView like;
		TextView jian;
		ImageView isSign;
		TextView packages;
		TextView comment;
		TextView supplement;
		TextView action;
		TextView sub_date;
		TextView title;
		TextView route;
		View line;
		
	}
	
	/**
	 * Callback for taps on a row's more button; it receives that row's position in the list.
	 */
	public static interface OnMoreClickListener {
		public void MoreClickListener(int postion);
	}
}
