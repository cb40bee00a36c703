/*
 * Holds one shared-trip post parsed from a server JSON array, with all values kept as strings:
 * route, dates, seats, luggage, poster details, counts and status. newInstanceList looks up each
 * element's values by the key names in Attr and passes them by position to the 17-argument
 * constructor. The accessors then read and write the fields directly. JSON errors are caught
 * inside the parser, and the list built so far is returned.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable all-string record; numeric values such as packages, seat and signcount arrive as text
 * and must be parsed by callers.
 */
public class HomeParnerBean {
    private String image;
    private String id;
    /**
     * Filled from the "nickname" key.
     */
    private String user_name;
    private String title;
    private String route;
    private String start_date;
    private String supplment;
    /**
     * Filled from the "iconsource" key.
     */
    private String user_head;
    /**
     * Holds the value of "commentcount", a count kept as text.
     */
    private String comment;
    /**
     * Filled from the "needseat" key.
     */
    private String seat;
    private String packages;    //行李数
    private String age;
    private String signcount;   //参与数
    private String gender;
    private String sub_date;    //发布日期
    private String route_code;  //路线号
    private String status;  //出行状态

    private String user_id;

    /**
     * Leaves every field null, while parsed beans get "" for any missing key.
     */
    public HomeParnerBean() {
    }

    /**
     * All 17 arguments are strings matched only by position; packages sits between seat and age,
     * and route_code and status come last, so a reordered call still compiles but mislabels the
     * fields.
     */
    public HomeParnerBean(String image, String id, String user_name, String title, String route, String start_date, String supplment, String user_head, String comment, String seat, String packages, String age, String signcount, String gender, String sub_date, String route_code, String status) {
        this.image = image;
        this.id = id;
        this.user_name = user_name;
        this.title = title;
        this.route = route;
        this.start_date = start_date;
        this.supplment = supplment;
        this.user_head = user_head;
        this.comment = comment;
        this.seat = seat;
        this.packages = packages;
        this.age = age;
        this.signcount = signcount;
        this.gender = gender;
        this.sub_date = sub_date;
        this.route_code = route_code;
        this.status = status;
    }

    /**
     * Builds one bean per array element, in order. For example, [{"pinche_id":"3","needseat":"2"}]
     * gives id "3", seat "2" and "" for every other field, because optString returns an empty
     * string for an absent key.
     */
    public static ArrayList<HomeParnerBean> newInstanceList(String jsonDatas) {
        ArrayList<HomeParnerBean> arr_list = new ArrayList<HomeParnerBean>();
        try {
            // Throws JSONException for text that is not a JSON array, which sends control straight
            // to the catch with an empty list.
            JSONArray arr = new JSONArray(jsonDatas);

            int size = (null == arr ? 0 : arr.length());
            for (int i = 0; i < size; i++) {
                // A non-object element throws here, and the beans already added for earlier
                // elements are what the method returns.
                JSONObject obj = arr.getJSONObject(i);
                String image = obj.optString(Attr.IMAGE);
                String id = obj.optString(Attr.ID);
                String age = obj.optString(Attr.AGE);
                String title = obj.optString(Attr.TITLE);
                String comment = obj.optString(Attr.COMMENT);
                String gender = obj.optString(Attr.GENDER);
                String packages = obj.optString(Attr.PACKAGES);
                String route = obj.optString(Attr.ROUTE);
                String seat = obj.optString(Attr.SEAT);
                String signcount = obj.optString(Attr.SIGNCOUNT);
                String start_date = obj.optString(Attr.STARTDATE);
                String sub_date = obj.optString(Attr.SUBDATE);
                String supplment = obj.optString(Attr.SUPPLEMENT);
                String user_head = obj.optString(Attr.USER_HEAD);
                String user_id = obj.optString(Attr.USER_ID);
                String user_name = obj.optString(Attr.USER_NAME);
                String route_code = obj.optString(Attr.ROUTECODE);
                String status = obj.optString(Attr.STATUS);
                // Argument order follows the constructor's parameters, not the order in which the
                // values were read above.
                arr_list.add(new HomeParnerBean(image, id, user_name, title, route, start_date, supplment, user_head, comment, seat, packages, age, signcount, gender, sub_date,route_code,status));
            }
            return arr_list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a caught exception the list is partial or empty; the printed stack trace is the
        // only trace of the failure.
        return arr_list;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setRoute_code(String route_code) {
        this.route_code = route_code;
    }

    public String getRoute_code() {
        return route_code;
    }

    public void setSub_date(String sub_date) {
        this.sub_date = sub_date;
    }

    public String getSub_date() {
        return sub_date;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setSigncount(String signcount) {
        this.signcount = signcount;
    }

    public String getSigncount() {
        return signcount;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return age;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public String getPackages() {
        return packages;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getSeat() {
        return seat;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setUser_head(String user_head) {
        this.user_head = user_head;
    }

    public String getUser_head() {
        return user_head;
    }

    public void setSupplment(String supplment) {
        this.supplment = supplment;
    }

    public String getSupplment() {
        return supplment;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    /**
     * JSON key names read by newInstanceList; each one must match the server's key exactly, or
     * that field silently becomes "".
     */
    public static class Attr {
        public static final String USER_ID = "user_id";
        public static final String ID = "pinche_id";
        public static final String USER_NAME = "nickname";
        public static final String ROUTE = "route"; // 路线
        public static final String STARTDATE = "startdate"; // 出行日期
        public static final String SUPPLEMENT = "supplement"; // 补充信息
        public static final String USER_HEAD = "iconsource"; // 图像地址
        public static final String IMAGE = "imgs"; // 图册名称
        public static final String COMMENT = "commentcount"; // 点评数
        public static final String TITLE = "title"; // 标题
        public static final String GENDER = "gender"; // 发布者性别
        public static final String AGE = "age"; // 发布者年龄
        public static final String SIGNCOUNT = "signcount"; // 参与人数
        public static final String SEAT = "needseat";
        public static final String PACKAGES = "packages"; //行李数
        public static final String SUBDATE = "submitdatetime"; // 发布日期
        public static final String ROUTECODE = "routeareacode"; // 路线号
        public static final String STATUS = "startstatus"; // 出行状态
    }
}
