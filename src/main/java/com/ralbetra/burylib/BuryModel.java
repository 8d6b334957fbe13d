/*
 * Holds the values of one report as Strings for BuryClient to send. Each field carries a Gson
 * @SerializedName equal to its own name and has a plain getter and setter with no checks. Nothing
 * is set at construction, so every value is null until a caller assigns it. Every field is a
 * String, so Java serialization through Serializable covers the whole object.
 */
package com.ralbetra.burylib;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Has only the implicit no-argument constructor. Build one, call the setters the report needs,
 * then pass it to a BuryClient striker method.
 */
public class BuryModel implements Serializable {

    /**
     * Like every field here, typed String, so a caller must turn any numeric value into text
     * before setting it; this class enforces no format.
     */
    @SerializedName("ts")
    private String ts;

    /**
     * The fields are independent of each other; no setter reads or changes another field, whatever
     * prefix the names share.
     */
    @SerializedName("p_id")
    private String p_id;

    @SerializedName("p_url")
    private String p_url;

    @SerializedName("r_url")
    private String r_url;

    @SerializedName("tr")
    private String tr;

    @SerializedName("id")
    private String id;

    @SerializedName("app_b")
    private String app_b;

    @SerializedName("app_v")
    private String app_v;

    @SerializedName("tenant_id")
    private String tenant_id;

    /**
     * The JSON key comes from the annotation string, so renaming the Java field leaves the key
     * d_prixel_y unchanged, while editing the annotation changes what Gson writes.
     */
    @SerializedName("d_prixel_y")
    private String d_prixel_y;

    @SerializedName("d_prixel_x")
    private String d_prixel_x;

    @SerializedName("u_id")
    private String u_id;

    @SerializedName("u_mid")
    private String u_mid;

    @SerializedName("u_guid")
    private String u_guid;

    @SerializedName("u_phone")
    private String u_phone;

    @SerializedName("u_idfa")
    private String u_idfa;

    @SerializedName("d_os")
    private String d_os;

    @SerializedName("d_os_version")
    private String d_os_version;

    @SerializedName("d_model")
    private String d_model;

    @SerializedName("d_mark")
    private String d_mark;

    @SerializedName("d_browser")
    private String d_browser;

    @SerializedName("l_gps")
    private String l_gps;

    @SerializedName("l_country")
    private String l_country;

    @SerializedName("l_province")
    private String l_province;

    @SerializedName("l_city")
    private String l_city;

    @SerializedName("l_dist")
    private String l_dist;

    @SerializedName("l_ip")
    private String l_ip;

    @SerializedName("r_keyword")
    private String r_keyword;

    /**
     * p_v1, p_v2 and p_v3 are three separate slots; this class sets no order or fill rule among
     * them.
     */
    @SerializedName("p_v1")
    private String p_v1;

    @SerializedName("p_v2")
    private String p_v2;

    @SerializedName("p_v3")
    private String p_v3;

    @SerializedName("p_even")
    private String p_even;

    @SerializedName("p_part")
    private String p_part;

    @SerializedName("r_from")
    private String r_from;

    @SerializedName("p_x")
    private String p_x;

    @SerializedName("p_y")
    private String p_y;

    @SerializedName("p_action_id")
    private String p_action_id;

    @SerializedName("p_action")
    private String p_action;

    @SerializedName("p_action_pos")
    private String p_action_pos;

    @SerializedName("p_action_total")
    private String p_action_total;

    /**
     * Last field in the main block; further fields follow below, declared between the methods.
     */
    @SerializedName("p_stay_time")
    private String p_stay_time;

    /**
     * Returns null when setTs was never called; no getter in this class substitutes a default.
     */
    public String getTs() {
        return ts;
    }

    /**
     * Stores the argument as given: an empty string and null are both kept, and no setter here
     * trims or validates its input.
     */
    public void setTs(String ts) {
        this.ts = ts;
    }

    /**
     * Its position among the methods does not change its JSON name, because Gson takes the name
     * from the annotation rather than from where the field sits.
     */
    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * path is declared here next to service, but no setter or getter links the two.
     */
    @SerializedName("path")
    private String path;

    @SerializedName("service")
    private String service;

    /**
     * Sits apart from the other p_action_ fields and has no tie to them; like them, it is free
     * text.
     */
    @SerializedName("p_action_length")
    private String p_action_length;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getP_action_length() {
        return p_action_length;
    }

    public void setP_action_length(String p_action_length) {
        this.p_action_length = p_action_length;
    }

    /**
     * p_title and p_item follow the same pattern as the fields above: they are null until set and
     * have no checks.
     */
    @SerializedName("p_title")
    private String p_title;

    @SerializedName("p_item")
    private String p_item;

    public String getP_title() {
        return p_title;
    }

    public void setP_title(String p_title) {
        this.p_title = p_title;
    }

    public String getP_item() {
        return p_item;
    }

    public void setP_item(String p_item) {
        this.p_item = p_item;
    }

    /**
     * Returns p_id; this value is independent of id, u_id, p_action_id and tenant_id, and none of
     * them is derived from another.
     */
    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_action_id() {
        return p_action_id;
    }

    public void setP_action_id(String p_action_id) {
        this.p_action_id = p_action_id;
    }

    public String getP_action() {
        return p_action;
    }

