/*
 * Shows one carpool posting fetched by id, lists its comments, and lets the user sign up for it or
 * withdraw, write, reply to or delete comments, and share it to WeChat or QQ. onCreate reads the
 * id, initView finds the views and wires the comment popup menu, and loadData posts the id so that
 * instanView can parse the reply into the views. Sign-up and comment deletion post again, then
 * reload or redraw. A list tap stores current_comment for the popup to use, and the share fields
 * filled during parsing are read later by handler. myApplication holds the login key, member id,
 * signed-up ids and a reload flag that onResume checks.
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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

public class ParnerDetailActivity extends SlidingActivity implements OnClickListener {
    /**
     * Shared image loader, display options and first-display listener, used for every avatar and
     * photo this screen shows.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private TextView title;
    private ImageView back;
    private ProgressDialog dialog;
    private TextView user_name;
    private TextView age;
    private TextView parner_title;
    private TextView route_detail;
    private TextView start_date;
    private TextView packages;
    private TextView seat;
    private TextView supplement_detail;
    private TextView say_something;
    private TextView do_comment;
    private ImageView img;
    private LinearLayout sign_box;
    private RelativeLayout img_box;
    private LinearLayout sign_in_box;
    private RelativeLayout sign_in;
    private TextView is_sign;
    private ImageView img_show;
    private TextView img_count;
    private TextView sige_count;
    private ImageView share;
    private MyListView list;
    private TextView jian;
    private TextView sub_date;
    private RelativeLayout action_box;
    private TextView like;
    private ImageView isSign;
    private TextView supplement;
    private TextView route;
    private Button login;
    private String id;
    private TextView empty_comment;
    private RelativeLayout comment_head;
    private MyApplication myApplication;
    private RelativeLayout to_comment_list;
    private int RELOAD = 2;
    /**
     * Passed as req_type to shareToQzone in handler case 5; targetUrl is added only when it isn't
     * 6, and nothing in this class assigns it after this initializer.
     */
    private int shareType = 1;
    public final static int SHARE_CLIENT = 1;
    public final static int SHARE_ALL_IN_ONE = 2;
    private int mShareType = SHARE_CLIENT;
    public final static String KEY_SHARE_TYPE = "key_share_type";
    /**
     * Becomes true once loadShareInfo gets an HTTP 200, so later calls open the share popup
     * without asking the server again.
     */
    private boolean isLoadShareInfo = false;
    private IWXAPI api;
    private FrameLayout status;
    private View gap_line;
    //分享的地址
    private String share_url = "";
    /**
     * pic_url, textContent and description are first filled by instanView and may be replaced by
     * loadShareInfo; the share buttons and handler read them when a share runs.
     */
    private String pic_url = "";
    private String textContent = "";
    private String description = "";
    private GuideDetailCommentListAdapter listAdapter;
    /**
     * Assigned only by instanView; initComment and delectComment read it, so they must run after a
     * successful parse.
     */
    private ArrayList<GuideDetailCommentBean> commentData;
    private FrameLayout overlay;
    private View popupView;
    private PopupWindow mPopupWindow;
    private ListView lv;
    /**
     * The comment last tapped in the list; the popup's reply and delete actions read it after the
     * list's click listener sets it.
     */
    private GuideDetailCommentBean current_comment;
    private View sharepopupView;
    private PopupWindow sharePopupWindow;
    /**
     * Static QQ SDK instance, recreated on each onCreate and used by handler cases 4 and 5.
     */
    public static Tencent mTencent;
    /**
     * Lowest value of api.getWXAppSupportAPI() for which handler case 2 posts to the WeChat
     * timeline instead of showing the unsupported toast.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置根布局的参数
        setContentView(R.layout.parner_detail_view);
        myApplication = (MyApplication) getApplicationContext();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // A fresh launch takes the posting id from the intent; a recreated activity takes it from
        // the bundle written in onSaveInstanceState, so the same posting loads again.
        if (savedInstanceState == null) {
            id = this.getIntent().getStringExtra("id");
        } else {
            id = savedInstanceState.getString("id");
        }
        // Default share link built from the id; loadShareInfo can replace it with a
        // server-supplied URL.
        share_url = "http://m.app.example/html/jianban_detail.html?id=" + id;
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.imageBack);
        dialog = new ProgressDialog(this);
        title.setText("详情");
        // initView must come before loadData, because the load callback writes into the views and
        // dialog that are set up before it.
        initView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // delectComment sets this flag; a resume that finds it reloads the whole posting and
        // clears it so the next resume does not fetch again.
        if (myApplication.isReloadComment) {
            loadData();
            myApplication.isReloadComment = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        user_name = (TextView) findViewById(R.id.name);
        age = (TextView) findViewById(R.id.age);
        sub_date = (TextView) findViewById(R.id.sub_date);
        share = (ImageView) findViewById(R.id.share);
        status = (FrameLayout) findViewById(R.id.status);
        img_count = (TextView) findViewById(R.id.img_count);
        sige_count = (TextView) findViewById(R.id.sign_count);
        parner_title = (TextView) findViewById(R.id.route_title);
        route_detail = (TextView) findViewById(R.id.path);
        start_date = (TextView) findViewById(R.id.start_date);
        packages = (TextView) findViewById(R.id.jian_count);
        seat = (TextView) findViewById(R.id.people_count);
        supplement_detail = (TextView) findViewById(R.id.time);
        say_something = (TextView) findViewById(R.id.say_something);
        do_comment = (TextView) findViewById(R.id.do_comment);
        img = (RoundedImageView) findViewById(R.id.img);
        sign_box = (LinearLayout) findViewById(R.id.sign_box);
        img_box = (RelativeLayout) findViewById(R.id.img_box);
        sign_in_box = (LinearLayout) findViewById(R.id.sign_in_box);
        sign_in = (RelativeLayout) findViewById(R.id.sign_in);
        is_sign = (TextView) findViewById(R.id.is_sign);
        img_show = (ImageView) findViewById(R.id.img_show);
        to_comment_list = (RelativeLayout) findViewById(R.id.to_comment_list);
        empty_comment = (TextView) findViewById(R.id.empty_comment);
        overlay = (FrameLayout) findViewById(R.id.overlay);
        // Bottom popup used as the per-comment action menu; its rows come from hashMaps, which the
        // comment list's click listener refills.
        popupView = View.inflate(this, R.layout.photo_select, null);
        //PopupWindow自定义布局 - 长度和宽度
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Gives the popup a background drawable so it reacts to outside touches, as set on the
        // line before.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        lv = (ListView) popupView.findViewById(R.id.listview);
        // overlay is the dimming layer shown with the popup; any dismissal hides it again.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                overlay.setVisibility(View.GONE);
            }

        });
        // Shared by the two click listeners below: the comment tap fills it, simperAdapter shows
        // it, and the popup tap reads the chosen row back out of it.
        final ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
        final SimpleAdapter simperAdapter = new SimpleAdapter(this, hashMaps, R.layout.phone_select_item, new String[]{"itemText"}, new int[]{R.id.item_text});
        lv.setAdapter(simperAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first also hides overlay through the dismiss listener, whichever row
                // was chosen.
                mPopupWindow.dismiss();
                HashMap<String, Object> itemMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                // The row is chosen by its label, so these strings must match the labels the
                // comment listener puts in hashMaps.
                String type = itemMap.get("itemText").toString();
                if (type.equals("回复")) {
                    // A user who isn't logged in is sent to the login screen instead of the reply
                    // editor.
                    if (myApplication.getLoginKey().equals("") || myApplication.getLoginKey() == null) {
                        Intent intent = new Intent(ParnerDetailActivity.this, LoginActivity.class);
                        IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                    } else {
                        Intent intent = new Intent(ParnerDetailActivity.this, WriteParnerCommentActivity.class);
                        // ParnerDetailActivity.this.id is needed because this method's long id
                        // parameter hides the posting id field.
                        intent.putExtra("id", ParnerDetailActivity.this.id);
                        // The "re_comment" type, the comment id and the author's name tell the
                        // editor that this is a reply to current_comment.
                        intent.putExtra("type", "re_comment");
                        intent.putExtra("comment_id", current_comment.getId());
                        intent.putExtra("re_name", current_comment.getUser_name());
                        intent.putExtra("comment_type", "parner");
                        IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                    }
                } else if (type.equals("删除")) {
                    // The delete row calls delectComment, which works on current_comment.
                    delectComment();
                } else {
                    overlay.setVisibility(View.GONE);
                }
            }
        });

        listAdapter = new GuideDetailCommentListAdapter(this);
        list = (MyListView) findViewById(R.id.list);

        // Builds the menu for the tapped comment: delete, reply and cancel when the logged-in
        // member wrote the comment or is its re_user_id, otherwise only reply and cancel. For
        // example, member id "12" tapping a comment whose user_id is "12" gets three rows. An
        // empty member id never gets delete.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                current_comment = (GuideDetailCommentBean) list.getItemAtPosition(position);
                hashMaps.clear();
                String member_id = myApplication.getMemberID();
                if (current_comment.getUser_id().equals(member_id) && !member_id.equals("")) {
                    HashMap<String, Object> map0 = new HashMap<String, Object>();
                    map0.put("itemText", "删除");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("itemText", "回复");
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("itemText", "取消");
                    hashMaps.add(map0);
                    hashMaps.add(map);
                    hashMaps.add(map2);
                } else if (current_comment.getRe_user_id().equals(member_id) && !member_id.equals("")) {
                    HashMap<String, Object> map0 = new HashMap<String, Object>();
                    map0.put("itemText", "删除");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("itemText", "回复");
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("itemText", "取消");

                    hashMaps.add(map0);
                    hashMaps.add(map);
                    hashMaps.add(map2);
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("itemText", "回复");
                    HashMap<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("itemText", "取消");
                    hashMaps.add(map);
                    hashMaps.add(map2);
                }
                // The adapter is notified before the popup is shown so the popup lists the new
                // rows and not the ones from the previous tap.
                simperAdapter.notifyDataSetChanged();
                mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
                overlay.setVisibility(View.VISIBLE);

            }
        });
        sign_box.setOnClickListener(this);
        to_comment_list.setOnClickListener(this);
        do_comment.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * Posts the posting id to the detail endpoint behind the progress dialog. On HTTP 200 the JSON
     * goes to instanView; other codes only close the dialog and leave the views as they were.
     */
    private void loadData() {
        dialog.setMessage("加载中...");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pinche_id", id);
        String url = "http://info.app.example:7084/index.php?r=pinche/pinchedetail";
        RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                dialog.dismiss();
                if (data.getCode() == 200) {
                    String json = data.getJson();
                    instanView(json);
                }
            }
        });
    }

    /**
     * Picks one of three comment layouts by count: 1 to 4 shows only the list, 0 shows the empty
     * text, 5 or more shows the list plus a link to the full list. For example, 7 comments make
     * both the list and to_comment_list visible.
     */
    private void initComment() {
        if (commentData.size() < 5 && commentData.size() != 0) {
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
            // Replaces the activity-wide listener that initView set on to_comment_list with one
            // that opens the full comment list for this posting.
            to_comment_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ParnerDetailActivity.this, ParnerCommentListActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("url", "http://info.app.example:7084/index.php?r=pinchecomment/pinchecommentlist");
                    intent.putExtra("comment_type", "parner");
                    IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                }
            });
        }
    }

    /**
     * Fills every view from the detail reply. Nothing changes when "data" is null. A
     * JSONException, such as a missing "pinche" object, is only printed, so views set before the
     * failure keep their new values.
     */
    private void instanView(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (!jsonObj.isNull("data")) {
                JSONObject dataObj = jsonObj.getJSONObject("data");
                final JSONObject obj = dataObj.getJSONObject("pinche");
                user_name.setText(obj.optString("nickname"));
                parner_title.setText(obj.optString("title"));
                // Route stops come separated by ';' and are shown joined by " - ": "A;B;C" becomes
                // "A - B - C". The same text becomes the share description.
                route_detail.setText(obj.optString("route").replace(";", " - "));
                start_date.setText(obj.optString("startdate"));
                supplement_detail.setText(obj.optString("supplement"));
                sub_date.setText(obj.optString("submitdatetime"));
                seat.setText(obj.optString("needseat") + "个");
                packages.setText(obj.optString("packages") + "个");
                sige_count.setText(obj.optString("signcount"));
                textContent = obj.optString("title");
                description = obj.optString("route").replace(";", " - ");
                // A startstatus of "0" shows the status banner and hides the sign-up box. Other
                // values leave both as they were, so a reload does not bring them back.
                if (obj.optString("startstatus").equals("0")) {
                    status.setVisibility(View.VISIBLE);
                    sign_box.setVisibility(View.GONE);
                }

                // Gender "1" gets the male label and any other value the female label, followed by
                // the age: gender "1" and age "25" give "男 25岁".
                if (obj.optString("gender").equals("1")) {
                    age.setText("男" + " " + obj.optString("age") + "岁");
                } else {
                    age.setText("女" + " " + obj.optString("age") + "岁");
                }

                // The icon path from the server is relative and gets the image host put in front
                // of it; an empty path shows the default drawable.
                if (!obj.optString("iconsource").equals("")) {
                    imageLoader.displayImage("http://info.app.example:7082" + obj.optString("iconsource"), img,
                            options, animateFirstListener);
                } else {
                    img.setImageResource(R.drawable.boy);
                }
                // The click opens the poster's profile using user_id from obj, which must be final
                // because this anonymous listener captures it.
                img.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ParnerDetailActivity.this, ChatShowUserinfoActivity.class);
                        intent.putExtra("id", obj.optString("user_id"));
                        IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                    }
                });

                // The sign-up button's look comes from the locally kept set of signed-up posting
                // ids, not from this reply; isSign updates that set before it reloads.
                if (myApplication.getParnerArr().contains(obj.optString("pinche_id"))) {
                    is_sign.setBackgroundResource(R.color.red);
                    is_sign.setText("已捡");
                    sige_count.setBackgroundResource(R.drawable.dache_sign_on);
                } else {
                    is_sign.setText("捡TA");
                    is_sign.setBackgroundResource(R.color.home_tab_on);
                    sige_count.setBackgroundResource(R.drawable.dache_sign_off);
                }

                getDeviceWidth(this);
                // imgs is a comma-separated list of relative paths: "/a.jpg,/b.jpg" gives a count
                // of 2, and "/a.jpg" with the host in front becomes both the shown picture and
                // pic_url for sharing.
                if (obj.optString("imgs").length() > 0) {
                    String[] img_arr = obj.optString("imgs").split(",");
                    img_count.setText(img_arr.length + "");
                    pic_url = "http://info.app.example:7082" + img_arr[0];
                    imageLoader.displayImage("http://info.app.example:7082" + img_arr[0], img_show, options, animateFirstListener);
                    img_show.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The zoom viewer gets the whole comma-separated list, the host to put
                            // in front of each path, and starts at position "0".
                            Intent intent = new Intent(ParnerDetailActivity.this, ImageZoomPlayActivity.class);
                            intent.putExtra("img", obj.optString("imgs"));
                            intent.putExtra("position", "0");
                            intent.putExtra("img_host_url", "http://info.app.example:7082");
                            ParnerDetailActivity.this.startActivity(intent);
                            ParnerDetailActivity.this.overridePendingTransition(0, 0);
                        }
                    });
                    img_box.setVisibility(View.VISIBLE);
                } else {
                    img_box.setVisibility(View.GONE);
                }
                // The empty case is found by comparing the raw text with "[]"; anything else is
                // parsed as an array of sign-up users.
                if (!dataObj.optString("signuser").equals("[]")) {
                    sign_in.setVisibility(View.VISIBLE);
                    JSONArray arr = new JSONArray(dataObj.optString("signuser"));
                    int size = arr.length();
                    // Old avatars are removed first so a reload does not add them again next to
                    // the new ones.
                    sign_in_box.removeAllViews();
                    for (int i = 0; i < size; i++) {
                        final JSONObject objItem = arr.getJSONObject(i);
                        View imgView = getLayoutInflater().inflate(R.layout.parner_sign_in_img, null);
                        RoundedImageView add_img = (RoundedImageView) imgView.findViewById(R.id.img);
                        if (!objItem.optString("iconsrc").equals("")) {
                            imageLoader.displayImage("http://info.app.example:7082"
                                    + objItem.optString("iconsrc"), add_img, options, animateFirstListener);
                        } else {
                            add_img.setImageResource(R.drawable.boy);
                        }
                        // An avatar opens a profile only when its entry has a user_id.
                        if (!objItem.optString("user_id").equals("")) {
                            add_img.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ParnerDetailActivity.this, ChatShowUserinfoActivity.class);
                                    intent.putExtra("id", objItem.optString("user_id"));
                                    IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                                }
                            });
                        }
                        sign_in_box.addView(imgView);
                    }
                } else {
                    sign_in.setVisibility(View.GONE);
                }
                // The comments are rebuilt from the reply on each load, and initComment then
                // chooses the layout for the new count.
                commentData = GuideDetailCommentBean.newInstanceList(dataObj.optString("comment"));
                list.setAdapter(listAdapter);

                listAdapter.setData(commentData);
                initComment();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the member up when type is "add" and withdraws for any other value (onClick passes
     * "delect"). A user who is not logged in is sent to login. On status code "0" the local
     * signed-up set is updated and loadData redraws the button from it. Other codes give no
     * feedback.
     */
    public void isSign(final String id, final String type) {
        if (myApplication.getLoginKey().equals("") || myApplication.getLoginKey() == null) {
            Intent intent = new Intent(ParnerDetailActivity.this, LoginActivity.class);
            IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
        } else {
            dialog.setMessage("加载中...");
            dialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", myApplication.getLoginKey());
            params.put("user_id", myApplication.getMemberID());
            params.put("pinche_id", id);
            String url;
            if (type.equals("add")) {
                url = "http://info.app.example:7084/index.php?r=pinche/pinchesign";
            } else {
                url = "http://info.app.example:7084/index.php?r=pinche/unsign";
            }
            RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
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
                            // A reply without a "status" object throws here; the exception is only
                            // printed, so no toast appears and nothing reloads.
                            JSONObject obj1 = jsonObj.getJSONObject("status");
                            if (obj1.getString("code").equals("0")) {
                                if (type.equals("add")) {
                                    myApplication.getParnerArr().add(id);
                                    Toast.makeText(ParnerDetailActivity.this, "报名拼车成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    myApplication.getParnerArr().remove(id);
                                    Toast.makeText(ParnerDetailActivity.this, "取消拼车成功", Toast.LENGTH_SHORT).show();
                                }
                                loadData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    //显示分享view
    public void showShareView() {
        // Builds a new share popup on each call; its four targets differ only in the arg1 code
        // they send to handler: 1 WeChat chat, 2 WeChat timeline, 4 QQ, 5 Qzone.
        sharepopupView = getLayoutInflater().inflate(R.layout.share_view, null);
        sharePopupWindow = new PopupWindow(sharepopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        sharePopupWindow.getContentView().setFocusableInTouchMode(true);
        sharePopupWindow.getContentView().setFocusable(true);
        RelativeLayout wx = (RelativeLayout) sharepopupView.findViewById(R.id.wx);
        RelativeLayout wxpy = (RelativeLayout) sharepopupView.findViewById(R.id.wxpy);
        RelativeLayout qq = (RelativeLayout) sharepopupView.findViewById(R.id.qq);
        RelativeLayout qqzone = (RelativeLayout) sharepopupView.findViewById(R.id.qzone);
        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
                // The thumbnail is made on a worker thread because pic_url may require a network
                // download, which Android does not allow on the main thread.
                new Thread() {
                    public void run() {
                        try {
                            Bitmap bmp;
                            Bitmap thumbBmp;
                            // With no pic_url the app logo is used, otherwise the remote image.
                            // Both are scaled to 150 by 150 and the full-size bitmap is recycled.
                            // A bad URL or IOException is only printed and sends no message, so no
                            // share starts.
                            if (pic_url.equals("")) {
                                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                            } else {
                                URL image_url = new URL(pic_url);
                                bmp = SystemHelper.decodeRemoteBitmap(image_url);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                            }
                            bmp.recycle();
                            // The thumbnail goes through handler so the SDK calls run on the
                            // thread that created handler rather than on this worker.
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
        wxpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
                // Same thumbnail steps as the chat target, tagged 2 for the WeChat timeline.
                new Thread() {
                    public void run() {
                        try {
                            Bitmap bmp;
                            Bitmap thumbBmp;
                            if (pic_url.equals("")) {
                                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                            } else {
                                URL image_url = new URL(pic_url);
                                bmp = SystemHelper.decodeRemoteBitmap(image_url);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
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
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
                // Same thumbnail steps, tagged 4. The QQ case passes pic_url as an address and
                // does not use this bitmap.
                new Thread() {
                    public void run() {
                        try {
                            Bitmap bmp;
                            Bitmap thumbBmp;
                            if (pic_url.equals("")) {
                                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                            } else {
                                URL image_url = new URL(pic_url);
                                bmp = SystemHelper.decodeRemoteBitmap(image_url);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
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
        qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
                // Same thumbnail steps, tagged 5. The Qzone case also shares by pic_url and does
                // not use this bitmap.
                new Thread() {
                    public void run() {
                        try {
                            Bitmap bmp;
                            Bitmap thumbBmp;
                            if (pic_url.equals("")) {
                                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                            } else {
                                URL image_url = new URL(pic_url);
                                bmp = SystemHelper.decodeRemoteBitmap(image_url);
                                thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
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

        sharePopupWindow.showAtLocation(sharepopupView, Gravity.BOTTOM, 0, 0);
        // Unlike the comment menu, the share popup dims the screen to half opacity while it is
        // open.
        overlay.setVisibility(View.VISIBLE);
        overlay.setAlpha(0.5f);
        sharePopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                overlay.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Created while the activity is built, so it handles messages on the main thread. It reads
     * arg1 to pick the share target, and in the two WeChat cases it reads the thumbnail from obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message message) {
            super.handleMessage(message);
            Toast.makeText(ParnerDetailActivity.this, "正在打开分享应用", Toast.LENGTH_SHORT).show();
            switch (message.arg1) {
                case 1:
                    // WeChat chat share: a webpage message with the posting's title, route
                    // description and a JPEG thumbnail. A false return from sendReq shows the
                    // unsupported-or-not-installed toast.
                    api = WXAPIFactory.createWXAPI(ParnerDetailActivity.this, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = share_url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = textContent;
                    msg.description = description;
                    // bmpToByteArray recycles the thumbnail once it is encoded, so message.obj
                    // must not be used after this line.
                    msg.thumbData = bmpToByteArray((Bitmap) message.obj, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    boolean b = api.sendReq(req);
                    if (!b) {
                        Toast.makeText(ParnerDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    api = WXAPIFactory.createWXAPI(ParnerDetailActivity.this, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    // The timeline post is sent only when the installed WeChat reports at least
                    // TIMELINE_SUPPORTED_VERSION; otherwise the same unsupported toast is shown.
                    int wxSdkVersion = api.getWXAppSupportAPI();
                    if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                        WXWebpageObject webpagePengYou = new WXWebpageObject();
                        webpagePengYou.webpageUrl = share_url;
                        WXMediaMessage msgPengYou = new WXMediaMessage(webpagePengYou);
                        msgPengYou.title = textContent;
                        msgPengYou.description = description;

                        msgPengYou.thumbData = bmpToByteArray((Bitmap) message.obj, true);

                        SendMessageToWX.Req reqPengYou = new SendMessageToWX.Req();
                        reqPengYou.transaction = buildTransaction("webpage");
                        reqPengYou.message = msgPengYou;
                        reqPengYou.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(reqPengYou);
                    } else {
                        Toast.makeText(ParnerDetailActivity.this, "您的版本不支持或者没有安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    // QQ share with req_type 1: title, summary, link and image address are passed
                    // as strings, and the result goes to listener.
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", textContent);
                    params.putString("summary", description);
                    params.putString("targetUrl", share_url);
                    params.putString("imageUrl", pic_url);
                    params.putString("appName", getString(R.string.app_name));
                    mTencent.shareToQQ(ParnerDetailActivity.this, params, listener);
                    break;
                //分享到qq空间
                case 5:
                    // Qzone share takes its image addresses as a list, here holding only pic_url.
                    final Bundle params2 = new Bundle();
                    params2.putInt("req_type", shareType);
                    params2.putString("title", textContent);
                    params2.putString("summary", description);
                    if (shareType != 6) {
                        params2.putString("targetUrl", share_url);
                    }
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    imageUrls.add(pic_url);
                    params2.putStringArrayList("imageUrl", imageUrls);
                    mTencent.shareToQzone(ParnerDetailActivity.this, params2, listener);
                    break;
            }
        }

        ;
    };
    /**
     * Receives the QQ SDK results for both QQ and Qzone shares and turns each one into a toast.
     */
    IUiListener listener = new IUiListener() {
        @Override
        public void onError(UiError error) {
            Toast.makeText(ParnerDetailActivity.this, "分享失败", 1000).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(ParnerDetailActivity.this, "分享成功", 1000).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(ParnerDetailActivity.this, "取消授权", 1000).show();
        }
    };

    /**
     * Opens the share popup, fetching server share data first on the first call. Any HTTP 200
     * marks the data as loaded, even one with a nonzero status code. On code "0" the reply
     * replaces pic_url, share_url, title and description before the popup opens.
     */
    private void loadShareInfo() {
        if (isLoadShareInfo) {
            showShareView();
        } else {
            dialog.setMessage("加载中...");
            String url = "http://info.app.example:7084/index.php?r=share/pinche";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pinche_id", id);

            RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
                @Override
                public void dataLoaded(ResponseData data) {
                    dialog.cancel();
                    if (data.getCode() == 200) {
                        String json = data.getJson();
                        isLoadShareInfo = true;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            JSONObject obj1 = jsonObj.getJSONObject("status");
                            if (obj1.getString("code").equals("0")) {
                                JSONObject obj = jsonObj.getJSONObject("data");
                                pic_url = obj.optString("thumbnail");
                                share_url = obj.optString("url");
                                textContent = obj.optString("title");
                                description = obj.optString("subtitle");
                                showShareView();
                            } else {
                                Toast.makeText(ParnerDetailActivity.this, obj1.getString("status_des"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        }
    }

    //删除评论
    private void delectComment() {
        dialog.setMessage("加载中...");
        dialog.show();
        String url = "http://info.app.example:7084/index.php?r=pinchecomment/pinchecommentremove";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", myApplication.getMemberID());
        params.put("comment_id", current_comment.getId());
        RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                dialog.cancel();
                if (data.getCode() == 200) {
                    String json = data.getJson();
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        JSONObject obj1 = jsonObj.getJSONObject("status");
                        if (obj1.getString("code").equals("0")) {
                            Toast.makeText(ParnerDetailActivity.this, "删除评论成功", Toast.LENGTH_SHORT).show();
                            commentData.remove(current_comment);
                            listAdapter.notifyDataSetChanged();
                            myApplication.isReloadComment = true;
                            initComment();
                        } else {
                            Toast.makeText(ParnerDetailActivity.this, obj1.getString("status_des"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Encodes the bitmap as JPEG at quality 70. Recycling comes after compress because the bytes
     * are then already in the stream, and callers must not use bmp afterwards when needRecycle is
     * true.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Makes a WeChat transaction tag from the type and the current time in milliseconds, such as
     * "webpage" followed by that count; a null type gives just the count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        // Central click handler for the views registered in initView. The share button opens the
        // popup using the share fields that instanView filled.
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
                break;
            case R.id.share:
                showShareView();
                break;
            // A new top-level comment is marked by type "comment" and an empty comment_id and
            // re_name, unlike the reply built from the comment menu.
            case R.id.do_comment:
                if (myApplication.getLoginKey().equals("") || myApplication.getLoginKey() == null) {
                    Intent intent = new Intent(ParnerDetailActivity.this, LoginActivity.class);
                    IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                } else {
                    Intent intent = new Intent(ParnerDetailActivity.this, WriteParnerCommentActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", "comment");
                    intent.putExtra("comment_id", "");
                    intent.putExtra("re_name", "");
                    intent.putExtra("comment_type", "parner");
                    IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                }
                break;
            case R.id.say_something:
                if (myApplication.getLoginKey().equals("") || myApplication.getLoginKey() == null) {
                    Intent intent = new Intent(ParnerDetailActivity.this, LoginActivity.class);
                    IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                } else {
                    Intent intent = new Intent(ParnerDetailActivity.this, WriteParnerCommentActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("type", "comment");
                    intent.putExtra("comment_id", "");
                    intent.putExtra("re_name", "");
                    intent.putExtra("comment_type", "parner");
                    IntentUtils.getInstance().startActivity(ParnerDetailActivity.this, intent);
                }
                break;
            // Toggles the sign-up by checking the local signed-up set: a posting already in it is
            // withdrawn, otherwise the member signs up.
            case R.id.sign_box:
                if(myApplication.getParnerArr().contains(id)){
                    isSign(id, "delect");
                }else{
                    isSign(id, "add");
                }
                break;
        }
    }

    // 获取屏幕像素宽度值
    public static int getDeviceWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        return width;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen with the same left slide animation as the back
        // image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
