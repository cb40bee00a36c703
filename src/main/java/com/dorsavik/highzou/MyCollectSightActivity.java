/*
 * Shows the user's favourite sights as a paged, swipeable list loaded from a remote endpoint, and
 * lets each row be opened, pinned to the top or removed. getDataList fetches one page at a time
 * using page_offset and page_size, appends it to dataList and hands that list to the adapter.
 * Scrolling to the last row while more is set fetches the next page. The swipe menu stores the
 * touched row in currentBean before calling setTop or delete, which post that row's collect id and
 * then either reload from the first page or drop the row locally and shift the offset back by one.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.MyCollectSightListAdapter2;
import com.telvarex.adapter.StoreOrderListAdapter;
import com.telvarex.bean.MyCollectSightBean;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.swipelistview.SwipeMenu;
import com.telvarex.swipelistview.SwipeMenuCreator;
import com.telvarex.swipelistview.SwipeMenuItem;
import com.telvarex.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectSightActivity extends SlidingActivity implements
        View.OnClickListener {
    private SwipeMenuListView list;

    private MyCollectSightListAdapter2 adapter;
    /**
     * Every row loaded so far, in server order; each page is appended here and the adapter is
     * handed this same list.
     */
    private ArrayList<MyCollectSightBean> dataList;
    private ProgressDialog dialog;
    private ImageView back;
    private TextView title;
    /**
     * Row whose swipe menu was last used; setTop and delete read its collect id when sending, and
     * delete also removes this object from dataList on success.
     */
    private MyCollectSightBean currentBean;
    private MyApplication myApplication;

    /**
     * Rows asked for per request; a page returned with exactly this many rows is taken to mean
     * more may follow.
     */
    private int page_size = 10;
    /**
     * Offset of the last page loaded, starting one page before zero so the first request asks for
     * offset 0 (-10 + 10).
     */
    private int page_offset = -page_size;
    /**
     * Set when the last non-empty page was full; the scroll listener only fetches another page
     * while this is true.
     */
    private boolean more = false;
    private LinearLayout empty_box;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_sight_view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The login key and member id sent with every request come from the application object.
        myApplication = (MyApplication)getApplicationContext();

        back = (ImageView) findViewById(R.id.imageBack);
        title = (TextView) findViewById(R.id.title);
        dialog = new ProgressDialog(this);
        title.setText("景点");
        list = (SwipeMenuListView) findViewById(R.id.list_view);
        empty_box = (LinearLayout) findViewById(R.id.empty_box);
        dataList = new ArrayList<MyCollectSightBean>();
        adapter = new MyCollectSightListAdapter2(this);
        // The adapter's action on a row opens that sight's detail screen, looking the row up by
        // position in dataList and passing its id under the key "id".
        adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener() {
            @Override
            public void ActionClickListener(int postion) {
                MyCollectSightBean bean = dataList.get(postion);
                Intent intent = new Intent(MyCollectSightActivity.this,
                        SightDetailActivity.class);
                intent.putExtra("id", bean.getId());
                if (intent != null) {
                    IntentUtils.getInstance().startActivity(
                            MyCollectSightActivity.this, intent);
                }
            }
        });
        // Tapping a row opens the detail screen of the sight at that position, passing its id
        // under the key "id".
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MyCollectSightBean bean = (MyCollectSightBean) list
                        .getItemAtPosition(position);
                Intent intent = new Intent(MyCollectSightActivity.this,
                        SightDetailActivity.class);
                intent.putExtra("id", bean.getId());
                if (intent != null) {
                    IntentUtils.getInstance().startActivity(
                            MyCollectSightActivity.this, intent);
                }
            }

        });

        list.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Items are added in order, so the pin item gets index 0 and the delete item index 1;
            // onMenuItemClick switches on those indexes.
            @Override
            public void create(SwipeMenu menu) {
                // create "set top" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
                        206)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("顶置");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

        };
        // set creator
        list.setMenuCreator(creator);

        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {
                // The touched row is saved before the request is sent because the request
                // callbacks read currentBean only when the answer arrives.
                currentBean = (MyCollectSightBean) list
                        .getItemAtPosition(position);
                switch (index) {
                    case 0:
                        setTop();
                        break;
                    case 1:
                        delete();
                        break;
                }
            }
        });

        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // An AdapterView holds a single item click listener, so this one, set later, is the one
        // that handles row taps.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MyCollectSightBean bean = (MyCollectSightBean) list
                        .getItemAtPosition(position);
                Intent intent = new Intent(MyCollectSightActivity.this,
                        SightDetailActivity.class);
                intent.putExtra("id", bean.getId());
                if (intent != null) {
                    IntentUtils.getInstance().startActivity(
                            MyCollectSightActivity.this, intent);
                }
            }
        });


        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fetches the next page once scrolling stops with the last data row on screen;
                    // with 10 rows and no header or footer, a last visible position of 9 gives 9
                    // >= 9.
                    if (list.getLastVisiblePosition()
                            - list.getHeaderViewsCount()
                            - list.getFooterViewsCount() >= adapter.getCount() - 1) {
                        // A page shorter than page_size clears more, which stops further requests
                        // from scrolling.
                        if (more) {
                            getDataList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        back.setOnClickListener(this);
        // The first page is requested as soon as the views and listeners are wired.
        getDataList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts size, offset, token and user id with the progress dialog showing, then appends the
     * returned page to dataList, or shows the empty box when nothing has been loaded at all.
     */
    private void getDataList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(page_size));
        // The offset sent is one page past page_offset; page_offset only advances once a non-empty
        // page arrives, so a failed or empty response leaves the next request asking for the same
        // offset.
        params.put("offset", String.valueOf(page_offset + page_size));
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        final String url = "http://api.travelapp.example:7084/index.php?r=favorite/favoritesightlist";
        dialog.setMessage("加载中...");
        dialog.show();
        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {
                    @Override
                    public void dataLoaded(ResponseData data) {
                        // Only HTTP 200 is parsed; any other code cancels the dialog and shows a
                        // failure toast.
                        if (data.getCode() == 200) {
                            dialog.cancel();
                            String json = data.getJson();
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject(json);
                                // The server reports success as the string "0" in status.code; any
                                // other value leaves the list untouched and shows no message.
                                String code = jsonObj.getJSONObject("status")
                                        .getString("code");
                                if (code.equals("0")) {
                                    String list_arr = jsonObj.getJSONObject(
                                            "data").getString("favoritesightlist");
                                    // The page is compared as raw JSON text, so only an exact "[]"
                                    // counts as empty.
                                    if (!list_arr.equals("[]")) {
                                        empty_box.setVisibility(View.GONE);
                                        list.setVisibility(View.VISIBLE);
                                        ArrayList<MyCollectSightBean> dataList1 = MyCollectSightBean
                                                .newInstanceList(list_arr);
                                        // An empty parsed page leaves more as it was.
                                        if (dataList1.size() > 0
                                                && dataList1 != null) {
                                            if (dataList1.size() == page_size) {
                                                more = true;
                                            } else {
                                                more = false;
                                            }
                                        }
                                        // Rows are appended rather than replacing earlier pages,
                                        // so a reload must clear dataList first, as setTop does.
                                        dataList.addAll(dataList1);
                                        // next request continues after this page
                                        page_offset += page_size;
                                        // The adapter receives the same dataList object each time
                                        // and is then told to redraw.
                                        adapter.setData(dataList);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page after earlier pages keeps the existing
                                        // rows on screen; the empty box only replaces the list
                                        // when no row has been loaded.
                                        if (dataList.size() == 0) {
                                            empty_box
                                                    .setVisibility(View.VISIBLE);
                                            list.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // Malformed JSON or a missing status or data field lands here and
                                // gets the same failure toast as a bad HTTP code.
                                e.printStackTrace();
                                Toast.makeText(MyCollectSightActivity.this, "获取数据失败！",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            dialog.cancel();
                            Toast.makeText(MyCollectSightActivity.this, "获取数据失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks the server to pin currentBean's favourite, then reloads the whole list from the first
     * page so the new order shows.
     */
    private void setTop() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favorite_id", currentBean.getCollect_id());
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        final String url = "http://api.travelapp.example:7084/index.php?r=favorite/settopfavoritesight";
        dialog.setMessage("加载中...");
        dialog.show();
        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {
                    @Override
                    public void dataLoaded(ResponseData data) {
                        if (data.getCode() == 200) {
                            dialog.cancel();
                            String json = data.getJson();
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject(json);
                                String code = jsonObj.getJSONObject("status")
                                        .getString("code");
                                if (code.equals("0")) {
                                    Toast.makeText(MyCollectSightActivity.this,
                                            "顶置收藏成功！", Toast.LENGTH_SHORT)
                                            .show();
                                    // Cleared before the reload because getDataList appends;
                                    // resetting page_offset makes the next request send offset 0.
                                    dataList.clear();
                                    // reload from the first page
                                    page_offset = -page_size;
                                    getDataList();
                                } else {
                                    Toast.makeText(MyCollectSightActivity.this,
                                            "顶置收藏失败！", Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } catch (JSONException e) {
                                // A parse failure here only logs; the dialog was already cancelled
                                // and no toast appears.
                                e.printStackTrace();
                            }

                        } else {
                            dialog.cancel();
                            Toast.makeText(MyCollectSightActivity.this,
                                    "获取数据失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks the server to remove currentBean's favourite and, on success, drops it from dataList
     * and from the application's collected-sight entries without reloading.
     */
    private void delete() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("favorite_id", currentBean.getCollect_id());
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        final String url = "http://api.travelapp.example:7084/index.php?r=favorite/removefavoritesight";
        dialog.setMessage("加载中...");
        dialog.show();
        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {
                    @Override
                    public void dataLoaded(ResponseData data) {
                        if (data.getCode() == 200) {
                            dialog.cancel();
                            String json = data.getJson();
                            JSONObject jsonObj;
                            try {
                                jsonObj = new JSONObject(json);
                                String code = jsonObj.getJSONObject("status")
                                        .getString("code");
                                if (code.equals("0")) {
                                    Toast.makeText(MyCollectSightActivity.this,
                                            "删除收藏成功！", Toast.LENGTH_SHORT)
                                            .show();
                                    // The same collect id sent to the server is removed from the
                                    // collection held by the application object.
                                    myApplication.getCollectSight().remove(
                                            currentBean.getCollect_id());
                                    dataList.remove(currentBean);
                                    // The server list is now one shorter, so the next page starts
                                    // one row earlier: after two pages page_offset is 10 and the
                                    // next request would send 20; after a delete it is 9 and sends
                                    // 19, so no row is skipped.
                                    page_offset--;
                                    // The adapter already holds dataList, so notifying it is
                                    // enough to drop the row from the screen.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(MyCollectSightActivity.this,
                                            "删除收藏失败！", Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } catch (JSONException e) {
                                // As in setTop, a parse failure only logs, with the dialog already
                                // cancelled.
                                e.printStackTrace();
                            }

                        } else {
                            dialog.cancel();
                            Toast.makeText(MyCollectSightActivity.this,
                                    "获取数据失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                overridePendingTransition(R.anim.activity_left_in,
                        R.anim.activity_left_out);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.activity_left_in,
                    R.anim.activity_left_out);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Converts density-independent pixels to pixels with the screen's display metrics; at a
     * density of 2.0, 90 dp gives 180 px, and the int cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
