/*
 * Data holder for one order's details. It carries its products as Goods rather than OrderProduct,
 * so each line has Goods' int pid and int num instead of OrderProduct's String opid and num. The
 * address arrives as provincename, cityname, countryname and address, which a screen must join
 * itself to show one line.
 */
package com.elrarix.yufei.bean;

import java.util.List;

public class OrderInfo {
    private int id;
    private String name;
    private String createtime;
    private String totalprice;
    /**
     * Holds whatever list setPros received; null until set.
     */
    private List<Goods> pros;
    private String paytime;
    /**
     * An int here but a String in Order, so the two models' payment types cannot be compared
     * without converting one.
     */
    private int paytype;
    private String receive_name;
    private String receive_mobile;
    private String provincename;
    private String cityname;
    private String countryname;
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public List<Goods> getPros() {
        return pros;
    }

    public void setPros(List<Goods> pros) {
        this.pros = pros;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public String getReceive_name() {
        return receive_name;
    }

    public void setReceive_name(String receive_name) {
        this.receive_name = receive_name;
    }

    public String getReceive_mobile() {
        return receive_mobile;
    }

    public void setReceive_mobile(String receive_mobile) {
        this.receive_mobile = receive_mobile;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
