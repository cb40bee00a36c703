/*
 * Models nearby places parsed from a JSON array of objects: an id, a name, a phone number, a
 * comment count, a picture value and a latitude/longitude pair. newInstanceList maps each element
 * through the Attr key names into the constructor, and the accessors expose the fields. The
 * picture field is reached through getImg and setImg.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNearBean {
    private String image;
    /**
     * Parsed with optDouble, which yields NaN when the key is absent or not numeric, so check
     * Double.isNaN before placing a point; the no-arg constructor leaves 0.0 instead.
     */
    private double lat;
    private double lon;
    private String id;
    private String name;
    private String comment_count;
    private String phone;

    public HomeNearBean() {
    }

    /**
     * Takes lat before lon, while newInstanceList reads lon first, so keep the argument order at
     * the call.
     */
    public HomeNearBean(String image, double lat, double lon, String id, String name, String comment_count, String phone) {
        this.image = image;
        this.lat = lat;
        this.lon = lon;
        this.id = id;
        this.name = name;
        this.comment_count = comment_count;
        this.phone = phone;
    }

    /**
     * Malformed array text returns an empty list; a non-object element stops the loop and returns
     * the beans built so far.
     */
    public static ArrayList<HomeNearBean> newInstanceList(String jsonDatas) {
        ArrayList<HomeNearBean> datas = new ArrayList<HomeNearBean>();
        try {
            JSONArray arr = new JSONArray(jsonDatas);

            int size = (null == arr ? 0 : arr.length());
            for (int i = 0; i < size; i++) {
                JSONObject obj = arr.getJSONObject(i);
                String image = obj.optString(Attr.IMAGE);
                String id = obj.optString(Attr.ID);
                String name = obj.optString(Attr.NAME);
                String comment_count = obj.optString(Attr.COMMENTCOUNT);
                String phone = obj.optString(Attr.PHONE);
                // optDouble also converts numeric strings, so "30.5" becomes 30.5.
                double lon = obj.optDouble(Attr.LON);
                double lat = obj.optDouble(Attr.LAT);

                datas.add(new HomeNearBean(image, lat, lon, id, name, comment_count, phone));
            }
            return datas;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLon() {
        return lon;
    }

    public void setImg(String img) {
        this.image = img;
    }

    public String getImg() {
        return image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public static class Attr {
        public static final String IMAGE = "img"; // url
        /**
         * Keys are capitalized as the server sends them ("Latitude", "Sight_id"), and lookup is
         * case-sensitive, so a lowercase key would not match.
         */
        public static final String LAT = "Latitude"; // 纬度
        public static final String LON = "Longitude"; // 经度
        public static final String ID = "Sight_id"; // id
        public static final String NAME = "SightName"; // 名称
        public static final String COMMENTCOUNT = "commentcount"; // 点评数
        public static final String PHONE = "Phone"; // 电话

    }
}
