/*
 * Describes one card design: an int card id, a design id string, and five image strings, each
 * named for one pixel size. It is built in one step through the full constructor and can be
 * changed field by field afterwards. CardDesignsResponse returns these in an array.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

public class Card extends BaseRequestResponse{
	int cardId;
	String cardDesignId;
	/**
	 * Each image field holds a string for the size in its name, from 640x442 down to 160x98; no
	 * code here checks or loads them.
	 */
	String image640x442;
	String image640x390;
	String image530x390;
	String image230x160;
	String image160x98;
	
	public int getCardId() {
		return cardId;
	}
	public void setCardId(int cardId) {
		this.cardId = cardId;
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
	
	/**
	 * This is the only constructor declared, so it replaces Java's implicit no-argument one and
	 * every Card must be made with all seven values. Arguments are positional and six are Strings,
	 * so swapping two of them compiles without error.
	 */
	public Card(int cardId, String cardDesignId, String image640x442,
			String image640x390, String image530x390, String image230x160,
			String image160x98) {
		// Runs the no-argument constructor of BaseRequestResponse, which Java would also call
		// without this line.
		super();
		this.cardId = cardId;
		this.cardDesignId = cardDesignId;
		this.image640x442 = image640x442;
		this.image640x390 = image640x390;
		this.image530x390 = image530x390;
		this.image230x160 = image230x160;
		this.image160x98 = image160x98;
	}
	
}
