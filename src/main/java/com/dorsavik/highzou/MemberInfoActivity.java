/*
 * Shows a member profile built from a JSON string passed in the launching intent, and lets the
 * user edit single fields and replace the avatar. initData splits the profile into two row lists.
 * Tapping a row opens UserInfoInputActivity with a request code, and onActivityResult writes the
 * returned value into the tapped row (currentBean). An avatar can come from the camera
 * (onActivityResult) or from AlbumActivity (read back from the static Bimp.tempSelectBitmap in
 * onResume). Both paths go through the crop intent, which writes to picUri, and the cropped bitmap
 * is shown, saved to the cache dir and uploaded.
 */
package com.dorsavik.highzou;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.UserInfoListAdapter;
import com.telvarex.bean.UserInfoBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.RemoteDataHandler.Callback;
import com.telvarex.http.ResponseData;
import com.telvarex.photo.util.Bimp;
import com.telvarex.photo.util.FileUtils;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MemberInfoActivity extends SlidingActivity implements
		OnClickListener {

	private ImageView back;
	private TextView title, intro;
	private RoundedImageView user_head;
	/**
	 * arr1 backs list1 (name, gender, birthday rows) and arr2 backs list2 (job, location and
	 * contact rows); initData fills both, and their bean objects are the ones edited in place
	 * through currentBean.
	 */
	private ArrayList<UserInfoBean> arr1, arr2;
	private MyListView list1, list2;
	private UserInfoListAdapter listAdapter, listAdapter1;
	private ProgressDialog dialog;
	/**
	 * Raw profile JSON; it is written to the saved-state bundle so a recreated activity can
	 * rebuild both lists from the same string.
	 */
	private String data;
	private MyApplication myApplication;
	/**
	 * Row whose edit screen is open; the row-edit branch of onActivityResult writes the result
	 * into it, so it must be set before any row request code returns.
	 */
	private UserInfoBean currentBean;

	private LinearLayout ll_popup;
	// 拍照图片的文件名
	private static final String IMAGE_FILE_NAME = "/take_image.jpg";
	// 照相机的跳转码
	private static final int TAKE_PICTURE = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats every code other than
	 * TAKE_PICTURE, intro_ and CROP_PICTURE as a row edit for currentBean.
	 */
	private final int GET_IMAGE = 12;
	// 裁剪的跳转码
	private static final int CROP_PICTURE = 2;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	// img路径
	private Uri imgUri;
	private FrameLayout overlay;
	/**
	 * Crop output location: corpPicture passes it as EXTRA_OUTPUT and the CROP_PICTURE branch
	 * decodes it back, so both must name the same file.
	 */
	private Uri picUri = Uri.parse(IMAGE_FILE_LOCATION);
	private PopupWindow pop = null;

	private final int CAMERA = 13;
	private final int nickname = 12;
	private final int age = 2;
	private final int birthday = 3;
	private final int job = 4;
	private final int location = 5;
	private final int wechat = 6;
	private final int qq = 7;
	private final int weibo = 8;
	private final int email = 9;
	private final int phone = 10;
	private final int gender = 11;
	private final int intro_ = 15;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	{
		options = SystemHelper.getDisplayImageOptions();
		animateFirstListener = new AnimateFirstDisplayListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_info);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A fresh start reads the JSON from the intent; after recreation it comes from the bundle
		// written in onSaveInstanceState.
		if (savedInstanceState == null) {
			data = getIntent().getStringExtra("data");
		} else {
			data = savedInstanceState.getString("data");
		}
		arr1 = new ArrayList<UserInfoBean>();
		arr2 = new ArrayList<UserInfoBean>();
		back = (ImageView) findViewById(R.id.imageBack);
		dialog = new ProgressDialog(this);
		user_head = (RoundedImageView) findViewById(R.id.user_head);
		title = (TextView) findViewById(R.id.title);
		title.setText("个人信息");
		intro = (TextView) findViewById(R.id.intro);
		list1 = (MyListView) findViewById(R.id.list1);
		list2 = (MyListView) findViewById(R.id.list2);
		// popPhotoView also resets the shared Bimp selection, and initData must run before the
		// restore below because the beans it matches are created there.
		popPhotoView();
		initData(data);
		// currentBean is restored by label text, since only the label is saved; with no match it
		// stays null, and with duplicate labels the last match wins.
		if (savedInstanceState != null) {
			String currentName = savedInstanceState.getString("currentBean");
			ArrayList<UserInfoBean> all = new ArrayList<UserInfoBean>(arr1);
			all.addAll(arr2);
			for (UserInfoBean b : all) {
				if (b.getName().equals(currentName)) {
					currentBean = b;
				}
			}
		}
		list1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the three labels checked below start an edit; any other row leaves
				// currentBean set but opens nothing. The label is sent as "type" so the input
				// screen knows which field it edits.
				currentBean = (UserInfoBean) list1.getItemAtPosition(position);
				Intent intent = new Intent(MemberInfoActivity.this,
						UserInfoInputActivity.class);
				intent.putExtra("type", currentBean.getName());
				if (currentBean.getName().equals("名字")) {
					startActivityForResult(intent, nickname);
				}
				if (currentBean.getName().equals("性别")) {
					startActivityForResult(intent, gender);
				}
				if (currentBean.getName().equals("生日")) {
					startActivityForResult(intent, birthday);
				}
			}
		});
		list2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern as list1, with one request code per contact or job field.
				currentBean = (UserInfoBean) list2.getItemAtPosition(position);
				Intent intent = new Intent(MemberInfoActivity.this,
						UserInfoInputActivity.class);
				intent.putExtra("type", currentBean.getName());
				if (currentBean.getName().equals("职业")) {
					startActivityForResult(intent, job);
				}
				if (currentBean.getName().equals("所在地")) {
					startActivityForResult(intent, location);
				}

				if (currentBean.getName().equals("QQ")) {
					startActivityForResult(intent, qq);
				}

				if (currentBean.getName().equals("微博")) {
					startActivityForResult(intent, weibo);
				}

				if (currentBean.getName().equals("微信")) {
					startActivityForResult(intent, wechat);
				}

				if (currentBean.getName().equals("邮箱")) {
					startActivityForResult(intent, email);
				}

				if (currentBean.getName().equals("电话")) {
					startActivityForResult(intent, phone);
				}
			}
		});
		intro.setOnClickListener(this);
		back.setOnClickListener(this);
		user_head.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("data", data);
		// Only the row label is saved; the bean object itself is rebuilt from data on restore.
		if (currentBean != null) {
			outState.putString("currentBean", currentBean.getName());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Album picks come back through Bimp, not onActivityResult, because AlbumActivity is
		// started with startActivity; resuming is where a pending pick is sent to crop.
		isGetPhoto();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static selection so a later instance's onResume does not crop a leftover
		// pick.
		Bimp.tempSelectBitmap.clear();
	}

	/**
	 * 相机的弹出popwindow
	 */
	private void popPhotoView() {
		// The popup is built once and reused; onClick on user_head only animates and shows it.
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.select_photo_pop_view, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the dimmed outer layout dismisses the popup just like the cancel button.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用系统拍照
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用相册
				Intent intent = new Intent(MemberInfoActivity.this,
						AlbumActivity.class);
				// Count "1" is passed to AlbumActivity; isGetPhoto only uses the first selected
				// entry.
				intent.putExtra("count", "1");
				startActivity(intent);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Starts from an empty selection with max reset to 0, so isGetPhoto sees only picks made
		// from this screen.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
	}

	/**
	 * 调用系统拍照
	 */
	public void photo() {
		// 启动相机程序的动作
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建封装所拍照片的文件Uri对象
		Uri imageUri = Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
		// 将Uri对象封装为Intent的附加数据
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 启动相机程序
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private void initData(String data) {
		listAdapter = new UserInfoListAdapter(this);
		listAdapter1 = new UserInfoListAdapter(this);
		try {
			// The profile fields sit under a "data" object; each key is checked against a fixed
			// set and unknown keys are ignored, so row order follows the key order JSONObject
			// iterates in.
			JSONObject obj1 = new JSONObject(data);
			JSONObject obj = obj1.getJSONObject("data");
			Iterator<?> keyList = obj.keys();
			while (keyList.hasNext()) {
				String k = keyList.next().toString();
				if (k.equals("iconsource")) {
					// An empty icon path skips loading and keeps the layout's default image.
					if (!obj.getString(k).equals("")) {
						imageLoader.displayImage("http://info.example:7082"
								+ obj.getString("iconsource"), user_head,
								options, animateFirstListener);
					}
				}
				if (k.equals("nickname")) {
					UserInfoBean bean = new UserInfoBean("名字", obj.getString(k));
					arr1.add(bean);
				}
				if (k.equals("gender")) {
					UserInfoBean bean;
					// Gender "1" and "0" map to the two labels, and any other value, including an
					// empty one, shows the unknown label.
					if (obj.getString(k).equals("1")) {
						bean = new UserInfoBean("性别", "男");
					} else if (obj.getString(k).equals("0")) {
						bean = new UserInfoBean("性别", "女");
					} else {
						bean = new UserInfoBean("性别", "未知");
					}
					arr1.add(bean);
				}
				if (k.equals("birthday")) {
					UserInfoBean bean = new UserInfoBean("生日", obj.getString(k));
					arr1.add(bean);
				}

				if (k.equals("job")) {
					UserInfoBean bean = new UserInfoBean("职业", obj.getString(k));
					arr2.add(bean);
				}
				if (k.equals("location")) {
					UserInfoBean bean = new UserInfoBean("所在地", obj.getString(k));
					arr2.add(bean);
				}
				if (k.equals("qq")) {
					UserInfoBean bean = new UserInfoBean("QQ", obj.getString(k));
					arr2.add(bean);
				}
				if (k.equals("wechat")) {
					UserInfoBean bean = new UserInfoBean("微信", obj.getString(k));
					arr2.add(bean);
				}
				if (k.equals("weibo")) {
					UserInfoBean bean = new UserInfoBean("微博", obj.getString(k));
					arr2.add(bean);
				}
				if (k.equals("email")) {
					UserInfoBean bean = new UserInfoBean("邮箱", obj.getString(k));
					arr2.add(bean);
				}
				if (k.equals("mobile")) {
					UserInfoBean bean = new UserInfoBean("电话", obj.getString(k));
					arr2.add(bean);
				}
				if (k.equals("intro")) {
					intro.setText((obj.getString(k)));
				}
			}
			// Adapters are attached only after the whole loop; a JSONException anywhere above
			// jumps to the catch, and neither list gets an adapter.
			listAdapter.setMineTypes(arr1);
			list1.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();

			listAdapter1.setMineTypes(arr2);
			list2.setAdapter(listAdapter1);
			listAdapter1.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored for every request code, so the rows and avatar
		// stay unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode != TAKE_PICTURE && requestCode != intro_
					&& requestCode != CROP_PICTURE) {
				// The input screen returns the new value under "result"; both adapters are
				// refreshed because currentBean may belong to either list.
				currentBean.setVal(data.getExtras().get("result").toString());
				listAdapter.notifyDataSetChanged();
				listAdapter1.notifyDataSetChanged();
			} else {
				if (requestCode == intro_) {
					intro.setText(data.getExtras().get("result").toString());
				} else {
					// 调用相机拍照
					if (requestCode == TAKE_PICTURE) {
						// A camera shot is used only when no album pick is pending; otherwise
						// onResume's crop takes precedence.
						if (Bimp.tempSelectBitmap.size() < 1
								&& resultCode == RESULT_OK) {
							// The timestamp gives each saved thumbnail its own file name.
							String fileName = String.valueOf(System
									.currentTimeMillis());
							Bitmap bm = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory()
									+ IMAGE_FILE_NAME);
							// If the camera wrote no readable file, decoding yields null and
							// nothing more happens.
							if (bm == null) {
								return;
							}
							// Both sides are divided by the same factor, keeping the aspect ratio;
							// for example a factor of 4 turns 2000x2400 into 500x600.
							int scale = FileUtils.reckonThumbnail(
									bm.getWidth(), bm.getHeight(), 500, 600);
							Bitmap bitMap = FileUtils.PicZoom(bm, bm.getWidth()
									/ scale, bm.getHeight() / scale);
							// The full-size bitmap is freed once the scaled copy exists; only the
							// scaled copy is saved and sent to crop.
							bm.recycle();
							File f = FileUtils.saveBitmap(bitMap, fileName);
							Uri uri = Uri.fromFile(f);
							corpPicture(uri);
						}
					} else {
						if (requestCode == CROP_PICTURE) {
							if (picUri != null) {
								// Decoding can return null (missing or unreadable file), in which
								// case the avatar and upload are skipped.
								Bitmap bitmap = decodeUriAsBitmap(picUri);
								if (bitmap != null) {
									user_head.setImageBitmap(bitmap);
									updateUserHead(bitmap);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 是否选择了相册图片
	 */
	private void isGetPhoto() {
		// Album selection lives in a static list shared with AlbumActivity; a non-empty list means
		// a pick is waiting.
		int size = Bimp.tempSelectBitmap.size();
		if (size > 0) {
			Bimp.tempSelectBitmap.get(0).getBitmap();
			Uri uri = Uri.fromFile(new File(Bimp.tempSelectBitmap.get(0)
					.getImagePath()));
			corpPicture(uri);
			// Clearing after the crop starts keeps the next onResume from starting the same crop
			// again.
			Bimp.tempSelectBitmap.clear();
		}
	}

	/**
	 * 剪切图片
	 */
	private void corpPicture(Uri uri) {
		// The crop asks for a square 1:1 region scaled to 1000x1000. The output goes as JPEG to
		// picUri rather than back in the intent ("return-data" false), and the result arrives as
		// CROP_PICTURE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 1000);
		intent.putExtra("outputY", 1000);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * 上传头像
	 * 
	 * @param bitmap
	 */
	private void updateUserHead(Bitmap bitmap) {
		// A single cache file named user_head is replaced on each update, so only the newest
		// avatar is kept there.
		File f = new File(this.getCacheDir(), "user_head");
		try {
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG at quality 100 is built in memory and then written out in one call.
			bitmap.compress(CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.flush();
			fos.close();
			user_head.setImageBitmap(bitmap);
			// The upload starts only if the file was written; an IOException is printed and
			// nothing is sent.
			uploadUserHead(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void uploadUserHead(File file) {
		String url = "http://info.example:7084/index.php?r=mobileuser/updateicon";
		HashMap<String, File> params_file = new HashMap<String, File>();
		HashMap<String, String> params = new HashMap<String, String>();
		// The member id and login key come from the application object and identify the account to
		// the server.
		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		dialog.setMessage("头像更新中...");
		// The progress dialog stays up until the callback cancels it.
		dialog.show();
		params_file.put("usericon", file);
		RemoteDataHandler.asyncSinglepartPost(url, params, params_file,
				new Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						// Only HTTP 200 is parsed; any other code just closes the dialog with no
						// message.
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject obj1 = new JSONObject(json);
								JSONObject obj = obj1.getJSONObject("status");
								// Status code "0" means success and sets IsLoadUserInfo on the
								// application; any other code shows the server's status_des text.
								if ((obj.getString("code")).equals("0")) {
									myApplication.IsLoadUserInfo = true;
									Toast.makeText(MemberInfoActivity.this,
											"更新头像成功", Toast.LENGTH_SHORT).show();
									Bimp.tempSelectBitmap.clear();
								} else {
									Toast.makeText(MemberInfoActivity.this,
											obj.getString("status_des"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(MemberInfoActivity.this,
										"更新头像失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * Returns null if the URI cannot be opened or the content does not decode; the stream is
	 * closed in finally either way.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			this.finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.user_head:
			// The popup content slides in and the window is anchored to the bottom of the screen.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					MemberInfoActivity.this, R.anim.activity_translate_in));
			pop.setAnimationStyle(R.style.anim_menu_bottombar);
			pop.showAtLocation(user_head, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.intro:
			Intent intent = new Intent(this, UserInfoInputActivity.class);
			intent.putExtra("type", "个人说明");
			// The intro has its own request code, so its result goes to the intro text rather than
			// to currentBean.
			startActivityForResult(intent, intro_);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with the same slide-out animation as the back image, and returning
			// false skips the default handling.
			this.finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
