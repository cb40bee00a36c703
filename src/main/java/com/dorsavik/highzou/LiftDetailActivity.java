/*
 * Shows one ride offer, chosen by an "id" extra, with its sign-ups and comments, and lets the user
 * sign up or cancel, comment, reply to or delete comments, and share the offer to WeChat, QQ or
 * Qzone. onCreate resolves the id, initView looks up the views and builds the comment-action
 * popup, loadData posts the id, and its callback hands the JSON to instanView, which fills the
 * views and ends in initComment. For sharing, showShareView starts a worker thread per tap that
 * builds a 150×150 thumbnail and posts it to handler with a target code in arg1; the handler
 * builds the SDK request on the UI thread. The share fields (share_url, pic_url, textContent,
 * description) are written by onCreate, instanView and loadShareInfo and read by handler.
 * current_comment is set by a comment tap and read by the popup's reply and delete actions, while
 * login key, member id, the set of signed-up ids and a reload flag live in MyApplication.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.IM.ChatShowUserinfoActivity;
import com.telvarex.adapter.GuideDetailCommentListAdapter;
import com.telvarex.bean.GuideDetailCommentBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiftDetailActivity extends SlidingActivity implements OnClickListener {

	private ProgressDialog dialog;
	private TextView title;
	private ImageView back, share;
	private MyListView list;
	/**
	 * Ride record id; sent as "jianban_id" in every request here and passed to the comment and
	 * share screens.
	 */
	private String id;
	private RelativeLayout img_box, sign_in, to_comment_list,
			comment_head;
	private LinearLayout sign_box;
	private ListView lv;
	private LinearLayout sign_in_box;
	private View popupView, gap_line, sharepopupView;
	private GuideDetailCommentListAdapter listAdapter;
	private FrameLayout overlay, status;
	private ArrayList<GuideDetailCommentBean> commentData;
	/**
	 * Comment most recently tapped in the list; it must be set before the popup's reply or delete
	 * actions run, which holds because only a list tap shows that popup.
	 */
	private GuideDetailCommentBean current_comment;
	private PopupWindow mPopupWindow, sharePopupWindow;
	private TextView age, sub_date, parner_title, route_detail,
			start_date, seat, scale, car_type, supplement_detail, sige_count,
			is_sign, img_count, say_something, jian, supplement,
			route, user_name, do_comment, empty_comment

	;
	private ImageView img_show, isSign, img;
	private Button login;
	private MyApplication myApplication;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = SystemHelper
			.getDisplayImageOptions();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private int RELOAD = 2;
	private int shareType = 1;
	public static final String KEY_SHARE_TYPE = "key_share_type";
	public static final int SHARE_CLIENT = 1;
	public static final int SHARE_ALL_IN_ONE = 2;
	private int mShareType = SHARE_CLIENT;
	/**
	 * Static, so it is replaced by a new instance each time any instance of this activity runs
	 * onCreate.
	 */
	public static Tencent mTencent;
	/**
	 * Becomes true after the first HTTP 200 from loadShareInfo, even when the status code inside
	 * is not "0"; later calls then skip the request.
	 */
	private boolean isLoadShareInfo = false;
	/**
	 * An empty pic_url makes the share threads use the app logo as the thumbnail instead of
	 * downloading one.
	 */
	private String share_url = "", pic_url = "", textContent = "",
			description = "";
	/**
	 * Minimum value of getWXAppSupportAPI() required before a timeline share is attempted.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI api;

	/**
	 * Created during construction on the main thread, so messages sent from the share worker
	 * threads are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Toast.makeText(LiftDetailActivity.this, "正在打开分享应用",
					Toast.LENGTH_SHORT).show();
			// arg1 picks the target: 1 WeChat chat, 2 WeChat timeline, 4 QQ, 5 Qzone; any other
			// value only shows the toast. Only 1 and 2 use the thumbnail bitmap in msg.obj, while
			// 4 and 5 pass pic_url as a URL instead.
			switch (msg.arg1) {
			case 1:

				api = WXAPIFactory.createWXAPI(LiftDetailActivity.this,
						"YOUR_WX_APP_ID");
				api.registerApp("YOUR_WX_APP_ID");

				WXWebpageObject webPage = new WXWebpageObject();
				webPage.webpageUrl = share_url;
				// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
				WXMediaMessage msgs = new WXMediaMessage(webPage);
				msgs.title = textContent;
				msgs.description = description;
				Log.e("description", description);
				Bitmap thumb = (Bitmap) msg.obj;
				// Passing true recycles the thumbnail after it is compressed to JPEG bytes, so
				// msg.obj must not be drawn or reused afterwards.
				msgs.thumbData = bmpToByteArray(thumb, true);

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The id is "webpage" followed by the current milliseconds, making successive
				// requests distinct.
				req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
				req.message = msgs;
				req.scene = SendMessageToWX.Req.WXSceneSession;

				// 调用api接口发送数据到微信
				if (!api.sendReq(req)) {
					Toast.makeText(LiftDetailActivity.this,
							"您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:

				api = WXAPIFactory.createWXAPI(LiftDetailActivity.this,
						"YOUR_WX_APP_ID");
				api.registerApp("YOUR_WX_APP_ID");

				// When the installed app reports a lower API level than the constant, or is
				// absent, only the toast appears and no request is sent.
				if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {

					WXWebpageObject webPages = new WXWebpageObject();
					webPages.webpageUrl = share_url;

					// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
					WXMediaMessage msgPengYou = new WXMediaMessage(webPages);

					msgPengYou.title = textContent;
					msgPengYou.description = description;
					Log.e("description", description);
					Bitmap thumbs = (Bitmap) msg.obj;
					msgPengYou.thumbData = bmpToByteArray(thumbs, true);

					// 构造一个Req
					SendMessageToWX.Req reqPengYou = new SendMessageToWX.Req();
					reqPengYou.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
					reqPengYou.message = msgPengYou;
					reqPengYou.scene = SendMessageToWX.Req.WXSceneTimeline;

					// 调用api接口发送数据到微信
					api.sendReq(reqPengYou);
				} else {

					Toast.makeText(LiftDetailActivity.this,
							"您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
				}

				break;
			case 4:
				// req_type 1 is passed as the QQ share type; imageUrl is pic_url, which may be
				// empty if the record had no images and no share info was loaded.
				final Bundle bundle = new Bundle();
				bundle.putInt("req_type", 1);
				bundle.putString("title", textContent);
				bundle.putString("summary", description);
				bundle.putString("targetUrl", share_url);
				bundle.putString("imageUrl", pic_url);

				bundle.putString(
						"appName",
						LiftDetailActivity.this.getString(R.string.app_name));

				mTencent.shareToQQ(LiftDetailActivity.this, bundle, listener);

				break;

			case 5:

				final Bundle params = new Bundle();
				// shareType stays 1 in the shown code, so targetUrl is always added; the value 6
				// is the only case that leaves it out.
				params.putInt("req_type", shareType);

				params.putString("title", textContent);
				params.putString("summary", description);
				if (shareType != 6) {
					params.putString("targetUrl",
							share_url);
				}

				// Qzone takes a list of image URLs; it gets exactly one entry, possibly the empty
				// string.
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(pic_url);
				params.putStringArrayList("imageUrl",
						imageUrls);

				mTencent.shareToQzone(LiftDetailActivity.this, params,
						listener);

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Receives the result of shareToQQ and shareToQzone and only shows a toast for failure,
	 * success or cancellation.
	 */
	IUiListener listener = new IUiListener() {
		public void onError(UiError e) {

			Toast.makeText(LiftDetailActivity.this, "分享失败", 1000).show();
		}

		public void onComplete(Object response) {

			Toast.makeText(LiftDetailActivity.this, "分享成功", 1000).show();

		}

		public void onCancel() {
			Toast.makeText(LiftDetailActivity.this, "取消授权", 1000).show();
		};

	};

	/**
	 * Order matters: id must be known before share_url is built and before loadData sends it,
	 * initView must find the views that instanView later fills, and dialog must exist before
	 * loadData shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lift_detail_view);
		myApplication = (MyApplication) getApplicationContext();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

		// After recreation the id comes from the bundle written in onSaveInstanceState, so the
		// same record is reloaded.
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
		} else {
			id = savedInstanceState.getString("id");

		}

		// Default share link built from the id; loadShareInfo can replace it with the server's
		// URL.
		share_url = "http://m.ridehub.example/html/dache_detail.html?id=" + id;

		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);

		dialog = new ProgressDialog(this);
		title.setText("详情");

		initView();
		loadData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so a recreated activity can restore the record id without the original intent
		// extra.
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The application-wide flag triggers a full reload and is then cleared; onResume also runs
		// right after onCreate, so a set flag at that point causes a second load.
		if (myApplication.isReloadComment) {
			loadData();
			myApplication.isReloadComment = false;
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		user_name = (TextView) findViewById(R.id.name);
		age = (TextView) findViewById(R.id.age);
		sub_date = (TextView) findViewById(R.id.sub_date);
		share = (ImageView) findViewById(R.id.share);
		status = (FrameLayout) findViewById(R.id.status);
		sige_count = (TextView) findViewById(R.id.sign_count);
		parner_title = (TextView) findViewById(R.id.route_title);
		route_detail = (TextView) findViewById(R.id.path);
		start_date = (TextView) findViewById(R.id.start_date);
		seat = (TextView) findViewById(R.id.jian_count);
		scale = (TextView) findViewById(R.id.people_count);
		car_type = (TextView) findViewById(R.id.car_type);

		supplement_detail = (TextView) findViewById(R.id.time);

		say_something = (TextView) findViewById(R.id.say_something);
		img_count = (TextView) findViewById(R.id.img_count);
		is_sign = (TextView) findViewById(R.id.is_sign);
		img = (RoundedImageView) findViewById(R.id.img);
		sign_box = (LinearLayout) findViewById(R.id.sign_box);
		img_box = (RelativeLayout) findViewById(R.id.img_box);
		img_show = (ImageView) findViewById(R.id.img_show);
		sign_in_box = (LinearLayout) findViewById(R.id.sign_in_box);
		sign_in = (RelativeLayout) findViewById(R.id.sign_in);
		empty_comment = (TextView) findViewById(R.id.empty_comment);
		do_comment = (TextView) findViewById(R.id.do_comment);

		to_comment_list = (RelativeLayout) findViewById(R.id.to_comment_list);
		list = (MyListView) findViewById(R.id.list);

		overlay = (FrameLayout) findViewById(R.id.overlay);

		popupView = View.inflate(this, R.layout.photo_select, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background drawable is what lets PopupWindow close on outside touches and the
		// back key on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);

		lv = (ListView) popupView.findViewById(R.id.listview);
		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						overlay.setVisibility(View.GONE);
					}

				});
		// Backing list for simperAdapter; it is changed in place and followed by
		// notifyDataSetChanged, so the adapter never needs replacing.
		final ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		final SimpleAdapter simperAdapter = new SimpleAdapter(this, hashMaps,
				R.layout.phone_select_item, new String[] { "itemText" },
				new int[] { R.id.item_text });
		lv.setAdapter(simperAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mPopupWindow.dismiss();
				// The action is chosen by the row's text, so these labels must match exactly the
				// strings put into the menu rows below.
				String type = ((HashMap<String, Object>) (arg0
						.getItemAtPosition(arg2))).get("itemText")
						.toString();
				if (type.equals("回复")) {
					// Replying needs a non-null, non-empty login key; otherwise the login screen
					// opens instead.
					if (myApplication.getLoginKey() != null
							&& !myApplication.getLoginKey().equals("")) {
						Intent intent = new Intent(LiftDetailActivity.this,
								WriteParnerCommentActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", "re_comment");
						intent.putExtra("comment_id",
								current_comment.getId());
						intent.putExtra("re_name",
								current_comment.getUser_name());
						intent.putExtra("comment_type", "lift");
						IntentUtils.getInstance()
								.startActivity(LiftDetailActivity.this, intent);
					} else {
						Intent intent = new Intent(LiftDetailActivity.this,
								LoginActivity.class);
						IntentUtils.getInstance()
								.startActivity(LiftDetailActivity.this, intent);
					}

				} else if (type.equals("删除")) {
					// Delete sends the request for current_comment; the list updates only after
					// the server confirms.
					delectComment();
				} else {
					// The cancel row only hides the overlay; the popup was already dismissed
					// above.
					overlay.setVisibility(View.GONE);
				}

			}
		});

		listAdapter = new GuideDetailCommentListAdapter(
				LiftDetailActivity.this);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				current_comment = (GuideDetailCommentBean) list
						.getItemAtPosition(position);
				// Rebuilds the menu for the tapped comment each time, so rows from a previous
				// comment never remain.
				hashMaps.clear();

				String member_id = myApplication.getMemberID();
				// Delete is offered when the comment was written by the current member or is a
				// reply to that member, and an empty member id never matches. For example, member
				// "42" tapping a comment whose user_id is "42" sees three rows (delete, reply,
				// cancel), while anyone else sees reply and cancel.
				if (current_comment.getUser_id().equals(member_id)
						&& !member_id.equals("")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemText", "删除");
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("itemText", "回复");
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");

					hashMaps.add(map);
					hashMaps.add(map1);
					hashMaps.add(map2);
				} else if (current_comment.getRe_user_id().equals(member_id)
						&& !member_id.equals("")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemText", "删除");
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("itemText", "回复");
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map);
					hashMaps.add(map1);
					hashMaps.add(map2);
				} else {
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("itemText", "回复");
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("itemText", "取消");
					hashMaps.add(map1);
					hashMaps.add(map2);
				}
				simperAdapter.notifyDataSetChanged();
				mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				overlay.setVisibility(View.VISIBLE);
			}
		});

		// These views are dispatched by id in onClick below.
		sign_box.setOnClickListener(this);
		to_comment_list.setOnClickListener(this);
		do_comment.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);

	}

	/**
	 * Shows the progress dialog and posts the record id; only an HTTP 200 response is parsed, and
	 * any other code just closes the dialog.
	 */
	private void loadData() {
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jianban_id", id);
		String url = "http://info.ridehub.example:7084/"
				+ "index.php?r=jianban/jianbandetail";

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();

							instanView(json);

						}

					}
				});
	}

	private void instanView(String json) {
		// A null "data" skips all view updates; a missing "jianban" object or other parse error
		// throws and aborts the rest, including the comment list, and is only logged.
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (!jsonObj.isNull("data")) {
				JSONObject dataObj = jsonObj.getJSONObject("data");
				final JSONObject obj = dataObj.getJSONObject("jianban");
				user_name.setText(obj.optString("nickname"));
				parner_title.setText(obj.optString("title"));

				// Route stops are stored ';'-separated and shown with dashes, so "A;B;C" becomes
				// "A - B - C"; the same text becomes the share description below.
				route_detail.setText(obj.optString("route").replace(";", " - "));
				start_date.setText(obj.optString("startdate"));

				supplement_detail.setText(obj.optString("supplement"));
				sub_date.setText(obj.optString("submitdatetime"));
				seat.setText(obj.optString("freeseatcount") + "人");
				scale.setText(obj.optString("carcount") + "车"
						+ obj.optString("peoplecount") + "人");
				car_type.setText(obj.optString("freecars"));
				sige_count.setText(obj.optString("signcount"));
				textContent = obj.optString("title");
				description = obj.optString("route").replace(";", " - ");
				// A startstatus of "0" shows the status overlay and hides the sign-up box; other
				// values leave both as they already were.
				if (obj.optString("startstatus").equals("0")) {
					status.setVisibility(View.VISIBLE);
					sign_box.setVisibility(View.GONE);
				}

				// Gender "1" gives "男 25岁" for an age of 25; every other value, including empty,
				// gives the "女" form.
				if (obj.optString("gender").equals("1")) {
					age.setText("男 " + obj.optString("age") + "岁");
				} else {
					age.setText("女 " + obj.optString("age") + "岁");
				}
				// The icon path is appended to the image host; with no path, gender "0" gets the
				// girl drawable and anything else keeps the layout's image.
				if (!obj.optString("iconsource").equals("")) {
					String imgUrl = "http://info.ridehub.example:7082"
							+ obj.optString("iconsource");
					imageLoader.displayImage(imgUrl, img, options,
							animateFirstListener);
				} else {
					if (obj.optString("gender").equals("0")) {
						img.setImageResource(R.drawable.girl);
					}

				}
				// obj is final, so the avatar opens the profile of the user_id from the most
				// recent load.
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LiftDetailActivity.this,
								ChatShowUserinfoActivity.class);
						intent.putExtra("id", obj.optString("user_id"));
						IntentUtils.getInstance().startActivity(
								LiftDetailActivity.this, intent);

					}
				});

				// Signed-up state comes from the application's set of ride ids, checked against
				// the record's own jianban_id field.
				if (myApplication.getJianbanArr().contains(
						obj.optString("jianban_id"))) {

					is_sign.setBackgroundResource(R.color.red);
					is_sign.setText("已报名");

					sige_count.setBackgroundResource(R.drawable.dache_sign_on);

				} else {
					is_sign.setText("报名");
					is_sign.setBackgroundResource(R.color.home_tab_on);
					sige_count.setBackgroundResource(R.drawable.dache_sign_off);
				}

				// imgs is comma-separated, e.g. "/a.jpg,/b.jpg" gives a count of 2; the first
				// image is shown and becomes pic_url for sharing, while the zoom screen gets the
				// whole string plus the host to start at position 0.
				if (obj.optString("imgs").length() > 0) {
					final String[] img_arr = obj.optString("imgs").split(",");
					img_count.setText(img_arr.length + "");
					pic_url = "http://info.ridehub.example:7082"
							+ img_arr[0];
					imageLoader.displayImage("http://info.ridehub.example:7082"
							+ img_arr[0], img_show, options, animateFirstListener);
					img_show.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LiftDetailActivity.this,
									ImageZoomPlayActivity.class);
							intent.putExtra("img", obj.optString("imgs"));
							intent.putExtra("position", "0");
							intent.putExtra("img_host_url", "http://info.ridehub.example:7082");
							startActivity(intent);
							overridePendingTransition(0, 0);

						}
					});
					img_box.setVisibility(View.VISIBLE);
				} else {
					img_box.setVisibility(View.GONE);
				}

				// Compared as text against "[]"; any other text is parsed as an array, and the box
				// is emptied first so a reload does not duplicate avatars.
				if (!dataObj.optString("signuser").equals("[]")) {
					sign_in.setVisibility(View.VISIBLE);
					JSONArray arr = new JSONArray(dataObj.optString("signuser"));
					int size = arr.length();

					sign_in_box.removeAllViews();
					for (int i = 0; i < size; i++) {
						final JSONObject objItem = arr.getJSONObject(i);
						View imgView = getLayoutInflater().inflate(
								R.layout.parner_sign_in_img, null);
						final RoundedImageView add_img = (RoundedImageView) imgView
								.findViewById(R.id.img);
						// getString throws when iconsrc is absent, which aborts the remaining
						// parsing, including the comments.
						if (!objItem.getString("iconsrc").equals("")) {
							imageLoader.displayImage("http://info.ridehub.example:7082"
									+ objItem.getString("iconsrc"), add_img,
									options, animateFirstListener);
						} else {
							add_img.setImageResource(R.drawable.boy);
						}

						// Avatars without a user_id get no click handler.
						if (!objItem.optString("user_id").equals("")) {
							add_img.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											LiftDetailActivity.this,
											ChatShowUserinfoActivity.class);
									intent.putExtra("id",
											objItem.optString("user_id"));
									IntentUtils.getInstance().startActivity(
											LiftDetailActivity.this, intent);

								}
							});
						}

						sign_in_box.addView(imgView);
					}

				} else {
					sign_in.setVisibility(View.GONE);
				}

				// The comment list is rebuilt from each response and the adapter reattached, then
				// initComment picks which comment widgets to show.
				commentData = GuideDetailCommentBean
						.newInstanceList(dataObj.optString("comment"));
				list.setAdapter(listAdapter);
				listAdapter.setData(commentData);
				initComment();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initComment() {
		// With 1 to 4 comments only the list shows; with 0 the empty message shows; with 5 or more
		// the list and the link to the full list both show. For example, size 5 falls through to
		// the last branch.
		if (commentData.size() < 5
				&& commentData.size() != 0) {
			list.setVisibility(View.VISIBLE);
			empty_comment.setVisibility(View.GONE);
			to_comment_list.setVisibility(View.GONE);
		} else if (commentData.size() == 0 || commentData.isEmpty()) {
			list.setVisibility(View.GONE);
			empty_comment.setVisibility(View.VISIBLE);
			to_comment_list.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
			empty_comment.setVisibility(View.GONE);
			to_comment_list.setVisibility(View.VISIBLE);
			// Replaces the listener registered in initView; the result is the same screen with the
			// same extras.
			to_comment_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LiftDetailActivity.this,
							ParnerCommentListActivity.class);
					intent.putExtra("id", id);
					intent.putExtra(
							"url",
							"http://info.ridehub.example:7084/"
									+ "index.php?r=jianbancomment/jianbancommentlist");
					intent.putExtra("comment_type", "lift");
					IntentUtils.getInstance().startActivity(
							LiftDetailActivity.this, intent);
				}
			});
		}

	}

	/**
	 * Removes current_comment on the server using the member id and the comment id; a status code
	 * "0" removes it from the local list and re-runs initComment without reloading, and any other
	 * code shows status_des.
	 */
	private void delectComment() {
		dialog.setMessage("加载中...");
		dialog.show();
		String url = "http://info.ridehub.example:7084/"
				+ "index.php?r=jianbancomment/jianbancommentremove";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", myApplication.getMemberID());
		params.put("comment_id", current_comment.getId());

		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								JSONObject obj1 = jsonObj
										.getJSONObject("status");
								if (obj1.getString("code").equals("0")) {
									Toast.makeText(LiftDetailActivity.this,
											"删除评论成功", 0).show();
									// Removes the same bean instance the adapter holds, since
									// current_comment came from the list's own items.
									commentData.remove(current_comment);
									listAdapter.notifyDataSetChanged();
									initComment();
								} else {
									Toast.makeText(LiftDetailActivity.this,
											obj1.getString("status_des"), 0)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Signs up for the ride when type is "add" and cancels for any other type, but only with a
	 * non-empty login key; otherwise it opens the login screen. On status code "0" it updates the
	 * application's set of ids and then reloads, so instanView redraws the badge and the count
	 * from that set.
	 */
	public void isSign(final String id, final String type) {
		if (myApplication.getLoginKey() != null
				&& !myApplication.getLoginKey().equals("")) {
			dialog.setMessage("加载中...");
			dialog.show();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", myApplication.getLoginKey());
			params.put("user_id", myApplication.getMemberID());
			params.put("jianban_id", id);
			String url;
			if (type.equals("add")) {
				url = "http://info.ridehub.example:7084/"
						+ "index.php?r=jianban/jianbansign";
			} else {
				url = "http://info.ridehub.example:7084/"
						+ "index.php?r=jianban/unsign";
			}

			RemoteDataHandler.asyncPostDataString(url, params,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.cancel();
							if (data.getCode() == 200) {
								String json = data.getJson();

								try {
									JSONObject jsonObj = new JSONObject(json);
									if (!jsonObj.isNull("data")) {
										jsonObj.getString("data");
									}
									JSONObject obj1 = jsonObj
											.getJSONObject("status");
									if (obj1.getString("code").equals("0")) {

										if (type.equals("add")) {
											myApplication.getJianbanArr().add(
													id);
											Toast.makeText(
													LiftDetailActivity.this,
													"报名搭车成功", 0).show();

										} else {
											myApplication.getJianbanArr()
													.remove(id);
											Toast.makeText(
													LiftDetailActivity.this,
													"取消搭车成功", 0).show();
										}

										// A full reload refreshes the sign-up count from the
										// server and the badge from the updated set.
										loadData();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}
					});
		} else {
			Intent intent = new Intent(LiftDetailActivity.this,
					LoginActivity.class);
			IntentUtils.getInstance().startActivity(LiftDetailActivity.this,
					intent);
		}
	}

	/**
	 * Builds a new share popup on each call. Each of the four targets dismisses it and starts a
	 * worker thread, because downloading and scaling the thumbnail must not block the UI thread;
	 * the thread posts the result to handler with its target code.
	 */
	public void showShareView() {
		sharepopupView = getLayoutInflater().inflate(R.layout.share_view, null);
		sharePopupWindow = new PopupWindow(sharepopupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		sharePopupWindow.setTouchable(true);
		sharePopupWindow.setOutsideTouchable(true);
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		sharePopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
		sharePopupWindow.getContentView().setFocusableInTouchMode(true);
		sharePopupWindow.getContentView().setFocusable(true);

		RelativeLayout wx = (RelativeLayout) sharepopupView
				.findViewById(R.id.wx);
		RelativeLayout wxpy = (RelativeLayout) sharepopupView
				.findViewById(R.id.wxpy);
		RelativeLayout qq = (RelativeLayout) sharepopupView.findViewById(R.id.qq);
		RelativeLayout qqzone = (RelativeLayout) sharepopupView
				.findViewById(R.id.qzone);

		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sharePopupWindow.dismiss();

				new Thread() {
					public void run() {
						try {
							Bitmap bmp;
							final Bitmap thumbBmp;
							// No picture URL means the app logo is scaled instead; otherwise the
							// image is downloaded. A failure is only logged, and no message
							// reaches the handler.
							if (pic_url.equals("")) {
								bmp = BitmapFactory.decodeResource(
										getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);

							} else {
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);
							}

							// The full-size source is freed once the 150×150 copy exists; only the
							// copy travels in the message.
							bmp.recycle();

							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 1;

							handler.sendMessage(message);

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}.start();

			}

		});
		wxpy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sharePopupWindow.dismiss();

				new Thread() {
					public void run() {
						try {
							final Bitmap bmp, thumbBmp;
							if (pic_url.equals("")) {
								bmp = BitmapFactory.decodeResource(
										getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);

							} else {
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);
							}
							bmp.recycle();
							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 2;

							handler.sendMessage(message);

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}.start();

			}

		});

		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sharePopupWindow.dismiss();
				new Thread() {
					public void run() {
						try {
							final Bitmap bmp, thumbBmp;
							if (pic_url.equals("")) {
								bmp = BitmapFactory.decodeResource(
										getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);

							} else {
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);
							}
							bmp.recycle();
							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 4;

							handler.sendMessage(message);

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}.start();

			}
		});
		qqzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sharePopupWindow.dismiss();
				new Thread() {
					public void run() {
						try {
							final Bitmap bmp, thumbBmp;
							if (pic_url.equals("")) {
								bmp = BitmapFactory.decodeResource(
										getResources(), R.drawable.logo);
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);

							} else {
								bmp = SystemHelper.decodeRemoteBitmap(new URL(pic_url));
								thumbBmp = Bitmap.createScaledBitmap(bmp, 150,
										150, true);
							}
							bmp.recycle();
							Message message = new Message();
							message.obj = thumbBmp;
							message.arg1 = 5;

							handler.sendMessage(message);

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}.start();

			}

		});
		// The overlay is shown at half opacity behind the popup, and the dismiss listener hides it
		// again.
		sharePopupWindow.showAtLocation(sharepopupView, Gravity.BOTTOM, 0, 0);
		overlay.setVisibility(View.VISIBLE);
		overlay.setAlpha(0.5f);
		sharePopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						overlay.setVisibility(View.GONE);
					}

				});
	}

	private void loadShareInfo() {
		// After the first successful fetch the cached fields are reused and the popup opens at
		// once.
		if (isLoadShareInfo) {
			showShareView();
		} else {
			dialog.setMessage("加载中...");

			String url = "http://info.ridehub.example:7084/" + "index.php?r=share/jianban";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jianban_id", id);

			RemoteDataHandler.asyncPostDataString(url, params,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.cancel();

							if (data.getCode() == 200) {
								String json = data.getJson();
								isLoadShareInfo = true;
								try {
									JSONObject jsonObj = new JSONObject(json);
									JSONObject obj1 = jsonObj
											.getJSONObject("status");
									if (obj1.getString("code").equals("0")) {

										JSONObject obj = jsonObj
												.getJSONObject("data");

										// Server values replace the defaults set in onCreate and
										// instanView for every later share.
										pic_url = obj.optString("thumbnail");
										share_url = obj.optString("url");

										textContent = obj.optString("title");
										description = obj.optString("subtitle");
										showShareView();
									} else {
										Toast.makeText(LiftDetailActivity.this,
												obj1.getString("status_des"), 0)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}
					});
		}

	}

	/**
	 * Compresses to JPEG at quality 70 and returns the bytes; with needRecycle true the bitmap is
	 * freed, which is safe because the bytes are already in the stream.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 70, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, so the catch is never reached in
			// practice.
			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 用于区分不同类型的transaction，保证每个transaction的唯一性.
	 */
	private String buildTransaction(final String type) {
		// With a null type the id is just the millisecond count; otherwise the type is prefixed,
		// as in "webpage" followed by the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.share:
			showShareView();
			break;
		case R.id.do_comment:
			// Writing a top-level comment opens the editor with empty comment_id and re_name, or
			// the login screen when there is no login key.
			if (myApplication.getLoginKey() != null
					&& !myApplication.getLoginKey().equals("")) {
				intent = new Intent(LiftDetailActivity.this,
						WriteParnerCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "comment");
				intent.putExtra("comment_id", "");
				intent.putExtra("re_name", "");
				intent.putExtra("comment_type", "lift");
				IntentUtils.getInstance().startActivity(
						LiftDetailActivity.this, intent);
			} else {
				intent = new Intent(LiftDetailActivity.this, LoginActivity.class);
				IntentUtils.getInstance().startActivity(
						LiftDetailActivity.this, intent);
			}
			break;
		case R.id.to_comment_list:
			intent = new Intent(LiftDetailActivity.this,
					ParnerCommentListActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("url", "http://info.ridehub.example:7084/"
					+ "index.php?r=jianbancomment/jianbancommentlist");
			intent.putExtra("comment_type", "lift");
			IntentUtils.getInstance().startActivity(LiftDetailActivity.this,
					intent);
			break;
		case R.id.say_something:
			if (myApplication.getLoginKey() != null
					&& !myApplication.getLoginKey().equals("")) {
				intent = new Intent(LiftDetailActivity.this,
						WriteParnerCommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "comment");
				intent.putExtra("comment_id", "");
				intent.putExtra("re_name", "");
				intent.putExtra("comment_type", "lift");
				IntentUtils.getInstance().startActivity(
						LiftDetailActivity.this, intent);
			} else {
				intent = new Intent(LiftDetailActivity.this, LoginActivity.class);
				IntentUtils.getInstance().startActivity(
						LiftDetailActivity.this, intent);
			}
			break;

		case R.id.sign_box:
			// An id already in the application's set leads to cancelling, since isSign treats any
			// type other than "add" as an unsign request.
			if (myApplication.getJianbanArr().contains(id)) {
				isSign(id, "delect");
			} else {
				isSign(id, "add");
			}
			break;

		}
	}

	/**
	 * Returns the default display's width in pixels via the window manager.
	 */
	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();

		return width;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写返回键方法
		boolean flag;
		// Back finishes with the same slide-out animation as the back image and reports the key as
		// unhandled; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
