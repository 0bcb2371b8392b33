/*
 * Integer codes naming each server call. WebServices switches on them to choose the URL path,
 * whether a JSON body is built, and how the reply's response field is reshaped.
 */
package com.jaldara.mena.communication;

public class OperationType {

    /**
     * The values are not contiguous, with gaps after 5 and after 12. They must stay unique because
     * WebServices uses them as switch case labels, and a duplicate label does not compile.
     */
    public static final int SIGN_UP = 1;
    public static final int SIGN_IN = 2;
    public static final int USER_EXISTS = 3;
    public static final int FORGOT_PASSWORD = 4;
    public static final int INIT = 5;
    /**
     * STORE_DETAILS expects an Integer store id at params[0], while GET_STORES_FEATURES_LIST
     * expects a String there.
     */
    public static final int NEARBY_STORES = 10;
    public static final int STORE_DETAILS = 11;
    public static final int GET_STORES_FEATURES_LIST = 12;
    public static final int SET_MINIMUM_BALANCE = 30;
    public static final int GET_PAY_WITH_OPTIONS = 31;
    public static final int GET_CARD_DETAILS = 32;
    /**
     * KNET and CyberSource initialisation share one URL branch. The path is chosen by which part
     * of the PaymentInitializeRequest is set.
     */
    public static final int INITIALIZE_PAYMENT_KNET = 33;
    public static final int INITIALIZE_PAYMENT_CYBERSOURCE = 34;
    public static final int GET_CARD_VERIFICATION_TYPE = 35;
    public static final int VERIFY_CARD = 36;
    public static final int CREATE_NEW_CARD = 37;
    public static final int GET_DENOMINATION = 38;
    public static final int GET_CARD_DESIGN_CATEGORIES = 39;
    public static final int GET_CARD_DESIGNS = 40;
    public static final int TRANSFER_BALANCE = 41;
    public static final int TOPUP = 42;
    public static final int USER = 43;
    public static final int GET_FEATURES_LIST = 44;
    public static final int GET_INBOX_MESSAGE_LIST = 45;
    public static final int GET_INBOX_DETAILED_MESSAGE = 46;
    public static final int UPDATE = 47;
    public static final int CREATE_GIFT_CARD = 48;
    public static final int DEACTIVATE = 49;
    public static final int DEACTIVATE_CARD = 50;
    public static final int CREATE_FAILUR_RECEIPT = 51;
    public static final int DEVICE_UPDATE = 52;
    public static final int LOG_OUT=53;
    public static final int VERIFY_PASSWORD=54;
    public static final int TRASACTION_HISTORY=55;
    public static final int SIGN_IN_RESEND_EMAIL = 56;
    public static final int CYBERSOURCE_FAILURE_UPDATE = 57;
    public static final int GET_COUNTRIES = 58;
    public static final int GET_DIGITAL_CARD_DESIGN_CATEGORIES = 59;
    public static final int GET_DIGITAL_CARD_DESIGNS = 60;
}
