/*
 * Gson fills one object per stored copy from the forward answer, and only getters exist. String
 * fields stay null when their key is missing, but the int flags default to 0, so an absent flag
 * reads as off.
 */
package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stored copy of a forwarded message, as ForwardActivity writes it to the local database.
 * The flags are numbers (0 or 1); timeKey is the time key of the cipher text.
 */
public class ResponseForwardDataList {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("senderId")
    @Expose
    private String senderId;
    @SerializedName("recipientId")
    @Expose
    private String recipientId;
    @SerializedName("chatListId")
    @Expose
    private String chatListId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("timeKey")
    @Expose
    private String timeKey;
    /**
     * Reported here as hasFile while the requests send containtFile; when 1, fileName and filePath
     * describe the stored file.
     */
    @SerializedName("hasFile")
    @Expose
    private int hasFile;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("filePath")
    @Expose
    private String filePath;
    @SerializedName("isReply")
    @Expose
    private int isReply;
    /**
     * Spelled replyId here, unlike replayId in the request models.
     */
    @SerializedName("replyId")
    @Expose
    private String replyId;
    /**
     * No request model sends this key; it comes only from the answer.
     */
    @SerializedName("isForwarded")
    @Expose
    private int isForwarded;
    @SerializedName("forwardedFrom")
    @Expose
    private String forwardedFrom;
    @SerializedName("forwardName")
    @Expose
    private String forwardName;
    /**
     * Lower-case key ismap, unlike isMap in the requests; the point comes back as mapLatitude and
     * mapLongitude rather than latitudeForMap and longitudeForMap.
     */
    @SerializedName("ismap")
    @Expose
    private int ismap;
    @SerializedName("mapLatitude")
    @Expose
    private String mapLatitude;
    @SerializedName("mapLongitude")
    @Expose
    private String mapLongitude;
    @SerializedName("isBurn")
    @Expose
    private int isBurn;
    @SerializedName("burnTime")
    @Expose
    private String burnTime;
    /**
     * Kept as the server's string; nothing here parses it.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getChatListId() {
        return chatListId;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeKey() {
        return timeKey;
    }

    public int getHasFile() {
        return hasFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getIsReply() {
        return isReply;
    }

    public String getReplyId() {
        return replyId;
    }

    public int getIsForwarded() {
        return isForwarded;
    }

    public String getForwardedFrom() {
        return forwardedFrom;
    }

    public String getForwardName() {
        return forwardName;
    }

    public int getIsmap() {
        return ismap;
    }

    public String getMapLatitude() {
        return mapLatitude;
    }

    public String getMapLongitude() {
        return mapLongitude;
    }

    public int getIsBurn() {
        return isBurn;
    }

    public String getBurnTime() {
        return burnTime;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
