/*
 * Shared base for the post forms. Subclasses call initForm from onCreate with their layout and
 * title, then supply putFields, getUrl and getDoneText. The route is picked in PathPlanActivity
 * and comes back through onActivityResult. The date comes from a picker limited to one year.
 * Photos live in the static Bimp.tempSelectBitmap list, which the camera, AlbumActivity and
 * GalleryActivity fill and the grid adapter reads. On submit, sub() checks route, date and title,
 * lets the subclass add its fields, builds the route strings, writes each photo to a cache JPEG
 * and posts everything as one multipart request.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.bean.PathPositionBean;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.photo.util.Bimp;
import com.telvarex.photo.util.ImageItem;
import com.telvarex.pickerview.CustomListener;
import com.telvarex.pickerview.TimePickerView;
import com.telvarex.slideback.SlidingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布表单的公共部分（我要搭车、我要捡伴、编辑我要搭车）：标题、路线（PathPlanActivity）、出发日期、
 * 补充说明、图片（拍照 / AlbumActivity / GalleryActivity），提交时连同图片一起上传
 */
public abstract class SubPostActivity extends SlidingActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a route returned by
	 * PathPlanActivity.
	 */
	private static final int TAKE_PICTURE = 1;
	private static final int TACK_POSITION = 2;
	/**
	 * Caps both the photo grid and camera additions, and is passed to AlbumActivity as the string
	 * extra "count".
	 */
	private static final int IMG_COUNT = 10;

	protected MyApplication myApplication;
	protected ProgressDialog dialog;
	protected EditText title_in, content_in, seat_in;
	protected TextView start_time, start_location;
	private RelativeLayout start_location_box;
	private ImageView add_start_btn;
	private FrameLayout overlay;
	private TimePickerView pvTime;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private BaseAdapter adapter;

	/**
	 * The route starts as empty beans so the first PathPlanActivity launch has values to pass;
	 * onActivityResult replaces all three objects at once.
	 */
	protected PathPositionBean start_position = new PathPositionBean();
	protected PathPositionBean end_position = new PathPositionBean();
	protected ArrayList<PathPositionBean> dataList = new ArrayList<PathPositionBean>();

	/** 校验本表单自己的字段并放入参数；不通过时提示并返回 false */
	protected abstract boolean putFields(HashMap<String, String> params);

	protected abstract String getUrl();

	protected abstract String getDoneText();

	/**
	 * Must run after super.onCreate and before any other method touches the views; every subclass
	 * layout must contain all the ids looked up here.
	 */
	protected void initForm(int layout, String title) {
		setContentView(layout);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication = (MyApplication) getApplicationContext();
		dialog = new ProgressDialog(this);
		((TextView) findViewById(R.id.title)).setText(title);
		title_in = (EditText) findViewById(R.id.title_in);
		content_in = (EditText) findViewById(R.id.content);
		seat_in = (EditText) findViewById(R.id.seat_in);
		start_time = (TextView) findViewById(R.id.start_time);
		start_location = (TextView) findViewById(R.id.start_location);
		start_location_box = (RelativeLayout) findViewById(R.id.start_location_box);
		add_start_btn = (ImageView) findViewById(R.id.add_start_btn);
		overlay = (FrameLayout) findViewById(R.id.overlay);

		// The picker opens on today and allows dates from today up to one year ahead.
		Calendar today = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		endDate.add(Calendar.YEAR, 1);
		pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				// The date is stored only as this text, e.g. "2024-03-05"; sub() checks that it is
				// not empty and sends it as startdate.
				start_time.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
			}
		}).setType(TimePickerView.Type.YEAR_MONTH_DAY).setDate(today).setRangDate(today, endDate)
				.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
					@Override
					public void customLayout(View v) {
						final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
						tvSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// returnData makes the picker pass its current selection to
								// onTimeSelect.
								pvTime.returnData(tvSubmit);
							}
						});
						v.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pvTime.dismiss();
							}
						});
					}
				}).build();

		initPhotos();
		findViewById(R.id.imageBack).setOnClickListener(this);
		findViewById(R.id.sub).setOnClickListener(this);
		findViewById(R.id.get_time).setOnClickListener(this);
		start_location_box.setOnClickListener(this);
		add_start_btn.setOnClickListener(this);
	}

	private void initPhotos() {
		// The selection list is static and shared, so it is cleared here so that a new form starts
		// with no photos left from an earlier one.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.select_photo_pop_view, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// However the popup closes, the dimming overlay is hidden with it.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ll_popup.clearAnimation();
				overlay.setVisibility(View.GONE);
			}
		});
		View.OnClickListener popListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed for every button, so the parent area and cancel only
				// close it.
				pop.dismiss();
				if (v.getId() == R.id.item_popupwindows_camera) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to one fixed file, so each capture overwrites the previous
					// one at that path.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
					startActivityForResult(intent, TAKE_PICTURE);
				} else if (v.getId() == R.id.item_popupwindows_Photo) {
					Intent intent = new Intent(SubPostActivity.this, AlbumActivity.class);
					intent.putExtra("count", String.valueOf(IMG_COUNT));
					startActivity(intent);
				}
			}
		};
		view.findViewById(R.id.parent).setOnClickListener(popListener);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(popListener);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(popListener);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(popListener);

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Selected photos plus one "add" cell, capped at IMG_COUNT: 3 photos give 4 cells;
				// 10 photos give 10 cells and no add cell, because position 10 is never shown.
				return Math.min(Bimp.tempSelectBitmap.size() + 1, IMG_COUNT);
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_select_photo_img, parent, false);
				}
				ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				// The cell just past the last photo is the "add" cell.
				if (position == Bimp.tempSelectBitmap.size()) {
					image.setImageResource(R.drawable.icon_addpic_unfocused);
				} else {
					image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				}
				return convertView;
			}
		};
		GridView grid = (GridView) findViewById(R.id.noScrollgridview);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The same index test as getView: the add cell opens the source popup with its
				// slide-in and overlay; a photo opens GalleryActivity at that index.
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(SubPostActivity.this, R.anim.activity_translate_in));
					pop.setAnimationStyle(R.style.anim_menu_bottombar);
					pop.showAtLocation(itemView, Gravity.BOTTOM, 0, 0);
					overlay.setVisibility(View.VISIBLE);
				} else {
					Intent intent = new Intent(SubPostActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// AlbumActivity and GalleryActivity change the shared photo list while this screen is
		// paused, so the grid is redrawn on return.
		adapter.notifyDataSetChanged();
	}

	private File cameraFile() {
		// The same path is used by the capture intent and by onActivityResult to find the photo
		// taken.
		return new File(Environment.getExternalStorageDirectory(), "take_image.jpg");
	}

	/** 显示路线 "A-B-C" */
	protected void showRoute() {
		// Start "A", stops "B" and "C", end "D" give "A-B-C-D"; this text is what sub() checks for
		// an empty route.
		String path_str = start_position.getName() + "-";
		for (int i = 0; i < dataList.size(); i++) {
			path_str += dataList.get(i).getName() + "-";
		}
		path_str += end_position.getName();
		start_location.setText(path_str);
		start_location_box.setVisibility(View.VISIBLE);
		add_start_btn.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; the intent data may be absent in that case.
		if (resultCode != RESULT_OK) {
			return;
		}
		// When the list is already full, the capture is not added and neither branch runs.
		if (requestCode == TAKE_PICTURE && Bimp.tempSelectBitmap.size() < IMG_COUNT) {
			ImageItem item = new ImageItem();
			item.setImagePath(cameraFile().getPath());
			Bimp.tempSelectBitmap.add(item);
			adapter.notifyDataSetChanged();
		} else if (requestCode == TACK_POSITION) {
			// All three parts of the route are replaced with what PathPlanActivity returned, then
			// the route text is redrawn.
			start_position = (PathPositionBean) data.getSerializableExtra("start_position");
			end_position = (PathPositionBean) data.getSerializableExtra("end_position");
			dataList = (ArrayList<PathPositionBean>) data.getSerializableExtra("way_position");
			showRoute();
		}
	}

	private void sub() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Shared fields are checked in order and the first failure gets a toast; putFields shows
		// its own message and returns false for the subclass fields.
		if (start_location.getText().toString().equals("")) {
			Toast.makeText(this, "路线不能为空！", Toast.LENGTH_SHORT).show();
		} else if (start_time.getText().toString().equals("")) {
			Toast.makeText(this, "出发时间不能为空!", Toast.LENGTH_SHORT).show();
		} else if (title_in.getText().toString().equals("")) {
			Toast.makeText(this, "标题不能为空!", Toast.LENGTH_SHORT).show();
		} else if (putFields(params)) {
			// Names and area codes are joined in the same order: start, stops, end. Start A, stop
			// B and end C with codes a, b, c give route "A;B;C" and routeareacode "a;b;c".
			String route = start_position.getName();
			String code = start_position.getAdCode();
			for (int i = 0; i < dataList.size(); i++) {
				route += ";" + dataList.get(i).getName();
				code += ";" + dataList.get(i).getAdCode();
			}
			params.put("user_id", myApplication.getMemberID());
			params.put("token", myApplication.getLoginKey());
			params.put("title", title_in.getText().toString());
			params.put("supplement", content_in.getText().toString());
			params.put("startdate", start_time.getText().toString());
			params.put("route", route + ";" + end_position.getName());
			params.put("routeareacode", code + ";" + end_position.getAdCode());
			// Files are sent under keys newimg0, newimg1, … in list order, and img_key passes the
			// name "newimg[]" alongside them.
			params.put("img_key", "newimg[]");
			HashMap<String, File> files = new HashMap<String, File>();
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				// Each photo is written to a cache file before the request starts.
				files.put("newimg" + i, imgFile(i));
			}
			// The progress dialog stays up until the callback, which cancels it first whatever the
			// result.
			dialog.setMessage("提交中...");
			dialog.show();
			RemoteDataHandler.asyncMultipartPost(getUrl(), params, files, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					dialog.cancel();
					// A non-200 reply and unparsable JSON both give the generic failure toast;
					// with 200, status.code "0" is success and any other code shows the server's
					// status_des.
					if (data.getCode() != 200) {
						Toast.makeText(SubPostActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						JSONObject status = new JSONObject(data.getJson()).getJSONObject("status");
						if (status.getString("code").equals("0")) {
							Toast.makeText(SubPostActivity.this, getDoneText(), Toast.LENGTH_SHORT).show();
							// The screen closes only on success, so after a failure the form keeps
							// its input for a retry.
							finish();
							overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
						} else {
							Toast.makeText(SubPostActivity.this, status.getString("status_des"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SubPostActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/** 第 i 张图片存为 JPEG（质量70）待上传 */
	private File imgFile(int i) {
		// Files are named by index, e.g. "0img.jpeg", and overwritten on each submit; the path is
		// returned even if writing failed.
		File f = new File(getCacheDir(), i + "img.jpeg");
		try {
			FileOutputStream out = new FileOutputStream(f);
			Bimp.tempSelectBitmap.get(i).getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.sub:
			sub();
			break;
		case R.id.get_time:
			pvTime.show();
			break;
		case R.id.add_start_btn:
		// Both the add button and the route box open PathPlanActivity with the current route, so
		// an existing route can be edited.
		case R.id.start_location_box:
			Intent intent = new Intent(this, PathPlanActivity.class);
			intent.putExtra("start_position", start_position);
			intent.putExtra("end_position", end_position);
			intent.putExtra("way_position", dataList);
			startActivityForResult(intent, TACK_POSITION);
			overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
