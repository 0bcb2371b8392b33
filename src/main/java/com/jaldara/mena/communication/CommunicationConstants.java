/*
 * Gathers the string ids, status and error codes, configuration file and key names, flags and
 * timeouts of the communication layer, with no behaviour of its own. Its final fields with literal
 * values are compile-time constants, copied into each class that reads them, so changing one means
 * rebuilding those readers.
 */
package com.jaldara.mena.communication;

public class CommunicationConstants {

    public static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";

    // http Status ids
    public static final String HTTP_STATUS_INVALID_CARD_AMOUNT = "INVALID_CARD_AMOUNT";
    public static final String HTTP_STATUS_EGIFT_CARD_MISSING_TO_EMAIL = "EGIFT_CARD_MISSING_TO_EMAIL";
    public static final String HTTP_STATUS_EGIFT_CARD_MISSING_FROM_EMAIL = "EGIFT_CARD_MISSING_FROM_EMAIL";
    public static final String HTTP_STATUS_EXISTING_EMAIL = "EXISTING_EMAIL";

    // push message status ids
    public static final int MESSAGE_STATUS_READ = 0;
    public static final int MESSAGE_STATUS_UNREAD = 1;

    // hardware id
    public static final String HARDWARE_ID = "HARDWARE_ID";

    // error ids
    public static final String SBX_FORGOT_PASSWORD_MESSAGE = "Please check your email to reset your password.";
    /**
     * User-facing English text sits beside protocol ids here as fixed literals that do not change
     * with the language.
     */
    public static final String SBX_FORGOT_PASSWORD_TITLE = "Password Email Sent";
    /**
     * SBX_NEW and SBX_EXISTING are distinct ints, 1 and 2, so callers can switch on them.
     */
    public static final int SBX_NEW = 1;
    public static final int SBX_EXISTING = 2;
    public static final String SBX_EMAIL = "email";
    public static final String SBX_EXISTS = "email-exists";
    public static final String SBX_LOCKED = "locked";
    public static final String SBX_SUSPENDED = "suspended";
    public static final String SBX_REACTIVATED = "reactivated";
    public static final String SBX_TRUE_C = "true";
    public static final String SBX_CARD_ALREADY_REGISTERED_BY_YOU = "CARD_ALREADY_REGISTERED_TO_YOU";
    public static final String SBX_CARD_ALREADY_REGISTERED = "CARD_ALREADY_REGISTERED";
    public static final String SBX_INVALID_CUSTOMER_ID = "INVALID_CUSTOMER_ID";
    public static final String SBX_CRITICAL_EXCEPTION = "CRITICAL_EXCEPTION";
    public static final String SBX_CUSTOMER_ID = "customer-id";
    /**
     * A length held as an int, unlike the string ids around it.
     */
    public static final int SBX_CARD_MAX_LENGTH = 15;
    /**
     * Numeric error codes run from 1001 to 1008 for general failures, then jump to 1101 and 1201;
     * a new code must not reuse any of these values.
     */
    public static final int SBX_STORES_SERVER_UNREACHABLE = 1001;
    public static final int SBX_STORES_UNKNOWN = 1002;
    public static final int SBX_INVALID_REQUEST = 1003;
    public static final int SBX_NULL_RESPONSE = 1004;
    public static final int SBX_CONNECTION_ERROR = 1005;
    public static final int SBX_GENERIC_SERVER_ERROR_CODE = 1006;
    public static final int SBX_BAD_REQUEST_CODE = 1007;
    public static final int SBX_DB_CONNECTION_ERROR = 1008;
    public static final int SBX_LOGIN_INACTIVE_USER = 1101;
    public static final int SBX_INVALID_CARD_REGISTRATION_CODE = 1201;

    /**
     * String ids again, in the same upper-case style as the status ids above.
     */
    public static final String SBX_INVALID_CARD_TRANSACTIONCODE = "INVALID_CARD_TRANSACTIONCODE";
    public static final String SBX_INVALID_CARD_SETTINGS = "INVALID_CARD_SETTINGS";
    public static final String SBX_EGIFT_CARD_MISSING = "EGIFT_CARD_MISSING";
    public static final String SBX_EGIFT_CARD_CREATION_FAILURE = "EGIFT_CARD_CREATION_FAILURE";
    public static final String SBX_INVALID_CARD_PAYLOAD = "INVALID_CARD_PAYLOAD";
    public static final String SBX_VERSION = "/version";
    /**
     * The fields from here to HEADER_CUSTOMER_ID are not final, apart from LANGUAGE_CODE_EN_US, so
     * any class can reassign them and every later reader sees the new value.
     */
    public static String DEACTIVATE_CARD_SUCCESS_TITLE = "Card Deactivated";
    public static String ACTIVE = "ACTIVE";
    public static String SUSPENDED = "SUSPENDED";
    public static String LOCKED = "LOCKED";
    public static String VERIFICATIONPENDING = "VERIFICATIONPENDING";

