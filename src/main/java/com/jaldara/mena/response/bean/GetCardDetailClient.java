/*
 * Holds the details of one card as seen by the client: number, status, balance, points, dates,
 * currency, artwork and design images, and two limit values. CardTypeVerificationResponse nests
 * one of these. It does not extend the base request class.
 */
package com.jaldara.mena.response.bean;

public class GetCardDetailClient {
	private String cardNumber;
	private String status;
	/**
	 * Balance, points and the two limits are floats, so decimal amounts are held as the nearest
	 * binary value, not exactly; each starts at 0.0.
	 */
	private float balance;
	private float points;
	/**
	 * Dates are kept as plain strings, and nothing in this class parses or checks their format.
	 */
	private String expiryDate;
	private String currencyIsoCode;
	private String registrationDate;
	private String artworkURL;
	private String balanceAsOfDate;
	private float cashBalanceMinimumLimit;
	/**
	 * The design id and the five image strings use the same names as the matching fields in Card.
	 */
	private String cardDesignId;
	private String image640x442;
	private String image640x390;
	private String image530x390;
	private String image230x160;
	private String image160x98;
	/**
	 * Starts at 0.0 like the other float fields; nothing here compares it with the balance.
	 */
	private float thresholdForPrimaryAction;

	/**
	 * Leaves every field null or zero, so the card can be filled through the setters.
	 */
	public GetCardDetailClient() {

	}
	/**
	 * Sets only the card number; status, balance and the other fields keep their null or zero
	 * defaults until set.
	 */
	public GetCardDetailClient(String cardNumber) {
		this.cardNumber = cardNumber;
		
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

	public String getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getArtworkURL() {
		return artworkURL;
	}

	public void setArtworkURL(String artworkURL) {
		this.artworkURL = artworkURL;
	}

	public String getBalanceAsOfDate() {
		return balanceAsOfDate;
	}

	public void setBalanceAsOfDate(String balanceAsOfDate) {
		this.balanceAsOfDate = balanceAsOfDate;
	}

	public float getCashBalanceMinimumLimit() {
		return cashBalanceMinimumLimit;
	}

	public void setCashBalanceMinimumLimit(float cashBalanceMinimumLimit) {
		this.cashBalanceMinimumLimit = cashBalanceMinimumLimit;
	}

	public String getCardDesignId() {
		return cardDesignId;
	}

	public void setCardDesignId(String cardDesignId) {
		this.cardDesignId = cardDesignId;
	}

	public String getImage640x442() {
		return image640x442;
	}

	public void setImage640x442(String image640x442) {
		this.image640x442 = image640x442;
	}

	public String getImage640x390() {
		return image640x390;
	}

	public void setImage640x390(String image640x390) {
		this.image640x390 = image640x390;
	}

	public String getImage530x390() {
		return image530x390;
	}

	public void setImage530x390(String image530x390) {
		this.image530x390 = image530x390;
	}

	public String getImage230x160() {
		return image230x160;
	}

	public void setImage230x160(String image230x160) {
		this.image230x160 = image230x160;
	}

	public String getImage160x98() {
		return image160x98;
	}

	public void setImage160x98(String image160x98) {
		this.image160x98 = image160x98;
	}

	public float getThresholdForPrimaryAction() {
		return thresholdForPrimaryAction;
	}

	public void setThresholdForPrimaryAction(float thresholdForPrimaryAction) {
		this.thresholdForPrimaryAction = thresholdForPrimaryAction;
	}

}
