package com.evrovan.udp.push.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** Signs a packet's fields with the app key. */
public class SigUtil {

    /**
     * MD5 (lower-case hex) of the fields sorted by name as "k1=v1&k2=v2" followed by "&key=" and
     * the key. The "sig" field itself is left out. Null when MD5 is unavailable.
     */
    public static String sign(JSONObject content, String key) {
        List<String> names = new ArrayList<String>();
        Iterator<String> it = content.keys();
        while (it.hasNext()) {
            String name = it.next();
            if (!"sig".equals(name)) {
                names.add(name);
            }
        }
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(name).append('=').append(content.opt(name)).append('&');
        }
        text.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
