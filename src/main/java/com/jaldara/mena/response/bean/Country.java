/*
 * Describes one country's settings: name in English and Arabic, country, language and currency
 * codes, currency number and symbols, decimals, dialing code, balance limits, a warning duration,
 * a default store location and a mobile number length. There are two constructors, an empty one
 * and one that fills every field. GetCountriesResponse keeps a list of these and searches it by
 * either name.
 */
package com.jaldara.mena.response.bean;

public class Country {
	/**
	 * These four fields are public, so code can set them directly or through the accessors; the
	 * rest are package-private.
	 */
	public String countryName_ar;
	public String currencySymbol;
	public String currencySymbol_ar; 
	/**
	 * An int with no unit stated anywhere in this code.
	 */
	public int otherCountryWarningDuration;
	String defaultStoreLocation;
	int countryId;
	String countryName;
	String countryCode;
	String languageCode;
	String currencyCode;
	String currencyNum;
	/**
	 * Number of decimal places for this country's currency amounts; it is 0 unless set.
	 */
	int decimals;
	/**
	 * Stored as an int, so any leading zero of a dialing code cannot be kept.
	 */
	int isdCode;
	/**
	 * Both limits are doubles and start at 0.0; this class does not check that minThreshold stays
	 * below maxBalance.
	 */
	double minThreshold;
	double maxBalance;
	int mobileNumberLength;

	 
	/**
	 * Needed because declaring the full constructor removes Java's implicit no-argument one; an
	 * object made this way has every field null or zero until the setters run.
	 */
	public Country() {
		
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public String getCurrencyNum(){
		return currencyNum;
	}

	public void setCurrencyNum(String currencyNum){
		this.currencyNum = currencyNum;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public int getIsdCode() {
		return isdCode;
	}

	public void setIsdCode(int isdCode) {
		this.isdCode = isdCode;
	}

	public double getMinThreshold() {
		return minThreshold;
	}

	public void setMinThreshold(double minThreshold) {
		this.minThreshold = minThreshold;
	}

	public double getMaxBalance() {
		return maxBalance;
	}

	public void setMaxBalance(double maxBalance) {
		this.maxBalance = maxBalance;
	}

	public String getCountryName_ar() {
		return countryName_ar;
	}

	public void setCountryName_ar(String countryName_ar) {
		this.countryName_ar = countryName_ar;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getCurrencySymbol_ar() {
		return currencySymbol_ar;
	}

	public void setCurrencySymbol_ar(String currencySymbol_ar) {
		this.currencySymbol_ar = currencySymbol_ar;
	}

	public int getOtherCountryWarningDuration() {
		return otherCountryWarningDuration;
	}

	public void setOtherCountryWarningDuration(int otherCountryWarningDuration) {
		this.otherCountryWarningDuration = otherCountryWarningDuration;
	}

	public String getDefaultStoreLocation() {
		return defaultStoreLocation;
	}

	public void setDefaultStoreLocation(String defaultStoreLocation) {
		this.defaultStoreLocation = defaultStoreLocation;
	}

	/**
	 * Unlike the other pairs, the setter for mobileNumberLength comes before its getter, which
	 * makes no difference in Java.
	 */
	public void setMobileNumberLength(int mobileNumberLength) {
		this.mobileNumberLength = mobileNumberLength;
	}

	public int getMobileNumberLength() {
		return mobileNumberLength;
	}

	/**
	 * Takes all sixteen fields in one call. The order differs from the field declarations: the
	 * Arabic name and the symbols come after maxBalance. Many adjacent arguments are Strings or
	 * ints, so passing two in the wrong order still compiles.
	 */
	public Country(int countryId, String countryName, String countryCode,
				   String languageCode, String currencyCode, String currencyNum , int decimals, int isdCode,
				   double minThreshold, double maxBalance, String countryName_ar,
				   String currencySymbol, String currencySymbol_ar,
				   int otherCountryWarningDuration, String defaultStoreLocation, int mobileNumberLength) {
		// Country extends nothing, so this calls Object's constructor, as Java would do anyway.
		super();
		this.countryId = countryId;
		this.countryName = countryName;
		this.countryCode = countryCode;
		this.languageCode = languageCode;
		this.currencyCode = currencyCode;
		this.currencyNum=currencyNum;
		this.decimals = decimals;
		this.isdCode = isdCode;
		this.minThreshold = minThreshold;
		this.maxBalance = maxBalance;
		this.countryName_ar = countryName_ar;
		this.currencySymbol = currencySymbol;
		this.currencySymbol_ar = currencySymbol_ar;
		this.otherCountryWarningDuration = otherCountryWarningDuration;
		this.defaultStoreLocation = defaultStoreLocation;
		this.mobileNumberLength = mobileNumberLength;
	}

	
}
