/*
 * Holds one active session's IP, device name, access token, date and app version as plain strings,
 * with a getter and setter for each.
 */
package com.velsavan.osmessenger.Models;

public class ActiveSessionModel {
    String ip;
    String appVersion;
    String deviceName;
    String accessToken;
    String date;

    /**
     * Parameter order differs from field order: the app version comes fifth and last, after the
     * date, so positional callers must follow this order.
     */
    public ActiveSessionModel(String ip, String deviceName, String accessToken, String date, String app_version) {
        this.ip = ip;
        this.deviceName = deviceName;
        this.accessToken = accessToken;
        this.date = date;
        this.appVersion = app_version;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setAppVersion(String app_version) {
        this.appVersion = app_version;


    }
    public String getAccessToken()
    {
        return accessToken;
    }
    public String getDate()
    {
        return date;
    }
    public String getDeviceName()
    {
        return deviceName;
    }
    public String getIp()
    {
        return ip;
    }
    public String getAppVersion()
    {
        return appVersion;
    }

}
