/*
 * Holds one sale option inside a package: its ids, text, original and sale price, a discount
 * amount and a list of SaleFreeInfo entries. Prices are doubles that are set and returned as
 * given, and no method derives one from another.
 */
package com.obnoro.kangxi.business.model.goods;

import java.util.List;

public class GoodsPackageSaleInfo {
	
	private int comboid;//商品套餐分类Id
	private int id;///商品套餐规格Id
	private String intro;//opt:Null,""
	private String name;///套餐规格名称
	private String unit;//opt:Null,""
	private double oriPrice; //原价格
	private double price;//销售价格
	/**
	 * Not computed from oriPrice and price in this class. For example, with oriPrice 100 and price
	 * 80 it still reads 0.0 until setTakeTheirPreferential is called.
	 */
	private double takeTheirPreferential;//已优惠
	/**
	 * The list reference is stored as passed and is null until set.
	 */
	private List<SaleFreeInfo> commodityComboSalesFreeInfos;//商品套餐销售优惠信息
	
	
	public int getComboid() {
		return comboid;
	}
	public List<SaleFreeInfo> getCommodityComboSalesFreeInfos() {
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
	public double getOriPrice() {
		return oriPrice;
	}
	public double getPrice() {
		return price;
	}
	public double getTakeTheirPreferential() {
		return takeTheirPreferential;
	}
	public String getUnit() {
		return unit;
	}
	public void setComboid(int comboid) {
		this.comboid = comboid;
	}
	public void setCommodityComboSalesFreeInfos(
			List<SaleFreeInfo> commodityComboSalesFreeInfos) {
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
	public void setOriPrice(double oriPrice) {
		this.oriPrice = oriPrice;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setTakeTheirPreferential(double takeTheirPreferential) {
		this.takeTheirPreferential = takeTheirPreferential;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	 

}
