package com.evrovan.encryptwall;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

class RsaKeyParser {

    static private int modulusBits = 0;

    public static PublicKey parsePublicKey(byte[] data) {
        PublicKey result = null;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(data));
            if (dis.readByte() == 0x6 /* PublicKeyBlob */
                    && dis.readByte() == 0x2 /* CUR_BLOB_VERSION */
                    && dis.readShort() == 0 /* reserved */) {

                int algorithmId = 0;
                for (int i = 0; i < 4; i++) {
                    algorithmId += dis.readUnsignedByte() * (int) Math.pow(256.0, i);
                }
                if (algorithmId == 0x0000A400 /* CALG_RSA_KEYX */
                        || algorithmId == 0x00002400 /* CALG_RSA_SIGN */) {

                    StringBuffer keyType = new StringBuffer(4);
                    for (int i = 1; i <= 4; i++) {
                        keyType.append((char) dis.readByte());
                    }
                    if (keyType.toString().equals("RSA1")) {
                        int bitLength = 0;
                        for (int i = 0; i < 4; i++) {
                            bitLength += dis.readUnsignedByte() * (int) Math.pow(256.0, i);
                        }

                        int exp = 0;
                        for (int i = 0; i < 4; i++) {
                            exp += dis.readUnsignedByte() * (int) Math.pow(256.0, i);
                        }

                        RsaKeyParser.modulusBits = bitLength;

                        byte[] modData = new byte[bitLength / 8];
                        int readLength = dis.read(modData);
                        if (readLength == bitLength / 8) {
                            reverseBytes(modData);
                            BigInteger mod = new BigInteger(1, modData);
                            BigInteger pubExp = BigInteger.valueOf(exp);
                            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, pubExp);
                            result = KeyFactory.getInstance("RSA").generatePublic(keySpec);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    private static void reverseBytes(byte[] data) {
        int len = data.length;
        for (int i = 0; i < len / 2; i++) {
            byte tmp = data[i];
            data[i] = data[len - i - 1];
            data[len - i - 1] = tmp;
        }
    }
}
