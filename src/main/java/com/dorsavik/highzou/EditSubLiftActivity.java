/*
 * Edits an existing ride-share posting: it loads the posting by id from a remote endpoint, fills
 * the form, and later sends the edited fields and photos back as a multipart post. The route lives
 * in start_position, dataList and end_position. It is filled from the loaded record or from the
 * PathPlanActivity result, and is read again when submitting. car_type_data mirrors the removable
 * chips in car_type_box. Photos come from the list reached through Bimp.tempSelectBitmap and are
 * shown by GridAdapter. onCreate must run initView, then popPhotoView, then loadData, because each
 * step uses views, dialogs or lists that the step before it created.
 */
package com.dorsavik.highzou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.bean.PathPositionBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.MyInputDialog;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.photo.util.Bimp;
import com.telvarex.photo.util.FileUtils;
import com.telvarex.photo.util.ImageItem;
import com.telvarex.pickerview.CustomListener;
import com.telvarex.pickerview.TimePickerView;
import com.telvarex.slideback.SlidingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single OnClickListener for the form's own buttons; onClick dispatches on the view id, while
 * dialog, popup and picker buttons get their own anonymous listeners.
 */
public class EditSubLiftActivity extends SlidingActivity implements OnClickListener{
	/**
	 * 活动标题相关控件
	 */
	private TextView title;
	private ImageView back;
	private ProgressDialog dialog;
	 
	//输入框信息相关控件
	private EditText title_in;
	private EditText content_in;
	private EditText car_in;
	private EditText seat_in;
	private EditText people_in;
	private RelativeLayout start_location_box;
	private RelativeLayout get_time;
	private ImageView add_start_btn;
	private ImageView add_car_type_btn;
	private TextView start_time;
	private TextView start_location;
	
	//对话框相关
	private MyInputDialog inputDialog;

	private int CURRENT_IN=0;
	private int START_IN=1;
	private int WAY_IN=2;
	private int END_IN=3;

	//其他可用车辆车辆信息
	private HorizontalScrollView car_type_hs;
	private LinearLayout car_type_box;
	/**
	 * Car type strings, kept in the same order as the chips added to car_type_box; submission
	 * joins them, and an empty list blocks submission.
	 */
	private ArrayList<String> car_type_data;
	
	/**
	 * 路线相关
	 */
	private ArrayList<String>way_data=new ArrayList<String>();
	/**
	 * Route start; replaced by loadData only when the loaded route has two or more stops, and by
	 * the PathPlanActivity result.
	 */
	private PathPositionBean start_position;
	private PathPositionBean end_position;
	 
	//时间控件
	private TimePickerView pvCustomTime;

	//提交btn
	private Button sub;
	private  String id;
	private MyApplication myApplication;
	private LinearLayout ll_popup;
	private PopupWindow pop=null;

	/**
	 * Intermediate route stops between start_position and end_position, in travel order;
	 * submission serialises them between start and end.
	 */
	private ArrayList<PathPositionBean> dataList;

	public static Bitmap bimap ;
	private GridView noScrollgridview;
	private GridAdapter adapter;

	/**
	 * Request code for the route planner result; it differs from TAKE_PICTURE (1) so
	 * onActivityResult can tell the two results apart.
	 */
	private final int TACK_POSITION=2;
	/**
	 * Upper bound on selected photos: camera results are dropped once the list holds this many,
	 * and GridAdapter stops offering the add tile.
	 */
	private int img_count=10;
	private int indexImg=0;
	private ArrayList<String> images=new ArrayList<String>();

