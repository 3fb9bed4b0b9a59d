/*
 * Builds one JSON object per message forwarded to a personal chat. Setters fill it and Gson writes
 * each field under its @SerializedName key; there are no getters, so Java code never reads it
 * back. Its keys match the group model except that recipient and chatId stand where groupId does
 * there. Unset fields stay null and Gson omits them by default, so a forward without a file, reply
 * or map point leaves those keys out.
 */
package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of the JSON list that ForwardInterface.forwardToPersonal posts; the names are the
 * form names SendTextService posts for a personal message, plus chatId, recipient and forwardName.
 */
public class RequestForwardPersonalModel {

    /**
     * The two identify the destination together; both go in each element, so a list may mix
     * recipients.
     */
    @SerializedName("recipient")
    @Expose
    private String recipient;
    @SerializedName("chatId")
    @Expose
    private String chatId;
    /**
     * Session values repeated in every element; an element set without them is sent without them.
     */
    @SerializedName("accessToken")
    @Expose
    private String accessToken;
    @SerializedName("accountId")
    @Expose
    private String accountId;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    /**
     * Cell network identifiers passed as strings; numeric values must be converted to text by the
     * caller.
     */
    @SerializedName("mnc")
    @Expose
    private String mnc;
    @SerializedName("mcc")
    @Expose
    private String mcc;
    @SerializedName("lac")
    @Expose
    private String lac;
    @SerializedName("cid")
    @Expose
    private String cid;
    /**
     * Kept apart from latitudeForMap and longitudeForMap; the two pairs have their own keys and
     * setters.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("iv")
    @Expose
    private String iv;
    /**
     * This spelling is the key the server reads here, while the answer reports the same fact under
     * hasFile.
     */
    @SerializedName("containtFile")
    @Expose
    private String containtFile;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("filePath")
    @Expose
    private String filePath;
    @SerializedName("isReply")
    @Expose
    private String isReply;
    /**
     * Spelled replayId in the request, but the answer carries replyId; the two keys must be
     * treated separately.
     */
    @SerializedName("replayId")
    @Expose
    private String replayId;
    @SerializedName("forwardedFrom")
    @Expose
    private String forwardedFrom;
    @SerializedName("forwardName")
    @Expose
    private String forwardName;
    /**
     * String flag here, int in ResponseForwardDataList, so a value like "1" is sent as text.
     */
    @SerializedName("isBurn")
    @Expose
    private String isBurn;
    @SerializedName("burnTime")
    @Expose
    private String burnTime;
    /**
     * The request uses isMap, the answer ismap; changing the case changes the key.
     */
    @SerializedName("isMap")
    @Expose
    private String isMap;
    /**
     * Returned in the answer as mapLatitude and mapLongitude rather than under these names.
     */
    @SerializedName("latitudeForMap")
    @Expose
    private String latitudeForMap;
    @SerializedName("longitudeForMap")
    @Expose
    private String longitudeForMap;

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setContaintFile(String containtFile) {
        this.containtFile = containtFile;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public void setReplayId(String replayId) {
        this.replayId = replayId;
    }

    public void setForwardedFrom(String forwardedFrom) {
        this.forwardedFrom = forwardedFrom;
    }

    public void setForwardName(String forwardName) {
        this.forwardName = forwardName;
    }

    public void setIsBurn(String isBurn) {
        this.isBurn = isBurn;
    }

    public void setBurnTime(String burnTime) {
        this.burnTime = burnTime;
    }

    public void setIsMap(String isMap) {
        this.isMap = isMap;
    }

    public void setLatitudeForMap(String latitudeForMap) {
        this.latitudeForMap = latitudeForMap;
    }

    public void setLongitudeForMap(String longitudeForMap) {
        this.longitudeForMap = longitudeForMap;
    }
}
