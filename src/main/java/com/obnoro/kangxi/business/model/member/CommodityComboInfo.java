/*
 * Describes one purchasable combo with its display fields and a list of sales options, and
 * converts those options into GoodsPackageSaleInfo objects through getGoodsPackageSaleInfos. The
 * conversion builds fresh objects and a fresh list, so later edits to the returned list do not
 * change this combo's lists.
 */
package com.obnoro.kangxi.business.model.member;

import com.obnoro.kangxi.business.model.goods.GoodsPackageSaleInfo;
import com.obnoro.kangxi.business.model.goods.SaleFreeInfo;

import java.util.ArrayList;
import java.util.List;

public class CommodityComboInfo {

    private int buyLimit;
    private int id;
    private String intro;
    private String mainImg;
    private String name;
    private int recommend;
    private String unit;
    /**
     * Filled by Gson when a MyMembershipSituation is parsed; it stays null if the key is absent
     * from the JSON.
     */
    private List<CommodityComboSalesInfo> commodityComboSalesInfos;

    public int getBuyLimit() {
        return buyLimit;
    }

    public List<CommodityComboSalesInfo> getCommodityComboSalesInfos() {
        return commodityComboSalesInfos;
    }

    /**
     * Builds a new list on every call and returns an empty list, never null, when there are no
     * sales options. Each option maps to one GoodsPackageSaleInfo, taking unit from this combo and
     * the other values from the option; oriPrice is not carried over. Example: a combo with unit
     * "box" and two options holding three and one free items yields two entries, both with unit
     * "box", holding three and one SaleFreeInfo.
     */
    public List<GoodsPackageSaleInfo> getGoodsPackageSaleInfos() {
        List<GoodsPackageSaleInfo> list = new ArrayList<>();
        if (commodityComboSalesInfos == null) {
            return list;
        }
        if (commodityComboSalesInfos.size() == 0) {
            return list;
        }
        for (CommodityComboSalesInfo comboSalesInfo : commodityComboSalesInfos) {
            GoodsPackageSaleInfo goodsPackageSaleInfo = new GoodsPackageSaleInfo();
            goodsPackageSaleInfo.setUnit(unit);
            goodsPackageSaleInfo.setName(comboSalesInfo.getName());
            goodsPackageSaleInfo.setIntro(comboSalesInfo.getIntro());
            goodsPackageSaleInfo.setId(comboSalesInfo.getId());
            goodsPackageSaleInfo.setComboid(comboSalesInfo.getComboid());
            goodsPackageSaleInfo.setTakeTheirPreferential(comboSalesInfo.getTakeTheirPreferential());
            goodsPackageSaleInfo.setPrice(comboSalesInfo.getPrice());
            // Only the name of each free item is copied; any other ContentDetail data is dropped.
            List<SaleFreeInfo> saleFreeInfos = new ArrayList<>();
            for (ContentDetail saleFreeDetail : comboSalesInfo.getCommodityComboSalesFreeInfos()) {
                SaleFreeInfo saleFreeInfo = new SaleFreeInfo();
                saleFreeInfo.setName(saleFreeDetail.getName());
                saleFreeInfos.add(saleFreeInfo);
            }

            goodsPackageSaleInfo.setCommodityComboSalesFreeInfos(saleFreeInfos);

            list.add(goodsPackageSaleInfo);
        }


        return list;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getMainImg() {
        return mainImg;
    }

    public String getName() {
        return name;
    }

    public int getRecommend() {
        return recommend;
    }

    public String getUnit() {
        return unit;
    }

    public void setBuyLimit(int buyLimit) {
        this.buyLimit = buyLimit;
    }

    public void setCommodityComboSalesInfos(List<CommodityComboSalesInfo> commodityComboSalesInfos) {
        this.commodityComboSalesInfos = commodityComboSalesInfos;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMainImg(String mainImg) {
        this.mainImg = mainImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
