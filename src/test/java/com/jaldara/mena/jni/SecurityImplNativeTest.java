/*
 * Checks the byte arrays SecurityImplNative returns, under a plain Application so that no app
 * start-up runs. The keystore and application keys are fixed values. getEncryptionPass gives its
 * base 16-byte pass for null or empty input, and otherwise XORs each base byte with the input,
 * repeating the input as often as needed.
 */
package com.jaldara.mena.jni;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecurityImplNativeTest {

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void nativeStandInAnswersThisBuildsKeys() {
        SecurityImplNative security = SecurityImplNative.getInstance();

        assertArrayEquals(ascii("mena-keystore-pass"), security.getKeyStorePass());
        assertArrayEquals(ascii("MenaAppKey-0001!"), security.getApplicationKey());
        // Both the empty array and null must yield the unmixed base pass.
        assertArrayEquals(ascii("MenaFieldKey2026"), security.getEncryptionPass(new byte[0]));
        assertArrayEquals(ascii("MenaFieldKey2026"), security.getEncryptionPass(null));

        byte[] secret = ascii("MenaFieldKey2026");
        byte[] txt = {1, 2, 3};
        byte[] expected = new byte[16];
        // The input is reused in a cycle: with txt {1,2,3}, i % 3 runs 0,1,2,0,…, so bytes 3 and
        // 15 are both XOR-ed with txt[0].
        for (int i = 0; i < 16; i++) {
            expected[i] = (byte) (secret[i] ^ txt[i % txt.length]);
        }
        assertArrayEquals(expected, security.getEncryptionPass(txt));
    }
}
