package server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the backend's side of the app's field encryption (app.util.Encryptor with the keys of
 * the native SecurityImplNative): copies of the shared constants, AES/ECB/PKCS5Padding, and Base64 text
 * in the form android.util.Base64.DEFAULT writes (lines of 76 characters, each ending in a line feed).
 */
final class FieldCipher {

    /** SecurityImplNative.getEncryptionPass(new byte[0]): the key of Encryptor's encrypt methods. */
    static final byte[] FIELD_KEY = "MenaFieldKey2026".getBytes(StandardCharsets.US_ASCII);

    private FieldCipher() {
    }

    static String encrypt(String plainText) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(encrypted) + "\n";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encrypt. Line breaks (kept, or stripped as in the AuthKey header) are ignored; text that is
     * no ciphertext of the field key fails with an exception.
     */
    static String decrypt(String encryptedText) throws GeneralSecurityException {
        byte[] encrypted;
        try {
            encrypted = Base64.getMimeDecoder().decode(encryptedText);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
    }

    /** Encrypted values are compared as text without their line breaks. */
    static String normalized(String encryptedText) {
        return encryptedText == null ? null : encryptedText.replaceAll("\\s", "");
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(FIELD_KEY, "AES"));
        return cipher;
    }
}
