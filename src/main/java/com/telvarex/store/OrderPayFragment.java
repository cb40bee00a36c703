/*
 * Shows the signed-in member's paid orders in a paged XListView and opens an order's detail screen
 * when a row or its action control is tapped. onCreateView builds the adapter, listeners, progress
 * dialog and handler, then getDataList fetches the first page. onLoadMore advances page_offset and
 * getMoreDataList appends the next page, while onRefresh clears the list and starts over from
 * offset zero. Both loaders post the same size, offset, token and user_id parameters and accept a
 * reply only on HTTP 200 with status.code "0". dataList is the one store shared by the loaders,
 * the adapter and the click handlers, and a page of exactly page_size rows is taken as a sign that
 * more may follow.
 */
package com.telvarex.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayFragment extends Fragment implements XListView.IXListViewListener {

    private ImageView back;
    private TextView title;
    private XListView list;
    private LinearLayout header;

    private RelativeLayout empty;

    private StoreOrderListAdapter adapter;
    /**
     * Also the full-page threshold: a reply holding exactly this many rows keeps load-more
     * enabled.
     */
    private int page_size = 10; // 一页展示10个条目
    /**
     * Row offset sent to the server; onLoadMore adds page_size before requesting, a failed load
     * subtracts it again, and onRefresh resets it to 0.
     */
    private int page_offset = 0; // 分页加载偏移
    private PopupWindow pop = null;
    private LinearLayout ll_popup;

    private MyApplication myApplication;

    private ProgressDialog dialog;

    private Handler mHandler;

    /**
     * Every row loaded so far, in server order; the action listener indexes straight into it, and
     * it is handed to the adapter through setData.
     */
    ArrayList<StoreOrderBean> dataList;


    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewLayout = inflater.inflate(R.layout.order_list_view, container,
                false);

        myApplication = (MyApplication) getActivity()
                .getApplicationContext();
        initView(viewLayout);
        adapter = new StoreOrderListAdapter(getActivity(), 0);
        dataList = new ArrayList<StoreOrderBean>();
        list.setAdapter(adapter);

        // The adapter reports the tapped row's position, which is used directly as an index into
        // dataList rather than going through list.getItemAtPosition.
        adapter.setOnClickListener(new StoreOrderListAdapter.OnActionClickListener() {
            @Override
            public void ActionClickListener(int postion) {
                StoreOrderBean bean = dataList.get(postion);
                Intent intent = new Intent(getActivity(), OrderDetailUnusedActivity.class);
                intent.putExtra("id", bean.getOrder_id());
                intent.putExtra("type", bean.getType());
                IntentUtils.getInstance().startActivity(getActivity(), intent);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The ListView position counts header rows, so the bean is looked up through the
                // list rather than by indexing dataList.
                StoreOrderBean bean = (StoreOrderBean) list
                        .getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), OrderDetailUnusedActivity.class);
                intent.putExtra("id", bean.getOrder_id());
                intent.putExtra("type", bean.getType());
                IntentUtils.getInstance().startActivity(getActivity(), intent);
            }
        });

        // The dialog and handler must exist before getDataList, which shows the dialog, and before
        // onRefresh or onLoadMore post to the handler.
        dialog = new ProgressDialog(getActivity());
        mHandler = new Handler();
        getDataList();
        return viewLayout;
    }

    private void initView(View view) {
        header = (LinearLayout) view.findViewById(R.id.header);
        header.setVisibility(View.GONE);
        list = (XListView) view.findViewById(R.id.list_view2);
        empty = (RelativeLayout) view.findViewById(R.id.empty);
        // Pull-to-refresh and load-more start disabled; the first successful load turns load-more
        // on only when a full page arrives. Registering this fragment routes onRefresh and
        // onLoadMore here.
        list.setPullRefreshEnable(false);
        list.setPullLoadEnable(false);
        list.setAutoLoadEnable(false);
        list.setXListViewListener(this);
    }

    private void getDataList() {
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        // 获取订单列表
        String url = "http://orders.store.example:7084/index.php?r=mobileuser/paidorderlist";
        dialog.setMessage("加载中...");
        dialog.show();
        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {

                    @Override
                    public void dataLoaded(ResponseData data) {
                        // Cancelled first, so the progress dialog closes on every outcome,
                        // including a non-200 code or a JSON error.
                        dialog.cancel();
                        if (data.getCode() == 200) {
                            String json = data.getJson();
                            list.stopRefresh();
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                // A reply whose status.code is not "0" leaves the list and empty
                                // view as they were and shows no message.
                                if (jsonObj.getJSONObject("status")
                                        .getString("code").equals("0")) {
                                    list.setRefreshTime(getTime());
                                    String list_arr = jsonObj.getString("data");
                                    // The data field is compared as raw text: only the exact
                                    // string "[]" counts as empty and shows the empty view in
                                    // place of the list.
                                    if (!list_arr.equals("[]")) {
                                        empty.setVisibility(View.GONE);
                                        list.setVisibility(View.VISIBLE);
                                        ArrayList<StoreOrderBean> dataList1 = StoreOrderBean
                                                .newInstanceList(list_arr);
                                        dataList.addAll(dataList1);
                                        if (dataList.size() > 0
                                                && dataList != null) {
                                            // Example: a first page of 10 rows equals page_size,
                                            // so load-more is enabled; 7 rows means the server had
                                            // no more, so it stays off. The test uses the
                                            // accumulated dataList size, which after a refresh is
                                            // just this page.
                                            if (dataList.size() == page_size) {
                                                list.setPullLoadEnable(true);
                                                list.setAutoLoadEnable(true);
                                            } else {
                                                list.setPullLoadEnable(false);
                                                list.setAutoLoadEnable(false);
                                            }
                                            // setData plus a fresh setAdapter rebinds the whole
                                            // list, whereas getMoreDataList only notifies the
                                            // adapter.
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
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "获取数据失败！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "获取数据失败！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Unlike getDataList, shows no progress dialog and expects onLoadMore to have advanced
     * page_offset already.
     */
    private void getMoreDataList() {
        // 请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        params.put("token", myApplication.getLoginKey());
        params.put("user_id", myApplication.getMemberID());
        // 获取订单列表
        String url = "http://orders.store.example:7084/index.php?r=mobileuser/paidorderlist";

        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {

                    @Override
                    public void dataLoaded(ResponseData data) {
                        if (data.getCode() == 200) {
                            String json = data.getJson();
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                if (jsonObj.getJSONObject("status")
                                        .getString("code").equals("0")) {
                                    list.stopLoadMore();
                                    String list_arr = jsonObj.getString("data");
                                    if (!list_arr.equals("[]")) {
                                        ArrayList<StoreOrderBean> dataList1 = StoreOrderBean
                                                .newInstanceList(list_arr);
                                        if (dataList1.size() > 0
                                                && dataList1 != null) {
                                            // Here the test uses only the new page, so 10 new rows
                                            // keep load-more on and anything fewer turns it off.
                                            if (dataList1.size() == page_size) {

                                                list.setPullLoadEnable(true);
                                                list.setAutoLoadEnable(true);

                                            } else {
                                                list.setPullLoadEnable(false);
                                                list.setAutoLoadEnable(false);
                                            }
                                        }
                                        dataList.addAll(dataList1);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page switches load-more off without rolling
                                        // page_offset back.
                                        list.setPullLoadEnable(false);
                                        list.setAutoLoadEnable(false);
                                    }
                                } else {
                                    list.stopLoadMore();
                                    // A rejected status rolls page_offset back so the next
                                    // onLoadMore asks for the same page: offset 10 fails, returns
                                    // to 0, and the retry sends 10 again.
                                    page_offset -= page_size;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                list.stopLoadMore();
                                page_offset -= page_size;
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "获取数据失败！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            list.stopLoadMore();
                            page_offset -= page_size;
                        }
                    }
                });
    }

    // 获取系统当前时间
    private String getTime() {
        // Month-day hour:minute text for XListView's last-refresh label, built fresh on each call.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return df.format(new Date());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed runnables posted by onRefresh and onLoadMore so they cannot start a
        // request after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // The reload runs 100 ms later through the handler; clearing dataList first keeps the
        // fresh first page from being appended to the old rows.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dataList.clear();
                page_offset = 0;
                getDataList();

            }
        }, 100);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Offset advances before the request; getMoreDataList undoes this when the load
                // fails.
                page_offset += page_size;
                getMoreDataList();

            }
        }, 100);

    }
}
