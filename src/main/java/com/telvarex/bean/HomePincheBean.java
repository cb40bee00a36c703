/*
 * Turns a JSON array into picture-and-title entries for a list. newInstanceList prepends a fixed
 * server base address to each element's image value, so the image field holds a full address. JSON
 * errors are caught inside the parser, and the list built so far is returned.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePincheBean {
    private String image;
    private String id;
    private String title;
    private String index;


    public HomePincheBean() {
    }

    public HomePincheBean(String image, String id, String index,String title) {
        this.image = image;
        this.id = id;
        this.index = index;
        this.title = title;
    }

    /**
     * Text that is not a JSON array returns an empty list; a non-object element ends parsing and
     * keeps the earlier beans.
     */
    public static ArrayList<HomePincheBean> newInstanceList(String jsonDatas) {
        ArrayList<HomePincheBean> arr_list = new ArrayList<HomePincheBean>();
        try {
            JSONArray arr = new JSONArray(jsonDatas);

            int size = (null == arr ? 0 : arr.length());
            for (int i = 0; i < size; i++) {
                JSONObject obj = arr.getJSONObject(i);
                // The prefix is added even when the key is missing: optString then gives "", so
                // image becomes the bare base address and is never null.
                String image = "http://info.travelapp.example:7081/" + obj.optString(Attr.IMAGE);
                String id = obj.optString(Attr.ID);
                String title = obj.optString(Attr.TITLE);
                arr_list.add(new HomePincheBean(image, id, null, title));
            }
            return arr_list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr_list;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    /**
     * JSON key names for the parser; ID and IMAGE must match the server's "pinche_id" and "imgs"
     * keys exactly.
     */
    public static class Attr {
        public static final String ID = "pinche_id";
        public static final String USER_ID = "user_id"; // 用户id
        public static final String ROUTE = "route"; // 路线
        public static final String STARTDATE = "startdate"; // 出行日期
        public static final String SUPPLEMENT = "supplement"; // 补充信息
        public static final String IMAGE = "imgs"; // 图册名称
        public static final String TITLE = "title"; // 标题
    }
}
