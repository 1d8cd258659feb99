/*
 * Checks DESPlus against the JCE's own "DES" cipher. It must encrypt with the first eight bytes of
 * the key string, give lowercase hex, decrypt back to the text, and fill short keys with zero
 * bytes.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DESPlusTest {

    @Test
    public void hexRoundTripWithTheKeysFirstEightBytes() throws Exception {
        DESPlus des = new DESPlus("dungeon2-save-key");
        String hex = des.encrypt("gold=120;level=7");
        // "DES" without mode or padding is the provider's default, ECB with PKCS5 padding in the
        // standard providers, and DESPlus must match it.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("dungeon2".getBytes(StandardCharsets.UTF_8), "DES"));
        StringBuilder expected = new StringBuilder();
        for (byte b : cipher.doFinal("gold=120;level=7".getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), hex);
        // Sixteen bytes of text plus a full eight-byte padding block make 24 bytes, which is 48
        // hex digits.
        assertEquals(48, hex.length());
        assertEquals("gold=120;level=7", des.decrypt(hex));
        // A key of only those eight bytes decrypts it as well, so bytes after the eighth make no
        // difference.
        assertEquals("gold=120;level=7", new DESPlus("dungeon2").decrypt(hex));

        // A shorter key is filled up with zero bytes.
        assertEquals(new DESPlus("abc\0\0\0\0\0").encrypt("x"), new DESPlus("abc").encrypt("x"));
        // Changing the case of one letter inside the first eight bytes changes the output.
        assertNotEquals(hex, new DESPlus("Dungeon2-save-key").encrypt("gold=120;level=7"));
    }
}
