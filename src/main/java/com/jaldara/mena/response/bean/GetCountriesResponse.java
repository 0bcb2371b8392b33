package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

import java.util.ArrayList;
import java.util.List;

public class GetCountriesResponse extends BaseRequestResponse {
	/**
	 * The list starts empty, so the name helpers return empty arrays. Passing null to
	 * setCountryList makes them throw NullPointerException.
	 */
	private List<Country> countryList= new ArrayList<Country>();
	public List<Country> getCountryList() {
		return countryList;
	}

	public void setCountryList(List<Country> countryList) {
		this.countryList = countryList;
	}

	// get a string array of country names in english
	public String[] getCountryNames() {
		// The array is sized from the list, so the names stay index-aligned with countryList. A
		// country with no name gives a null slot.
		String[] countryNames = new String[countryList.size()];
		int i = 0;
		// iterate over the country list to get country names
		for (Country country: countryList) {
			countryNames[i++] = country.getCountryName();
		}

        return countryNames;
	}

	// get a string array of country names in arabic
	public String[] getCountryNamesInArabic() {
		String[] countryNames = new String[countryList.size()];
		int i = 0;
		// iterate over the country list to get country names in arabic
		for (Country country: countryList) {
			countryNames[i++] = country.getCountryName_ar();
		}
		
        return countryNames;
	}
	
	// get the Country by name
	public Country getCountryByName(String countryName) {
		Country country = null;

		// iterate through the list of countries and get the country by name
		for (Country countryObj : countryList) {
			// countryName is the receiver, so a null argument throws NullPointerException. A
			// country with a null name never matches, and the first match wins.
			if (countryName.equalsIgnoreCase(countryObj.getCountryName()))
			{
				country = countryObj;
				break;
			}
		}
		
		return country;
	}
	
	// get the country by name in arabic
	public Country getCountryByNameInArabic(String countryNameInArabic) {
		Country country = null;

		for (Country countryObj : countryList) {
			// The same rules as the English lookup apply. Ignoring case changes nothing for Arabic
			// letters.
			if (countryNameInArabic.equalsIgnoreCase(countryObj.getCountryName_ar()))
			{
				country = countryObj;
				break;
			}
		}
		
		return country;
	}
}
