/*
 * Holds one goods category with its SKU list as a bean of private fields and one-line accessors.
 * Nothing is validated, and the list is stored as passed rather than copied.
 */
package com.obnoro.kangxi.business.model.goods;

import java.util.List;

public class GoodsInfo {
	
	private int buyLimit;//购买数量
	private int id;//商品分类Id
	private String mainImg;//主图 文件名
	private String intro;//说明,介绍
	private String name;//商品分类名称
	private boolean isChoose;//是否选择**
	/**
	 * Read and written through getGoodsSkuInfos and setGoodsSkuInfos, whose names differ from the
	 * field's, so anything keyed on field names uses commoditySkuInfos. The list is null until
	 * set.
	 */
	private List<GoodsSkuInfo>  commoditySkuInfos;//商品SKU列表

	 
	public int getBuyLimit() {
		return buyLimit;
	}
 
	public List<GoodsSkuInfo> getGoodsSkuInfos() {
		return commoditySkuInfos;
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
	public boolean isChoose() {
		return isChoose;
	}

 
	public void setBuyLimit(int buyLimit) {
		this.buyLimit = buyLimit;
	}
 
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
 
	public void setGoodsSkuInfos(List<GoodsSkuInfo> commoditySkuInfos) {
		this.commoditySkuInfos = commoditySkuInfos;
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
	
}
