// Stands in for the native library "sogouenc" behind EncodeUtil.encode, which can't be had: under
// Robolectric this shadow seals the location request body with AES under a key of its own, and
// LocationServer opens it again with decode.
package com.evrovan.map.loc;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EncodeUtil.class)
public class ShadowEncodeUtil {
    private static final byte[] KEY = {
            0x5a, 0x13, (byte) 0xc7, 0x2e, 0x61, (byte) 0x9d, 0x04, (byte) 0xb8,
            0x3f, 0x72, (byte) 0xe5, 0x1c, (byte) 0x88, 0x46, (byte) 0xd9, 0x27};

    /** RequestBuilder passes the 8-byte packet header first and the body (whole 16-byte blocks) second. */
    @Implementation
    protected static byte[] encode(byte[] header, byte[] body) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, header).doFinal(body);
    }

    public static byte[] decode(byte[] header, byte[] sealed) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, header).doFinal(sealed);
    }

    /** AES-128-CBC without padding; the header, twice over, is the IV. */
    private static Cipher cipher(int mode, byte[] header) throws Exception {
        byte[] iv = new byte[16];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = header[i % header.length];
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