    public void setP_action(String p_action) {
        this.p_action = p_action;
    }

    public String getP_action_pos() {
        return p_action_pos;
    }

    public void setP_action_pos(String p_action_pos) {
        this.p_action_pos = p_action_pos;
    }

    public String getP_action_total() {
        return p_action_total;
    }

    public void setP_action_total(String p_action_total) {
        this.p_action_total = p_action_total;
    }

    public String getP_url() {
        return p_url;
    }

    public void setP_url(String p_url) {
        this.p_url = p_url;
    }

    public String getR_url() {
        return r_url;
    }

    public void setR_url(String r_url) {
        this.r_url = r_url;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_mid() {
        return u_mid;
    }

    public void setU_mid(String u_mid) {
        this.u_mid = u_mid;
    }

    public String getU_guid() {
        return u_guid;
    }

    public void setU_guid(String u_guid) {
        this.u_guid = u_guid;
    }

    /**
     * d_browser is kept as plain text like the rest; the model does not fill it from the device.
     */
    public String getD_browser() {
        return d_browser;
    }

    public void setD_browser(String d_browser) {
        this.d_browser = d_browser;
    }

    public String getR_from() {
        return r_from;
    }

    public void setR_from(String r_from) {
        this.r_from = r_from;
    }

    public String getP_part() {
        return p_part;
    }

    public void setP_part(String p_part) {
        this.p_part = p_part;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getD_os() {
        return d_os;
    }

    public void setD_os(String d_os) {
        this.d_os = d_os;
    }

    public String getD_os_version() {
        return d_os_version;
    }

    public void setD_os_version(String d_os_version) {
        this.d_os_version = d_os_version;
    }

    public String getApp_v() {
        return app_v;
    }

    public void setApp_v(String app_v) {
        this.app_v = app_v;
    }

    public String getTr() {
        return tr;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public String getD_prixel_y() {
        return d_prixel_y;
    }

    public void setD_prixel_y(String d_prixel_y) {
        this.d_prixel_y = d_prixel_y;
    }

    public String getD_prixel_x() {
        return d_prixel_x;
    }

    public void setD_prixel_x(String d_prixel_x) {
        this.d_prixel_x = d_prixel_x;
    }

    public String getP_x() {
        return p_x;
    }

    public void setP_x(String p_x) {
        this.p_x = p_x;
    }

    public String getP_y() {
        return p_y;
    }

    public void setP_y(String p_y) {
        this.p_y = p_y;
    }

    /**
     * Holds whatever text the caller sets; no parsing or range check happens on read or write.
     */
    public String getL_gps() {
        return l_gps;
    }

    public void setL_gps(String l_gps) {
        this.l_gps = l_gps;
    }

    public String getL_dist() {
        return l_dist;
    }

    public void setL_dist(String l_dist) {
        this.l_dist = l_dist;
    }

    public String getL_country() {
        return l_country;
    }

    public void setL_country(String l_country) {
        this.l_country = l_country;
    }

    public String getL_province() {
        return l_province;
    }

    public void setL_province(String l_province) {
        this.l_province = l_province;
    }

    public String getL_city() {
        return l_city;
    }

    public void setL_city(String l_city) {
        this.l_city = l_city;
    }

    /**
     * Like the other u_ values, stored in this object and sent only through the striker call the
     * caller makes.
     */
    public String getU_phone() {
        return u_phone;
    }

    public void setU_phone(String u_phone) {
        this.u_phone = u_phone;
    }

    public String getD_model() {
        return d_model;
    }

    public void setD_model(String d_model) {
        this.d_model = d_model;
    }

    public String getD_mark() {
        return d_mark;
    }

    public void setD_mark(String d_mark) {
        this.d_mark = d_mark;
    }

    public String getApp_b() {
        return app_b;
    }

    public void setApp_b(String app_b) {
        this.app_b = app_b;
    }

    public String getR_keyword() {
        return r_keyword;
    }

    public void setR_keyword(String r_keyword) {
        this.r_keyword = r_keyword;
    }

    public String getL_ip() {
        return l_ip;
    }

    public void setL_ip(String l_ip) {
        this.l_ip = l_ip;
    }

    public String getP_v1() {
        return p_v1;
    }

    public void setP_v1(String p_v1) {
        this.p_v1 = p_v1;
    }

    public String getP_v2() {
        return p_v2;
    }

    public void setP_v2(String p_v2) {
        this.p_v2 = p_v2;
    }

    public String getP_v3() {
        return p_v3;
    }

    public void setP_v3(String p_v3) {
        this.p_v3 = p_v3;
    }

    public String getP_even() {
        return p_even;
    }

    public void setP_even(String p_even) {
        this.p_even = p_even;
    }

    public String getP_stay_time() {
        return p_stay_time;
    }

    public void setP_stay_time(String p_stay_time) {
        this.p_stay_time = p_stay_time;
    }

    public String getU_idfa() {
        return u_idfa;
    }

    public void setU_idfa(String u_idfa) {
        this.u_idfa = u_idfa;
    }

    /**
     * Getter for the field keyed "id" in JSON, separate from every prefixed id field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    /**
     * Last setter; after the caller has set the fields it needs, the model is ready to pass to
     * BuryClient, which reads it through ObjectUtil.objectToMap.
     */
    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }
}
