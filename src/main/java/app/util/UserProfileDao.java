/*
 * Writes and reads customer profiles in the UserProfile table, with every column encrypted. Two
 * row shapes share the table. insertUserProfile stores the login response fields and, through
 * LoyaltyCardDao, the attached card; saveCustomerProfile stores the fuller customer record. Reads
 * select rows by comparing the encrypted customer id as text. getUserProfile uses the id held in
 * CardDataStore and also loads the loyalty card, while getCustomerProfile takes the id as a
 * string.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jaldara.mena.response.bean.GetCardDetailClient;
import com.jaldara.mena.response.bean.GetCustomerAPIResponse;
import com.jaldara.mena.response.bean.LoginClientResponse;

public class UserProfileDao extends DatabaseHolder {

    /**
     * Stores the customer id in CardDataStore before inserting the card, because insertLoyaltyCard
     * reads that id to tag the card row. Swapping the two steps would tag the card with whatever
     * id CardDataStore held before. Returns the profile insert's result; the card insert's result
     * is ignored.
     */
    public static long insertUserProfile(LoginClientResponse user){

        ContentValues values = new ContentValues();
        values.put("customerAccountStatus", Encryptor.getInstance().encrypt(user.getCustomerAccountStatus()));
        values.put("emailAddress", Encryptor.getInstance().encrypt(user.getEmailAddress()));
        values.put("firstName", Encryptor.getInstance().encrypt(user.getFirstName()));
        values.put("lastName", Encryptor.getInstance().encrypt(user.getLastName()));
        values.put("middleName", Encryptor.getInstance().encrypt(user.getMiddleName()));
        values.put("customerId", Encryptor.getInstance().encrypt(user.getCustomerId() + ""));

        CardDataStore.setCustomerId(user.getCustomerId());
        GetCardDetailClient card = user.getCardDetails();
        if(card != null){
            LoyaltyCardDao.insertLoyaltyCard(card);
        }


        // Inserts through the inherited database field, while the read methods use
        // DatabaseHelper.getDatabase().
        return database.insert("UserProfile", null, values);
    }

    /**
     * Returns null when no row holds the current customer's encrypted id. The card comes from
     * LoyaltyCardDao.getLoyaltyCard, which looks up the same CardDataStore id, so it is null when
     * that customer has no card row.
     */
    public static LoginClientResponse getUserProfile(){

        SQLiteDatabase db = DatabaseHelper.getDatabase();

        boolean distinct = true;
        String[] columns = null;

        long customerId = CardDataStore.getCustomerId();

        String selection = "customerId='" + Encryptor.getInstance().encrypt(customerId+"") + "'";
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        String table = "UserProfile";

        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {

            if(cursor.moveToFirst()){
                LoginClientResponse userProfile = new LoginClientResponse();
                // Reads only the columns insertUserProfile writes; the address, phone and
                // subscription columns are left for getCustomerProfile.
                userProfile.setCustomerAccountStatus(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("customerAccountStatus"))));
                userProfile.setEmailAddress(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("emailAddress"))));
                userProfile.setFirstName(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("firstName"))));
                userProfile.setLastName(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("lastName"))));
                userProfile.setMiddleName(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("middleName"))));
                // The stored id must decrypt to digits, or Long.parseLong throws
                // NumberFormatException.
                userProfile.setCustomerId(Long.parseLong(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("customerId")))));

                userProfile.setCardDetails(LoyaltyCardDao.getLoyaltyCard());

                cursor.close();
                return userProfile;
            }
            cursor.close();
        }

        return null;
    }

    /**
     * Writes to the same UserProfile table as insertUserProfile; the row replaces the customer's
     * earlier one. The insert result is dropped.
     */
    public static void saveCustomerProfile(GetCustomerAPIResponse user){

        ContentValues values = new ContentValues();
        values.put("addressLine1", Encryptor.getInstance().encrypt(user.getAddressLine1()));
        values.put("addressLine2", Encryptor.getInstance().encrypt(user.getAddressLine2()));
        values.put("country", Encryptor.getInstance().encrypt(user.getCountry()));
        values.put("customerId", Encryptor.getInstance().encrypt(user.getCustomerId()+""));
        values.put("emailAddress", Encryptor.getInstance().encrypt(user.getEmailAddress()));
        // Concatenating the empty string turns a null first or last name into the text null before
        // encryption.
        values.put("firstName", Encryptor.getInstance().encrypt(user.getFirstName()+""));
        values.put("lastName", Encryptor.getInstance().encrypt(user.getLastName()+""));
        values.put("mobilePhoneNumber", Encryptor.getInstance().encrypt(user.getMobilePhoneNumber()));
        values.put("password", Encryptor.getInstance().encrypt(user.getPassword()));
        values.put("subscriptionForNews", Encryptor.getInstance().encrypt(user.getSubscriptionForNews()));
        values.put("subscriptionForPartnersNewsAndPromotion", Encryptor.getInstance().encrypt(user.getSubscriptionForPartnersNewsAndPromotion()));
        // The column name prefferedLanguage is spelled this way in both this write and the read in
        // getCustomerProfile.
        values.put("prefferedLanguage", Encryptor.getInstance().encrypt(user.getPreferredLanguage()));

        database.insert("UserProfile", null, values);

    }


    /**
     * The id is encrypted exactly as given, so it must be in the text form the inserts used: the
     * decimal digits of the id, such as "42". A leading zero or a space makes the ciphertext
     * differ and no row matches.
     */
    public static GetCustomerAPIResponse getCustomerProfile(String customerId){

        SQLiteDatabase db = DatabaseHelper.getDatabase();

        boolean distinct = true;
        String[] columns = null;


        String selection = "customerId='" + Encryptor.getInstance().encrypt(customerId) + "'";
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        String table = "UserProfile";

        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {

            // One row per customerId: the one written last by either insert method.
            if(cursor.moveToFirst()){
                GetCustomerAPIResponse profile = new GetCustomerAPIResponse();
                profile.setAddressLine1(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("addressLine1"))));
                profile.setAddressLine2(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("addressLine2"))));
                profile.setCountry(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("country"))));
                // The id comes back as a long, so the column must decrypt to digits, or
                // Long.parseLong throws.
                profile.setCustomerId(Long.parseLong(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("customerId")))));
                profile.setEmailAddress(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("emailAddress"))));
                profile.setFirstName(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("firstName"))));
                profile.setLastName(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("lastName"))));
                profile.setMobilePhoneNumber(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("mobilePhoneNumber"))));
                profile.setPassword(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("password"))));
                profile.setSubscriptionForNews(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("subscriptionForNews"))));
                profile.setSubscriptionForPartnersNewsAndPromotion(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("subscriptionForPartnersNewsAndPromotion"))));
                profile.setPreferredLanguage(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("prefferedLanguage"))));

                cursor.close();
                return profile;
            }
            cursor.close();
        }

        return null;
    }
    /**
     * Deletes every row of the named table and returns how many were removed.
     */
    public static long clearTable(String tableName){
    	SQLiteDatabase db = DatabaseHelper.getDatabase();
    	return db.delete(tableName, null, null);
        		
    }

}
