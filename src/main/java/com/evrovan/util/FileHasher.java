package com.evrovan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHasher {

    public static String md5Hex(File f) {
        String       hexString  = null;
        byte[]       digest     = null;
        
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                MessageDigest messageDigest = MessageDigest.getInstance("md5");
                DigestInputStream dis = new DigestInputStream(fis, messageDigest);
                byte[] buf = new byte[4096];
                while (dis.read(buf) > 0)
                    ;
                messageDigest = dis.getMessageDigest();
                digest = messageDigest.digest();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (digest == null)
                return hexString;
            StringBuilder sb = new StringBuilder();
            String tmp;
            for (int i = 0; i < digest.length; i++) {
                tmp = Integer.toHexString(0xFF & digest[i]);
                if (tmp.length() < 2)
                    tmp = "0" + tmp;
                sb.append(tmp);
            }
            hexString = sb.toString();
        }
        
        return hexString;
    }
}