    public static String LANGUAGE_AR_KW = "ARABIC";
    public static String LANGUAGE_EN_US = "ENGLISH";

    public static String REGISTRATION_SUCCESS_TITLE = "Successful Registration";
    public static String REGISTRATION_SUCCESS_MESSAGE = "Verification email to activate brewline account has been sent. Please check your email account.";

    public static String LOGIN_FAILED = "Login Failed";
    public static final String LANGUAGE_CODE_EN_US = "en-US";
    public static String LANGUAGE_CODE_AR_KW = "ar-KW";

    /**
     * A number held as a String, so readers must parse it before doing arithmetic, and a
     * non-numeric value would make that parse fail.
     */
    public static String CARD_REGESTRATION_EXPIRY_TIME_GAP = "2000";
    /**
     * A date pattern with a four-digit year, two-digit month and day, a literal T, then 24-hour
     * hours, minutes and seconds, and no zone or milliseconds.
     */
    public static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static String HEADER_CUSTOMER_ID = "customerId";

    public static final String SOURCE_OF_REGISTRATION_WEB = "WEB";

    public static final String PUSH_NOTIFICATION_CONFIGURATION_FILE = "configuration.txt";

    public static final String PUSH_NOTIFICATION_CONFIGURATION_SERVICE_ENDPOINT = "serviceEndPoint";

    public static final String PUSH_NOTIFICATION_COMMUNICATION_PLATFORM_ID = "commPlatformID";

    public static final String SBX_PRODUCT_IDENTIFIER = "0000";

    public static final String SBX_PHYSICAL_CARD = "Physical";

    /**
     * Physical and digital card material share the value "2", while UPSCONFIG_CARD_MATERIAL below
     * is "1".
     */
    public static final String SBX_PHYSICAL_CARD_MATERIAL = "2";

    public static final String SBX_DIGITAL_CARD = "Digital";

    public static final String SBX_DIGITAL_CARD_MATERIAL = "2";

    public static final String EMAIL_CLIENT_CONFIGURATION_FILE = "emailClientConfig.txt";

    public static final String MCP_APIS_URL_CONFIGURATION_FILE = "mcpApiUrlConfigFile.txt";

    public static final String MCP_BASE_URL = "mcpBaseAPIUrl";

    public static final String OLD_CARD_RANGE_LOWER_LIMIT = "oldCardLowerLimit";

    public static final String OLD_CARD_RANGE_UPPER_LIMIT = "oldCardUpperLimit";

    public static String USERNAME_KEY = "username";
    public static String PASSWORD_KEY = "password";

    /**
     * programId matches UPSCONFIG_PROGRAM_ID ("02"), but cardMaterial ("2") differs from
     * UPSCONFIG_CARD_MATERIAL ("1"), so the two pairs cannot stand in for each other.
     */
    public static final String programId = "02";

    public static final String cardMaterial = "2";


    // PIN
    public final static int PIN = 0;

    // captcha
    public final static int CAPTCHA = 1;

    // card active
    public final static int CARD_ACTIVE = 1;

    // card suspended
    public final static int CARD_SUSPENDED = 0;

    // payment Option KNET
    public final static int PAY_OPTION_KNET = 1;

    // payment Option CyberSource
    public final static int PAY_OPTION_CYBERSOURCE = 2;

    // Authentication timeout (in milliseconds)
    public final static int AUTHENTICATION_TIMEOUT = 30 * 1000;

    // default designId
    public final static String DEFAULT_CARD_DESIGN_ID = "0000";

    // max. login allowed
    public final static int MAX_LOGIN_ATTEMPT_COUNT = 3;

    // Operation initialize
    public final static int OP_INITIALIZE = 0;

    // Operation signup failed
    public final static int OP_SIGNUP_FAILED = 1;

    // Operation signup
    public final static int OP_SIGNUP = 2;

    // Operation login failed
    public final static int OP_LOGIN_FAILED = 3;

    // Operation login succeed
    public final static int OP_LOGIN = 4;

    /**
     * A boxed Long, so comparing it with another Long needs equals rather than ==.
     */
    public static final Long WELCOME_MESSAGE_ID = 259359L;
    // device status active
    public final static int DEVICE_STATUS_ACTIVE = 1;

    // device status inactive
    public final static int DEVICE_STATUS_INACTIVE = 0;

    public static final String UPSCONFIG_PROGRAM_ID = "02";

    public static final String UPSCONFIG_CARD_MATERIAL = "1";

    /**
     * Used and unused are 1 and 0, and the error value -9999 below lies outside both.
     */
    public static final int PAYMENT_TRANSACTION_USED = 1;

    public static final int PAYMENT_TRANSACTION_UNUSED = 0;

    public static final int PAYMENT_TRANSACTION_ERROR_VALUE = -9999;

    /**
     * Ends in '=', so a payment id appended directly after it forms a key=value pair.
     */
    public static final String PAYMENT_ID = "paymentID=";
}
