/*
 * Request body for placing an order: address, delivery mode, product id, a note, a name, the
 * payment method, the quantity and the sales and sku ids. toBody hands the whole object to Gson,
 * which writes every field under its own name, including salesid and skuid even though they are
 * declared below the methods.
 */
package com.obnoro.kangxi.business.model.pay.req;

import com.google.gson.Gson;
import com.obnoro.kangxi.business.net.BodyProvider;

public class OrderReq implements BodyProvider{
	private int addressid;//地址id。
	private int deliveryMode;//配送方式。
	private int id;//商品id。
	private String intro;//特殊说明。
	private String name;//姓名。
	private int paymentMethod;//支付方式。
	private int purchaseQuantity;//购买数量。
	/**
	 * Unset int fields go out as 0. For example, setting only id to 12 and purchaseQuantity to 2
	 * gives a body in which addressid, deliveryMode, paymentMethod, salesid and skuid are all 0,
	 * while null intro and name are left out by Gson's default settings.
	 */
	public int getAddressid() {
		return addressid;
	}

	public int getDeliveryMode() {
		return deliveryMode;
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

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public int getPurchaseQuantity() {
		return purchaseQuantity;
	}

	public int getSalesid() {
		return salesid;
	}

	public int getSkuid() {
		return skuid;
	}

	public void setAddressid(int addressid) {
		this.addressid = addressid;
	}

	public void setDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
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

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setPurchaseQuantity(int purchaseQuantity) {
		this.purchaseQuantity = purchaseQuantity;
	}

	public void setSalesid(int salesid) {
		this.salesid = salesid;
	}

	public void setSkuid(int skuid) {
		this.skuid = skuid;
	}

	/**
	 * Field position does not matter to Gson, which reads all instance fields by reflection.
	 */
	private int salesid;//销售商品id
	private int skuid;//sku id
	
	
	@Override
	public String toBody() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
