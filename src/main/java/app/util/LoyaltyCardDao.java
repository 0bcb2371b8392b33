/*
 * Stores and reads the customer's loyalty card in the LoyaltyCard table, writing every column as
 * encrypted text; numbers are first turned into strings. The customer id from CardDataStore tags
 * each inserted row and, encrypted again, selects it on reads, so lookups match only when encrypt
 * yields the same text for the same id. getLoyaltyCard decrypts each column back into a card
 * object. The two cash-limit methods work on that one column across all rows.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaldara.mena.response.bean.GetCardDetailClient;

public class LoyaltyCardDao extends DatabaseHolder {

    /**
     * Returns -1 for a null card without touching the database. Otherwise it returns the insert's
     * result, which SQLiteDatabase gives as the new row id, or -1 on failure.
     */
    public static long insertLoyaltyCard(GetCardDetailClient card){

        if(card == null) return -1;

        // The id is read here rather than passed in, so CardDataStore must hold the right customer
        // id before this call.
        long customerId = CardDataStore.getCustomerId();
        ContentValues values = new ContentValues();
        values.put("artworkURL", Encryptor.getInstance().encrypt(card.getArtworkURL()));
        // Numeric fields are turned into their string form before encryption. getLoyaltyCard
        // parses them back with Float.parseFloat.
        values.put("balance", Encryptor.getInstance().encrypt(card.getBalance()+""));
        values.put("balanceAsOfDate", Encryptor.getInstance().encrypt(card.getBalanceAsOfDate()));
        values.put("cardDesignId", Encryptor.getInstance().encrypt(card.getCardDesignId()));
        // The stored value is encrypt(encryptCardNumber(number)). getLoyaltyCard undoes both
        // layers, so readers get the plain number.
        String cardNumber = Encryptor.getInstance().encryptCardNumber(card.getCardNumber());
        values.put("cardNumber", Encryptor.getInstance().encrypt(cardNumber));
        values.put("cashBalanceMinimumLimit", Encryptor.getInstance().encrypt(card.getCashBalanceMinimumLimit()+""));
        values.put("currencyIsoCode", Encryptor.getInstance().encrypt(card.getCurrencyIsoCode()));
        values.put("customerId", Encryptor.getInstance().encrypt(customerId+""));
        AppLogger.log(Log.ERROR, "Customer Id"+Encryptor.getInstance().encrypt(customerId+""));
        values.put("expiryDate", Encryptor.getInstance().encrypt(card.getExpiryDate()));
        values.put("points", Encryptor.getInstance().encrypt(card.getPoints()+""));
        values.put("registrationDate", Encryptor.getInstance().encrypt(card.getRegistrationDate()));
        values.put("status", Encryptor.getInstance().encrypt(card.getStatus()));
        values.put("thresholdForPrimaryAction", Encryptor.getInstance().encrypt(card.getThresholdForPrimaryAction()+""));


        return database.insert("LoyaltyCard", null, values);
    }
    
    /**
     * Sets the limit on every LoyaltyCard row, because the update has no where clause. Any
     * exception is logged and not rethrown.
     */
    public static void updateCashBalanceMinimumLimit(int limit){
    	try{
    		ContentValues values = new ContentValues();
            values.put("cashBalanceMinimumLimit", Encryptor.getInstance().encrypt(limit+""));            
            
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            
            // The count of updated rows is only logged, so callers cannot tell zero rows from
            // success.
            int tableUpdated = db.update("LoyaltyCard", values,null, null);
            
            AppLogger.log(Log.DEBUG, "MIN CASH LIMIT UPDATED IN LOYALTY CARD DB"+tableUpdated);
    	}catch(Exception e){
    		AppLogger.log(Log.DEBUG, "Exception"+e);
    	}
    }
    
    /**
     * Reads the limit without filtering by customer and uses the last row the cursor returns. No
     * row, or a blank decrypted value, gives 0. Otherwise the text is parsed as a float and
     * truncated toward zero, so "150.9" yields 150.
     */
    public static int getCashBalanceMinimumLimit() {
		 SQLiteDatabase db = DatabaseHelper.getDatabase();

       boolean distinct = true;
       String[] columns = new String[] { "cashBalanceMinimumLimit" };
       String selection = null;
       String[] selectionArgs = null;
       String groupBy = null;
       String having = null;
       String orderBy = null;
       String limit = null;

       String table = "LoyaltyCard";

       Cursor cursor = db.query(distinct, table, columns, selection,   selectionArgs, groupBy, having, orderBy, limit);

       int cashLimit = 0;

       if (cursor != null) {

         
           if (cursor.moveToLast()) {
                String balance = Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("cashBalanceMinimumLimit")));
                if (!StringUtil.isBlank(balance)) {
                    cashLimit =(int) Float.parseFloat(balance);
                }               
           
       }
           cursor.close();
       
       }
       return cashLimit;
	}
    /**
     * Returns the current customer's card, built from the first matching row with every column
     * decrypted, or null when no row matches. The numeric columns go through Float.parseFloat,
     * which throws if a decrypted value is not a number.
     */
    public static GetCardDetailClient getLoyaltyCard(){

        SQLiteDatabase db = DatabaseHelper.getDatabase();

        boolean distinct = true;
        String[] columns = null;
        
        long customerId = CardDataStore.getCustomerId();
        
        // The id is encrypted the same way insertLoyaltyCard stored it and compared as quoted
        // text, so a match depends on equal ciphertext.
        String selection = "customerId='" + Encryptor.getInstance().encrypt(customerId+"") + "'";
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        String table = "LoyaltyCard";

        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {

            if(cursor.moveToFirst()){

                GetCardDetailClient userCard = new GetCardDetailClient();

                userCard.setArtworkURL(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("artworkURL"))));
                userCard.setBalance(Float.parseFloat(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("balance")))));
                userCard.setBalanceAsOfDate(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("balanceAsOfDate"))));
                userCard.setCardDesignId(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("cardDesignId"))));
                userCard.setCardNumber(Encryptor.getInstance().decrypt(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("cardNumber")))));
                userCard.setCashBalanceMinimumLimit(Float.parseFloat(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("cashBalanceMinimumLimit")))));
                userCard.setCurrencyIsoCode(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("currencyIsoCode"))));
                userCard.setExpiryDate(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("expiryDate"))));
                userCard.setPoints(Float.parseFloat(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("points")))));
                userCard.setRegistrationDate(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("registrationDate"))));
                userCard.setStatus(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("status"))));
                userCard.setThresholdForPrimaryAction(Float.parseFloat(Encryptor.getInstance().decrypt(cursor.getString(cursor.getColumnIndex("thresholdForPrimaryAction")))));

                cursor.close();
                return userCard;
            }
            cursor.close();
        }

        return null;
    }

    /**
     * True when at least one row carries the current customer's encrypted id. Only that column is
     * fetched.
     */
    public static boolean hasLoyaltyCard(){

        boolean hasCard = false;

        SQLiteDatabase db = DatabaseHelper.getDatabase();

        boolean distinct = true;
        String[] columns = new String[] { "customerId" };

        long customerId = CardDataStore.getCustomerId();

        String encodedCustomerId = Encryptor.getInstance().encrypt(customerId+"");
        String selection = "customerId='" + encodedCustomerId + "'";
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        String table = "LoyaltyCard";

        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {

            if(cursor.moveToFirst()){

               hasCard = true;
            }
            cursor.close();
        }

        return hasCard;
    }
    
    /**
     * Deletes every row of the named table, which need not be LoyaltyCard, and returns how many
     * rows were removed.
     */
    public static long clearTable(String tableName){
    	SQLiteDatabase db = DatabaseHelper.getDatabase();
    	return db.delete(tableName, null, null);
        		
    }

}
