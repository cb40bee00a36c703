/*
 * Builds the personal account screen: an avatar and nickname header, a login button, and rows that
 * open account-related screens. Each onResume reads the login state from the shared MyApplication.
 * With no login key it shows the default avatar and a login prompt; otherwise it shows the stored
 * nickname and avatar. It also fetches fresh user info once whenever the application's
 * IsLoadUserInfo flag is set. A rejected token (code "103") clears the stored login fields and
 * signs out of the chat client, so the next resume shows the logged-out state. onClick sends
 * logged-out users to LoginActivity for every row except settings.
 */
package com.telvarex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.MineListViewAdapter;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.custom.MyListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.store.MyOrderActivity;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.MyCollectActivity;
import com.dorsavik.highzou.MyLiftActivity;
import com.dorsavik.highzou.MyParnerActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.SettingActivity;
import com.dorsavik.highzou.StartActivity;
import com.dorsavik.highzou.UserHeadActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout setting;
    private RelativeLayout mine_collect;
    private MyListView list;
    private MineListViewAdapter listAdapter;
    private RoundedImageView user_head_img;
    private TextView member;
    private Button login;
    private RelativeLayout user_head; //获取用户信息
    private RelativeLayout mine_lift; //我的拼车
    private RelativeLayout mine_parner; //我拼的车
    private RelativeLayout mine_order; //我的订单
    private RelativeLayout mine_go; //我要出发
    private MyApplication myApplication;  //自定义 Application
    private ProgressDialog dialog;

    /**
     * Shared image loader singleton; the same display options and first-display listener are used
     * for every avatar load.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = SystemHelper.getDisplayImageOptions();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view is inflated on each call, and initView binds every field to it again.
        View view = inflater.inflate(R.layout.home_mine, container, false);
        initView(view); //初始化页面
        return view;
    }

    /**
     * 初始化页面控件
     *
     * @param view
     */
    public void initView(View view) {
        // All login state, nickname, avatar and guide values are read from this application
        // object.
        myApplication = (MyApplication) this.getActivity().getApplicationContext();
        setting = (RelativeLayout) view.findViewById(R.id.setting);
        mine_order = (RelativeLayout) view.findViewById(R.id.order);
        mine_collect = (RelativeLayout) view.findViewById(R.id.collect);
        mine_parner = (RelativeLayout) view.findViewById(R.id.parner);
        mine_lift = (RelativeLayout) view.findViewById(R.id.lift);
        mine_go = (RelativeLayout) view.findViewById(R.id.go);
        user_head = (RelativeLayout) view.findViewById(R.id.user_head_box);
        user_head_img = (RoundedImageView) view.findViewById(R.id.user_head);
        member = (TextView) view.findViewById(R.id.member);
        login = (Button) view.findViewById(R.id.login);
        list = (MyListView) view.findViewById(R.id.list);

        // All rows and the login button go through this fragment's onClick, which picks the target
        // by view id.
        user_head.setOnClickListener(this);
        mine_go.setOnClickListener(this);
        setting.setOnClickListener(this);
        mine_lift.setOnClickListener(this);
        mine_parner.setOnClickListener(this);
        mine_order.setOnClickListener(this);
        mine_collect.setOnClickListener(this);
        login.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        // Checking on every resume picks up a login or logout done on other screens.
        super.onResume();
        checkIsLogin();
    }

    /**
     * 检查是否已登陆
     */
    private void checkIsLogin() {
        // A null or empty login key is treated as logged out.
        if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")) {
            login.setVisibility(View.VISIBLE);
            member.setText("你还没有登录");
            user_head_img.setImageResource(R.drawable.boy);
        } else {
            login.setVisibility(View.GONE);
            member.setText(myApplication.nickName);
            // An empty avatar path keeps the bundled default; otherwise the stored relative path
            // is appended to the image host.
            if (myApplication.memberAvatar.equals("")) {
                user_head_img.setImageResource(R.drawable.boy);
            } else {
                imageLoader.displayImage("http://api.example:7082" + myApplication.memberAvatar, user_head_img, options, animateFirstListener);
            }
            // The flag is cleared as soon as the request starts, even if the request later fails,
            // so later resumes do not fetch again until the flag is set elsewhere.
            if (myApplication.IsLoadUserInfo) {
                getUserInfo();
                myApplication.IsLoadUserInfo = false;
            }

        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Posts the stored token and member id and reads the response's status.code.
        String url = "http://api.example:7084/index.php?r=mobileuser/userinfo";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());

        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {

                    @Override
                    public void dataLoaded(ResponseData data) {
                        if (data.getCode() == 200) {
                            String json = data.getJson();
                            try {
                                JSONObject jsonObj = new JSONObject(json);

                                // A status.code of "0" means success, "103" means the token was
                                // rejected, "102" means a parameter was missing, and any other
                                // value is a general failure. A missing "status" or "data" object
                                // throws JSONException, which is only logged.
                                JSONObject si = jsonObj.getJSONObject("status");
                                String code = si.getString("code");

                                if (code.equals("0")) {
                                    JSONObject obj = jsonObj.getJSONObject("data");
                                    // The avatar is replaced only when the server sends a
                                    // non-empty path, and that path is saved to memberAvatar so
                                    // the next checkIsLogin shows it.
                                    if (!obj.getString("iconsource").equals("")) {
                                        imageLoader.displayImage("http://api.example:7082" + obj.getString("iconsource"), user_head_img, options, animateFirstListener);
                                        myApplication.memberAvatar = obj.getString("iconsource");
                                    }
                                    member.setText(obj.getString("nickname"));
                                } else if (code.equals("103")) {
                                    login.setVisibility(View.VISIBLE);
                                    member.setText("你还没有登录");
                                    user_head_img.setImageResource(R.drawable.boy);
                                    Toast.makeText(getActivity(), "用户验证失败", Toast.LENGTH_SHORT).show();

                                    // Clearing the key makes checkIsLogin and onClick treat the
                                    // user as logged out from now on.
                                    myApplication.setLoginKey("");
                                    myApplication.setMemberID("");
                                    myApplication.setUserName("");

                                    // Also ends the chat SDK session.
                                    EMClient.getInstance().logout(true);
                                } else if (code.equals("102")) {
                                    Toast.makeText(getActivity(), "缺少参数", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (data.getCode() == 408) {
                            Toast.makeText(getActivity(), "连接超时，请重试！", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "请求失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                    }

                });
    }


    @Override
    public void onClick(View v) {
        // Stays null for an unmatched view id, in which case nothing is started.
        Intent intent = null;

        // Read once per click and shared by every case below.
        String loginKey = myApplication.getLoginKey();
        switch (v.getId()) {
            case R.id.login: //登陆
                // When already logged in, the login button opens the avatar screen instead.
                if (loginKey == null || loginKey.equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserHeadActivity.class);
                }
                break;

            case R.id.go: //我要出发
                if (loginKey == null || loginKey.equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), StartActivity.class);
                    // With no personal guide set, the guide currently held on the application
                    // object is passed instead.
                    if (myApplication.getMyGuide().equals("")) {
                        intent.putExtra("id", myApplication.current_guide_id);
                        intent.putExtra("title", myApplication.current_guide_title);
                    } else {
                        intent.putExtra("id", myApplication.getMyGuide());
                        intent.putExtra("title", myApplication.getMyGuideTitle());
                    }
                }
                break;
            case R.id.collect: //我的收藏
                if (loginKey == null || loginKey.equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), MyCollectActivity.class);
                }
                break;
            case R.id.user_head_box: //获取用户信息
                if (loginKey == null || loginKey.equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), UserHeadActivity.class);
                }
                break;
            case R.id.order: //订单
                if (loginKey == null || loginKey.equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), MyOrderActivity.class);
                }
                break;
            case R.id.lift: //我的拼车
                if (loginKey == null || loginKey.equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), MyParnerActivity.class);
                }
                break;
            case R.id.parner: //我拼的车
                if (loginKey == null || loginKey.equals("")) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                } else {
                    intent = new Intent(getActivity(), MyLiftActivity.class);
                }

                break;
            case R.id.setting: //设置
                // Settings is the only row that opens without a login check.
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
        }
        // Every target screen is opened through IntentUtils rather than startActivity directly.
        if (intent != null) IntentUtils.getInstance().startActivity(getActivity(), intent);
    }

}
