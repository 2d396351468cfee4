/*
 * Plain data holder for one address record, with getters and setters and no logic. Implementing
 * Serializable lets a whole Address travel in an Intent extra or Bundle and be read back on
 * another screen.
 */
package com.elrarix.yufei.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the computed one changes when the fields change, and copies
 * serialized under the old shape no longer read back.
 */
public class Address implements Serializable {
    private int id;
    /**
     * mid is an int here, as in User and Card, while Rebate holds mid as a String.
     */
    private int mid;
    private String name;
    private String mobile;
    /**
     * Each of the four region levels is held twice: in province, city, country and street, and in
     * proname, cityname, countryname and streetname below. Nothing links a pair, so code that
     * changes one field must set its partner itself.
     */
    private String province;
    private String city;
    private String country;
    private String street;
    private String proname;
    private String cityname;
    private String countryname;
    private String streetname;
    private String detail_address;
    /**
     * An int, not a boolean, so callers compare it with a number; no value is checked here.
     */
    private int is_default;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getStreetname() {
        return streetname;
    }

    public void setStreetname(String streetname) {
        this.streetname = streetname;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public void setDetail_address(String detail_address) {
        this.detail_address = detail_address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }
}
