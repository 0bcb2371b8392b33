package app.util;

import android.util.Base64;

import com.jaldara.mena.jni.SecurityImplNative;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Field encryption: AES/ECB/PKCS5Padding, so the same input always gives the same text (the DAOs
 * look rows up by encrypted value). Output is Base64 (DEFAULT, so it may hold line breaks). The
 * field key comes from the native library.
 */
public class Encryptor {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static Encryptor instance;
    private static byte[] fieldKey;

    private Encryptor() {
    }

    public static synchronized Encryptor getInstance() {
        if (instance == null) {
            initialize();
            instance = new Encryptor();
        }
        return instance;
    }

    /** Reads the field key from the native library once. */
    public static synchronized void initialize() {
        if (fieldKey == null) {
            fieldKey = SecurityImplNative.getInstance().getEncryptionPass(new byte[0]);
        }
    }

    /** Returns null for null. */
    public String encrypt(byte[] data) {
        return data == null ? null : toText(cipher(Cipher.ENCRYPT_MODE, fieldKey, null, data));
    }

    /** Encrypts the UTF-8 bytes of text; null gives null. */
    public String encrypt(String text) {
        return text == null ? null : encrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    public String encryptString(String text) {
        return encrypt(text);
    }

    public String encryptBytes(byte[] data) {
        return encrypt(data);
    }

    public String encryptCardNumber(String cardNumber) {
        return encrypt(cardNumber);
    }

    /** Reverses encrypt(String); null gives null, text that is not our cipher text gives null. */
    public String decrypt(String text) {
        if (text == null)
            return null;
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, fieldKey, null, Base64.decode(text, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Encrypts data with the UTF-8 bytes of key, cut or zero-padded to 16. */
    public static String encryptWithKey(String data, String key) {
        return toText(cipher(Cipher.ENCRYPT_MODE, key.getBytes(StandardCharsets.UTF_8), null,
                data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Encrypts data with key (cut or zero-padded to 16 bytes) and returns the Base64 text as
     * bytes. A null iv uses ECB, so equal inputs give equal results; otherwise CBC with that iv.
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return toText(cipher(Cipher.ENCRYPT_MODE, key, iv, data)).getBytes(StandardCharsets.UTF_8);
    }

    private static String toText(byte[] cipherText) {
        return Base64.encodeToString(cipherText, Base64.DEFAULT);
    }

    private static byte[] cipher(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key, 16), "AES");
            Cipher cipher;
            if (iv == null) {
                cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(mode, keySpec);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
