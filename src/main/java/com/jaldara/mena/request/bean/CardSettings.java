/*
 * Card settings bean with eleven string fields: merchant name and id, terminal, product
 * identifier, authorization channel, service, program, card material, institution, currency ISO
 * code and country code. Each field has a getter and setter. An instance can be built empty or
 * filled at once by the full constructor.
 */
package com.jaldara.mena.request.bean;

public class CardSettings
{
	/**
	 * Package-private, unlike the other ten fields, which are private, so classes in this package
	 * can read and write it directly.
	 */
	String MerchantName;

    private String MerchantId;

    private String TerminalId;

    private String ProductIdentifier;

    private String AuthorizationChannel;

    private String ServiceId;

    private String ProgramId;

    private String CardMaterial;

    private String InstitutionNumber;
    
    private String CountryCurrencyIsoCode;

    /**
     * The one field that GetCardDetailSettings lacks; otherwise the two classes hold the same set.
     */
    private String CountryCode;

    public String getMerchantName() {
        return MerchantName;
    }

    public void setMerchantName(String merchantName) {
        MerchantName = merchantName;
    }

    public String getMerchantId()
    {
        return MerchantId;
    }

    public void setMerchantId(String merchantId)
    {
        MerchantId = merchantId;
    }

    public String getTerminalId()
    {
        return TerminalId;
    }

    public void setTerminalId(String terminalId)
    {
        TerminalId = terminalId;
    }

    public String getProductIdentifier()
    {
        return ProductIdentifier;
    }

    public void setProductIdentifier(String productIdentifier)
    {
        ProductIdentifier = productIdentifier;
    }

    public String getAuthorizationChannel()
    {
        return AuthorizationChannel;
    }

    public void setAuthorizationChannel(String authorizationChannel)
    {
        AuthorizationChannel = authorizationChannel;
    }

    public String getServiceId()
    {
        return ServiceId;
    }

    public void setServiceId(String serviceId)
    {
        ServiceId = serviceId;
    }

    public String getProgramId()
    {
        return ProgramId;
    }

    public void setProgramId(String programId)
    {
        ProgramId = programId;
    }

    public String getCardMaterial()
    {
        return CardMaterial;
    }

    public void setCardMaterial(String cardMaterial)
    {
        CardMaterial = cardMaterial;
    }

    public String getInstitutionNumber()
    {
        return InstitutionNumber;
    }

    public void setInstitutionNumber(String institutionNumber)
    {
        InstitutionNumber = institutionNumber;
    }
    
    public String getCountryCurrencyIsoCode() {
		return CountryCurrencyIsoCode;
	}

	public void setCountryCurrencyIsoCode(String countryCurrencyIsoCode) {
		CountryCurrencyIsoCode = countryCurrencyIsoCode;
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}

	/**
	 * Arguments are assigned in declaration order and are all Strings, so swapping two adjacent
	 * arguments still compiles and stores values in the wrong fields. countryCode is the last
	 * argument, and none of the arguments is null-checked.
	 */
	public CardSettings(String merchantName, String merchantId,
						String terminalId, String productIdentifier, String authorizationChannel,
						String serviceId, String programId, String cardMaterial,
						String institutionNumber, String countryCurrencyIsoCode,String countryCode) {
		MerchantName = merchantName;
		MerchantId = merchantId;
		TerminalId = terminalId;
		ProductIdentifier = productIdentifier;
		AuthorizationChannel = authorizationChannel;
		ServiceId = serviceId;
		ProgramId = programId;
		CardMaterial = cardMaterial;
		InstitutionNumber = institutionNumber;
		CountryCurrencyIsoCode = countryCurrencyIsoCode;
		CountryCode = countryCode;
	}
	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public CardSettings() {
	}
}
