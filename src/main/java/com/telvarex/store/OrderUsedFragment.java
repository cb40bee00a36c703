/*
 * Lists the member's finished orders in a SwipeMenuListView, pages in further rows when scrolling
 * stops at the bottom, and lets a row be deleted through a swipe menu. onCreateView wires the
 * adapter, detail-screen click handlers, scroll listener and swipe menu, then getDataList loads
 * the first page. The more flag, set each time a page arrives, decides whether the scroll listener
 * may advance page_offset and call getMoreDataList. Deletion goes from the menu's item 0 through a
 * confirmation dialog to delete(), which relies on current_bean having been set just before and,
 * on success, removes that row locally and shifts page_offset down by one.
 */
package com.telvarex.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.StoreOrderListAdapter;
import com.telvarex.bean.StoreOrderBean;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.swipelistview.SwipeMenu;
import com.telvarex.swipelistview.SwipeMenuCreator;
import com.telvarex.swipelistview.SwipeMenuItem;
import com.telvarex.swipelistview.SwipeMenuListView;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUsedFragment extends Fragment {

    private ImageView back;
    private TextView title;
    private SwipeMenuListView list;
    private LinearLayout header;

    private RelativeLayout empty;


    private StoreOrderListAdapter adapter;
    private int page_size = 10; // 一页展示10个条目
    /**
     * Row offset for the next request; raised by page_size per extra page, lowered by one per
     * deleted row, and lowered by page_size when a later page gets a non-200 code.
     */
    private int page_offset = 0; // 分页加载偏移
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    private MyApplication myApplication;

    private ProgressDialog dialog;

    private Handler mHandler;

    ArrayList<StoreOrderBean> dataList;

    /**
     * True only while the latest page held exactly page_size rows; gates the bottom-of-list load.
     */
    private boolean more = false;

    /**
     * Row picked from the swipe menu, read later by delete() once the user confirms.
     */
    private StoreOrderBean current_bean;


    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewLayout = inflater.inflate(R.layout.order_list_view, container,
                false);

        myApplication = (MyApplication) getActivity()
                .getApplicationContext();
        initView(viewLayout);
        adapter = new StoreOrderListAdapter(getActivity(), 2);
        dataList = new ArrayList<StoreOrderBean>();
        list.setAdapter(adapter);
        // Created before getDataList runs, since both loaders and delete() show this dialog.
        dialog = new ProgressDialog(getActivity());
        mHandler = new Handler();

        // The adapter's position indexes dataList directly, while the row click below goes through
        // list.getItemAtPosition.
        adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener() {
            @Override
            public void ActionClickListener(int postion) {
                StoreOrderBean bean = dataList.get(postion);
                Intent intent = new Intent(getActivity(), OrderDetailUsedActivity.class);
                intent.putExtra("id", bean.getOrder_id());
                intent.putExtra("type", bean.getType());
                IntentUtils.getInstance().startActivity(getActivity(), intent);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // getItemAtPosition maps the ListView position, which counts header rows, to the
                // bean.
                StoreOrderBean bean = (StoreOrderBean) list
                        .getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), OrderDetailUsedActivity.class);
                intent.putExtra("id", bean.getOrder_id());
                intent.putExtra("type", bean.getType());
                IntentUtils.getInstance().startActivity(getActivity(), intent);

            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling comes to rest. Example with no headers or footers
                // and 10 rows: last visible position 9 minus 0 is at least 10 - 1, so if more is
                // true the offset moves from 0 to 10 and the next page is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (list.getLastVisiblePosition()
                            - list.getHeaderViewsCount()
                            - list.getFooterViewsCount() >= adapter.getCount() - 1 && more) {
                        page_offset += page_size;
                        getMoreDataList();

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // Each row's menu gets one red delete item 90 dp wide; as the only item it arrives as
        // index 0 in the menu click listener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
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

        list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // step 2. listener item click event
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Kept in a field because the user's answer comes later, from the dialog's
                        // button callback.
                        current_bean = (StoreOrderBean) list.getItemAtPosition(position);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("提示").setMessage("您确定删除该订单吗？");
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Only the positive button deletes; the negative button
                                        // just closes the dialog.
                                        delete();
                                    }
                                })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        }).create().show();

                        break;
                    default:
                        break;
                }
            }
        });

        getDataList();
        return viewLayout;
    }

    private void initView(View view) {
        header = (LinearLayout) view.findViewById(R.id.header);
        header.setVisibility(View.GONE);
        list = (SwipeMenuListView) view.findViewById(R.id.list_view);
        empty = (RelativeLayout) view.findViewById(R.id.empty);
    }

    /**
     * Sends current_bean's order id as orderno; the progress dialog stays up until the reply,
     * whose callback cancels it first.
     */
    private void delete() {
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderno", current_bean.getOrder_id());
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        // 删除使用过的订单
        String url = "http://orders.store.example:7084/index.php?r=mobileuser/removefinishedorder";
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
                                if (jsonObj.getJSONObject("status")
                                        .getString("code").equals("0")) {
                                    Toast.makeText(getActivity(), "删除订单成功！",
                                            Toast.LENGTH_SHORT).show();
                                    // remove(Object) drops the first entry equal to current_bean,
                                    // so the swipe position does not need to be kept.
                                    dataList.remove(current_bean);
                                    // The server list is now one row shorter, so the offset drops
                                    // by one to avoid skipping a row: with 10 rows loaded from
                                    // offset 0, deleting one makes it -1, and the next bottom
                                    // scroll asks for offset 9, where the former eleventh row now
                                    // sits.
                                    page_offset--;
                                    adapter.notifyDataSetChanged();


                                } else {
                                    Toast.makeText(getActivity(), "删除订单失败！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), "获取数据失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * First-page load: appends the reply to dataList, sets more from its total size, and rebinds
     * the adapter.
     */
    private void getDataList() {
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        // 获取订单列表
        String url = "http://orders.store.example:7084/index.php?r=mobileuser/finishedorderlist";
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
                                if (jsonObj.getJSONObject("status")
                                        .getString("code").equals("0")) {
                                    String list_arr = jsonObj.getString("data");
                                    // Only the exact text "[]" counts as an empty reply and swaps
                                    // the list for the empty view.
                                    if (!list_arr.equals("[]")) {
                                        empty.setVisibility(View.GONE);
                                        list.setVisibility(View.VISIBLE);
                                        ArrayList<StoreOrderBean> dataList1 = StoreOrderBean
                                                .newInstanceList(list_arr);
                                        dataList.addAll(dataList1);
                                        if (dataList.size() > 0
                                                && dataList != null) {
                                            // Example: 10 rows equal page_size, so more becomes
                                            // true and a bottom scroll will page; 6 rows leave it
                                            // false.
                                            if (dataList.size() == page_size) {
                                                more = true;
                                            } else {
                                                more = false;
                                            }
                                            adapter.setData(dataList);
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
                            Toast.makeText(getActivity(), "获取数据失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Called by the scroll listener after page_offset has been advanced; shows its own loading
     * message and appends instead of rebinding.
     */
    private void getMoreDataList() {
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        // 获取订单列表
        String url = "http://orders.store.example:7084/index.php?r=mobileuser/finishedorderlist";
        dialog.setMessage("更多加载中...");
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
                                if (jsonObj.getJSONObject("status")
                                        .getString("code").equals("0")) {
                                    String list_arr = jsonObj.getString("data");
                                    if (!list_arr.equals("[]")) {
                                        ArrayList<StoreOrderBean> dataList1 = StoreOrderBean
                                                .newInstanceList(list_arr);
                                        if (dataList1.size() > 0
                                                && dataList1 != null) {
                                            // Judged on the new page alone: a full page of 10
                                            // keeps more true, and a shorter one ends paging.
                                            if (dataList1.size() == page_size) {
                                                more = true;
                                            } else {
                                                more = false;
                                            }
                                        }
                                        // New rows are appended in place, and the adapter is only
                                        // notified rather than set again.
                                        dataList.addAll(dataList1);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page clears more, so the scroll listener stops
                                        // requesting.
                                        more = false;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 reply undoes the advance and leaves more as it was, so the
                            // next bottom scroll retries the same offset.
                            page_offset -= page_size;
                        }
                    }
                });
    }

    // 获取系统当前时间
    private String getTime() {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return df.format(new Date());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears anything still queued on mHandler when the fragment goes away.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Converts density-independent pixels to whole pixels for the swipe item width; at density
     * 2.0, 90 dp gives 180 px, and the cast truncates any fraction.
     */
    private int dp2px(int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

}
