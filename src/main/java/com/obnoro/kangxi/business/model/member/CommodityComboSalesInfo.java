/*
 * Holds one sales option of a combo: its ids, text, integer prices and a list of free extras,
 * which CommodityComboInfo.getGoodsPackageSaleInfos reads back. Gson fills this class when a
 * MyMembershipSituation is parsed, so each field name must match its JSON key.
 */
package com.obnoro.kangxi.business.model.member;

import java.util.List;

public class CommodityComboSalesInfo {

    private int comboid;
    private int id;
    private String intro;
    private String name;
    /**
     * Kept alongside price, but the GoodsPackageSaleInfo conversion does not copy it and uses
     * price alone.
     */
    private int oriPrice;
    private int price;
    private int takeTheirPreferential;
    /**
     * Null when the JSON lacks this key; the conversion reads only each entry's name.
     */
    private List<ContentDetail> commodityComboSalesFreeInfos;


    public int getComboid() {
        return comboid;
    }

    public List<ContentDetail> getCommodityComboSalesFreeInfos() {
        return commodityComboSalesFreeInfos;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getName() {
        return name;
    }

    public int getOriPrice() {
        return oriPrice;
    }

    public int getPrice() {
        return price;
    }

    public int getTakeTheirPreferential() {
        return takeTheirPreferential;
    }

    public void setComboid(int comboid) {
        this.comboid = comboid;
    }

    public void setCommodityComboSalesFreeInfos(List<ContentDetail> commodityComboSalesFreeInfos) {
        this.commodityComboSalesFreeInfos = commodityComboSalesFreeInfos;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriPrice(int oriPrice) {
        this.oriPrice = oriPrice;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTakeTheirPreferential(int takeTheirPreferential) {
        this.takeTheirPreferential = takeTheirPreferential;
    }
}
