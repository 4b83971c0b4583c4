package com.obnoro.kangxi.business.criteria;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

/**
 * 我的账单查询条件. orderStatus stays null for all orders, so Gson leaves it out.
 */
public class MyBillPageableCriteria extends PageableCriteria implements BodyProvider {

    private Integer orderStatus;

    public Integer getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(Integer orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public String toBody() {
        // Gson writes the PageableCriteria fields as well. Null fields are left out by default
        // Gson.
        return new Gson().toJson(this);
    }
}
