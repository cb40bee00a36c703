/*
 * Collects a group name, an introduction and an optional avatar, then creates a chat group through
 * the Hyphenate EMClient group manager. The avatar reaches this screen through the shared static
 * Bimp.tempSelectBitmap list, which can be filled from the camera result or the album screen.
 * popPhotoView clears that list when the screen is built, and onResume reads it back. On save, sub
 * validates the fields. With an avatar it writes a JPEG to the cache, uploads it, and calls
 * creatGroup with the returned icon url and id; without one it calls creatGroup at once with empty
 * avatar fields. The upload and SDK callbacks report to mHandler, which opens the add-member
 * screen or shows a failure toast.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.photo.util.Bimp;
import com.telvarex.photo.util.FileUtils;
import com.telvarex.photo.util.ImageItem;
import com.telvarex.roundedimageview.RoundedImageView;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.dorsavik.highzou.AlbumActivity;
import com.dorsavik.highzou.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatCreatGroupActivity extends SlidingActivity implements View.OnClickListener{

    private ImageView back;
    private TextView title;
    private TextView sub;
    private EditText name,intro;
    private RelativeLayout img_box,name_box,intro_box;
    private RoundedImageView user_head;
    private LinearLayout ll_popup;
    /**
     * Built once in popPhotoView and shown from onClick when the avatar is tapped.
     */
    private PopupWindow pop = null;
    private final int GET_IMAGE = 12;
    private final int CAMERA = 13;
    /**
     * Request codes for ChatCreatGroupInActivity; onActivityResult matches them to decide whether
     * the returned text fills the name or the intro field.
     */
    private final int GET_NAME = 2;
    private final int GET_INTRO = 3;
    /**
     * Message codes that the group SDK callback and the upload failure paths post to mHandler,
     * which shows the outcome.
     */
    private final int CREAT_GROUP_SUCCESS = 4;
    private final int CREAT_GROUP_FAIL = 5;
    /**
     * Holds the comma-joined member values built in onSuccess and passed as the member_id extra;
     * stays empty until a group is created.
     */
    private String member_str = "";
    private String group_id = "";
    private MyApplication myApplication;
    private ProgressDialog dialog;
    /**
     * Kept distinct from GET_NAME and GET_INTRO so the three branches in onActivityResult never
     * match the same result.
     */
    private static final int TAKE_PICTURE = 1;

    /**
     * setContentView must run before initView, since every findViewById there resolves against
     * this layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_creat_group);
        myApplication = (MyApplication) getApplicationContext();
        initView();
    }

    /**
     * The album screen is started with startActivity rather than for a result, so a selection made
     * there can only show up here, through the shared list, when this screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        isGetPhoto();
    }

    /**
     * Shows only the first entry of the shared selection list as the avatar; with an empty list
     * the current image is left unchanged.
     */
    private void isGetPhoto() {
        int size = Bimp.tempSelectBitmap.size();
        if (size > 0) {
            Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
            user_head.setImageBitmap(bitmap);
        }
    }
    private void initView() {
        // The same dialog is reused by uploadUserHead for every upload attempt.
        dialog = new ProgressDialog(this);
        title = (TextView)findViewById(R.id.title);
        title.setText("创建群聊");
        back = (ImageView)findViewById(R.id.imageBack);
        name = (EditText)findViewById(R.id.name);
        intro = (EditText)findViewById(R.id.intro);
        img_box = (RelativeLayout)findViewById(R.id.img_box);
        name_box = (RelativeLayout)findViewById(R.id.name_box);
        intro_box = (RelativeLayout)findViewById(R.id.intro_box);
        sub = (TextView)findViewById(R.id.save);
        user_head = (RoundedImageView)findViewById(R.id.user_head);

        // popPhotoView also empties the shared selection list, so each new instance of this screen
        // starts with no avatar chosen.
        popPhotoView();

        sub.setOnClickListener(this);
        img_box.setOnClickListener(this);
        back.setOnClickListener(this);
        user_head.setOnClickListener(this);
    }

    /**
     * Builds the bottom picker with camera, album and cancel buttons; a tap on the outer parent
     * layout also closes it. Every path dismisses the popup and clears the slide-in animation that
     * onClick starts on ll_popup.
     */
    private void popPhotoView() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.select_photo_pop_view,null);
        ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow only dismisses on outside touches when it has a background on older platform
        // versions, so an empty drawable is set together with outside-touchable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout)view.findViewById(R.id.parent);
        Button bt1 = (Button)view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button)view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button)view.findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChatCreatGroupActivity.this,AlbumActivity.class);
                intent.putExtra("count","1");
                // No request code is used here; whatever the album screen selects is read back
                // from Bimp in onResume.
                startActivity(intent);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Resets the shared static selection state so an avatar picked on an earlier screen does
        // not carry over into this one.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }
    /**
     * Starts the system camera without an output uri, so the result carries only a small bitmap in
     * the data extra, which onActivityResult handles under TAKE_PICTURE.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Checks in order: name non-empty, name at most 10 chars, intro non-empty, intro at most 30
     * chars. The first failing check shows a toast and stops. Example: a 10-char name passes and
     * an 11-char one fails.
     */
    private void sub() {
        String name_val = name.getText().toString();
        String intro_val = intro.getText().toString();
        if (name_val.equals("")) {
            Toast.makeText(this,"群名称不能为空",Toast.LENGTH_SHORT).show();
        }
        else if (name_val.length() > 10) {
            Toast.makeText(this,"群名称超过10个字",Toast.LENGTH_SHORT).show();
        }
        else if (intro_val.equals("")) {
            Toast.makeText(this,"群介绍不能为空",Toast.LENGTH_SHORT).show();
        }
        else if (intro_val.length() > 30) {
            Toast.makeText(this,"群介绍超过30个字",Toast.LENGTH_SHORT).show();
        }else {
            // With a selected image, the group is created only after the avatar upload succeeds.
            if (Bimp.tempSelectBitmap.size() != 0) {
                updateUserHead();
            } else {
                //无头像
                JSONObject groupObj = new JSONObject();
                try {
                    groupObj.put("groupName",name.getText().toString());
                    groupObj.put("avatarUrl","");
                    groupObj.put("avatarID","");
                    groupObj.put("timestamp",String.valueOf(System.currentTimeMillis()));
                    creatGroup(groupObj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Re-encodes the first selected bitmap as JPEG at quality 70 into a fixed cache file named
     * group_head, replacing any earlier file, and then passes it to uploadUserHead. An IOException
     * is only printed, so no toast appears and no group is created.
     */
    private void updateUserHead() {
        File file = new File(this.getCacheDir(),"group_head");//将要保存图片的路径
        try {
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Compressing into memory first lets the whole JPEG be written to the file with one
            // write call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

            uploadUserHead(file);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //上传 头像
    private void uploadUserHead(File file) {
        // Posts the file as the groupicon field along with an empty hichatgroupiconid value. Runs
        // only when exactly one image is selected; with any other count nothing is sent, no dialog
        // appears and no message is posted.
        String url = "http://api.example:7084/index.php?r=hichat/sethichatgroupicon";
        HashMap<String, File> params_file = new HashMap<String, File>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("hichatgroupiconid","");
        if (Bimp.tempSelectBitmap.size() == 1) {
            // The dialog is shown before the post and is cancelled first in the callback, whatever
            // the result.
            dialog.setMessage("加载中...");
            dialog.show();
            params_file.put("groupicon",file);
            RemoteDataHandler.asyncSinglepartPost(url, params, params_file,
                    new RemoteDataHandler.Callback() {
                        @Override
                        public void dataLoaded(ResponseData data) {
                            dialog.cancel();
                            if (data.getCode() == 200) {
                                String json = data.getJson();
                                Log.e("json",json);
                                try {
                                    JSONObject jsonObj = new JSONObject(json);
                                    JSONObject status = jsonObj.getJSONObject("status");
                                    String code = status.getString("code");
                                    // Only status.code "0" leads to group creation. A non-200 HTTP
                                    // code, another status code or a JSON error reports a failure.
                                    if (code.equals("0")) {
                                        // Clearing the list here means that if group creation then
                                        // fails, a second save takes the no-avatar branch instead
                                        // of uploading again.
                                        Bimp.tempSelectBitmap.clear();
                                        // getString returns the data value as text even when it is
                                        // an object, and it is then parsed again; its iconurl and
                                        // iconid values feed avatarUrl and avatarID.
                                        JSONObject obj = new JSONObject(jsonObj.getString("data"));
                                        JSONObject groupObj = new JSONObject();
                                        groupObj.put("groupName",name.getText().toString());
                                        groupObj.put("avatarUrl",obj.getString("iconurl"));
                                        groupObj.put("avatarID",obj.getString("iconid"));
                                        groupObj.put("timestamp",String.valueOf(System.currentTimeMillis()));
                                        creatGroup(groupObj.toString());
                                    } else {
                                        mHandler.sendEmptyMessage(CREAT_GROUP_FAIL);
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(CREAT_GROUP_FAIL);
                                }
                            } else {
                                mHandler.sendEmptyMessage(CREAT_GROUP_FAIL);
                            }
                        }
                    });
        }
    }

    /**
     * Handles only RESULT_OK results. GET_NAME and GET_INTRO copy the editor's result extra into
     * the matching field. A camera result is taken only while no image is selected yet: the bitmap
     * is saved through FileUtils under a millisecond-based name, added as the single list entry
     * and shown as the avatar. A second photo is ignored while one is already held.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == GET_NAME) {
                Object object = data.getExtras().get("result");
                name.setText(object.toString());
            }
            else if (requestCode == GET_INTRO) {
                Object object = data.getExtras().get("result");
                intro.setText(object.toString());
            }
            else if (requestCode == TAKE_PICTURE && Bimp.tempSelectBitmap.size() < 1 && resultCode == RESULT_OK) {
                String fileName = String.valueOf(System.currentTimeMillis());
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                FileUtils.saveBitmap(bm, fileName);

                ImageItem takePhoto = new ImageItem();
                takePhoto.setBitmap(bm);
                Bimp.tempSelectBitmap.add(takePhoto);
                user_head.setImageBitmap(bm);
            }

        }
    }

    /**
     * Requests a group capped at 500 users, using the EMGroupStylePrivateMemberCanInvite style,
     * with no invited members and an empty reason. The intro text is used as the description. Both
     * callbacks only set fields and post messages, and all UI work is left to mHandler.
     */
    private void creatGroup(String group_info) {
        EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
        option.maxUsers = 500;
        EMGroupManager.EMGroupStyle groupStyle = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
        option.style = groupStyle;
        String[] allMembers = {};
        EMClient.getInstance().groupManager().asyncCreateGroup(group_info, intro.getText().toString(), allMembers, "",option,new EMValueCallBack<EMGroup>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                Message msg = Message.obtain();
                msg.what = CREAT_GROUP_FAIL;
                mHandler.sendMessage(msg);
            }
            @Override
            public void onSuccess(EMGroup group) {
                // group_id must be set before the handler reads it
                group_id = group.getGroupId();
                String newmember;
                String member;
                // The success message is sent after the loop. Member ids must be numeric and the
                // list must not be empty, or parseInt or get(0) throws inside this callback.
                int member_size = group.getMembers().size();
                int key = 0x0008e;
                int num = 7289132;
                // Each member id is parsed as an int, XORed with key and then reduced by num. The
                // first result starts the string and the loop appends the rest, so two members
                // give "a,b" with no trailing comma.
                member = String.valueOf((Integer.parseInt(group.getMembers().get(0))^key)-num);
                for (int j = 1;j < member_size;j++) {
                    newmember = String.valueOf((Integer.parseInt(group.getMembers().get(j))^key)-num);
                    member += ","+newmember;
                }
                member_str = member;
                Message msg = Message.obtain();
                msg.what = CREAT_GROUP_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created on the thread that builds the activity, so messages posted from the upload and SDK
     * callbacks are handled there. On success it opens IMGroupAddMemberActivity with the member_id
     * and group_id extras; on failure it only shows a toast and leaves the form filled in for
     * another try.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREAT_GROUP_SUCCESS:
                    Toast.makeText(ChatCreatGroupActivity.this,"创建群聊成功",Toast.LENGTH_SHORT).show();
                    // finish only schedules the close, so the start below still uses this activity
                    // as its context.
                    finish();
                    Intent intent = new Intent(ChatCreatGroupActivity.this, IMGroupAddMemberActivity.class);
                    intent.putExtra("member_id",member_str);
                    intent.putExtra("group_id",group_id);
                    IntentUtils.getInstance().startActivity(ChatCreatGroupActivity.this,intent);
                    break;
                case CREAT_GROUP_FAIL:
                    Toast.makeText(ChatCreatGroupActivity.this,"创建群聊失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Dispatches by view id. Each text case opens ChatCreatGroupInActivity with the type extra and
     * the request code that onActivityResult matches. Back closes with the left slide, save runs
     * sub, and the avatar case starts the picker's slide-in and shows it at the bottom.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name:
                Intent intent = new Intent(ChatCreatGroupActivity.this,ChatCreatGroupInActivity.class);
                intent.putExtra("type","name");
                startActivityForResult(intent,GET_NAME);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
                break;
            case R.id.intro:
                Intent intent2 = new Intent(ChatCreatGroupActivity.this,ChatCreatGroupInActivity.class);
                intent2.putExtra("type","intro");
                startActivityForResult(intent2,GET_INTRO);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
                break;
            case R.id.imageBack:
                finish();
                overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
                break;
            case R.id.save:
                sub();
                break;
            case R.id.user_head:
                ll_popup.startAnimation(AnimationUtils.loadAnimation(ChatCreatGroupActivity.this, R.anim.activity_translate_in));
                pop.setAnimationStyle(R.style.anim_menu_bottombar);
                pop.showAtLocation(user_head, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.name_box:
                Intent intent3 = new Intent(ChatCreatGroupActivity.this,ChatCreatGroupInActivity.class);
                intent3.putExtra("type","name");
                startActivityForResult(intent3,GET_NAME);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
                break;
            case R.id.intro_box:
                Intent intent4 = new Intent(ChatCreatGroupActivity.this,ChatCreatGroupInActivity.class);
                intent4.putExtra("type","intro");
                startActivityForResult(intent4,GET_INTRO);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
                break;
        }

    }

    /**
     * The Back key closes the screen with the same left slide used by the back icon and returns
     * false; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }




}
