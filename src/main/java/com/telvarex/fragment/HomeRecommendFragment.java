/*
 * Builds a home recommendation screen inside a pull-to-refresh scroll view: a banner carousel, a
 * grid of categories, up to two cards each from the "classicguide" and "hotguide" arrays, and a
 * paged list of recommended sights. getInfo posts the page size, offset and city id, then rebuilds
 * the scroll content from the reply. getRecommendList fetches the next page of sights, appends it
 * to dataList and refreshes listAdapter. Loads start on the first visible hint, on a broadcast
 * with action "3" received between onStart and onStop, on pull-to-refresh or load-more (each
 * delayed 500 ms through mHandler), and when the application's city id no longer matches
 * current_city_id. isLoaded, page_offset and current_city_id are the state these paths share.
 */
package com.telvarex.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvarex.adapter.HomeMidNavAdapter;
import com.telvarex.adapter.HomeRecommendListAdapter;
import com.telvarex.adapter.ViewPagerAdapter;
import com.telvarex.bean.AdvertList;
import com.telvarex.bean.HomeMidNavBean;
import com.telvarex.bean.HomeRecommendedBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyGridView;
import com.telvarex.custom.MyListView;
import com.telvarex.custom.XScrollView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.sidebanner.AutoSlideViewPager;
import com.telvarex.sidebanner.SlidePageAdapter;
import com.telvarex.sidebanner.SlidePagerPiontsView;
import com.telvarex.store.FarmListActivity;
import com.telvarex.store.FoodListActivity;
import com.telvarex.store.HotelListActivity;
import com.telvarex.store.SightListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.GuideDetailActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.SightClassfyListActivity;
import com.dorsavik.highzou.SightDetailActivity;
import com.dorsavik.highzou.WebActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXScrollViewListener so the scroll view's pull gestures reach onRefresh and
 * onLoadMore.
 */
public class HomeRecommendFragment extends Fragment implements XScrollView.IXScrollViewListener {

	/**
	 * Sight beans for the list: getInfo replaces this with a fresh list on each successful full
	 * load, and getRecommendList appends later pages to it.
	 */
	private ArrayList<HomeRecommendedBean> dataList;

	private MyApplication myApplication;
	private ViewPagerAdapter viewpagerAdapter;

	/**
	 * Becomes true only after a reply whose status code is "0". Until then setUserVisibleHint
	 * requests again each time the page becomes visible, and onResume skips its city check.
	 */
	private boolean isLoaded = false;

	private SlidePagerPiontsView viewPionts;
	private AutoSlideViewPager imageViewPager;

	private MyGridView midNav;
	private HomeMidNavAdapter midNavAdapter;
	private ArrayList<HomeMidNavBean> midNavData;

	private MyListView list;
	private XScrollView sv;
	private LinearLayout ll;

	private Handler mHandler;

	private HomeRecommendListAdapter listAdapter;
	private View view;

	/**
	 * Base URL that each guide card's coverimg path is appended to; it is set once when the view
	 * is first built.
	 */
	private String img_url;

	/**
	 * page_size is sent as "size". page_offset is the offset of the last requested page: it is
	 * reset to 0 for a full reload and raised by 20 before each further page, so requests go 0,
	 * 20, 40 and so on.
	 */
	private int page_size = 20;
	private int page_offset = 0;

	private ArrayList<View> dots = new ArrayList<View>();
	private ArrayList<View> flipper_dots = new ArrayList<View>();

	private ProgressDialog dialog;

	private final int SHOW_NEXT = 9;

	/**
	 * One ImageView per real advert, without the wrap-around copies; its size is the number of
	 * points shown under the carousel.
	 */
	private ArrayList<ImageView> imageSource = new ArrayList<ImageView>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * The city whose data was last loaded by a city-change reload; each check compares the
	 * application's city id against it.
	 */
	private String current_city_id = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is cached, so inflation and listener wiring happen only once per fragment
		// instance, and later calls return the same view.
		if (view == null) {
			myApplication = (MyApplication) getActivity()
					.getApplicationContext();
			view = inflater.inflate(R.layout.home_recommend_view, container,
					false);

			sv = (XScrollView) view.findViewById(R.id.scroll_view);
			// The scroll content is inflated with no parent and handed to the scroll view through
			// setView; getInfo rebuilds the children of ll on every successful load.
			View content_view = getActivity().getLayoutInflater().inflate(
					R.layout.recommend_scrollview_content, null);

			ll = (LinearLayout) content_view.findViewById(R.id.content);
			midNav = (MyGridView) content_view.findViewById(R.id.gridViewID);
			dialog = new ProgressDialog(getActivity());
			midNavAdapter = new HomeMidNavAdapter(getActivity());
			midNavData = new ArrayList<HomeMidNavBean>();
			midNav.setAdapter(midNavAdapter);
			midNavAdapter.setData(midNavData);
			// A category tap opens SightClassfyListActivity with the bean's id and name, sliding
			// the new screen in from the right.
			midNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					HomeMidNavBean bean = (HomeMidNavBean) midNav.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(),SightClassfyListActivity.class);
					intent.putExtra("id", bean.getId());
					intent.putExtra("name", bean.getName());
					startActivity(intent);

