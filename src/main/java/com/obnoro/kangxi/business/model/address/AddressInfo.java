/*
 * A shipping address that is read with its id and serialized back through toBody with Gson as the
 * body for saving. Every field goes out under its own name. Gson leaves null strings out and
 * always writes the int fields.
 */
package com.obnoro.kangxi.business.model.address;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;
import java.io.Serializable;

/**
 * 收货地址. Field names are the JSON keys of the address list and of the saved address.
 */
public class AddressInfo implements Serializable, BodyProvider {

    private static final long serialVersionUID = 1L;

    /**
     * There is no setter, so toBody sends the id the object was read with, or 0 for an address
     * built locally.
     */
    private int id;
    private String consignee;// 收货人
    private String mobile;// 手机
    private String phone;// 电话
    private String email;
    private String title;
    private String postcode;// 邮编
    private String province;// 省
    private String city;// 市
    private String zone;// 区
    private String address;// 详细地址
    /**
     * Only the value 1 is documented; a new object starts at 0.
     */
    private int state;// 1 默认地址

    public int getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Builds a new Gson on each call. The static serialVersionUID is not written, because Gson
     * leaves static fields out by default.
     */
    @Override
    public String toBody() {
        return new Gson().toJson(this);
    }
}
