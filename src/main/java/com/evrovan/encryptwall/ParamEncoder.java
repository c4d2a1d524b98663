package com.evrovan.encryptwall;

import android.util.Base64;

/**
 * @Description: 将Http query中的各个参数拼接，变成可以发送的串
 */
public class ParamEncoder {

    private byte[] aesKey = new byte[32];
    private byte[] aesIv = new byte[16];

    public ParamEncoder() {
        CryptoUtils.fillRandom(this.aesKey);
        CryptoUtils.fillRandom(this.aesIv);
    }

    /**
     * 由输入参数构造http query string，在此过程中将各参数进行加密。
     * 
     * @param imei
     *            对应参数 u，为 null 时返回 null
     * @param iid
     *            对应参数 g，可为 null
     * @param src
     *            对应参数 p，可为 null
     * @return 合成后的http query
     */
     public String buildQuery(String imei, String iid, byte[] src) {
         String result = null;
         StringBuilder sb = new StringBuilder();

         if(imei != null) {
             String imeiValue = encryptField(imei.getBytes());
             if(imeiValue != null) {
                 sb.append("u=").append(imeiValue);
             }else {
                 return result;
             }
         }
         else {
             return result;
         }

         if (iid != null) {
             String iidValue = encryptField(iid.getBytes());
             if (iidValue != null) {
                 sb.append("&g=").append(iidValue);
             }
             else {
                 return result;
             }
         }

         if (src != null) {
             String srcValue = encryptField(src);
             if (srcValue != null) {
                 sb.append("&p=").append(srcValue);
             }
             else {
                 return result;
             }
         }

         // 将生成的临时随机数加密封装到query中，以便服务器解码
         String keyValue = wrapKey(aesKey);
         if (keyValue != null) {
             sb.append("&k=").append(keyValue);
         }
         else {
             return result;
         }

         String ivValue = wrapKey(aesIv);
         if (ivValue != null) {
             sb.append("&v=").append(ivValue);
         }
         else {
             return result;
         }

         result = sb.toString();
         return result;
     }

    /**
     * 加密某个查询参数，返回Base64编码的字符串。其步骤为: 1. zip压缩; 2. AES加密; 3. Base64.
     * 
     * @param src
     *            需要加密的字段
     * @return Base64(AES(zip(src)))
     */
    private String encryptField(byte[] src) {
        String result = null;
        if (src != null) {
            byte[] zipped = CryptoUtils.deflate(src);
            if (zipped != null) {
                byte[] encrypted = CryptoUtils.aesEncrypt(zipped, this.aesKey, this.aesIv);
                if (encrypted != null) {
                    result = CryptoUtils.toBase64(encrypted);
                }
            }
        }
        return result;
    }

    /**
     * 将AES的随机数钥匙加密封装成Base64字符串。其步骤为: 1. RSA加密; 2. Base64.
     * 
     * @param src
     *            AES随机数钥匙，16字节或32字节
     * @return Base64(RSA(src))
     */
    private String wrapKey(byte[] src) {
        String result = null;
        if (src != null) {
            byte[] encrypted = CryptoUtils.rsaEncrypt(src, CryptoUtils.PUBLIC_KEY_BLOB);
            if (encrypted != null) {
                result = CryptoUtils.toBase64(encrypted);
            }
        }
        return result;
    }

    public byte[] decode(byte[] pageSource) {
        byte[] result = null;
        if (pageSource != null) {
            byte[] decoded = null;
            try {
                decoded = Base64.decode(pageSource, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
            }

            if (decoded != null) {
                byte[] unencrypted = CryptoUtils.aesDecrypt(decoded, this.aesKey, this.aesIv);
                if (unencrypted != null && unencrypted.length >= 4) {
                    int len = 0;
                    len |= (0xFF & unencrypted[0]) << 24;
                    len |= (0xFF & unencrypted[1]) << 16;
                    len |= (0xFF & unencrypted[2]) << 8;
                    len |= (0xFF & unencrypted[3]);
                    
                    byte[] copyRange = CryptoUtils.copyRange(unencrypted, 4, unencrypted.length);
                    result = CryptoUtils.inflate(copyRange);
                }
            }
        }
        return result;
    }
}