					getActivity().overridePendingTransition(R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
					
				}
			});

			sv.setView(content_view);

			// Pull-to-refresh starts enabled, but load-more stays off until getInfo receives a
			// full page of sights.
			sv.setPullRefreshEnable(true);

			sv.setPullLoadEnable(false);

			sv.setAutoLoadEnable(false);

			sv.setIXScrollViewListener(this);
			// Runs the delayed refresh and load-more tasks; onDestroy removes anything still
			// pending on it.
			mHandler = new Handler();

			listAdapter = new HomeRecommendListAdapter(getActivity());

			img_url = "http://info.example:7081/";
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned; adding it again while it is still attached throws
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	// 当前的界面是否已对用户可见，每当fragment对用户可见或不可见便会调用
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// First time visible without a successful load: fetch everything. A failed fetch leaves
		// isLoaded false, so the next visibility retries. This hint can arrive before
		// onCreateView, which is why myApplication is looked up here when it is null.
		if (isVisibleToUser && !isLoaded) {

			if (myApplication == null) {
				myApplication = (MyApplication) getActivity()
						.getApplicationContext();
			}
			getInfo();

		}
		// After a successful load, only a change of city triggers a reload. The old sights are
		// cleared and the offset reset, so the new city starts at page 0.
		if (isVisibleToUser && isLoaded) {
			if (myApplication == null) {
				myApplication = (MyApplication) getActivity()
						.getApplicationContext();
			}
			if (!myApplication.getCityId().equals(current_city_id)) {
				current_city_id = myApplication.getCityId();
				if (dataList != null) {
					dataList.clear();
				}
				page_offset = 0;

				getInfo();

			}
		}

	}

	/**
	 * Reruns the full load whenever a broadcast with action "3" arrives, using the current
	 * page_offset.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("3")) {

				getInfo();
			}

		}
	};

	// 动态注册一个广播接收者
	public void registerBoradcastReceiver() {
		// Registered in onStart and removed in onStop, so these broadcasts only arrive while the
		// fragment is started. The two calls must stay paired, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("3");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onStart() {
		super.onStart();
		registerBoradcastReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mBroadcastReceiver);// 取消注册的广播接收者
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same city check as the visibility path, so returning to this screen after the city was
		// changed elsewhere reloads it.
		if (isLoaded) {
			if (myApplication == null) {
				myApplication = (MyApplication) getActivity()
						.getApplicationContext();
			}
			if (!myApplication.getCityId().equals(current_city_id)) {
				current_city_id = myApplication.getCityId();
				if (dataList != null) {
					dataList.clear();
				}
				page_offset = 0;

				getInfo();

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending refresh and load-more tasks so they cannot call getInfo or
		// getRecommendList after the fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Full reload. With the defaults it posts size "20", offset "0", the current city id and
	 * clienttype "1". The asynchronous reply rebuilds the banner, the guide sections and the sight
	 * list.
	 */
	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());
		params.put("clienttype", "1");

		String url = "http://info.example:7084/index.php?r=recommend/info";
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
		}
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The refresh header is stopped before the response code is checked, so it is
				// dismissed even when the request fails.
				sv.stopRefresh();
				if (data.getCode() == 200) {
					// The reply can arrive after the fragment has been detached. getActivity is
					// then null, and the inflation below needs it.
					if (getActivity() == null) {
						return;
					}
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						String code = obj1.getString("code");
						// Only status code "0" counts as success. Any other code leaves the
						// current content and isLoaded unchanged.
						if (code.equals("0")) {
							isLoaded = true;

							sv.setRefreshTime(getTime());
							sv.stopRefresh();

							// Clearing ll makes each successful reload replace the guide cards and
							// the list rather than add a second copy.
							ll.removeAllViews();

							JSONObject obj = jsonObj.getJSONObject("data");
							String ad_arr = obj.getString("banner");
							// An empty banner array is recognised by its raw text "[]". In that
							// case the carousel keeps whatever it showed before.
							if (!ad_arr.equals("[]")) {
								ArrayList<AdvertList> advertList = AdvertList
										.newInstanceList(ad_arr);
								if (advertList.size() > 0 && advertList != null) {

									initHeadImage(advertList);
								}
							}

							// 经典、热门旅程列表
							Iterator keyList = obj.keys();

							getDeviceWidth(getActivity());
							while (keyList.hasNext()) {
								String k = (String) keyList.next();

								if (k.equals("classicguide")
										|| k.equals("hotguide")) {
									View view = getActivity()
											.getLayoutInflater().inflate(
													R.layout.home_recommend_hot,
													null);
									LinearLayout hot_view = (LinearLayout) view
											.findViewById(R.id.hot_view);
									JSONArray json_arr = obj.getJSONArray(k);
									int size;
									if (json_arr == null) {
										size = 0;
									} else {
										size = json_arr.length();
									}
									for (int i = 0; i < size; i++) {
										// Each section shows at most two cards, for i = 0 and 1.
										if(i>1)break;
										JSONObject obj_cell = json_arr
												.getJSONObject(i);
										View view_cell = getActivity()
												.getLayoutInflater()
												.inflate(
														R.layout.home_recommend_hot_item,
														null);
										ImageView img_cell = (ImageView) view_cell
												.findViewById(R.id.img);
										TextView name = (TextView) view_cell
												.findViewById(R.id.name);
										TextView route = (TextView) view_cell
												.findViewById(R.id.route);
										TextView comment = (TextView) view_cell
												.findViewById(R.id.comment);
										TextView view1 = (TextView) view_cell
												.findViewById(R.id.like);
										TextView path = (TextView) view_cell
												.findViewById(R.id.path);
										TextView day = (TextView) view_cell
												.findViewById(R.id.day);
										TextView collect = (TextView) view_cell
												.findViewById(R.id.collect);
										View line = view_cell
												.findViewById(R.id.line);
										// The divider is hidden on the second card, so it only
										// separates the first card from the second.
										if (i == 1) {
											line.setVisibility(View.GONE);
										} else {
											line.setVisibility(View.VISIBLE);
										}
										

										// optString fields become empty text when missing. The
										// getString calls below (coverimg, commentcount,
										// favoritecount, guide_id) throw JSONException instead,
										// which ends the whole parse at that card.
										String title = obj_cell
												.optString("title");
										name.setText(title);
										route.setText(obj_cell
												.optString("subtitle"));
										path.setText(obj_cell
												.optString("routerange")
												+ " KM");
										day.setText(obj_cell.optString("days")
												+ " day");
										// Cover image address is img_url followed by the card's
										// coverimg path.
										imageLoader.displayImage(
												img_url
														+ obj_cell
																.getString("coverimg"),
												img_cell, options,
												animateFirstListener);
										comment.setText(obj_cell
												.getString("commentcount"));
										collect.setText(obj_cell
												.getString("favoritecount"));

										// Passing type "detail" makes a tap open
										// GuideDetailActivity with this guide_id.
										OnImageViewClick(
												view_cell,
												"detail",
												obj_cell.getString("guide_id"),
												"");

										// The first classic guide's id and title are also stored
										// on MyApplication, where other code can read them.
										if (k.equals("classicguide") && i == 0) {
											myApplication.current_guide_id = obj_cell.getString("guide_id");
											myApplication.current_guide_title = obj_cell.getString("title");
										}
										hot_view.addView(view_cell);

									}

									ll.addView(view);

								}
							}

							// The "sight" array replaces dataList, so pages fetched earlier are
							// dropped. A full page of 20 enables load-more; for example, 7 sights
							// turn load-more and auto-load off.
							String recommended_arr = obj.getString("sight");
							if (!recommended_arr.equals("[]")) {
								dataList = HomeRecommendedBean
										.newInstanceList(recommended_arr);

								if (dataList.size() > 0 && dataList != null) {
									if (dataList.size() == page_size) {
										sv.setPullLoadEnable(true);
									} else {
										sv.setPullLoadEnable(false);
										sv.setAutoLoadEnable(false);
									}
									// The list section is inflated again on each reload and placed
									// after the guide sections; list is reassigned to the new
									// view.
									View view = getActivity()
											.getLayoutInflater().inflate(
													R.layout.home_recommend_list,
													null);
									list = (MyListView) view
											.findViewById(R.id.list);
									list.setAdapter(listAdapter);
									listAdapter.setData(dataList);
									ll.addView(view);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// The detail screen opens only when the tapped
											// position yields a bean.
											HomeRecommendedBean bean = (HomeRecommendedBean) list
													.getItemAtPosition(position);

											if (bean != null) {
												Intent intent = new Intent(
														getActivity(),
														SightDetailActivity.class);
												intent.putExtra("id",
														bean.getId());
												startActivity(intent);

												getActivity()
														.overridePendingTransition(
																R.anim.activity_slide_right_in,
																R.anim.activity_slide_right_out);
											}

										}
									});

								}
							}
						}

					} catch (JSONException e) {
						// A JSON error stops the build partway, and sections already added to ll
						// stay on screen.
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 只获得景点列表数据
	private void getRecommendList() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The offset is advanced before the request is sent. For example, after the first page it
		// becomes 20, so rows 20 to 39 are requested.
		page_offset = page_offset + page_size;
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("cityid", myApplication.getCityId());

		String url = "http://info.example:7084/index.php?r=recommend/recomsight";
		Log.e("home_more", "more");
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				if (data.getCode() == 200) {

					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						String code = obj1.getString("code");
						if (code.equals("0")) {
							isLoaded = true;
							String recommended_arr = jsonObj.getString("data");
							if (!recommended_arr.equals("[]")) {
								ArrayList<HomeRecommendedBean> dataList1 = HomeRecommendedBean
										.newInstanceList(recommended_arr);

								// The new page is appended to dataList, and then listAdapter is
								// notified at the end of this block.
								dataList.addAll(dataList1);

								if (dataList.size() > 0 && dataList != null) {
									// The decision uses the new page's size, not the total. For
									// example, 20 new sights keep load-more on, while 13 switch it
									// and auto-load off.
									if (dataList1.size() == page_size) {
										sv.setPullLoadEnable(true);
									} else {
										sv.setPullLoadEnable(false);
										sv.setAutoLoadEnable(false);
									}

									listAdapter.notifyDataSetChanged();

								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			int index = position;
			if (index == 0) {
				flipper_dots.get(imageSource.size() - 1).setBackgroundResource(
						R.drawable.dot_normal);
				flipper_dots.get(0).setBackgroundResource(R.drawable.dot_focused);
				if (imageSource.size() > 1) {
					flipper_dots.get(1).setBackgroundResource(
							R.drawable.dot_normal);
				}

			} else if (index == (imageSource.size() - 1)) {
				flipper_dots.get(index - 1).setBackgroundResource(
						R.drawable.dot_normal);
				flipper_dots.get(index).setBackgroundResource(R.drawable.dot_focused);

			} else {
				flipper_dots.get(index - 1).setBackgroundResource(
						R.drawable.dot_normal);
				flipper_dots.get(index).setBackgroundResource(R.drawable.dot_focused);
				flipper_dots.get(index + 1).setBackgroundResource(
						R.drawable.dot_normal);
			}
		}

	}

	/**
	 * Last refresh time as month-day and 24-hour hour:minute, for the scroll view's refresh
	 * header.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Width in pixels of the window manager's default display, read through the deprecated
	 * Display.getWidth.
	 */
	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		return width;
	}

	Handler pagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NEXT:
				showNextView();
				pagerHandler.sendEmptyMessageDelayed(SHOW_NEXT, 5000);
				break;

			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Builds the carousel pages from the adverts. With more than one advert the page list is a
	 * copy of the last, then all real adverts, then a copy of the first; for example, 3 adverts
	 * give 5 pages. With a single advert there are no copies.
	 */
	public void initHeadImage(ArrayList<AdvertList> list) {
		// The pager and its points are looked up once from the root view and reused on later
		// reloads.
		if (imageViewPager == null) {
			imageViewPager = (AutoSlideViewPager) view
					.findViewById(R.id.image_viewpager);

			viewPionts = (SlidePagerPiontsView) view
					.findViewById(R.id.banner_points);
		}

		// Old pages and image views are cleared so a reload does not pile up banners.
		imageViewPager.removeAllViews();

		// 清除view
		imageSource.clear();

		// Banner height is 150 dp converted to pixels; at density 2.0 that is 300 px.
		int h = dp2px(150);
		for (int i = 0; i < list.size(); i++) {
			AdvertList bean = list.get(i);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h));
			imageView.setBackgroundResource(R.drawable.dic_av_item_pic_bg);

			imageLoader.displayImage(bean.getImage(), imageView, options,
					animateFirstListener);

			imageSource.add(imageView);
			// Real banners get a click action chosen by the advert's type. The end copies built
			// below get none.
			OnImageViewClick(imageView, bean.getType(), bean.getData(), bean.getTitle());
		}

		ArrayList<View> viewList = new ArrayList<View>();
		if (list.size() > 1) {

			AdvertList bean = list.get((list.size() - 1));
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.dic_av_item_pic_bg);

			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h));

			imageLoader.displayImage(bean.getImage(), imageView, options,
					animateFirstListener);
			viewList.add(imageView);

			AdvertList bean2 = list.get(0);
			ImageView imageView2 = new ImageView(getActivity());
			imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView2.setBackgroundResource(R.drawable.dic_av_item_pic_bg);
			imageView2.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h));
			imageLoader.displayImage(bean2.getImage(), imageView2, options,
					animateFirstListener);
			for (ImageView i : imageSource) {
				viewList.add(i);
			}

			viewList.add(imageView2);

		} else {
			for (ImageView i : imageSource) {
				viewList.add(i);
			}
		}

		// Points are counted from the real adverts only, so 3 adverts show 3 points even though
		// the pager holds 5 pages.
		viewPionts.setPoints(imageSource.size(), R.drawable.point_normal,
				R.drawable.point_read);

		SlidePageAdapter pageAdapter = new SlidePageAdapter(getActivity());
		pageAdapter.setImageSource(viewList);

		imageViewPager.setAdapter(pageAdapter);
		// The pager advances by itself every 5 seconds.
		imageViewPager.setAutoSlideDuration(5 * 1000);

		imageViewPager.setOnPageSlideSelected(new AutoSlideViewPager.OnPageSlideSelected() {
			@Override
			public void onSlideSelected(int position) {
				// The pager's position is passed along with the real advert count so the points
				// view can mark the matching point.
				viewPionts.setSelectPoint(imageSource.size(), position);
			}

			@Override
			public void onClickSelected(int postion) {
			}
		});
	}

	private void showNextView() {
		int index = imageViewPager.getCurrentItem();

		if (index == (imageSource.size() - 1)) {
			imageViewPager.setCurrentItem(0);

			flipper_dots.get(index).setBackgroundResource(R.drawable.dot_normal);
			flipper_dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		} else {
			imageViewPager.setCurrentItem((index + 1));
			flipper_dots.get(index).setBackgroundResource(R.drawable.dot_normal);
			flipper_dots.get(index + 1).setBackgroundResource(
					R.drawable.dot_focused);
		}

	}

	/**
	 * Converts dp to pixels for the current display and truncates the result; for example, 150 dp
	 * at density 1.5 gives 225.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				this.getResources().getDisplayMetrics());
	}

	/**
	 * Attaches a tap action chosen by type. "more" broadcasts action "2". "detail" opens
	 * GuideDetailActivity with data as the id. "1" opens WebActivity with data as the url, plus
	 * the title. "food", "farm", "hotel" and "sight" open their list screens with the type. Any
	 * other type does nothing on tap.
	 */
	private void OnImageViewClick(View v, final String type, final String data, final String title) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("more")) {

					getActivity().sendBroadcast(new Intent("2"));

				} else if (type.equals("detail")) {
					Intent intent = new Intent(getActivity(),
							GuideDetailActivity.class);
					intent.putExtra("id", data);
					startActivity(intent);

					getActivity().overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);

				} else if (type.equals("1")) {
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", data);
					intent.putExtra("title", title);
					startActivity(intent);

					getActivity().overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				}
				else if(type.equals("food")){
					Intent intent=new Intent(getActivity(),FoodListActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				}
				else if(type.equals("farm")){
					Intent intent=new Intent(getActivity(),FarmListActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				}
				else if(type.equals("hotel")){
					Intent intent=new Intent(getActivity(),HotelListActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				}
				else if(type.equals("sight")){
					Intent intent=new Intent(getActivity(),SightListActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.activity_slide_right_in,
							R.anim.activity_slide_right_out);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// After a 500 ms delay the offset is reset to 0, so the refresh reloads everything from
		// the first page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page_offset = 0;
				getInfo();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// After a 500 ms delay the next page is requested; getRecommendList advances the offset
		// itself.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				getRecommendList();

			}
		}, 500);
	}
}
