/*
 * Hosts a two-page swipeable screen with a row of radio-button tabs and a bottom popup menu for
 * posting. initViews builds the tabs from the selected channel list and creates one fragment per
 * page. It also wires tabs and pager to each other: checking a tab moves the pager, and a page
 * change checks and centres the matching tab through setTab. The submit button opens the popup
 * together with a dimming overlay, which is hidden again whenever the popup dismisses. A popup
 * choice leads to a submission screen when a login key exists, and to login otherwise.
 */
package com.dorsavik.highzou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvarex.adapter.PageFragmentAdapter;
import com.telvarex.bean.Channel;
import com.telvarex.common.ChannelDb;
import com.telvarex.common.MyApplication;
import com.telvarex.fragment.HomeLiftFragment;
import com.telvarex.fragment.HomeParnerFragment;
import com.telvarex.slideback.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TourFragmentManager extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private ImageView back, search;
	private TextView title, sub_btn;
	private PopupWindow mPopupWindow;
	private FrameLayout overlay;
	private View popupView;
	private ListView lv;
	
	private RadioGroup rgChannel = null;
	private ViewPager viewPager;
	private HorizontalScrollView hvChannel;
	private PageFragmentAdapter adapter = null;
	/**
	 * Pages handed to the pager adapter; initViewPager appends the two fragments to it.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;
	
	private MyApplication myApplication;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        fragmentManager = getSupportFragmentManager();
        myApplication = (MyApplication) getApplicationContext();

        // Starts on page 0; initViews takes the position so the screen can open on another page as
        // well.
        initViews(0); 
        
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outSate) {
	    // state is deliberately not saved
	}
	
	
	
	/**
	 * Expects the tour_view layout to be set already. The position selects both the first pager
	 * page and the checked tab. Tabs are built before the pager and before check(), so the radio
	 * button with the matching id exists when it is checked.
	 */
	public void initViews(int postion)
	{
        back = (ImageView)findViewById(R.id.imageBack);
        search = (ImageView)findViewById(R.id.search);
        
        title = (TextView)findViewById(R.id.title);
        sub_btn = (TextView)findViewById(R.id.sub_btn);
        title.setText("搭车约伴");
        
        rgChannel = (RadioGroup) findViewById(R.id.rgChannel);
        viewPager = (ViewPager) findViewById(R.id.vpNewsList);
        hvChannel = (HorizontalScrollView) findViewById(R.id.hvChannel);
        rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// initTab gives each tab an id equal to its index, so the checked id doubles as
				// the page index.
				viewPager.setCurrentItem(checkedId);
			}
		});
        
		viewPager.setOnPageChangeListener(this);
		
		initTab();
		initViewPager(postion);
		
		// Checking the tab fires the listener above, which sets the pager item again; it also
		// marks the starting tab.
		rgChannel.check(postion);
		
        overlay = (FrameLayout) findViewById(R.id.overlay);
        popupView=getLayoutInflater().inflate(R.layout.photo_select, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height; the
        // last argument makes the popup focusable so it receives key and touch focus.
        mPopupWindow = new PopupWindow(popupView, -1, -2, true); 
        mPopupWindow.setTouchable(true); 
        mPopupWindow.setOutsideTouchable(true);
        // An empty bitmap drawable still gives the popup a non-null background, which PopupWindow
        // uses to let outside touches dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);   
        mPopupWindow.getContentView().setFocusable(true);   
        
        lv = (ListView)popupView.findViewById(R.id.listview);
        // Every way the popup closes, whether by outside touch, back or item click, hides the
        // overlay that onClick showed.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				overlay.setVisibility(View.GONE);
			}
		});
        
        // add data list
        ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map_1 = new HashMap<String, Object>();
        map_1.put("itemText", "我要搭车");
     
        HashMap<String, Object> map_2 = new HashMap<String, Object>();
        map_2.put("itemText", "我要拾伴");
     
        HashMap<String, Object> map_3 = new HashMap<String, Object>();
        map_3.put("itemText", "取消");
        
        hashMaps.add(map_1);
        hashMaps.add(map_2);
        hashMaps.add(map_3);
        
        // Each map's itemText value is bound into item_text of the row layout; rows 0, 1 and 2
        // follow the order the maps were added.
        SimpleAdapter simperAdapter = new SimpleAdapter(this, hashMaps,   
                R.layout.phone_select_item, new String[] { "itemText"},
                new int[] { R.id.item_text});
        lv.setAdapter(simperAdapter);
           
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
        			int position, long id) {
        		// The third, cancel row matches neither branch below, so it only closes the menu.
        		mPopupWindow.dismiss();
        		overlay.setVisibility(View.GONE);
        		
        		@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);    
                String text = hashMap.get("itemText").toString();    
                
				// The row label is compared with the same literals used to build the list, so a
				// label changed in one place must be changed in both.
				if(text.equals("我要搭车")){
					// A login key counts as present only when it is non-null and non-empty;
					// otherwise LoginActivity opens instead.
					if(myApplication.getLoginKey()!=null && !myApplication.getLoginKey().equals("")){
						Intent intent = new Intent(TourFragmentManager.this, SubLiftActivity.class);
						IntentUtils.getInstance().startActivity(TourFragmentManager.this, intent);
					}else{
						Intent intent = new Intent(TourFragmentManager.this, LoginActivity.class);
						IntentUtils.getInstance().startActivity(TourFragmentManager.this, intent);
					}
					
				}else if(text.equals("我要拾伴")){
					if(myApplication.getLoginKey()!=null && !myApplication.getLoginKey().equals("")){
						Intent intent = new Intent(TourFragmentManager.this, SubParnerActivity.class);
						IntentUtils.getInstance().startActivity(TourFragmentManager.this, intent);
					}else{
						Intent intent = new Intent(TourFragmentManager.this, LoginActivity.class);
						IntentUtils.getInstance().startActivity(TourFragmentManager.this, intent);
					}
					
				}
        	}
        });
        
		sub_btn.setOnClickListener(this);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}
	

	/**
	 * Adds one radio button per selected channel, with an id equal to its index. Each button is
	 * half the device width with weight 1; on a 1080-pixel display that is 540 px, so two tabs
	 * fill the screen.
	 */
	private void initTab() {
		List<Channel> channelList = ChannelDb.getSelectedChannel();

		for (int i = 0; i < channelList.size(); i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.home_tab_item, null);
			rb.setId(i);
			rb.setText(channelList.get(i).getName());
			int w = getDeviceWidth(this);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(w/2, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			rgChannel.addView(rb, params);
		}
	}
	
	//add fragment source
	private void initViewPager(int current)
	{
		// Requires at least two selected channels: entries 0 and 1 supply the name argument of the
		// lift and partner pages, in that order, matching tab ids 0 and 1.
		List<Channel> channelList = ChannelDb.getSelectedChannel();

		HomeLiftFragment frag3 = new HomeLiftFragment();
		Bundle bundle3 = new Bundle();
		bundle3.putString("name", channelList.get(0).getName());
		frag3.setArguments(bundle3);
		fragmentList.add(frag3);

		HomeParnerFragment frag4 = new HomeParnerFragment();
		Bundle bundle4 = new Bundle();
		bundle4.putString("name", channelList.get(1).getName());
		frag4.setArguments(bundle4);
		fragmentList.add(frag4);
		
		adapter = new PageFragmentAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		// Page 0 is already current after setAdapter, so only other positions need an explicit
		// move.
		if(current!=0){viewPager.setCurrentItem(current);}
	}
	
	
	/**
	 * Checks the tab for the selected page and scrolls the strip so the tab's centre sits at the
	 * screen centre, using len = left + width/2 - screenWidth/2. For left 540 and width 540 on a
	 * 1080-pixel screen, len = 540 + 270 - 540 = 270.
	 */
	private void setTab(int idx) {
		RadioButton rb = (RadioButton) rgChannel.getChildAt(idx);
		rb.setChecked(true);
		int left = rb.getLeft();
		int width = rb.getMeasuredWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int len = left + width / 2 - screenWidth / 2;
		hvChannel.smoothScrollTo(len, 0);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}
	
	@Override
	public void onPageSelected(int arg0) {
		setTab(arg0);
	}

	/**
	 * Back closes with the left slide animation, search opens SearchActivity, and the submit
	 * button shows the popup at the bottom with the dim overlay that onDismiss later hides.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imageBack:
				this.finish();
				this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				break;
			case R.id.search:
				Intent intent = new Intent(this, SearchActivity.class);
				IntentUtils.getInstance().startActivity(this, intent);
				break;
			case R.id.sub_btn:
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		      	overlay.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	        
	        this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the default display's width in pixels, read through the window service; initTab uses
	 * it to size the tabs.
	 */
	public static int getDeviceWidth(Context context) {
		WindowManager systemService = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = systemService.getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}
	
}
