/*
 * Serializable holder of one customer's id, email, first and last name, plus two attempt counters
 * and a card-attempt lock flag, all read and written through plain getters and setters. The long
 * id is stored once in customer_id and is reachable through both getId/setId and
 * getCustomer_id/setCustomer_id.
 */
package com.jaldara.mena.common.bean;

import java.io.Serializable;

public class CustomerDetails implements Serializable{
	
	/**
	 * Fixed serial version, so stored or sent instances stay readable while the class changes in
	 * compatible ways.
	 */
	private static final long serialVersionUID = -7248871900271083582L;


	public CustomerDetails() 
	{
		super();
	}

	public CustomerDetails(long id) 
	{
		super();
		this.customer_id = id;
	}

	public CustomerDetails(long id, String emailAddress,String firstName,String lastName) 
	{
		super();
		this.customer_id = id;
		this.emailAddress = emailAddress;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	/**
	 * Fields have package access, so classes in this package can read and write them without the
	 * setters.
	 */
	long customer_id;

	String emailAddress;

	String firstName;

	String lastName;

	int loginAttemptCount;

	int addCardAttemptCount;

	/**
	 * Starts false, while both counters start at zero.
	 */
	boolean lockByCardAttempt = false;

	
	public long getId() {
		return customer_id;
	}

	public void setId(long id) {
		this.customer_id = id;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getLoginAttemptCount() {
		return loginAttemptCount;
	}

	public void setLoginAttemptCount(int loginAttemptCount) {
		this.loginAttemptCount = loginAttemptCount;
	}

	public int getAddCardAttemptCount() {
		return addCardAttemptCount;
	}

	public void setAddCardAttemptCount(int addCardAttemptCount) {
		this.addCardAttemptCount = addCardAttemptCount;
	}

	public long getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}


	public boolean isLockByCardAttempt() {
		return lockByCardAttempt;
	}

	public void setLockByCardAttempt(boolean lockByCardAttempt) {
		this.lockByCardAttempt = lockByCardAttempt;
	}
	
	
	
}
