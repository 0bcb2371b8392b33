package server;

/**
 * Part of the backend stand-in (stubs/server): what the account paths (UserHandler) keep of a customer
 * beside its Account: the password as the app encrypts it, the e-mail verification and the profile the
 * app reads and updates.
 */
class Profile {

    /** The password's encrypted text without line breaks (FieldCipher.normalized). */
    String password;
    boolean emailVerified;
    /** The code of the country the account was registered in (a seed country). */
    String countryCode;
    String firstName;
    String lastName;
    String mobilePhoneNumber;
    String addressLine1;
    String addressLine2;
    /** The country's name as the app sends it. */
    String country;
    String preferredLanguage;
    boolean subscriptionForNews;
    boolean subscriptionForPartnersNewsAndPromotion;
    /** Mails the backend would have sent: e-mail verifications and password resets. */
    int verificationMails;
    int passwordResetMails;
}
