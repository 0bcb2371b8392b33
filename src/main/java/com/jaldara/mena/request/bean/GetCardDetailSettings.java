/*
 * Holds ten card settings strings: merchant name and id, terminal, product identifier,
 * authorization channel, service, program, card material, institution and currency ISO code. This
 * is the CardSettings set without a country code. The only constructor takes all ten, so no
 * instance can be made without passing a value, or null, for each.
 */
package com.jaldara.mena.request.bean;

public class GetCardDetailSettings
{
	/**
	 * Package-private, as in CardSettings, while the other nine fields are private.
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
     * Arguments follow the field order and are all Strings, so a swapped pair still compiles and
     * lands in the wrong fields. No argument is null-checked.
     */
    public GetCardDetailSettings(String merchantName, String merchantId,
                                  String terminalId, String productIdentifier, String authorizationChannel,
                                  String serviceId, String programId, String cardMaterial,
                                  String institutionNumber, String countryCurrencyIsoCode) {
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

    }
}
