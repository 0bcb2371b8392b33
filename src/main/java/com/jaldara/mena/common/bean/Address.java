/*
 * Read-only postal address of a store: three street lines, a city, a country subdivision code and
 * a postal code. There are no setters or constructor arguments, so a field stays null unless
 * something sets it by reflection.
 */
package com.jaldara.mena.common.bean;

public class Address {

    private String streetAddressLine1;
    private String streetAddressLine2;
    private String streetAddressLine3;
    private String city;
    private String countrySubdivisionCode;
    private String postalCode;

    public String getStreetAddressLine1() {
        return streetAddressLine1;
    }

    public String getStreetAddressLine2() {
        return streetAddressLine2;
    }

    public String getStreetAddressLine3() {
        return streetAddressLine3;
    }

    public String getCity() {
        return city;
    }

    public String getCountrySubdivisionCode() {
        return countrySubdivisionCode;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
