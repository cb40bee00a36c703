/*
 * Shows a paged list of pinche records for the current city, fetched from a remote endpoint, with
 * pull-to-refresh, load-more and sign or unsign per record. The root view is inflated once and
 * reused across onCreateView calls. The first load waits until onStart has run and the fragment
 * has been marked visible; isStarted, isVisible and isLoaded track this. current_city_id holds the
 * city of the last load, and a different city on becoming visible or on resume clears the list,
 * resets the offset and reloads. page_offset grows by page_size on each load-more and goes back if
 * that request fails; isSign updates the matching dataList entry and the application's sign set.
 */
package com.telvarex.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvarex.adapter.HomeParnerListAdapter;
import com.telvarex.bean.HomeParnerBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.ParnerDetailActivity;
import com.dorsavik.highzou.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 拼车
 *
 */
public class HomeParnerFragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Holds every page loaded so far, in order, and is the list handed to the adapter, so clearing
     * or appending here changes the rows after notifyDataSetChanged.
     */
    private ArrayList<HomeParnerBean> dataList;
    /**
     * Set true only after a 200 response whose "data" field is present and non-null; until then
     * onStart and setUserVisibleHint keep starting the first load, and onResume skips its city
     * check.
     */
    private boolean isLoaded = false;
    private HomeParnerListAdapter listAdapter;
    private XListView list;
    private Handler mHandler;
    /**
     * Sent as "size" and also used to decide whether load-more stays on: a page of exactly 10
     * records means more may follow.
     */
    private int page_size = 10;
    /**
     * Sent as "offset": 0 for the first page, then 10, 20 and so on as onLoadMore adds page_size.
     */
    private int page_offset = 0;
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    private ProgressDialog dialog;
    private MyApplication myApplication;
    /**
     * City id used by the last fresh load; compared with myApplication.getCityId() to detect that
     * the user switched city elsewhere.
     */
    private String current_city_id = "";
    /**
     * Cached root view kept across onCreateView calls so the list, adapter and loaded rows survive
     * when the fragment's view is rebuilt.
     */
    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the view; later calls return the same instance.
        if (view == null) {
            myApplication = (MyApplication) this.getActivity().getApplicationContext();
            view = inflater.inflate(R.layout.home_lift_view, container, false);
            initView(view);
        }

        /**缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。*/
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * 绑定 控件
     *
     * @param view
     */
    private void initView(View view) {
        list = (XListView) view.findViewById(R.id.list_view);
        list.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only after a full page arrives.
        list.setPullLoadEnable(false);
        list.setAutoLoadEnable(false);
        list.setXListViewListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked record's id becomes the "id" extra for the detail screen.
                HomeParnerBean bean = (HomeParnerBean) list.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ParnerDetailActivity.class);
                intent.putExtra("id", bean.getId());
                IntentUtils.getInstance().startActivity(getActivity(), intent);
            }
        });

        myApplication = (MyApplication) this.getActivity().getApplicationContext();
        mHandler = new Handler();
        dataList = new ArrayList<HomeParnerBean>();
        // The adapter gets this fragment and the application object, but is attached to the list
        // only after the first successful load.
        listAdapter = new HomeParnerListAdapter(getActivity(), this, myApplication);
    }

    @Override
    public void setArguments(Bundle bundle) {
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // The visibility hint can arrive before or after onStart, so both callbacks run the same
        // check and whichever comes second starts the first load.
        if (isVisible && isStarted && !isLoaded) {
            viewDidAppear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh and load-more runnables so they cannot call loadData after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isStarted && isVisible && !isLoaded) {
            viewDidAppear();
        }
        // A non-null dataList means initView has run; setUserVisibleHint can be called before
        // onCreateView, when myApplication and listAdapter are still null.
        if (isVisible && dataList != null) {
            // When viewDidAppear has just run above, current_city_id already matches and only the
            // adapter is refreshed; a different city id clears the rows, resets the offset to 0
            // and reloads.
            if (!myApplication.getCityId().equals(current_city_id)) {
                current_city_id = myApplication.getCityId();
                if (dataList != null) dataList.clear();
                page_offset = 0;
                listAdapter.notifyDataSetChanged();
                loadData();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Records the city before loading so later comparisons are made against the city of this load.
     */
    public void viewDidAppear() {
        current_city_id = myApplication.getCityId();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a first successful load; before that, the first load is left to onStart
        // and setUserVisibleHint.
        if (isLoaded) {
            if (myApplication == null) {
                myApplication = (MyApplication) this.getActivity().getApplicationContext();
            }
            listAdapter.notifyDataSetChanged();
            if (!myApplication.getCityId().equals(current_city_id)) {
                current_city_id = myApplication.getCityId();
                if (dataList != null) dataList.clear();
                page_offset = 0;
                listAdapter.notifyDataSetChanged();
                loadData();
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        //初始化组件
        if (list == null) {
            // Sets up the list and adapter here when initView has not set them.
            list = (XListView) view.findViewById(R.id.list_view);
            list.setPullRefreshEnable(true);
            list.setPullLoadEnable(false);
            list.setAutoLoadEnable(false);
            list.setXListViewListener(this);

            dataList = new ArrayList<HomeParnerBean>();
            listAdapter = new HomeParnerListAdapter(getActivity(), this, myApplication);
        }
        // One progress dialog is created and reused for every fresh load.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
        }
        dialog.setMessage("加载中...");
        dialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        params.put("cityid", myApplication.getCityId());

        String url = "http://api.example:7084/index.php?r=pinche/pinchelist";
        // The callback cancels the dialog and stops the refresh header before the activity check,
        // so these widgets are reset even when the fragment is detached.
        RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                dialog.cancel();
                list.stopRefresh();
                // Without an attached activity there is no Context for toasts or list updates, so
                // the result is dropped.
                if (getActivity() == null) return;
                if (data.getCode() == 200) {
                    String json = data.getJson();

                    list.setRefreshTime(getTime());

                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        // A null or missing "data" leaves isLoaded false, so the next start or
                        // visibility change tries again.
                        if (!jsonObj.isNull("data")) {
                            isLoaded = true;
                            String arr_str = jsonObj.getString("data");
                            // The raw string "[]" means no records at this offset, so load-more is
                            // switched off.
                            if (!arr_str.equals("[]")) {
                                ArrayList<HomeParnerBean> dataList1 = HomeParnerBean.newInstanceList(arr_str);
                                // Appends rather than replaces; onRefresh and the city-change
                                // paths clear dataList first, so a fresh load starts from an empty
                                // list.
                                dataList.addAll(dataList1);
                                list.setAdapter(listAdapter);
                                listAdapter.setData(dataList);
                                listAdapter.notifyDataSetChanged();

                                // Example with page_size 10: 10 records keep load-more on, while 7
                                // mean this was the last page.
                                if (dataList1.size() == page_size) {
                                    list.setPullLoadEnable(true);
                                    list.setAutoLoadEnable(true);
                                } else {
                                    list.setPullLoadEnable(false);
                                    list.setAutoLoadEnable(false);
                                }
                            } else {
                                list.setPullLoadEnable(false);
                                list.setAutoLoadEnable(false);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the dialog and refresh header were already
                        // reset above.
                        e.printStackTrace();
                    }

                } else if (data.getCode() == 408) {
                    // Code 408 gets a timeout message; any other non-200 code gets a generic
                    // failure message.
                    Toast.makeText(getActivity(), "连接超时，请重试！", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "请求失败，请重试！", Toast.LENGTH_LONG).show();
                }
            }

        });

    }


    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Uses the page_offset that onLoadMore has already advanced, and shows no dialog.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        params.put("cityid", myApplication.getCityId());

        String url = "http://api.example:7084/index.php?r=pinche/pinchelist";
        RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
            @Override
            public void dataLoaded(ResponseData data) {
                // The footer is stopped on every response so the list can request again.
                list.stopLoadMore();
                if (data.getCode() == 200) {
                    String json = data.getJson();
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        if (!jsonObj.isNull("data")) {
                            String arr_str = jsonObj.getString("data");
                            if (!arr_str.equals("[]")) {
                                ArrayList<HomeParnerBean> dataList1 = HomeParnerBean.newInstanceList(arr_str);
                                dataList.addAll(dataList1);
                                listAdapter.setData(dataList);
                                listAdapter.notifyDataSetChanged();

                                if (dataList1.size() == page_size) {
                                    list.setPullLoadEnable(true);
                                    list.setAutoLoadEnable(true);
                                } else {
                                    list.setPullLoadEnable(false);
                                    list.setAutoLoadEnable(false);
                                }
                            } else {
                                list.setPullLoadEnable(false);
                                list.setAutoLoadEnable(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Undoes the advance so the next load-more asks for the same page again:
                        // an offset of 20 goes back to 10, and the next onLoadMore moves it to 20
                        // again.
                        page_offset = page_offset - page_size;
                    }

                } else {
                    // Any non-200 response rolls the offset back the same way.
                    page_offset = page_offset - page_size;
                }
            }
        });
    }

    /**
     * 报名 / 取消报名
     *
     * @param id
     */
    public void isSign(final String id, final String type, final int position) {
        // A null or empty login key means the user is not logged in, so a prompt is shown and no
        // request is sent.
        if (myApplication.getLoginKey() == null || myApplication.getLoginKey().equals("")) {
            Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", myApplication.getLoginKey());
            params.put("user_id", myApplication.getMemberID());
            params.put("pinche_id", id);

            String url;
            // The type "add" picks the sign endpoint; any other value picks the unsign endpoint.
            if (type.equals("add")) {
                url = "http://api.example:7084/index.php?r=pinche/pinchesign";
            } else {
                url = "http://api.example:7084/index.php?r=pinche/unsign";
            }
            RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
                @Override
                public void dataLoaded(ResponseData data) {
                    // Non-200 responses are ignored without a message.
                    if (data.getCode() == 200) {
                        String json = data.getJson();
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            if (!jsonObj.isNull("data")) {
                                jsonObj.getString("data");
                            }
                            // A status.code of "0" means success; a missing "status" object throws
                            // JSONException, which is handled below.
                            JSONObject obj = jsonObj.getJSONObject("status");
                            String code = obj.getString("code");
                            if (code.equals("0")) {
                                HomeParnerBean item = null;
                                // Searches the loaded pages by id. If the record is not currently
                                // loaded, item stays null and only the application's set changes.
                                for (HomeParnerBean b : dataList) {
                                    if (id.equals(b.getId())) {
                                        item = b;
                                        break;
                                    }
                                }
                                if (type.equals("add")) {
                                    if (item != null) {
                                        // The sign count is stored as a string and parsed, changed
                                        // and written back; for example, "3" becomes "4" on add
                                        // and "2" on cancel.
                                        int signcount = Integer.parseInt(item.getSigncount()) + 1;
                                        item.setSigncount(String.valueOf(signcount));
                                    }
                                    // getParnerArr is kept on the application object, so the
                                    // signed state outlasts this fragment's list.
                                    myApplication.getParnerArr().add(id);
                                    Toast.makeText(getActivity(), "报名拼车成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (item != null) {
                                        int signcount = Integer.parseInt(item.getSigncount()) - 1;
                                        item.setSigncount(String.valueOf(signcount));
                                    }
                                    myApplication.getParnerArr().remove(id);
                                    Toast.makeText(getActivity(), "取消拼车成功", Toast.LENGTH_SHORT).show();
                                }
                                // Redraws the rows so the changed count and signed state appear.
                                listAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }
    }

    /**
     * 获取时间
     */
    private String getTime() {
        // Formats the current time as month-day and 24-hour hour:minute for the refresh header
        // label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }


    @Override
    public void onRefresh() {

        // Posted through mHandler with a 100 ms delay; onDestroy clears this handler, which
        // cancels the posted task.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the list and resetting the offset before loadData makes its addAll
                // start again from the first page.
                dataList.clear();
                page_offset = 0;
                loadData();
            }
        }, 100);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances the offset before the request, for example from 0 to 10; loadMoreData
                // moves it back on failure.
                page_offset = page_offset + page_size;
                loadMoreData();
            }
        }, 100);
    }

}
