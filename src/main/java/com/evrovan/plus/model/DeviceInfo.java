package com.evrovan.plus.model;

import android.os.Build;

/**
 * Device and app details sent with reports. Gson serialises the fields by name; the os, brand,
 * model and api values come from Build, the rest are filled in by DeviceHelper.
 */
public class DeviceInfo {
    private String osName = "Android";
    private String osVer = Build.VERSION.RELEASE;
    private String brand = Build.BRAND;
    private String model = Build.MODEL;
    private int api = Build.VERSION.SDK_INT;
    private String imei;
    private String imsi;
    private String iccid;
    private String appName;
    private String appVer;
    private String appSign;
    private String softId;
    private String mac;
    private String country;
    private String lang;
    private String resolution;
    private String cpu;
    private String kernel;
    private String sdk;
    private Long ram;
    private Long rom;
    private Long sdcard;

    public String getOsName() {
        return osName;
    }

    public String getOsVer() {
        return osVer;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public int getApi() {
        return api;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public String getSoftId() {
        return softId;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getKernel() {
        return kernel;
    }

    public void setKernel(String kernel) {
        this.kernel = kernel;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public Long getRam() {
        return ram;
    }

    public void setRam(Long ram) {
        this.ram = ram;
    }

    public Long getRom() {
        return rom;
    }

    public void setRom(Long rom) {
        this.rom = rom;
    }

    public void setSdcard(Long sdcard) {
        this.sdcard = sdcard;
    }
}
