package com.obnoro.kangxi.business.model.goods;

/**
 * 商品SKU.
 */
public class GoodsSkuInfo {
}
