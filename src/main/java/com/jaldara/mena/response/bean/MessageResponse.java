/*
 * Holds one message as plain get/set pairs, with its dates kept as long numbers rather than Date
 * objects. It also has a getDate helper that turns a Date into milliseconds. That helper reads and
 * writes none of this object's fields, so callers convert a Date with it and then pass the result
 * to a setter such as setMessage_date.
 */
package com.jaldara.mena.response.bean;

import java.util.Date;

public class MessageResponse {

	private long message_id;
	private String message_title;
	private String message_subHead;
	private String message_body_url;
	private String message_icon_url;
	private int message_type;
	/**
	 * Like message_expiryDate and offer_start_date, this is a long, and it is 0 until set; getDate
	 * gives a matching value from a Date.
	 */
	private long message_date;
	private long message_expiryDate;
	private long offer_start_date;
	/**
	 * Defaults to false, so a message counts as read unless setUnread(true) is called.
	 */
	private boolean unread;
	public long getMessage_id() {
		return message_id;
	}
	public void setMessage_id(long message_id) {
		this.message_id = message_id;
	}
	public String getMessage_title() {
		return message_title;
	}
	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}
	public String getMessage_subHead() {
		return message_subHead;
	}
	public void setMessage_subHead(String message_subHead) {
		this.message_subHead = message_subHead;
	}
	public String getMessage_body_url() {
		return message_body_url;
	}
	public void setMessage_body_url(String message_body_url) {
		this.message_body_url = message_body_url;
	}
	public String getMessage_icon_url() {
		return message_icon_url;
	}
	public void setMessage_icon_url(String message_icon_url) {
		this.message_icon_url = message_icon_url;
	}
	public int getMessage_type() {
		return message_type;
	}
	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	public long getMessage_date() {
		return message_date;
	}
	public void setMessage_date(long message_date) {
		this.message_date = message_date;
	}
	public long getMessage_expiryDate() {
		return message_expiryDate;
	}
	public void setMessage_expiryDate(long message_expiryDate) {
		this.message_expiryDate = message_expiryDate;
	}
	public long getOffer_start_date() {
		return offer_start_date;
	}
	public void setOffer_start_date(long offer_start_date) {
		this.offer_start_date = offer_start_date;
	}
	public boolean isUnread() {
		return unread;
	}
	public void setUnread(boolean unread) {
		this.unread = unread;
	}
	
	/**
	 * Returns the time of the given date in milliseconds, or 0 if it cannot be read.
	 */
	public long getDate(Date date){
		// Starts at 0, so a null date yields 0: getTime throws NullPointerException and the catch
		// below swallows it.
		Long millis= new Long(0);
		try{
			 // Every exception is dropped here and millis stays 0, so a failed read looks the same as a
			 // date at millisecond 0.
			 millis =  date.getTime();
		} catch(Exception e){}
		// The Long is unboxed on return; for a Date 1000 ms after the epoch the result is 1000.
		return millis;
	
	
	}
}
