/*
 * Parses recommended sights from a JSON array into beans holding an id, an index, a title, a
 * subtitle and a full image address. newInstanceList reads each element through the Attr keys and
 * prepends a fixed server base address to the image value before constructing the bean. Accessors
 * then expose the fields, and JSON errors are caught inside the parser.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommendedBean {
    private String image;
    private String id;
    /**
     * Filled from "sight_index" and kept as a string, so any ordering by index must parse it
     * first.
     */
    private String index;
    private String title;
    /**
     * Filled from the "subtitle" key rather than a name key.
     */
    private String name;

    public HomeRecommendedBean() {
    }

    public HomeRecommendedBean(String image, String id, String index, String title, String name) {
        this.image = image;
        this.id = id;
        this.index = index;
        this.title = title;
        this.name = name;
    }

    /**
     * Malformed array text gives an empty list; a non-object element stops the loop and returns
     * the beans built so far.
     */
    public static ArrayList<HomeRecommendedBean> newInstanceList(String jsonDatas) {
        ArrayList<HomeRecommendedBean> arr_list = new ArrayList<HomeRecommendedBean>();
        try {
            JSONArray arr = new JSONArray(jsonDatas);

            int size = (null == arr ? 0 : arr.length());
            for (int i = 0; i < size; i++) {
                JSONObject obj = arr.getJSONObject(i);
                String image = obj.optString(Attr.IMAGE);
                String id = obj.optString(Attr.ID);
                String index = obj.optString(Attr.INDEX);
                String title = obj.optString(Attr.TITLE);
                String name = obj.optString(Attr.NAME);

                // The base address is added here, so a missing "img" key still yields the bare
                // prefix; setImage stores its argument unchanged, so callers must pass a full
                // address.
                arr_list.add(new HomeRecommendedBean("http://info.travelapp.example:7081/" + image, id, index, title, name));
            }
            return arr_list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr_list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Server key names; a mismatch leaves that field as "" and no error is raised.
     */
    public static class Attr {
        public static final String ID = "sight_id";
        public static final String INDEX = "sight_index";
        public static final String TITLE = "title";
        public static final String NAME = "subtitle";
        public static final String IMAGE = "img";
    }
}
