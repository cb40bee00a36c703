/*
 * Shows a paged list of sights of one fixed type for the current city, and opens a detail screen
 * when a row is tapped. The first page loads lazily, only once the fragment is both started and
 * visible to the user. Pulling down to refresh resets the offset and reloads the first page.
 * Loading more moves the offset forward by one page and appends the results. Both paths post the
 * same form request and parse the sight list out of the reply's data object.
 */
package com.telvarex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telvarex.adapter.FarmSightListAdapter;
import com.telvarex.bean.FarmSightListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.SightDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmFragment extends Fragment implements XListView.IXListViewListener {
    private View view;
    private XListView list;
    private FarmSightListAdapter listAdapter;
    private ArrayList<FarmSightListBean> dataList;
    private Handler mHandler;
    private ProgressDialog dialog;
    /**
     * Becomes true only after a reply with code 200 in loadData. While it is false, every start or
     * visibility change that finds both flags set reloads the first page.
     */
    private boolean isLoaded = false;
    private MyApplication myApplication;

    private int page_size = 10;
    /**
     * The number of items to skip. It grows by page_size for each load-more, goes back down by
     * page_size when a load-more fails, and returns to 0 on refresh.
     */
    private int page_offset = 0;
    /**
     * Together with isVisible, this decides whether the lazy first load may run.
     */
    private Boolean isStarted = false;
    private Boolean isVisible = false;
    /**
     * Sent as the sighttype parameter on every request. It never changes, because setArguments
     * drops whatever bundle it is given.
     */
    private String id = "3";

    // Arguments are deliberately ignored
    @Override
    public void setArguments(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once, then reused every time the fragment's view is
        // created again.
        if (view == null) {
            view = inflater.inflate(R.layout.home_around_view, container, false);
            dialog = new ProgressDialog(getActivity());
            list = (XListView) view.findViewById(R.id.list_view);
            dataList = new ArrayList<FarmSightListBean>();
            listAdapter = new FarmSightListAdapter(getActivity());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's item is read back through the list itself. A null item starts no
                    // navigation.
                    FarmSightListBean bean = (FarmSightListBean) list.getItemAtPosition(position);
                    if(null != bean){
                        Intent intent = new Intent(getActivity(), SightDetailActivity.class);
                        intent.putExtra("id",bean.getId());
                        IntentUtils.getInstance().startActivity(getActivity(),intent);
                    }
                }
            });
            list.setPullRefreshEnable(true);
            // Load-more stays off until a reply shows that a full page came back.
            list.setPullLoadEnable(false);
            list.setAutoLoadEnable(false);
            list.setXListViewListener(this);
            // This Handler is created on the UI thread, so the delayed refresh and load-more
            // runnables run there.
            mHandler = new Handler();
        }
        // Detaching the reused view from its old parent lets the new container add it. Adding a
        // view that still has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // onStart and setUserVisibleHint can arrive in either order. Whichever one runs last sees
        // both flags set and starts the load.
        if(isVisible && isStarted && !isLoaded)
            viewDidAppear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        if(isStarted && isVisible && !isLoaded){
            if(myApplication == null)
                myApplication = (MyApplication)getActivity().getApplicationContext();
            viewDidAppear();
        }
    }

    public void viewDidAppear(){
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any delayed runnable still pending from onRefresh or onLoadMore, so no request
        // starts after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void loadData() {
        // The dialog is cancelled in the callback whatever the response code, so it never stays on
        // screen after a reply.
        dialog.setMessage("加载中...");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        if(myApplication == null)
            myApplication = (MyApplication)getActivity().getApplicationContext();

        String url = "http://info.travel.example:7084/index.php?r=book/sightlist";

        // The city id comes from the application object fetched just above.
        params.put("city_id",myApplication.getCityId());
        params.put("sighttype",id);
        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {

                    @Override
                    public void dataLoaded(ResponseData data) {
                        dialog.cancel();
                        // The refresh header stops on every reply, failed ones included.
                        list.stopRefresh();
                        if (data.getCode() == 200) {
                            // This is set before parsing, so a reply with malformed JSON still
                            // counts as loaded and is not fetched again on the next start.
                            isLoaded = true;
                            list.setRefreshTime(getTime());
                            String json = data.getJson();
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                // Clearing happens before the data check, so a reply with a null
                                // data field still empties the list.
                                dataList.clear();
                                if (!jsonObj.isNull("data")) {
                                    String sub_j = jsonObj.getJSONObject("data")
                                            .getString("sightlist");
                                    if (!sub_j.equals("[]")) {
                                        ArrayList<FarmSightListBean> dataList_tmp = FarmSightListBean.newInstanceList(sub_j);
                                        dataList.addAll(dataList_tmp);
                                        list.setAdapter(listAdapter);
                                        listAdapter.setData(dataList);
                                        // A full page suggests more pages may exist. With
                                        // page_size 10, a reply of 10 items turns load-more on,
                                        // while 7 items turn it off.
                                        if (dataList_tmp.size() == page_size) {
                                            list.setPullLoadEnable(true);
                                            list.setAutoLoadEnable(true);
                                        } else {
                                            list.setPullLoadEnable(false);
                                            list.setAutoLoadEnable(false);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });
    }

    private void loadMoreData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("size", String.valueOf(page_size));
        params.put("offset", String.valueOf(page_offset));
        // This uses myApplication without a null check, so it depends on loadData having set the
        // field first.
        params.put("city_id",myApplication.getCityId());
        params.put("sighttype",id);
        String url = "http://info.travel.example:7084/index.php?r=book/sightlist";

        RemoteDataHandler.asyncPostDataString(url, params,
                new RemoteDataHandler.Callback() {

                    @Override
                    public void dataLoaded(ResponseData data) {
                        // A non-200 reply leaves the list untouched; the footer is stopped and the
                        // offset stepped back so the same page is requested again.
                        if (data.getCode() == 200) {
                            String json = data.getJson();
                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                if (!jsonObj.isNull("data")) {
                                    String sub_j = jsonObj.getJSONObject("data")
                                            .getString("sightlist");
                                    if (!sub_j.equals("[]")) {
                                        ArrayList<FarmSightListBean> dataList_tmp = FarmSightListBean.newInstanceList(sub_j);
                                        // The adapter already holds dataList, so appending to it
                                        // and notifying is enough to show the new rows.
                                        dataList.addAll(dataList_tmp);
                                        listAdapter.notifyDataSetChanged();
                                        if (dataList_tmp.size() == page_size) {
                                            list.setPullLoadEnable(true);
                                            list.setAutoLoadEnable(true);
                                        } else {
                                            list.setPullLoadEnable(false);
                                            list.stopLoadMore();
                                        }
                                    } else {
                                        // A reply of "[]" means there are no more pages, so the
                                        // footer is switched off and the offset is left as it is.
                                        list.stopLoadMore();
                                        list.setPullLoadEnable(false);
                                        list.setAutoLoadEnable(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                list.stopLoadMore();
                                // Example: the first load-more moves the offset from 0 to 10. If
                                // parsing then fails, the offset goes back to 0, and the next
                                // load-more asks for offset 10 again.
                                page_offset -= page_size;
                            }
                        } else {
                            list.stopLoadMore();
                            page_offset -= page_size;
                        }


                    }
                });
    }

    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        // Gives the month, day, hour and minute of the moment the reply arrived, shown as the last
        // refresh time.
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // The 500 ms delay gives the header's animation time to show before the request starts.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dataList.clear();
                // Resetting the offset makes the next request ask for the first page.
                page_offset = 0;
                loadData();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The offset moves forward before the request is sent, and the failure paths in
                // loadMoreData undo this step.
                page_offset += page_size;
                loadMoreData();

            }
        }, 500);
    }


}
