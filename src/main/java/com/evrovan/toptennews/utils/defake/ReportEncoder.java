package com.evrovan.toptennews.utils.defake;

import com.evrovan.toptennews.utils.defake.util.AesCrypto;
import com.evrovan.toptennews.utils.defake.util.Base64Codec;
import com.evrovan.toptennews.utils.defake.util.HmacSha1;

import java.io.UnsupportedEncodingException;

/**
 * encode AES-encrypts and Base64-encodes the text. decode returns a Base64 HMAC-SHA1 of the text,
 * not a decoding. Both keys are stored transformed and rebuilt on every call.
 */
final class ReportEncoder implements TextCodec {
    private static String primaryKey = "Jz0IWB14EmMzZDdMc3dDdnZ4R2tsaDI9";
    private static String secondaryKey = "PT13WGgxMmJoaEdMc3dDTDE5Mlp2TjNY";

    /**
     * Returns null when encryption gives null.
     */
    @Override
    public String encode(String text) {
        // The anonymous codec recovers the encryption key from its obfuscated form
        byte[] output = AesCrypto.encrypt(text, new TextCodec() {

            @Override
            public String encode(String arg) {
                // Base64-decodes the key, then walks the first half of the bytes. When i%4==0, the
                // byte becomes 127-b in place. Otherwise it swaps with its mirror position, and
                // when i%4==2 it first becomes 127-b. The result is read as UTF-8 and
                // Base64-decoded again.
                byte[] ba = Base64Codec.decode(arg);
                int length = ba.length;
                for (int i = 0; i < length / 2; ++i) {
                    byte b = ba[i];
                    if ((i & 3) == 0) {
                        b = (byte) (127 - b);
                        ba[i] = b;
                    } else {
                        if ((i & 1) == 0) {
                            b = (byte) (127 - b);
                        }
                        byte bk = ba[length - 1 - i];
                        ba[length - 1 - i] = b;
                        ba[i] = bk;
                    }
                }
                String s = null;
                try {
                    s = new String(Base64Codec.decode(new String(ba, "utf-8")), "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                return s;
            }

            @Override
            public String decode(String arg) {
                return null;
            }
        }.encode(primaryKey));

        return output != null ? Base64Codec.encode(output) : null;
    }

    @Override
    public String decode(String text) {
        // Returns null only if converting to UTF-8 fails.
        try {
            // The anonymous codec recovers the signing key from its obfuscated form
            return Base64Codec.encode(HmacSha1.hmacSha1(new TextCodec() {

                @Override
                public String encode(String arg) {
                    // The signing key only has its bytes reversed before the same two-step decode.
                    byte[] ba = Base64Codec.decode(arg);
                    int length = ba.length;
                    for (int i = 0; i < length / 2; ++i) {
                        byte b = ba[i];
                        byte bk = ba[length - 1 - i];
                        ba[length - 1 - i] = b;
                        ba[i] = bk;
                    }
                    String s = null;
                    try {
                        s = new String(Base64Codec.decode(new String(ba, "utf-8")), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    return s;
                }

                @Override
                public String decode(String arg) {
                    return null;
                }
            }.encode(secondaryKey), text.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
