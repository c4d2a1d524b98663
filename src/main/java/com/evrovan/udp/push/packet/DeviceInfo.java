/*
 * Holds device attributes that callers set one at a time; this class has setters only, with no
 * getters and no serializer.
 */
package com.evrovan.udp.push.packet;

/**
 * 上报机型信息
 */

public class DeviceInfo {

    /**
     * The fields use upper-case names while the setters use camel case; setBrand, for example,
     * writes BRAND.
     */
    private String BRAND;
    private String MANUFACTURER;
    private String MODEL;
    private String PRODUCT;
    private String SDK;
    private String RELEASE;
    private String imei;
    private String mac;
    private String resolution;
    private String networkType;
    private String language;
    protected final String quote = "\"";

    protected StringBuilder builder = new StringBuilder("");

    public void setBrand(String brand) {
        this.BRAND = brand;
    }

    public void setManufacturer(String manufacturer) {
        this.MANUFACTURER = manufacturer;
    }

    public void setModel(String model) {
        this.MODEL = model;
    }

    public void setProduct(String product) {
        this.PRODUCT = product;
    }

    public void setSdk(String sdk) {
        this.SDK = sdk;
    }

    public void setRelease(String release) {
        this.RELEASE = release;
    }

    /**
     * imei and mac are plain strings with no format check, and whatever the caller passes is kept
     * as is, including null.
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
