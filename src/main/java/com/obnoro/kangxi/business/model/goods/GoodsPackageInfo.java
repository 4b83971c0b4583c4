/*
 * Holds one goods package category as a bean of private fields with plain getters and setters. It
 * carries a name, image, text, unit, a recommend flag and a list of sale options, each a
 * GoodsPackageSaleInfo.
 */
package com.obnoro.kangxi.business.model.goods;

import java.util.List;

public class GoodsPackageInfo {
	
	/**
	 * Kept as a double, unlike the int buyLimit in GoodsInfo, and reads 0.0 until set.
	 */
	private double buyLimit;//opt:null:=nil,0.0 != Null, 1.0 !=Null
	private int id; //商品套餐分类Id
	private String mainImg; //主图 文件名
	private String intro; //说明,介绍
	private String name; //商品套餐分类名称
	private String unit; //单位
	/**
	 * Stored and returned by reference exactly as passed. It is null until set, so callers
	 * iterating it need a null check.
	 */
	private List<GoodsPackageSaleInfo> commodityComboSalesInfos;//商品套餐销售信息
	private boolean isChoose;//是否选择**
	/**
	 * Stored as given: only 0 and 1 are named, and nothing rejects other ints.
	 */
	private int recommend; //是否推荐 0:不推荐  1:推荐
	 
	 
	public double getBuyLimit() {
		return buyLimit;
	}
	
	public List<GoodsPackageSaleInfo> getCommodityComboSalesInfos() {
		return commodityComboSalesInfos;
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
	public boolean isChoose() {
		return isChoose;
	}
	public void setBuyLimit(double buyLimit) {
		this.buyLimit = buyLimit;
	}
	 
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
 
 
	public void setCommodityComboSalesInfos(
			List<GoodsPackageSaleInfo> commodityComboSalesInfos) {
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
