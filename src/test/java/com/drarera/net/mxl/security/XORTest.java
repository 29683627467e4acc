/*
 * Checks XOR.decrypt against a local encrypt that XORs each character with the key repeated over
 * the message and then Base64-encodes the result, and checks its handling of null input.
 */
package com.drarera.net.mxl.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XORTest {

    private static String encrypt(String plain, String key) {
        char[] out = new char[plain.length()];
        for (int i = 0; i < out.length; i++) {
            // i % key.length() cycles the key: with "KEY", index 3 uses K again, so a message much
            // longer than the key is fully covered.
            out[i] = (char) (plain.charAt(i) ^ key.charAt(i % key.length()));
        }
        // NO_WRAP keeps the encoded text on one line with no line breaks.
        return Base64.encodeToString(new String(out).getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void decryptRepeatsTheKeyOverTheWholeMessage() {
        String url = "http://streams.example/live/channel-1.m3u8?st=1&et=2";
        assertEquals(url, XOR.decrypt(encrypt(url, "KEY"), "KEY"));
    }

    @Test
    public void decryptGivesNullWithoutMessageOrKey() {
        assertNull(XOR.decrypt(null, "KEY"));
        assertNull(XOR.decrypt("aGVsbG8=", null));
    }
}
