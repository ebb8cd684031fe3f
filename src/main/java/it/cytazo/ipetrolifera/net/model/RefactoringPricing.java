/*
 * Holds one pricing row as five plain strings with getters and setters; it has no mapping
 * annotations and does no conversion, so values stay exactly as set.
 */
package it.cytazo.ipetrolifera.net.model;

public class RefactoringPricing {

	private String serviceCode;
	private String material;
	/**
	 * Prices are stored as text, not numbers, so any arithmetic or formatting happens outside this
	 * class.
	 */
	private String selfPrice;
	private String servicePrice;
	private String salePrice;
	
	
	public String getServiceCode() {
		return serviceCode;
	}
	public String getMaterial() {
		return material;
	}
	public String getSelfPrice() {
		return selfPrice;
	}
	public String getServicePrice() {
		return servicePrice;
	}
	public String getSalePrice() {
		return salePrice;
	}
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	public void setMaterial(String material) {
		this.material = material;
	}
	public void setSelfPrice(String selfPrice) {
		this.selfPrice = selfPrice;
	}
	public void setServicePrice(String servicePrice) {
		this.servicePrice = servicePrice;
	}
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
	
	
}
