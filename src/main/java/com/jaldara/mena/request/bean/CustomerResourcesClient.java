/*
 * Mirror of CustomerResources with capitalised field names, able to convert an array of
 * CustomerResources into this type.
 */
package com.jaldara.mena.request.bean;

public class CustomerResourcesClient {

	String Rel;
	String Uri;
	
	public CustomerResourcesClient(){}
	
	public CustomerResourcesClient(String rel,String uri)
	{
		Rel = rel;
		Uri = uri;
	}

	public String getRel()
	{
		return Rel;
	}

	public void setRel(String rel)
	{
		Rel = rel;
	}

	public String getUri()
	{
		return Uri;
	}

	public void setUri(String uri)
	{
		Uri = uri;
	}
	
	/**
	 * Inverse of CustomerResources.getCustomerResources, copying rel and uri element by element. A
	 * zero-length or null array returns null, and a null element throws NullPointerException.
	 */
	public static CustomerResourcesClient[] getCustomerResources(CustomerResources[] customerResources) {
		CustomerResourcesClient[] customerResourcesClients = null;
		if (customerResources != null && customerResources.length > 0) {
			customerResourcesClients = new CustomerResourcesClient[customerResources.length];
			for (int i=0;i<customerResources.length;i++) {
				customerResourcesClients[i] = new CustomerResourcesClient(customerResources[i].getRel(),customerResources[i].getUri());
			}
			return customerResourcesClients;
		}
		return null;
	}
	
}
