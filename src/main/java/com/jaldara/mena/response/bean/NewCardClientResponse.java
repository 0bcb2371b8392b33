/*
 * Takes card details from a GetCardDetailClient at construction and exposes them through get/set
 * pairs. ResponseUtil reads JSON into this class for both GET_CARD_DETAILS and CREATE_NEW_CARD.
 * The only constructor needs a client, so there is no way to build an empty instance and fill it
 * with setters alone.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class NewCardClientResponse extends BaseRequestResponse {
	
	private String cardNumber;
	private String status;
	/**
	 * Balance and points are floats, so amounts carry float rounding; for example, 0.1f is not
	 * stored exactly.
	 */
	private float balance;
	private float points;
	/**
	 * This date and balanceAsOfDate stay as the Strings received, unparsed and unchecked.
	 */
	private String expiryDate;
	private String currencyIsoCode; 
	private String cardDesignId;
	private String artworkURL;
	private String balanceAsOfDate;
	private float thresholdForPrimaryAction;

	
	/**
	 * Each value is copied once, so later setter calls on the client do not reach this object. A
	 * null client throws NullPointerException at the first getter call.
	 */
	public NewCardClientResponse( GetCardDetailClient client) {
		cardNumber = client.getCardNumber();
		status= client.getStatus();
		balance= client.getBalance();
		points = client.getPoints();
		expiryDate = client.getExpiryDate();
		currencyIsoCode = client.getCurrencyIsoCode();
		cardDesignId = client.getCardDesignId();
		artworkURL = client.getArtworkURL();
		balanceAsOfDate = client.getBalanceAsOfDate();
		thresholdForPrimaryAction =client.getThresholdForPrimaryAction();	
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public float getBalance() {
		return balance;
	}
	public void setBalance(float balance) {
		this.balance = balance;
	}
	public float getPoints() {
		return points;
	}
	public void setPoints(float points) {
		this.points = points;
	}
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	public String getCurrencyIsoCode() {
		return currencyIsoCode;
	}
	public void setCurrencyIsoCode(String currencyIsoCode) {
		this.currencyIsoCode = currencyIsoCode;
	}
	public String getArtworkURL() {
		return artworkURL;
	}
	public void setArtworkURL(String artworkURL) {
		this.artworkURL = artworkURL;
	}
	public String getCardDesignId() {
		return cardDesignId;
	}
	public void setCardDesignId(String cardDesignId) {
		this.cardDesignId = cardDesignId;
	}
	public String getBalanceAsOfDate() {
		return balanceAsOfDate;
	}
	public void setBalanceAsOfDate(String balanceAsOfDate) {
		this.balanceAsOfDate = balanceAsOfDate;
	}
	public float getThresholdForPrimaryAction() {
		return thresholdForPrimaryAction;
	}
	public void setThresholdForPrimaryAction(float thresholdForPrimaryAction) {
		this.thresholdForPrimaryAction = thresholdForPrimaryAction;
	}
	
	
	

}
