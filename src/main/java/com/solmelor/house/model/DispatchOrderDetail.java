/*
 * Serializable record for a dispatch order, with every attribute held as a String, including
 * quantity, volume and weight. An orders list of the same type lets one detail contain child
 * details. It has no logic beyond getters and setters, and orders starts null rather than empty.
 */
package com.solmelor.house.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing one detail also writes every nested child in orders, recursively.
 */
public class DispatchOrderDetail implements Serializable{
	private static final long serialVersionUID = -1605926414402853539L;
	private String disBusiGroup;//操作点
	private String disCode;//线路code
	/**
	 * disID and disWlId are separate fields even though both carry the same remark; each has its
	 * own getter and setter.
	 */
	private String disID;//卸货id
	private String disImage;//线路照片
	private String disMobile;//调度手机号	
	private String disName;//调度名称
	private String disOrderNum;//指令单号
	private String disPoint;//点及时间
	/**
	 * Quantity, volume and weight are strings, and no parsing or range check happens here.
	 */
	private String disQuantity;//调度数量
	private String disRelateBill1;//联系方式
	/**
	 * Stored as free text; nothing here restricts it to the listed values.
	 */
	private String disStatus;//状态(CREATE 新建, DROPPED 离散, CURRENT执行中, FINISHED完成)
	private String disVehicleNo;//车牌号
	private String disVehicleType;//调度车型
	private String disVolume;//调度体积
	private String disWeight;//调度重量
	private String disWlId;//卸货id
	private String shipmentId;//调度id	
	/**
	 * Null until setOrders is called, so callers iterating it need a null check.
	 */
	private List<DispatchOrderDetail> orders;
	
	/**
	 * Static accessor for the serialization id, callable without an instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public String getDisBusiGroup() {
		return disBusiGroup;
	}
	public String getDisCode() {
		return disCode;
	}
	public String getDisID() {
		return disID;
	}
	public String getDisImage() {
		return disImage;
	}
	public String getDisMobile() {
		return disMobile;
	}
	public String getDisName() {
		return disName;
	}
	public String getDisOrderNum() {
		return disOrderNum;
	}
	public String getDisPoint() {
		return disPoint;
	}
	public String getDisQuantity() {
		return disQuantity;
	}
	public String getDisRelateBill1() {
		return disRelateBill1;
	}
	public String getDisStatus() {
		return disStatus;
	}
	public String getDisVehicleNo() {
		return disVehicleNo;
	}
	public String getDisVehicleType() {
		return disVehicleType;
	}
	public String getDisVolume() {
		return disVolume;
	}
	public String getDisWeight() {
		return disWeight;
	}
	public String getDisWlId() {
		return disWlId;
	}
	/**
	 * Returns the stored list, not a copy, so edits made by callers change this detail.
	 */
	public List<DispatchOrderDetail> getOrders() {
		return orders;
	}
	public String getShipmentId() {
		return shipmentId;
	}
	public void setDisBusiGroup(String disBusiGroup) {
		this.disBusiGroup = disBusiGroup;
	}
	public void setDisCode(String disCode) {
		this.disCode = disCode;
	}
	public void setDisID(String disID) {
		this.disID = disID;
	}
	public void setDisImage(String disImage) {
		this.disImage = disImage;
	}
	public void setDisMobile(String disMobile) {
		this.disMobile = disMobile;
	}
	public void setDisName(String disName) {
		this.disName = disName;
	}
	public void setDisOrderNum(String disOrderNum) {
		this.disOrderNum = disOrderNum;
	}
	public void setDisPoint(String disPoint) {
		this.disPoint = disPoint;
	}
	public void setDisQuantity(String disQuantity) {
		this.disQuantity = disQuantity;
	}
	public void setDisRelateBill1(String disRelateBill1) {
		this.disRelateBill1 = disRelateBill1;
	}
	public void setDisStatus(String disStatus) {
		this.disStatus = disStatus;
	}
	public void setDisVehicleNo(String disVehicleNo) {
		this.disVehicleNo = disVehicleNo;
	}
	public void setDisVehicleType(String disVehicleType) {
		this.disVehicleType = disVehicleType;
	}
	public void setDisVolume(String disVolume) {
		this.disVolume = disVolume;
	}
	public void setDisWeight(String disWeight) {
		this.disWeight = disWeight;
	}
	public void setDisWlId(String disWlId) {
		this.disWlId = disWlId;
	}
	/**
	 * Keeps a reference to the caller's list rather than copying it.
	 */
	public void setOrders(List<DispatchOrderDetail> orders) {
		this.orders = orders;
	}
	public void setShipmentId(String shipmentId) {
		this.shipmentId = shipmentId;
	}
	
}
