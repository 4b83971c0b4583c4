/*
 * Exposes only getters, so its values can be set only by reflection, for instance by Gson from
 * JSON whose keys match the field names. The shipment list holds ContentDetail lines and stays
 * null when the JSON has no such key.
 */
package com.obnoro.kangxi.business.model.member;

import java.util.List;

/**
 * A bought membership order.
 */
public class CommodityOrderInfo {

    private String productName;
    private String orderCreateTime;
    private List<ContentDetail> commodityOrderShipmentsListInfos;

    public String getProductName() {
        return productName;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public List<ContentDetail> getCommodityOrderShipmentsListInfos() {
        return commodityOrderShipmentsListInfos;
    }
}
