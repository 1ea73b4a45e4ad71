/*
 * Plain holder for one stored account: a display name, which the list screens use as the account's
 * key in preferences and service lookups, the bduss and baiduuid values, and the cookie string
 * that forum requests are made with.
 */
package com.lzy.tibebaautosign.biz.model;

public class User {

    private String name;
    private String bduss;
    private String baiduuid;
    private String cookie;
    private String id;

    public User() {
    }

    /**
     * Leaves id null; it is set only through setId.
     */
    public User(String name, String bduss, String baiduuid, String cookie) {
        this.name = name;
        this.bduss = bduss;
        this.baiduuid = baiduuid;
        this.cookie = cookie;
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

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public String getBaiduuid() {
        return baiduuid;
    }

    public void setBaiduuid(String baiduuid) {
        this.baiduuid = baiduuid;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
