/*
 * Request bean with the same eleven string settings as CardSettings, each private with a getter
 * and setter. It has only the implicit no-argument constructor, so every value starts null and
 * must be set one at a time. It neither extends CardSettings nor converts to it, so values must be
 * copied field by field between the two.
 */
package com.jaldara.mena.request.bean;

public class GetCardAPISettingRequest {
    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public void setMerchantName(String merchantName) {
        MerchantName = merchantName;
    }

    public String getMerchantId() {
        return MerchantId;
    }

    public void setMerchantId(String merchantId) {
        MerchantId = merchantId;
    }

    public String getTerminalId() {
        return TerminalId;
    }

    public void setTerminalId(String terminalId) {
        TerminalId = terminalId;
    }

    public String getProductIdentifier() {
        return ProductIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        ProductIdentifier = productIdentifier;
    }

    public String getAuthorizationChannel() {
        return AuthorizationChannel;
    }

    public void setAuthorizationChannel(String authorizationChannel) {
        AuthorizationChannel = authorizationChannel;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String serviceId) {
        ServiceId = serviceId;
    }

    public String getProgramId() {
        return ProgramId;
    }

    public void setProgramId(String programId) {
        ProgramId = programId;
    }

    public String getCardMaterial() {
        return CardMaterial;
    }

    public void setCardMaterial(String cardMaterial) {
        CardMaterial = cardMaterial;
    }

    public String getInstitutionNumber() {
        return InstitutionNumber;
    }

    public void setInstitutionNumber(String institutionNumber) {
        InstitutionNumber = institutionNumber;
    }

    public String getCountryCurrencyIsoCode() {
        return CountryCurrencyIsoCode;
    }

    public void setCountryCurrencyIsoCode(String countryCurrencyIsoCode) {
        CountryCurrencyIsoCode = countryCurrencyIsoCode;
    }

    /**
     * All fields are private, including MerchantName, which is package-private in CardSettings.
     * CountryCode is declared first here but is the last constructor argument in CardSettings.
     */
    private String CountryCode ;
    private String MerchantName ;
    private String MerchantId ;
    private String TerminalId ;
    private String ProductIdentifier ;
    private String AuthorizationChannel ;
    private String ServiceId ;
    private String ProgramId ;
    private String CardMaterial ;
    private String InstitutionNumber ;
    private String CountryCurrencyIsoCode ;

}
