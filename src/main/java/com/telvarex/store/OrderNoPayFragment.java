/*
 * Shows the signed-in user's unpaid store orders in a swipeable list, loads them from the server a
 * page at a time, deletes an order after a swipe and confirmation, and pays an order through
 * WeChat. initView wires the list, the swipe menu and a receiver for action "7", then loads the
 * first page; scrolling to the end calls getMoreDataList, which shares page_offset, more and
 * dataList with getDataList. loadPayData requests WeChat payment fields, sends the payment request
 * and schedules updatevol, whose dialog, like the "7" broadcast, leads to noticeServerPaySuccess
 * for pay_bean. The "7" broadcast also sets reload, so the next onResume rebuilds the list from
 * offset 0.
 */
package com.telvarex.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.StoreOrderNoPayListAdapter;
import com.telvarex.bean.StoreOrderBean;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.swipelistview.SwipeMenu;
import com.telvarex.swipelistview.SwipeMenuCreator;
import com.telvarex.swipelistview.SwipeMenuItem;
import com.telvarex.swipelistview.SwipeMenuListView;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNoPayFragment extends Fragment implements View.OnClickListener {

	private SwipeMenuListView list;
	private LinearLayout header;
	private StoreOrderNoPayListAdapter adapter;
	private RelativeLayout empty;

	private ImageView back;
	private TextView title;
	private ProgressDialog dialog;
	/**
	 * Page length sent as "size" on every list request; a page of exactly this many orders is what
	 * sets more to true.
	 */
	private int page_size = 10;
	/**
	 * Server offset of the most recent page request; the scroll listener raises it by page_size,
	 * delete lowers it by one, and a full reload sets it back to 0.
	 */
	private int page_offset = 0;
	ArrayList<StoreOrderBean> dataList;
	/**
	 * Set when the "7" broadcast arrives, so onResume reloads the first page once and clears the
	 * flag.
	 */
	private boolean reload = false;
	/**
	 * True while the last page was full, so another page may exist; the scroll listener only
	 * fetches while it is set.
	 */
	private boolean more = false;

	private Handler mHandler;
	/**
	 * Handler used to delay updatevol after a payment request; mHandler above is only cleared in
	 * onDestroy.
	 */
	private Handler mhandler = new Handler();
	private IWXAPI api;
	private MyApplication myApplication;
	/**
	 * Order that delete() removes; set by the swipe menu and by loadPayData, cleared on item
	 * click.
	 */
	private StoreOrderBean current_bean;
	/**
	 * Order awaiting payment confirmation; non-null only between loadPayData and the next item
	 * click, and the receiver verifies payment only while it is set.
	 */
	private StoreOrderBean pay_bean;
	/**
	 * Shared builder that updatevol reuses each time it shows its question.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Last dialog shown by updatevol, kept so the receiver and the dialog buttons can close it.
	 */
	private AlertDialog alertDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewLayout = inflater.inflate(R.layout.order_list_view, container,
				false);
		myApplication = (MyApplication) getActivity().getApplicationContext();
		initView(viewLayout);
		return viewLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds from the first page so orders paid elsewhere drop out; clearing first stops
		// getDataList appending onto old rows.
		if (reload) {
			reload = false;
			page_offset = 0;
			dataList.clear();
			getDataList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerBoradcastReceiver in initView, which registers on the same activity.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		// Drops any pending callbacks, including a delayed updatevol, so no dialog opens after the
		// fragment is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mhandler.removeCallbacksAndMessages(null);
	}
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only action "7" is received, and onReceive checks for the same string.
		myIntentFilter.addAction("7");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Always marks the list for reload; only if a payment was started here does it close
			// the open question dialog and ask the server whether the order is paid.
			if (action.equals("7")) {
				reload = true;
				if(pay_bean!=null){
					if(alertDialog!=null){
						alertDialog.dismiss();
						alertDialog.cancel();
					}
					noticeServerPaySuccess();
				} 
			}
		}
	};
	private void initView(View view) {
		
		header = (LinearLayout) view.findViewById(R.id.header);
		header.setVisibility(View.GONE);
		list = (SwipeMenuListView) view.findViewById(R.id.list_view);
		empty = (RelativeLayout) view.findViewById(R.id.empty);
		list.setItemsCanFocus(false);
		adapter = new StoreOrderNoPayListAdapter(getActivity(), this,1);
		dataList=new ArrayList<StoreOrderBean>();
		list.setAdapter(adapter);
		dialog = new ProgressDialog(getActivity());
		mHandler = new Handler();
		builder = new AlertDialog.Builder(getActivity());
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Index of the last visible row counted without header and footer views, compared
				// below with the adapter's last index.
				int position = (list.getLastVisiblePosition()
						- list.getHeaderViewsCount() - list.getFooterViewsCount());

				// Loads the next page only once scrolling stops at the last row. Example: 10 rows,
				// last visible index 9 ≥ 9 and more true, so page_offset goes from 0 to 10 before
				// the request.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& position >= (adapter.getCount() - 1) && more) {
					page_offset += page_size;
					getMoreDataList();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());

				// One red delete action 90 dp wide, so the menu click handler only sees index 0.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		list.setMenuCreator(creator);
		list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					
					// The confirmed order is kept in current_bean because delete() reads it rather
					// than taking a parameter.
					current_bean = (StoreOrderBean) list.getItemAtPosition(position);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("提示").
							setMessage("您确定删除该订单吗？");
							builder.setPositiveButton("确定",new DialogInterface. OnClickListener() { 
							    
                                 public void onClick(DialogInterface dialog, int whichButton) { 
                                	 delete();
                                  }
                                          }) .setNegativeButton("取消",new DialogInterface. OnClickListener() { 
                                             
                                              public void onClick(DialogInterface dialog, int which) {
                                                
                                          	 
                                              } }).create(). show();
					break;
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clearing both beans means a later "7" broadcast only sets reload and does not
				// check payment for an older order.
				current_bean=null;
				pay_bean=null;
				StoreOrderBean bean = (StoreOrderBean) list.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), OrderDetailNoPayActivity.class);
				intent.putExtra("id",bean.getOrder_id());
				intent.putExtra("type",bean.getType());
				intent.putExtra("order_info", bean);
				IntentUtils.getInstance().startActivity(getActivity(), intent);
			}
		});
		// Registered before the first load so a broadcast during loading still sets reload.
		registerBoradcastReceiver();
		getDataList();
	}

	private void getDataList() {
		// Posts size, offset and login credentials; a usable reply has status.code "0" and a data
		// array.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.shop.example:7084/index.php?r=mobileuser/notpaidorderlist";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject jsonstatus = jsonObj
										.getJSONObject("status");
								String code = jsonstatus.getString("code");
								if (code.equals("0")) {
									String list_arr = jsonObj
											.getString("data");
									// An empty page is detected by the raw text "[]" and shows the
									// empty view instead of the list.
									if (!list_arr.equals("[]")) {
										empty.setVisibility(View.GONE);
										list.setVisibility(View.VISIBLE);
										ArrayList<StoreOrderBean> dataList1 = StoreOrderBean
												.newInstanceList(list_arr);
										// Appends to dataList, so every caller clears it and
										// resets page_offset first; the first call gets the new
										// list made in initView.
										dataList.addAll(dataList1);
										if(dataList.size()>0&&dataList!=null){
											// more is judged on the whole list size: 10 orders
											// gives true, 7 gives false, so paging stops after a
											// short first page.
											if(dataList.size()==page_size){
												more=true;
											}else{
												more=false;
											}
											adapter.setData(dataList);
											// Setting the adapter again redraws the list from its
											// first row.
											list.setAdapter(adapter);
											
										}
										
									} else {
										empty.setVisibility(View.VISIBLE);
										list.setVisibility(View.GONE);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (getActivity() != null) {
							Toast.makeText(getActivity(),
									"获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * page_offset was already advanced by the scroll listener, so this requests the page after the
	 * rows on screen.
	 */
	private void getMoreDataList() {
		dialog.setMessage("更多加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.shop.example:7084/index.php?r=mobileuser/notpaidorderlist";
	
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject jsonstatus = jsonObj
										.getJSONObject("status");
								String code = jsonstatus.getString("code");
								if (code.equals("0")) {
									String list_arr = jsonObj
											.getString("data");
									if (!list_arr.equals("[]")) {
										ArrayList<StoreOrderBean> dataList1 = StoreOrderBean
												.newInstanceList(list_arr);
										// Unlike getDataList, more is decided by this page alone:
										// a full page of 10 allows another fetch.
										if(dataList1.size()>0&&dataList1!=null){
											if(dataList1.size()==page_size){
												more=true;
											}else{
												more=false;
											}
											
										}
										dataList.addAll(dataList1);
										adapter.notifyDataSetChanged();
									} else {
										// An empty page ends paging so further scrolls send no
										// more requests.
										more=false;
									}
								} 

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// An HTTP failure undoes the scroll listener's increment so the next
							// scroll asks for the same page again.
							page_offset -= page_size;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Reads pay_bean without a null check; both callers reach it only after loadPayData has set
	 * it.
	 */
	private void noticeServerPaySuccess(){
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String,String> params = new HashMap<String,String>();
		String url = "http://info.shop.example:7084/index.php?r=book/checkpay";
		 params.put("orderno", pay_bean.getOrder_id());
		RemoteDataHandler.asyncPostDataString(url,params,new RemoteDataHandler.Callback(){

			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if(data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						// "data" is read before the code is checked, so a reply lacking it goes to
						// the catch block and shows no message.
						JSONObject data_obj = json_obj.getJSONObject("data");
						String code = status_obj.optString("code","");
						//success:0 failure:105
						if(code.equals("0")) {
							// On a confirmed payment the list reloads from the start, so the paid
							// order disappears, and the server's checkcode goes to
							// PaySuccessActivity.
							page_offset = 0;
							dataList.clear();
							getDataList();
							String checkcode = data_obj.getString("checkcode");
							Intent intent = new Intent(getActivity(),PaySuccessActivity.class);
							intent.putExtra("code", checkcode);
							IntentUtils.getInstance().startActivity(getActivity(), intent);
						} else if(code.equals("105")) {
							Toast.makeText(getActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "支付失败！", Toast.LENGTH_SHORT).show();
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	public void loadPayData(StoreOrderBean current_bean) {
		dialog.setMessage("加载中...");
		dialog.show();
		// The order is stored in both fields so a later delete and the payment check both target
		// it.
		this.current_bean=current_bean;
		pay_bean=current_bean;
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "http://info.shop.example:7084/index.php?r=book/paywithorderno";
		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		// Payment type is fixed to WeChat; the remaining fields come straight from the order bean.
		params.put("paytype", "wx");
		params.put("orderno", current_bean.getOrder_id());
		params.put("count", current_bean.getCount());
		params.put("shoptype", current_bean.getType());
		params.put("totalfee", current_bean.getTotalfee());
		params.put("shop_id", current_bean.getShop_id());
		params.put("productname", current_bean.getProduct_name());
		params.put("productid", current_bean.getProduct_id());
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject json_obj = new JSONObject(json);
						JSONObject status_obj = json_obj.getJSONObject("status");
						JSONObject data_obj=json_obj.getJSONObject("data");
						String code = status_obj.optString("code", "");
						if (code.equals("0")) {
							// On code "0" the payment fields are nested under data.wxpay and
							// copied one to one into the PayReq below.
							JSONObject obj=data_obj.getJSONObject("wxpay");
							
							String appid= obj.getString("appid");
							String noncestr= obj.getString("noncestr");
							String packageStr= obj.getString("package");
							String partnerid= obj.getString("partnerid");
							String prepayid= obj.getString("prepayid");
							String sign= obj.getString("sign");
							String timestamp= obj.getString("timestamp");
							
							// The API is created and registered with the same app id before
							// checking that WeChat is installed.
							api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");  
						    api.registerApp("WX_APP_ID_PLACEHOLDER");  
						    if(!api.isWXAppInstalled()){
						    	Toast.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
						    }else{
						    	PayReq req = new PayReq();  
								req.appId = appid; 
								req.partnerId = partnerid; 
								req.prepayId = prepayid;  
								req.nonceStr = noncestr;  
								req.timeStamp = timestamp;  
								req.packageValue = packageStr; 
								req.sign = sign; 
								req.extData = "app data"; 
								  
								Toast.makeText(getActivity(), "正在调起支付", Toast.LENGTH_SHORT).show();  
								api.sendReq(req);  
								// After 3000 ms updatevol asks the user about the result, whatever
								// happens in WeChat meanwhile.
								mhandler.postDelayed(updatevol, 3000);  
						    }
						
						} else if(code.equals("103")) {
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							IntentUtils.getInstance().startActivity(getActivity(), intent);
						} else {
							Toast.makeText(getActivity(),
									"获取数据失败", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	// Asks the user whether the WeChat payment went through, then checks with the server
	public Runnable updatevol = new Runnable() {    
		  
	    @Override    
	    public void run() {
	    	// The shared builder is reconfigured on each run; both answers still call
	    	// noticeServerPaySuccess, so the server decides whether the order is paid.
	    	builder.setTitle("提示").setMessage("是否已支付成功？");
			 
			builder.setPositiveButton("成功",new DialogInterface. OnClickListener() { 
			    
             public void onClick(DialogInterface dialog, int whichButton) { 
            	     alertDialog.cancel();
						alertDialog.dismiss();
	    	        noticeServerPaySuccess();
             }
                     }) .setNegativeButton("失败",new DialogInterface. OnClickListener() { 
                        
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.cancel();
                         	 alertDialog.cancel();
                          	alertDialog.dismiss();
	    	        noticeServerPaySuccess();
                         } }).create();
	        // show() builds a new dialog from the builder, and storing it lets the receiver
	        // dismiss it if the "7" broadcast comes first.
	        alertDialog = builder.show();
	    }  
	      
	};
	/**
	 * Targets current_bean, which the swipe confirmation or loadPayData set.
	 */
	private void delete() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderno", current_bean.getOrder_id());
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		String url = "http://info.shop.example:7084/index.php?r=mobileuser/removeunpaidorder";
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject jsonstatus = jsonObj
										.getJSONObject("status");
								String code = jsonstatus.getString("code");
								if (code.equals("0")) {
									Toast.makeText(getActivity(),"删除订单成功！",Toast.LENGTH_SHORT)
									   .show();
									// The order is removed locally without a reload, and
									// page_offset drops by one because every later order on the
									// server moves up a place. Example: offset 10 becomes 9, so
									// the next scroll asks from 19 and skips nothing.
									dataList.remove(current_bean);
									page_offset--;
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getActivity(),
											"删除订单失败！",
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(getActivity(),
									"获取数据失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	private String getTime() {
		// Formats the current time as month-day hour:minute using the China locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		Date date = new Date();
		return formatter.format(date);
	}
	private int dp2px(int dp) {
		// Converts density-independent pixels with the screen density and truncates; at density
		// 2.0, 90 dp gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
}
