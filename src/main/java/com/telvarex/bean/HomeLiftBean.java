/*
 * Holds one listing record parsed from a server JSON array, with every value kept as text. The
 * static newInstanceList reads each array element, looks up its values by the key names in the
 * nested Attr class, and feeds them by position into the 19-argument constructor. The getters and
 * setters then read and write the fields one to one. JSON errors are caught inside the parser, so
 * the caller gets back whatever list was built before the error instead of an exception.
 */
package com.telvarex.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable record whose fields are all strings; counts such as seats, cars and people stay as text,
 * so callers must parse them before doing arithmetic.
 */
public class HomeLiftBean {
    /**
     * Filled from the "imgs" key and stored exactly as the server sends it, with nothing
     * prepended.
     */
    private String image;
    private String id;
    /**
     * Filled from the "nickname" key, not from a key named user_name.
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
     * Holds the value of the "commentcount" key, so it carries a count as text rather than comment
     * text.
     */
    private String comment;
    /**
     * Filled from the "freeseatcount" key.
     */
    private String seat;    //空座
    private String carcount;    //车辆数
    private String peoplecount; //出行人数
    private String freecars;    //未解决车辆
    private String route_code;  //路线号
    private String age;
    private String signcount;
    private String gender;
    private String sub_date;    //发布日期
    private String status;  //出行状态

    private String user_id;

    /**
     * Leaves every field null, whereas beans built by newInstanceList get an empty string for each
     * missing key.
     */
    public HomeLiftBean() {
    }

    /**
     * All 19 arguments are strings matched only by position, so swapping two compiles but
     * mislabels the data; note that newInstanceList reads the keys in a different order from this
     * parameter list.
     */
    public HomeLiftBean(String image, String id, String user_name, String title, String route, String start_date, String supplment, String user_head, String comment, String seat, String carcount, String peoplecount, String freecars, String route_code, String age, String signcount, String gender, String sub_date, String status) {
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
        this.carcount = carcount;
        this.peoplecount = peoplecount;
        this.freecars = freecars;
        this.route_code = route_code;
        this.age = age;
        this.signcount = signcount;
        this.gender = gender;
        this.sub_date = sub_date;
        this.status = status;

    }

    /**
     * Builds one bean per element, in array order. For example, [{"jianban_id":"7","title":"A"}]
     * yields one bean with id "7", title "A" and every other field "", because optString returns
     * an empty string for an absent key.
     */
    public static ArrayList<HomeLiftBean> newInstanceList(String jsonDatas) {
        ArrayList<HomeLiftBean> arr_list = new ArrayList<HomeLiftBean>();
        try {
            // Throws JSONException when the text is not a JSON array; the catch below then returns
            // the still-empty list.
            JSONArray arr = new JSONArray(jsonDatas);

            int size = (null == arr ? 0 : arr.length());
            for (int i = 0; i < size; i++) {
                // Throws JSONException if this element is not an object; beans already added for
                // earlier elements stay in the returned list.
                JSONObject obj = arr.getJSONObject(i);
                String image = obj.optString(Attr.IMAGE);
                String id = obj.optString(Attr.ID);
                String age = obj.optString(Attr.AGE);
                String title = obj.optString(Attr.TITLE);
                String comment = obj.optString(Attr.COMMENT);
                String gender = obj.optString(Attr.GENDER);
                String carcount = obj.optString(Attr.CARCOUNT);
                String peoplecount = obj.optString(Attr.PEOPLECOUNT);
                String freecars = obj.optString(Attr.FREECAR);
                String route_code = obj.optString(Attr.ROUTECODE);
                String route = obj.optString(Attr.ROUTE);
                String seat = obj.optString(Attr.SEAT);
                String signcount = obj.optString(Attr.SIGNCOUNT);
                String start_date = obj.optString(Attr.STARTDATE);
                String sub_date = obj.optString(Attr.SUBDATE);
                String supplment = obj.optString(Attr.SUPPLEMENT);
                String user_head = obj.optString(Attr.USER_HEAD);
                String user_id = obj.optString(Attr.USER_ID);
                String user_name = obj.optString(Attr.USER_NAME);
                String status = obj.optString(Attr.STATUS);

                // Arguments follow the constructor's parameter order, not the order in which the
                // values were read above.
                arr_list.add(new HomeLiftBean(image, id, user_name, title, route, start_date, supplment, user_head, comment, seat, carcount, peoplecount, freecars, route_code, age, signcount, gender, sub_date, status));
            }
            return arr_list;
        } catch (JSONException e) {
            // The error is only printed, so an empty result cannot be told apart from unparseable
            // input.
            e.printStackTrace();
        }
        // Reached only after a JSONException; the list then holds the beans for the elements
        // before the failing one.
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

    public void setFreecars(String freecars) {
        this.freecars = freecars;
    }

    public String getFreecars() {
        return freecars;
    }

    public void setPeoplecount(String peoplecount) {
        this.peoplecount = peoplecount;
    }

    public String getPeoplecount() {
        return peoplecount;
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

    public void setCarcount(String carcount) {
        this.carcount = carcount;
    }

    public String getCarcount() {
        return carcount;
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
     * JSON key names used by newInstanceList; renaming a constant changes which key is read, and a
     * key the server does not send leaves that field as "".
     */
    public static class Attr {
        public static final String USER_ID = "user_id";
        public static final String ID = "jianban_id"; // 锋板id
        public static final String USER_NAME = "nickname";
        public static final String ROUTE = "route"; // 路线
        public static final String STARTDATE = "startdate"; // 出行日期
        public static final String SUPPLEMENT = "supplement"; // 补充信息
        public static final String USER_HEAD = "iconsource"; // 图像地址
        public static final String IMAGE = "imgs"; // 图册名称
        public static final String TITLE = "title"; // 标题
        public static final String COMMENT = "commentcount"; // 评论数
        public static final String GENDER = "gender"; // 发布者性别
        public static final String AGE = "age"; // 发布者年龄
        public static final String SIGNCOUNT = "signcount"; // 参与人数
        public static final String SEAT = "freeseatcount"; // 空座数
        public static final String CARCOUNT = "carcount"; // 车辆总数
        public static final String FREECAR = "freecars"; // 未解决车辆
        public static final String PEOPLECOUNT = "peoplecount"; // 出行人数
        public static final String ROUTECODE = "routeareacode"; // 路线号
        public static final String SUBDATE = "submitdatetime"; // 发布日期
        public static final String STATUS = "startstatus"; // 出行状态
    }
}
