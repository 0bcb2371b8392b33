/*
 * Keeps string settings as key/value rows in caller-named tables, encrypting values by default.
 * putSetting deletes any row for the key before inserting. getSetting reads the value column back,
 * decrypting unless told not to, and the typed getters build on it. A value must be read with the
 * same encrypt flag it was written with.
 */
package app.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsDao extends DatabaseHolder {


    /**
     * Encrypts the value; read it back with getSetting(table, key), which decrypts.
     */
    public static long putSetting(String table,String key, String value){
        return putSetting(table,key,value,true);
    }
    /**
     * Replaces the key's row, so each key holds one value. Any exception is logged and gives -1.
     */
    public static long putSetting(String table,String key, String value, boolean encrypt) {
        try{
            AppLogger.d("Settings","Updating table :- Key ="+key+"Time"+ System.currentTimeMillis());
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", (encrypt) ? Encryptor.getInstance().encrypt(value):value);

            SQLiteDatabase db = DatabaseHelper.getDatabase();

            db.delete(table, "key=?", new String[]{key});
            return db.insert(table, null, values);
        } catch(Exception ex){
            AppLogger.e("Settings"," Exception updating Settings table");
            return -1;
        }
    }



    /**
     * A value that StringUtil.isEmpty treats as empty gives -1. Anything else must parse as a
     * long, or Long.parseLong throws NumberFormatException.
     */
    public static Long getLongSetting(String table,String key){
        String value = getSetting(table, key);
        return StringUtil.isEmpty(value) ? -1 : Long.parseLong(value);
    }

    public static Boolean getBooleanSetting(String table, String key) {
        String value = getSetting(table, key);
        // Only the text true, in any letter case, gives true; empty or any other text gives false.
        return StringUtil.isEmpty(value) ? false : Boolean.parseBoolean(value);
    }

    public static String getSetting(String table,String key){
       return getSetting(table,key,true);
    }

    /**
     * Returns null when no row has the key. If rows share a key, the first one the cursor returns
     * wins.
     */
    public static String getSetting(String table,String key,boolean encrypt){
        SQLiteDatabase db = DatabaseHelper.getDatabase();

        boolean distinct = true;
        String []  columns   = new String[]{"value"};
        String    selection = "key=?";
        String[] selectionArgs = new String[]{String.valueOf(key)};
        String   groupBy       = null;
        String   having        = null;
        String   orderBy       = null;
        String   limit         = null;

        Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        String value = null;

        if(cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(0);
            if(encrypt) {
                value = Encryptor.getInstance().decrypt(value);
            }
        }
        if(cursor != null) {
            cursor.close();
        }
        return value;
    }
    
    /**
     * Deletes every row in the named table and returns how many were removed.
     */
    public static long clearTable(String tableName){
    	SQLiteDatabase db = DatabaseHelper.getDatabase();
    	return db.delete(tableName, null, null);
        		
    }
}
