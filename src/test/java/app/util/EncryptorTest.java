/*
 * Checks Encryptor's output against a separate AES decryption, so that any party holding the same
 * key can still read it. The text form must round-trip, must equal the byte form, and must decrypt
 * under a plain AES key. The keyed forms must fit their keys to sixteen bytes.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptorTest {

    /**
     * A reference decoder that does not use Encryptor. The Base64 text is decoded with the MIME
     * decoder, which tolerates line breaks, then decrypted with AES in ECB mode with PKCS5
     * padding, using the key's ASCII bytes.
     */
    private static byte[] aesDecrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
        return cipher.doFinal(Base64.getMimeDecoder().decode(text));
    }

    @Test
    public void fieldTextRoundTripsAndIsReadableWithTheSharedKey() throws Exception {
        Encryptor encryptor = Encryptor.getInstance();
        // The Arabic characters make the plain text span multi-byte UTF-8 sequences.
        String email = "layla@example.com \u0644\u064a\u0644\u0649";

        String encrypted = encryptor.encrypt(email);
        // The string form equals the byte form of the UTF-8 bytes. Encrypting the same input twice
        // gives the same text, so the output has no random part.
        assertEquals(encrypted, encryptor.encrypt(email.getBytes(StandardCharsets.UTF_8)));
        assertNotEquals(email, encrypted);
        assertEquals(email, encryptor.decrypt(encrypted));
        // the server reads fields with the native field key
        assertArrayEquals(email.getBytes(StandardCharsets.UTF_8), aesDecrypt(encrypted, "MenaFieldKey2026"));
    }

    @Test
    public void keyedFormsUseTheKeyCutOrPaddedToSixteenBytes() throws Exception {
        // The key is longer than sixteen characters, and the decryption below succeeds only with
        // its first sixteen, so the rest is dropped.
        String deviceId = Encryptor.encryptWithKey("android-id-1", "MenaAppKey-0001!-ignored");
        assertArrayEquals("android-id-1".getBytes(StandardCharsets.UTF_8), aesDecrypt(deviceId, "MenaAppKey-0001!"));

        byte[] passcode = Encryptor.encrypt("1234".getBytes(), "short".getBytes(), null);
        // Two calls with the same input give the same bytes.
        assertArrayEquals(passcode, Encryptor.encrypt("1234".getBytes(), "short".getBytes(), null));
        // A five-byte key is filled out with eleven zero bytes to reach sixteen. The bytes
        // returned are Base64 text, which the helper decodes.
        assertArrayEquals("1234".getBytes(), aesDecrypt(new String(passcode), "short\0\0\0\0\0\0\0\0\0\0\0"));
    }
}
