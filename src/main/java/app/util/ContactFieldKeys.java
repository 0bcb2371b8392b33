package app.util;

// json keys of the phone and email fields, in index order
public final class ContactFieldKeys {
    /**
     * Index i in each key array pairs with index i of its type array; for example,
     * "secondary_phone" matches "secondary_phone_type".
     */
    public static final String[] PHONE_KEYS = {"phone", "secondary_phone", "tertiary_phone", };
    public static final String[] PHONE_TYPE_KEYS = {"phone_type", "secondary_phone_type", "tertiary_phone_type"};
    public static final String[] EMAIL_KEYS = {"email", "secondary_email", "tertiary_email"};
    public static final String[] EMAIL_TYPE_KEYS = {"email_type", "secondary_email_type", "tertiary_email_type"};
}
