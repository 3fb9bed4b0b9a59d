package com.velsavan.osmessenger.Networks.GsonModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the multipart groupmessages/saveGroupMessage: error, the server id of the message
 * and the stored message.
 */
public class ResponseUploadGroup {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("msgId")
    @Expose
    private String msgId;
    @SerializedName("message")
    @Expose
    private Message message;

    public Boolean getError() {
        return error;
    }

    public String getMsgId() {
        return msgId;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * The stored message: its cipher text, the file's name and path on the server, and the time
     * key of the cipher text.
     */
    public static class Message {

        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("fileName")
        @Expose
        private String fileName;
        @SerializedName("filePath")
        @Expose
        private String filePath;
        @SerializedName("timeKey")
        @Expose
        private String timeKey;

        public String getMessage() {
            return message;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getTimeKey() {
            return timeKey;
        }
    }
}