	private FrameLayout overlay;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_parner_view);
		myApplication=(MyApplication)getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// On recreation the id comes from the saved bundle, so the same posting is reloaded
		// instead of relying on the launching intent.
		if (savedInstanceState == null) {
			id=getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");
		}
		// initView must run first: loadData uses dialog, inputDialog and car_type_data created
		// there, and onResume relies on the adapter that popPhotoView creates.
		initView();
		popPhotoView();
		loadData();
	}
	 
	protected void onSaveInstanceState(Bundle outState) {
		  // Keeps the posting id across recreation; onCreate reads it back under the same key.
		  outState.putString("id", id);
		  super.onSaveInstanceState(outState);
	}
	 
	@Override
	public void onResume(){
		super.onResume();
	 	// Rebuilds the photo grid each time the screen returns, because the camera, album or
	 	// gallery screens may have changed Bimp.tempSelectBitmap.
	 	adapter.update();
	 	
	}
	
	private void initView(){
		/**
		 * 活动标题相关控件
		 */
		title=(TextView)findViewById(R.id.title);
		back=(ImageView)findViewById(R.id.imageBack);
		dialog=new ProgressDialog(this);
		 
		
		title.setText("编辑我要捡伴");
			//输入框信息相关控件
		title_in=(EditText)findViewById(R.id.title_in);
		content_in=(EditText)findViewById(R.id.content);
		seat_in=(EditText)findViewById(R.id.seat_in);
		car_in=(EditText)findViewById(R.id.car_in);
		people_in=(EditText)findViewById(R.id.people_in);
		start_location_box=(RelativeLayout)findViewById(R.id.start_location_box);
		get_time=(RelativeLayout)findViewById(R.id.get_time);
		add_start_btn=(ImageView)findViewById(R.id.add_start_btn);
		add_car_type_btn=(ImageView)findViewById(R.id.add_car_type_btn);
		start_time=(TextView)findViewById(R.id.start_time);
		start_location=(TextView)findViewById(R.id.start_location);
		sub=(Button)findViewById(R.id.sub);


		car_type_hs=(HorizontalScrollView)findViewById(R.id.car_hs);
		car_type_box=(LinearLayout)findViewById(R.id.car_type_box);

		overlay=(FrameLayout)findViewById(R.id.overlay);
		
		//对话框相关
		inputDialog=new MyInputDialog(this);
		// Cancel button only closes the dialog; text typed so far stays in dialog_in until the
		// next successful add clears it.
		inputDialog.btu_off.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				inputDialog.dismiss();
			}
		});

		//对话框确定按钮点击
		inputDialog.btu_on.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The chip view is inflated before the empty check, but it is attached only when
				// the text is non-empty.
				String in_val=inputDialog.dialog_in.getText().toString();
				final View view=getLayoutInflater().inflate(R.layout.sign_lift_location_item,null);
				TextView name=(TextView)view.findViewById(R.id.location);
				final ImageView delect=(ImageView)view.findViewById(R.id.delect_location);
				if(!in_val.equals("")){
					inputDialog.dialog_in.setText("");
					car_type_data.add(in_val);
					car_type_box.addView(view);
					name.setText(in_val);

					// The scroll is posted 100 ms later so the new chip has been laid out and the
					// strip can scroll to the far right to reveal it.
					car_type_hs.postDelayed(new Runnable(){public void run(){car_type_hs.fullScroll(ScrollView.FOCUS_RIGHT);}},100);
					delect.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Removes the first equal string from car_type_data and this exact
							// chip from the box, so the list and the visible chips keep the same
							// count even with duplicate names.
							car_type_data.remove(in_val);
							car_type_box.removeView(view);
						}
					});
					inputDialog.dismiss();

					//关闭软键盘
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard that the car type button opened for dialog_in.
					imm.hideSoftInputFromWindow(inputDialog.dialog_in.getWindowToken(), 0);
				}else{
					Toast.makeText(EditSubLiftActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		// Caps the supplement text at 400 characters by trimming the excess just before the cursor
		// after each change.
		content_in.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private final int charMaxNum = 400;
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				content_in.getText().length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = content_in.getSelectionStart();
                editEnd = content_in.getSelectionEnd();
                
                   // Example: pasting 5 characters at the end of 400 gives length 405 and cursor
                   // 405, so excess 5 and delStart 400 delete 400..405. setText re-enters this
                   // watcher, but the length is then 400, so no second trim happens.
                   if (temp.length() > charMaxNum) {
                       Toast.makeText(EditSubLiftActivity.this, "不能超过400字", Toast.LENGTH_SHORT).show();
                       int excess = temp.length() - charMaxNum;
                       // Clamped at 0 so the delete never starts before the text; with cursor 3
                       // and excess 5 it removes 0..5.
                       int delStart = Math.max(0, editEnd - excess);
                       s.delete(delStart, delStart + excess);
                       content_in.setText(s);
                       content_in.setSelection(delStart);
                   }
			}
		});

		//初始化时间选择控件
		initCustomTimePicker();
		start_position=new PathPositionBean();
		end_position=new PathPositionBean();
		dataList=new ArrayList<PathPositionBean>();
		car_type_data=new ArrayList<String>();
		//监听
		start_location_box.setOnClickListener(this);
		add_start_btn.setOnClickListener(this);
		add_car_type_btn.setOnClickListener(this);
		get_time.setOnClickListener(this);
		sub.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	/**
	 * Builds the day-only date picker bounded from today to one year ahead. Its custom layout's
	 * finish button calls returnData, which reaches onTimeSelect, and that writes the formatted
	 * date into start_time.
	 */
	private void initCustomTimePicker(){
		
		//当前系统时间
	    Calendar selectedDate = Calendar.getInstance();
	    
	    //设置时间范围
	    Calendar startDate = Calendar.getInstance();
	    startDate.set(1947, 1, 1);
	    Calendar endDate = Calendar.getInstance();
	    endDate.add(Calendar.YEAR, 1);
	    pvCustomTime= new TimePickerView.Builder(EditSubLiftActivity.this, new TimePickerView.OnTimeSelectListener() {
	    @Override
	    public void onTimeSelect(Date date, View v) {
	    	// This text is what sub() validates and sends as startdate.
	    	start_time.setText(getTime(date));
	    }
	    })
	    .setType(TimePickerView.Type.YEAR_MONTH_DAY)
	    .setDate(selectedDate)
	    .setRangDate(selectedDate, endDate)
	    .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
	    @Override
	    public void customLayout(View v) {
	    final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
	    ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
	    tvSubmit.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// returnData delivers the currently scrolled date to the OnTimeSelectListener
	    	// registered above.
	    	pvCustomTime.returnData(tvSubmit);
	    }
	    });
	    ivCancel.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	pvCustomTime.dismiss();
	    }
	    });
	    }
	    })
	 
	    .setSubmitColor(0xFF000000)
	    .setCancelColor(0xFFFFFFFF)
	    .setLineSpacingMultiplier(2.6f)
	    .setTitleBgColor(0xFF444444)
	    .setContentSize(20)
	    .build();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTime(Date date) {//可根据需要自行截取数据显示
	    // The pattern ends with a space, so the displayed and submitted date is four-digit year,
	    // two-digit month and day, then a trailing space.
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
	    return format.format(date);
	}
	

	
	/**
	 * Sets up the bottom photo popup (camera, album, cancel) and the photo grid. Each popup action
	 * dismisses the popup, stops the panel animation and hides the dim overlay, so these three
	 * steps stay in step.
	 */
	@SuppressWarnings("deprecation")
	private void popPhotoView(){
		pop = new PopupWindow(EditSubLiftActivity.this);
		View view = getLayoutInflater().inflate(R.layout.select_photo_pop_view, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so the focusable popup can be dismissed by outside touches
		// and the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the popup's root area outside the button panel acts as cancel.
		parent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				overlay.setVisibility(View.GONE);
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
				overlay.setVisibility(View.GONE);
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(EditSubLiftActivity.this,AlbumActivity.class);
				// Passes the same limit of 10 that img_count uses, as a string extra.
				intent.putExtra("count", "10");
				startActivity(intent);
				pop.dismiss();
				ll_popup.clearAnimation();
				overlay.setVisibility(View.GONE);
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				overlay.setVisibility(View.GONE);
			}
		});

		// Clears the shared selection and its progress counter so the editor starts with only the
		// add tile, not photos left from an earlier screen.
		Bimp.tempSelectBitmap.clear();
		Bimp.max=0; 
		
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(this);
		adapter.update();
		
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
						// Position equal to the list size is the trailing add tile, which opens
						// the popup; any lower position is an existing photo, opened in
						// GalleryActivity at that index.
						if (position == Bimp.tempSelectBitmap.size()) {
							ll_popup.startAnimation(AnimationUtils.loadAnimation(EditSubLiftActivity.this,R.anim.activity_translate_in));
							pop.setAnimationStyle(R.style.anim_menu_bottombar);
							pop.showAtLocation(itemView, Gravity.BOTTOM, 0, 0);
							overlay.setVisibility(View.VISIBLE);
						}else{
							Intent intent=new Intent(EditSubLiftActivity.this,GalleryActivity.class);
							intent.putExtra("position", "1");
							intent.putExtra("ID", position);
							startActivity(intent);
							overlay.setVisibility(View.GONE);
						}
					}
		});
  	
		
	}
	
	private void loadData(){
		//开启等待对话框
		dialog.setMessage("加载中...");
		dialog.show();
 		// Fetches the posting's details; the progress dialog is cancelled in the callback whatever
 		// the response code, and only a 200 response reaches instanView.
 		String url="http://api.app.example:7084/index.php?r=jianban/jianbandetail";
 		HashMap<String, String> params=new HashMap<String,String>();
 		params.put("jianban_id",id);
		/**
		 * 网络连接
		 */
		RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback(){
		public void dataLoaded(ResponseData data){
		dialog.cancel();
		if(data.getCode()==200){		//查询成功
		String json=data.getJson();
		instanView(json);
		}}});
 		
 		
	}
	
	//加载完数据初始化列表
	private void instanView(String json){
		try {
		JSONObject jsonObj=new JSONObject(json);
		// A null or missing "data" object leaves the form as initView set it up; JSON errors are
		// only printed.
		if(!jsonObj.isNull("data")){
		JSONObject dataObj=jsonObj.getJSONObject("data");
		JSONObject obj=dataObj.getJSONObject("jianban");
		
		//获取基本数据
		title_in.setText(obj.optString("title"));
		start_time.setText(obj.optString("startdate"));
		content_in.setText(obj.optString("supplement"));
		seat_in.setText(obj.optString("freeseatcount"));
		car_in.setText(obj.optString("carcount"));
		people_in.setText(obj.optString("peoplecount"));
		// route and routeareacode are parallel semicolon-separated lists. For example "A;B;C" is
		// shown as "A-B-C", with start A, end C and waypoint B paired with the codes at the same
		// indexes.
		String[] route=obj.optString("route").split(";");
		String[] adCode=obj.optString("routeareacode").split(";");
		int size=route.length;
		int size1=adCode.length;
		String path_str="";
		for(int i=0;i<size;i++){
			if(i!=size-1){
				path_str+=route[i]+"-";
			}else{
				path_str+=route[i];
			}
		}
		start_location.setText(path_str);
		start_location_box.setVisibility(View.VISIBLE);
		// With a route present, the box showing it replaces the add button; both open the same
		// route planner.
		add_start_btn.setVisibility(View.GONE);

		 // With a single stop, start_position and end_position keep the empty beans created in
		 // initView. The end code comes from the last entry of the code list, not from index
		 // size-1.
		 if(size>1){
			PathPositionBean item=new PathPositionBean(route[0], "", adCode[0]);
			start_position=item;
			PathPositionBean end_item=new PathPositionBean(route[size-1], "", adCode[size1-1]);
			end_position=end_item;
		 }
		//途经点列表
		for(int i=1;i<size-1;i++){
			PathPositionBean item=new PathPositionBean(route[i], "", adCode[i]);
			dataList.add(item);
		}
		//有座车辆信息
 		String[] car_type_str=obj.optString("freecars").split(";");
 		int size1_=car_type_str.length;
 		for(int i=0;i<size1_;i++){
 			final String in_val=car_type_str[i];
 			final View view=getLayoutInflater().inflate(R.layout.sign_lift_location_item,null);
			TextView name=(TextView)view.findViewById(R.id.location);
		    ImageView delect=(ImageView)view.findViewById(R.id.delect_location);				
			inputDialog.dialog_in.setText("");
			car_type_data.add(in_val);
			car_type_box.addView(view);
			name.setText(in_val);
				car_type_hs.postDelayed(new Runnable(){public void run(){car_type_hs.fullScroll(ScrollView.FOCUS_RIGHT);}},100);
				delect.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				car_type_data.remove(in_val);
				car_type_box.removeView(view);
				}});
 		}

		
			// One more delayed scroll after all chips are added, so the strip ends showing the
			// last chip.
			car_type_hs.postDelayed(new Runnable(){public void run(){car_type_hs.fullScroll(ScrollView.FOCUS_RIGHT);}},100);
		
		}
		} catch (JSONException e) {
		e.printStackTrace();
		}
	}

	/**
	 * 更改信息提交
	 */
	public void sub(){
		
		//获取所有填写内容
		final String path=start_location.getText().toString();
		final String time=start_time.getText().toString();
		String title=title_in.getText().toString();
		String seat=seat_in.getText().toString();
		String people=people_in.getText().toString();
		final String car=car_in.getText().toString();
		String content=content_in.getText().toString();
		if(path.equals("")){
			Toast.makeText(this, "路线不能为空！", Toast.LENGTH_SHORT).show();
		}else if(time.equals("")){
			Toast.makeText(this, "出发时间不能为空!", Toast.LENGTH_SHORT).show();
		}else if(title.equals("")){
			Toast.makeText(this, "标题不能为空!", Toast.LENGTH_SHORT).show();
		}else if(seat.equals("0")){
			Toast.makeText(this, "可捡人数不能为0！", Toast.LENGTH_SHORT).show();
		}else if(people.equals("0")){
			Toast.makeText(this, "出游人数不能为0！", Toast.LENGTH_SHORT).show();
		}else if(car.equals("0")){
			Toast.makeText(this, "出游车辆不能为0！", Toast.LENGTH_SHORT).show();
		}else if(car_type_data.size()==0){
			Toast.makeText(this, "有座车辆不能为空！", Toast.LENGTH_SHORT).show();
		}else if(content.equals("")){
			Toast.makeText(this, "补充不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			String car_type_str="";
			int size;
			String code_str="";
			String path_str="";


			    // The route is sent with ';' separators, while the display uses '-': start A,
			    // waypoint B, end C gives route "A;B;C", with the codes in the same positions.
			    path_str=start_position.getName()+";";
			    code_str=start_position.getAdCode()+";";
			    size=dataList.size();
			for(int i=0;i<size;i++){
				path_str+=dataList.get(i).getName()+";";
				code_str+=dataList.get(i).getAdCode()+";";
			}
			path_str+=end_position.getName();
			code_str+=end_position.getAdCode();
			//最后一个车型结尾不加“；”
			int size1=car_type_data.size();
			for(int i=0;i<size1;i++){
				if(i!=size1-1){
					car_type_str+=car_type_data.get(i)+";";
				}else{
					car_type_str+=car_type_data.get(i);
				}
			}
			//开启等待对话框
			dialog.setMessage("提交中...");
			dialog.show();
			String url="http://api.app.example:7084/index.php?r=jianban/editjianban";
			HashMap<String, String> params=new HashMap<String,String>();
			params.put("user_id", myApplication.getMemberID());
			params.put("token", myApplication.getLoginKey());
			params.put("jianban_id",id);
			params.put("title", title);
			params.put("freeseatcount", seat);
			params.put("peoplecount", people);
			params.put("carcount", car);
			params.put("supplement", content);
			params.put("startdate", time);
			params.put("route", path_str);
			params.put("routeareacode", code_str);
			params.put("freecars", car_type_str);
			// Sent as a plain field next to the file parts named newimg0, newimg1 and so on.
			params.put("img_key", "newimg[]");
			HashMap<String, File> params_file = new HashMap<String,File>();
			String key;
			String name;
			// Each selected bitmap is re-encoded to its own cache file. For index 2 the key is
			// "newimg2" and the file is "2img.jpeg", so files from an earlier submit are
			// overwritten.
			for(int i=0;i<Bimp.tempSelectBitmap.size();i++){		
				key="newimg"+i+"";
				name=i+"img.jpeg";
				params_file.put(key, getImgFile(i,name));
			}
			/**
			 * 网络连接
			 */
			RemoteDataHandler.asyncMultipartPost(url, params,params_file, new RemoteDataHandler.Callback(){
			// A 200 response is success only when status.code is "0"; then the screen closes with
			// the back animation, otherwise the server's status_des is shown.
			public void dataLoaded(ResponseData data){
			dialog.cancel();
			if(data.getCode()==200){		//查询成功
			String json=data.getJson();
			try {
			JSONObject obj=new JSONObject(json);
			obj=obj.getJSONObject("status");
			if(obj.getString("code").equals("0")){
				Toast.makeText(EditSubLiftActivity.this, "发布搭车成功", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			}else{
				Toast.makeText(EditSubLiftActivity.this, obj.getString("status_des"), Toast.LENGTH_SHORT).show();
			}
			} catch (JSONException e) {
			e.printStackTrace();
			}
			}
		}});
		}
		
	}


	/**
	 * Replaces any earlier cache file of that name with the bitmap at the given index, encoded as
	 * JPEG at quality 70. The File is returned even if an IOException stopped the write.
	 */
	private File getImgFile(int position,String name){
		File f = new File(this.getCacheDir(), name);
		try {
			if(f.exists())
				f.delete();
			f.createNewFile();

		//Convert bitmap to byte array
			Bitmap bitmap= Bimp.tempSelectBitmap.get(position).getBitmap();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			byte[] bitmapdata = bos.toByteArray();

		//write the bytes in file
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.flush();
			fos.close();
		} catch (IOException e) {
        	e.printStackTrace();
		}
		return f;
	}

	/**
	 * The camera writes the full-size shot to a fixed file in external storage; onActivityResult
	 * reads that same path back for TAKE_PICTURE.
	 */
	public void photo() {
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "take_image.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	private static final int TAKE_PICTURE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case TAKE_PICTURE:

					// Beyond img_count the capture is silently dropped; a file that cannot be
					// decoded ends this case without adding anything.
					if (Bimp.tempSelectBitmap.size() < img_count && resultCode == RESULT_OK) {
						//文件名
						String fileName = String.valueOf(System.currentTimeMillis());
						Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/take_image.jpg");
						if (bm == null) {
							break;
						}
						//先压缩
						int scale = FileUtils.reckonThumbnail(bm.getWidth(), bm.getHeight(), 500, 600);
						// Both sides are divided by the factor FileUtils computes for a 500 by 600
						// bound before the copy is made.
						Bitmap bitMap = FileUtils.PicZoom(bm, bm.getWidth() /scale, bm.getHeight() /scale);
						// The full-size bitmap is recycled once the scaled copy exists, so only
						// the scaled copy is kept in memory.
						bm.recycle();
						FileUtils.saveBitmap(bitMap, fileName);
						//保存在本地
						FileUtils.saveBitmap(bitMap, fileName);
						
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bitMap);
						// The grid is not refreshed here; onResume calls adapter.update when the
						// activity resumes after the result.
						Bimp.tempSelectBitmap.add(takePhoto);
					}
				break;
				case TACK_POSITION:
					// Replaces the whole route with what the planner returned; the display is
					// rebuilt as start-waypoints-end joined with '-'.
					start_position=(PathPositionBean) data.getSerializableExtra("start_position");
					end_position=(PathPositionBean) data.getSerializableExtra("end_position");
					dataList=(ArrayList<PathPositionBean>) data.getSerializableExtra("way_position");
					String path_str=start_position.getName()+"-";
					int size=dataList.size();
					for(int i=0;i<size;i++){
						path_str+=dataList.get(i).getName()+"-";
					}
					path_str+=end_position.getName();
					start_location.setText(path_str);
					start_location_box.setVisibility(View.VISIBLE);
					add_start_btn.setVisibility(View.GONE);

					break;
			}
		}
	}
	//日期控件
	private void getTime(){
		//得到当前系统时间实例
		Calendar c=Calendar.getInstance();

		//新建日期监听器
		DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener(){
			// monthOfYear is zero-based, hence +1. Month and day are not zero-padded, so month 3
			// shows as "-3-", unlike the yyyy-MM-dd picker output.
			public void onDateSet(DatePicker view,int year,int monthOfYear,int dayOfMonth){
				start_time.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}
		};
		new DatePickerDialog(this,listener, c.get(c.YEAR),c.get(c.MONTH),c.get(c.DAY_OF_MONTH)).show();
	}

 

	@Override
	public void onClick(View v) {
		//关闭软键盘
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
		} 
		switch(v.getId()){
		 case R.id.imageBack:
				 finish();
				 overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				 break;
		 case R.id.sub:
			 sub();
			 break;
		 case R.id.get_time://时间选择器被点击
			 if(pvCustomTime!=null){
				 pvCustomTime.show();
			 }
			 break;
		 case R.id.add_start_btn:
			 // Both the add button and the route box open the planner with the current route, and
			 // the result comes back under TACK_POSITION.
			 Intent intent=new Intent(EditSubLiftActivity.this,PathPlanActivity.class);
			 intent.putExtra("start_position",start_position);
			 intent.putExtra("end_position",end_position);
			 intent.putExtra("way_position",dataList);
			 startActivityForResult(intent, TACK_POSITION);
			 overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
			 break;
		 case R.id.start_location_box:
	         Intent intent1=new Intent(EditSubLiftActivity.this,PathPlanActivity.class);
	         intent1.putExtra("start_position",start_position);
	         intent1.putExtra("end_position",end_position);
	         intent1.putExtra("way_position",dataList);
	         startActivityForResult(intent1, TACK_POSITION);
	         overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
			 
			 break;
		 case R.id.add_car_type_btn:
			 // The dialog is shown first, then its input is made focusable and focused so the soft
			 // keyboard can be opened onto it.
			 inputDialog.show();
		     inputDialog.dialog_title.setText("自驾车型");
			 inputDialog.dialog_in.setFocusable(true);
			 inputDialog.dialog_in.setFocusableInTouchMode(true);
			 inputDialog.dialog_in.requestFocus();
			 InputMethodManager inputManager =(InputMethodManager)inputDialog.dialog_in.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			 inputManager.showSoftInput(inputDialog.dialog_in, 0); 
			 break;
		 default:
			 break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same exit animation as the back image; returning false
		// follows finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


	/**
	 * Grid adapter over Bimp.tempSelectBitmap: one cell per selected photo plus a trailing add
	 * cell while the list is below img_count.
	 */
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public void update() {
			loading();
		}
		
		/**
		 * Example: 3 photos give 4 cells, the last being the add tile; 10 photos give exactly 10
		 * cells and no add tile.
		 */
		public int getCount() {
			if(Bimp.tempSelectBitmap.size() == img_count){
				return img_count;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@SuppressLint({ "InflateParams", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_photo_img,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell whose position equals the list size draws the add-picture icon; every other
			// cell shows the selected bitmap at that index.
			if (position ==Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == img_count) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter on the UI thread, so message 1 refreshes the grid on that
		 * thread even though loading() posts from a worker thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A worker thread steps Bimp.max up to the current list size and posts a refresh for each
		 * step plus one at the end. For example, with max 0 and 2 photos it sends three refresh
		 * messages and leaves max at 2.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}
		
}
