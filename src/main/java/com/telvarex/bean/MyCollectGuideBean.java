/*
 * Holds a user's saved guide entries parsed from a JSON array. Each bean keeps the guide's own id
 * alongside a separate favorite-record id, plus its title and cover image. newInstanceList maps
 * each element through the Attr keys into the constructor, and JSON errors are caught inside the
 * parser, which returns the list built so far.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectGuideBean {
    private String id;
    /**
     * Filled from the "title" key.
     */
    private String name;
    /**
     * Filled from "coverimg" and stored unchanged, with no base address prepended.
     */
    private String img;
    /**
     * Id of the favorite record itself ("favorite_id"), distinct from id, which comes from
     * "guide_id".
     */
    private String collect_id;

    public MyCollectGuideBean() {
    }

    public MyCollectGuideBean(String id, String name, String img,String collect_id) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.collect_id = collect_id;
    }

    /**
     * For example, [{"guide_id":"4","favorite_id":"9"}] gives id "4", collect_id "9", and "" for
     * name and img; non-array text gives an empty list.
     */
    public static ArrayList<MyCollectGuideBean> newInstanceList(String jsonDatas) {
        ArrayList<MyCollectGuideBean> arr_list = new ArrayList<MyCollectGuideBean>();
        try {
            JSONArray arr = new JSONArray(jsonDatas);
            int size = (null == arr ? 0 : arr.length());
            for (int i = 0; i < size; i++) {
                JSONObject obj = arr.getJSONObject(i);
                String id = obj.optString(Attr.ID);
                String name = obj.optString(Attr.NAME);
                String img = obj.optString(Attr.IMG);
                String collect_id = obj.optString(Attr.COLLECT_ID);

                arr_list.add(new MyCollectGuideBean(id, name, img,collect_id));
            }
            return arr_list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr_list;
    }

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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
     * JSON key names; each must match the server's key exactly, or that field quietly becomes "".
     */
    public static class Attr {
        public static final String ID = "guide_id";
        public static final String NAME = "title";
        public static final String IMG = "coverimg";
        public static final String COLLECT_ID = "favorite_id";

    }
}
