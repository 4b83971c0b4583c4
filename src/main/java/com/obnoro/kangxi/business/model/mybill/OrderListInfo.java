/*
 * Holds one order as read from JSON: order number, status and type codes, payment transaction
 * data, receiver address, total price, a nested list of ContentDetail entries and flat product
 * fields. The static parseToObj turns a JSON array into a list of these records through Gson,
 * which sets the private fields directly by reflection, matching each field name to the JSON key
 * of the same name. Because Gson does not call the setters, any logic later added to a setter will
 * not run on parsed data. The getters and setters only read or replace single fields, with no
 * checks or derived values.
 */
package com.obnoro.kangxi.business.model.mybill;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.member.ContentDetail;

import java.util.List;

public class OrderListInfo{
	private int id;
	private String orderId;
	private int userid;
	/**
	 * Times are kept as the raw strings from the JSON, and nothing here parses them.
	 */
	private String orderCreateTime;
	/**
	 * When the key is absent, these int codes stay at 0, which cannot be told apart from a 0 that
	 * was sent.
	 */
	private int orderType;//订单类型
	private int orderStatus;//订单状态
	private String transTime;
	private String transId;
	private int orderPaymentMethod;
	private String receiverName;
	private String receiverZone;
	private String receiverCity;
	private String receiverProvince;
	private String receiverAddress;
	private String receiverPostcode;
	private String receiverPhone;
	private String receiverMobile;
	private double orderTotalPrice;
	/**
	 * Filled from the JSON key with exactly this name; it stays null when the key is absent, so
	 * code that iterates it through the getter has to handle null.
	 */
	private List<ContentDetail> commodityOrderShipmentsListInfos;

	/**
	 * The product fields sit flat on the order beside the nested list, and each reads the JSON key
	 * of the same name, so renaming a field changes which key Gson fills.
	 */
	private int productId;
	private String productName;
	private String productImg;
	private int productType;
	private double productPrice;
	private int productSku;


	
	/**
	 * The anonymous TypeToken subclass keeps the generic type List<OrderListInfo> at runtime, so
	 * Gson builds OrderListInfo elements rather than maps. The return type is Object, so callers
	 * must cast the result to List<OrderListInfo>. Malformed JSON makes Gson throw
	 * JsonSyntaxException, and keys that match no field are ignored.
	 */
	public static Object parseToObj(String json){
		return new Gson().fromJson(json, new TypeToken<List<OrderListInfo>>() {}.getType());
	}

	public List<ContentDetail> getCommodityOrderShipmentsListInfos() {
		return commodityOrderShipmentsListInfos;
	}

	public int getId() {
		return id;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getOrderPaymentMethod() {
		return orderPaymentMethod;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public double getOrderTotalPrice() {
		return orderTotalPrice;
	}

	public int getOrderType() {
		return orderType;
	}

	public int getProductId() {
		return productId;
	}

	public String getProductImg() {
		return productImg;
	}

	public String getProductName() {
		return productName;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public int getProductSku() {
		return productSku;
	}

	public int getProductType() {
		return productType;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public String getReceiverCity() {
		return receiverCity;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public String getReceiverPostcode() {
		return receiverPostcode;
	}

	public String getReceiverProvince() {
		return receiverProvince;
	}

	public String getReceiverZone() {
		return receiverZone;
	}

	public String getTransId() {
		return transId;
	}

	public String getTransTime() {
		return transTime;
	}

	public int getUserid() {
		return userid;
	}

	public void setCommodityOrderShipmentsListInfos(
			List<ContentDetail> commodityOrderShipmentsListInfos) {
		this.commodityOrderShipmentsListInfos = commodityOrderShipmentsListInfos;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderPaymentMethod(int orderPaymentMethod) {
		this.orderPaymentMethod = orderPaymentMethod;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderTotalPrice(double orderTotalPrice) {
		this.orderTotalPrice = orderTotalPrice;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setProductImg(String productImg) {
		this.productImg = productImg;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductSku(int productSku) {
		this.productSku = productSku;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public void setReceiverCity(String receiverCity) {
		this.receiverCity = receiverCity;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public void setReceiverPostcode(String receiverPostcode) {
		this.receiverPostcode = receiverPostcode;
	}

	public void setReceiverProvince(String receiverProvince) {
		this.receiverProvince = receiverProvince;
	}

	public void setReceiverZone(String receiverZone) {
		this.receiverZone = receiverZone;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
	
	
}
