/*
 * Plain holder for an order summary: an order info string, the order id, the creation time, the
 * total price and the product name. It implements Serializable, and all of its fields are Strings
 * or a double, so Java serialization can write it whole. The snake_case field names are kept as
 * they stand, and the getters and setters copy values in and out with no checks.
 */
package com.obnoro.kangxi.business.model.pay;

import java.io.Serializable;

public class OrderInfo implements Serializable{
	private String orderInfo;
	private String order_id;
	private String order_create_time;//订单创建时间
	private double order_total_price;//订单总价
	private String product_name;//商品名称
	public String getOrderInfo() {
		return orderInfo;
	}
	public String getOrder_create_time() {
		return order_create_time;
	}
	public String getOrder_id() {
		return order_id;
	}
	public double getOrder_total_price() {
		return order_total_price;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
	public void setOrder_create_time(String order_create_time) {
		this.order_create_time = order_create_time;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setOrder_total_price(double order_total_price) {
		this.order_total_price = order_total_price;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	
	
	
}
