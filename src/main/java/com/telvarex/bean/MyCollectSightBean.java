/*
 * Holds a user's saved sights parsed from a JSON array: the sight id, its name and address, a
 * favorite-record id, an advert value and a sort value, all as strings. newInstanceList maps each
 * element through the Attr keys into the constructor, and the accessors expose the fields. JSON
 * errors are caught inside the parser, which returns whatever list it has built.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectSightBean {
    private String id;
    private String name;
    private String addr;
    /**
     * Id of the favorite record ("favorite_id"), separate from the sight's own id.
     */
    private String collect_id;
    /**
     * Filled from the "advert" key.
     */
    private String ad;
    /**
     * Kept as text, so sorting by it numerically requires parsing; "10" sorts before "9" as a
     * string.
     */
    private String sort;

    public MyCollectSightBean() {
    }

    /**
     * sort comes before ad in the parameters even though the fields declare ad first, so swapping
     * those two arguments compiles but exchanges the values.
     */
    public MyCollectSightBean(String id, String name, String addr, String collect_id, String sort, String ad) {
        this.id = id;
        this.name = name;
        this.addr = addr;
        this.collect_id = collect_id;
        this.ad = ad;
        this.sort = sort;
    }

    /**
     * Malformed array text gives an empty list; a non-object element ends parsing and keeps the
     * beans built before it.
     */
    public static ArrayList<MyCollectSightBean> newInstanceList(String jsonDatas) {
        ArrayList<MyCollectSightBean> arr_list = new ArrayList<MyCollectSightBean>();
        try {
            JSONArray arr = new JSONArray(jsonDatas);
            int size = (null == arr ? 0 : arr.length());
            for (int i = 0; i < size; i++) {
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.optString(Attr.ID);
                String name = obj.optString(Attr.NAME);
                String addr = obj.optString(Attr.ADDR);
                String collect_id = obj.optString(Attr.COLLECT_ID);
                String ad = obj.optString(Attr.AD);
                String sort = obj.optString(Attr.SORT);

                // Passes sort before ad to match the constructor's parameter order.
                arr_list.add(new MyCollectSightBean(id, name, addr, collect_id, sort, ad));
            }
            return arr_list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr_list;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Key names read by newInstanceList; a key the server does not send leaves that field as "".
     */
    public static class Attr {
        public static final String ID = "sight_id";
        public static final String NAME = "sightname";
        public static final String ADDR = "addr";
        public static final String COLLECT_ID = "favorite_id";
        public static final String AD = "advert";
        public static final String SORT = "sort";

    }
}
