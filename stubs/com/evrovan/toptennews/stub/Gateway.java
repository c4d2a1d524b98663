/*
 * Stand-in for the encrypting gateway (gateway.example/q) that EncryptingInterceptor sends requests
 * to. Holds the private half of the project's own key pair (stubs/data/gateway/, public half in
 * encryptwall.CryptoUtils.PUBLIC_KEY_BLOB): unwraps the AES key and iv of a request ("k", "v"),
 * decrypts the wrapped address ("u"), query ("g") and body ("p"), and encrypts a reply the way
 * ParamEncoder.decode reads it.
 */
package com.evrovan.toptennews.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Gateway {
    /** A request as unwrapped: the original address, raw query (may be null) and body (may be null). */
    public static class Wrapped {
        public final String url;
        public final String query;
        public final byte[] body;
        final byte[] key;
        final byte[] iv;

        Wrapped(String url, String query, byte[] body, byte[] key, byte[] iv) {
            this.url = url;
            this.query = query;
            this.body = body;
            this.key = key;
            this.iv = iv;
        }
    }

    private final PrivateKey privateKey;

    public Gateway(File keyFile) throws IOException {
        try {
            byte[] der = Base64.getMimeDecoder().decode(Files.readAllBytes(keyFile.toPath()));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Unwraps a request body "u=..&g=..&p=..&k=..&v=.." (Base64 values, sent without URL-encoding). */
    public Wrapped unwrap(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(fields.get("k")));
            byte[] iv = rsa.doFinal(Base64.getDecoder().decode(fields.get("v")));
            byte[] url = field(fields.get("u"), key, iv);
            byte[] query = field(fields.get("g"), key, iv);
            return new Wrapped(new String(url, "UTF-8"), query == null ? null : new String(query, "UTF-8"),
                    field(fields.get("p"), key, iv), key, iv);
        } catch (GeneralSecurityException | DataFormatException | RuntimeException e) {
            throw new IOException("not a gateway request", e);
        }
    }

    /** The reply encrypted for the request's sender: Base64(AES(4-byte length + deflate(reply))). */
    public byte[] wrapReply(Wrapped request, byte[] reply) throws IOException {
        Deflater deflater = new Deflater(8, true);
        deflater.setInput(reply);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = reply.length;
        out.write(new byte[] {(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        try {
            return Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, request.key, request.iv).doFinal(out.toByteArray()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static byte[] field(String value, byte[] key, byte[] iv) throws GeneralSecurityException, DataFormatException {
        if (value == null) {
            return null;
        }
        byte[] zipped = aes(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(value));
        Inflater inflater = new Inflater(true);
        inflater.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = inflater.inflate(buf)) > 0) {
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static Cipher aes(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
