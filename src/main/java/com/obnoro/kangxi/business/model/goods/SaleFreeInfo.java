/*
 * Sale discount info for a goods package, holding only a name that can be read and set.
 */
package com.obnoro.kangxi.business.model.goods;

/**
 * 商品套餐销售优惠信息.
 */
public class SaleFreeInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
