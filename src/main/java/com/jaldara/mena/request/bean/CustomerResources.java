/*
 * Pairs a rel with a uri and converts an array of CustomerResourcesClient into this type.
 */
package com.jaldara.mena.request.bean;

public class CustomerResources
{
	String rel;
	
	String uri;
	
	public CustomerResources(){}

	public CustomerResources(String rel, String uri)
	{
		this.rel = rel;
		this.uri = uri;
	}
	
	/**
	 * Returns a new array of the same length, with each rel and uri copied across. A null or empty
	 * input gives null rather than an empty array, and a null element throws NullPointerException.
	 */
	public static CustomerResources[] getCustomerResources(CustomerResourcesClient[] customerResourcesClients) {
		CustomerResources[] customerResources = null;
		if (customerResourcesClients != null && customerResourcesClients.length > 0) {
			customerResources = new CustomerResources[customerResourcesClients.length];
			for (int i=0;i<customerResourcesClients.length;i++) {
				customerResources[i] = new CustomerResources(customerResourcesClients[i].getRel(),customerResourcesClients[i].getUri());
			}
			return customerResources;
		}
		return null;
	}

	public String getRel()
	{
		return rel;
	}

	public void setRel(String rel)
	{
		this.rel = rel;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}
	
	
	
}
