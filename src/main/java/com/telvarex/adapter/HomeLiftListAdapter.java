/*
 * Binds ride-share posts to rows showing the poster's avatar, name, gender and age, post and start
 * dates, route, seats, car type, a sign-up counter and an optional photo preview. On each bind,
 * getView checks the application's set of signed-up post ids. That check styles the sign-up box
 * and decides whether a tap asks the fragment to add or remove the sign-up, passing the row
 * position along. Row views are reused through a holder kept in each view's tag. A tap on the
 * preview opens the zoom viewer on the post's full photo list.
 */
package com.telvarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarex.bean.HomeLiftBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.fragment.HomeLiftFragment;
import com.telvarex.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.ImageZoomPlayActivity;
import com.dorsavik.highzou.R;

import java.util.ArrayList;

public class HomeLiftListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<HomeLiftBean> data_list;
	/**
	 * Receives the sign-up taps; getView calls its isSign with the post id, an action word and the
	 * row position.
	 */
	private HomeLiftFragment fragment;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Source of the signed-up id list read on every bind, so row styling follows that list as it
	 * stands when the row is drawn.
	 */
	private MyApplication myApplication;
	private Context context;
	public HomeLiftListAdapter(Context context, HomeLiftFragment fragment, MyApplication myApplication) {
		options = SystemHelper.getDisplayImageOptions();
		mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.fragment = fragment;
		this.myApplication = myApplication;
	}
 
	@Override
	public int getCount() {
		// A null list counts as empty until setData supplies one.
		return (data_list == null) ? 0 : data_list.size();
	}

	@Override
	public HomeLiftBean getItem(int position) {
		return data_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public ArrayList<HomeLiftBean> getMineTypes(){
		return data_list;
	}

	/**
	 * Stores the reference only; the list is neither copied nor redrawn by this method.
	 */
	public void setData(ArrayList<HomeLiftBean> data_list){
		this.data_list = data_list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyViewHolder();   
			convertView = mLayoutInflater.inflate(R.layout.home_lift_view_item, null);
			viewHolder.user_name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.age = (TextView) convertView.findViewById(R.id.age);
			viewHolder.sub_date = (TextView) convertView.findViewById(R.id.sub_date);
			viewHolder.is_sign = (TextView) convertView.findViewById(R.id.is_sign);
			viewHolder.sige_count = (TextView) convertView.findViewById(R.id.sign_count);
			viewHolder.title = (TextView) convertView.findViewById(R.id.parner_title);
			viewHolder.route = (TextView) convertView.findViewById(R.id.route);
			viewHolder.start_date = (TextView) convertView.findViewById(R.id.start_date);
			viewHolder.seat = (TextView) convertView.findViewById(R.id.seat_count);
			viewHolder.car_type = (TextView) convertView.findViewById(R.id.car_type);
			viewHolder.params1 = (TextView) convertView.findViewById(R.id.params1);
			viewHolder.params2 = (TextView) convertView.findViewById(R.id.params2);
			viewHolder.img = (RoundedImageView) convertView.findViewById(R.id.img);
			viewHolder.sign_box = (LinearLayout) convertView.findViewById(R.id.sign_box);
			viewHolder.img_box = (RelativeLayout) convertView.findViewById(R.id.img_box);
			viewHolder.img_show = (ImageView) convertView.findViewById(R.id.img_show); 
			viewHolder.img_count = (TextView) convertView.findViewById(R.id.img_count);
			viewHolder.status = (FrameLayout) convertView.findViewById(R.id.status);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}
		// A final copy of the position so the click listeners below can capture it.
		final int pos = position;
		final HomeLiftBean bean = data_list.get(position);
		// Status "0" shows the status overlay and hides the sign-up box; any other value does the
		// reverse.
		if(bean.getStatus().equals("0")){
			viewHolder.status.setVisibility(View.VISIBLE);
			viewHolder.sign_box.setVisibility(View.GONE);
		}else{
			viewHolder.status.setVisibility(View.GONE);
			viewHolder.sign_box.setVisibility(View.VISIBLE);
		}
		// Membership decides both styling and action. A signed-up post gets the red and "on"
		// styling, and a tap sends "delect"; otherwise it gets the tab colour and "off" styling,
		// and a tap sends "add".
		if(myApplication.getJianbanArr().contains(bean.getId())){
			viewHolder.is_sign.setBackgroundResource(R.color.red);
			viewHolder.sige_count.setBackgroundResource(R.drawable.dache_sign_on);
			viewHolder.sign_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.isSign(bean.getId(), "delect",pos);
				}
			});
		}else{
			viewHolder.is_sign.setBackgroundResource(R.color.home_tab_on);
			viewHolder.sige_count.setBackgroundResource(R.drawable.dache_sign_off);
			viewHolder.sign_box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.isSign(bean.getId(), "add",pos);
				}
			});
		}
		viewHolder.title.setText(bean.getTitle());
		viewHolder.user_name.setText(bean.getUser_name());
		// Only "1" selects the first gender label; any other value, including an empty one, falls
		// to the second, and the same test picks the fallback avatar below.
		if(bean.getGender().equals("1")){
			viewHolder.age.setText("男 " + bean.getAge() + "岁");
		}else{
			viewHolder.age.setText("女 " + bean.getAge() + "岁");
		}
		
		// With no avatar path, the gender picks a local drawable instead of a network load.
		if(!bean.getUser_head().equals("")){
			imageLoader.displayImage("http://img.example:7082" + bean.getUser_head(), viewHolder.img, options, animateFirstListener);
		}else{
			if(bean.getGender().equals("1")){
				viewHolder.img.setImageResource(R.drawable.boy);
			}else{
				viewHolder.img.setImageResource(R.drawable.girl);
			}
		}
		
		viewHolder.sige_count.setText(bean.getSigncount());
		// Route stops are stored separated by semicolons; "A;B;C" is shown as "A - B - C".
		viewHolder.route.setText(bean.getRoute().replace(";", " - "));
		viewHolder.sub_date.setText(bean.getSub_date());
		viewHolder.start_date.setText(bean.getStart_date());
		viewHolder.seat.setText(bean.getSeat() + "人");
		viewHolder.car_type.setText(bean.getFreecars());
		if(bean.getImage().length() > 0){
			viewHolder.img_box.setVisibility(View.VISIBLE);
			// Photos are comma-separated; "p1,p2,p3" shows a count of 3 and loads only p1 into the
			// preview.
			final String[] img_arr = bean.getImage().split(",");      
			viewHolder.img_count.setText(img_arr.length + "");
			imageLoader.displayImage("http://img.example:7082" + img_arr[0], viewHolder.img_show, options, animateFirstListener);
			viewHolder.img_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ImageZoomPlayActivity.class);
					// The viewer gets the whole comma-separated string, start position "0" and the
					// image host, so it can build every photo's address itself.
					intent.putExtra("img", bean.getImage());
					intent.putExtra("position", "0");
					intent.putExtra("img_host_url", "http://img.example:7082");
					// Right after the viewer starts, the context is cast to an Activity to switch
					// off the transition animation, so the adapter must be built with an Activity
					// context.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);
				}
			});
		}else{
			viewHolder.img_box.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Static helper that reads the default display's width through the deprecated getWidth call,
	 * hence the suppression; it uses none of the adapter's state.
	 */
	@SuppressWarnings("deprecation")
	public static int getDeviceWidth(Context context) {
	        WindowManager wm = (WindowManager) context
	                        .getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        // 屏幕宽（像素，如：480px）
	        int deviceWidth = display.getWidth();
	        return deviceWidth;
	}
	
	
	
    /**
     * Caches one row's child views so rebinding skips the lookups.
     */
    private static class MyViewHolder {        
    	TextView route;
    	TextView day;
    	TextView title;
    	TextView user_name;
    	TextView age;
    	TextView start_date;
    	TextView seat;
    	TextView params1;
    	TextView params2;
    	TextView car_type;
    	TextView sub_date;
    	TextView is_sign;
    	TextView sige_count;
    	TextView img_count;
    	LinearLayout sign_box;
    	RelativeLayout img_box;
    	ImageView img_show;
    	View line;
    	RoundedImageView img;
    	FrameLayout status;
   }
}
