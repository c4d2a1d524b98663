package com.evrovan.toptennews.utils.defake;

/**
 * Holds the version, the encoded data and its signature. Fields are public and mutable.
 */
public final class SignedPayload {
    public String version;
    public String data;
    public String signature;

    public SignedPayload(String version, String data, String signature) {
        this.version = version;
        this.data = data;
        this.signature = signature;
    }
}
