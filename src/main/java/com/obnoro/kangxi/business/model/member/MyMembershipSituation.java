/*
 * Top-level result of parsing a membership response: a validity string, the available combos and
 * the order records, all filled in by parseToObj through Gson.
 */
package com.obnoro.kangxi.business.model.member;

import com.google.gson.Gson;

import java.util.List;

public class MyMembershipSituation {

    private String membershipValidity;
    private List<CommodityComboInfo> commodityComboInfos;
    private List<CommodityOrderInfo> commodityOrderInfos;

    /**
     * Returns Object, so callers must cast the result to MyMembershipSituation; keys missing from
     * the JSON leave their fields null, and malformed JSON makes Gson throw a JsonSyntaxException.
     */
    public static Object parseToObj(String strJson) {
        Gson gson = new Gson();
        return gson.fromJson(strJson, MyMembershipSituation.class);
    }

    public List<CommodityComboInfo> getCommodityComboInfos() {
        return commodityComboInfos;
    }

    public List<CommodityOrderInfo> getCommodityOrderInfos() {
        return commodityOrderInfos;
    }

    public String getMembershipValidity() {
        return membershipValidity;
    }

    public void setCommodityComboInfos(List<CommodityComboInfo> commodityComboInfos) {
        this.commodityComboInfos = commodityComboInfos;
    }

    public void setCommodityOrderInfos(List<CommodityOrderInfo> commodityOrderInfos) {
        this.commodityOrderInfos = commodityOrderInfos;
    }

    public void setMembershipValidity(String membershipValidity) {
        this.membershipValidity = membershipValidity;
    }
}
