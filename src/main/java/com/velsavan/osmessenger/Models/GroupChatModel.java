/*
 * Holds one row of a group conversation for display: message text, an optional file, reply and
 * forward links, a map location and the sender's identity. fromMe and hasFile are real booleans,
 * but isReply, isForward and isMap are strings. dateHeader marks whether the row is a date
 * separator instead of a message. Every field has a plain getter and setter.
 */
package com.velsavan.osmessenger.Models;

public class GroupChatModel {
    /**
     * These empty-string defaults are overwritten by the constructor, so a null argument still
     * leaves the field null.
     */
    String messageID="";
    String textMessage="" ;
    String  fileName;
    String  fileUrl;
    String  datetime;
    /**
     * Set by the caller, not worked out here from senderId.
     */
    boolean fromMe;
    boolean hasFile;
    String senderName;
    String groupID;
    String filePath;
    String isReply;
    String replyId;
    String isForward;
    String forwardFrom;
    String forwardName;
    String senderId;
    String isMap;
    String latitude;
    String longitude;
    /**
     * Kept as a separate flag, so a header row still carries the other fields it was given.
     */
    boolean dateHeader;


    /**
     * Twenty positional arguments, whose order differs from PersonalChatModel's: sender name and
     * id come third and fourth, and hasFile comes ninth, after fromMe. Mixing up adjacent String
     * arguments is not caught by the compiler.
     */
    public GroupChatModel(String messageId,String textMessage,String senderName,String senderId,String fileName, String fileUrl, String datetime, boolean fromMe, boolean hasFile,String groupID,String filePath,String isReply,String replyId,String isForward,String forwardFrom,String forwardName,String isMap,String latitude,String longitude,boolean dateHeader) {
        this.messageID = messageId;
        this.textMessage = textMessage;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.datetime = datetime;
        this.fromMe = fromMe;
        this.hasFile = hasFile;
        this.senderName=senderName;
        this.groupID=groupID;
        this.filePath=filePath;
        this.isReply=isReply;
        this.replyId=replyId;
        this.isForward=isForward;
        this.forwardFrom=forwardFrom;
        this.forwardName=forwardName;
        this.senderId=senderId;
        this.isMap=isMap;
        this.latitude=latitude;
        this.longitude=longitude;
        // The constructor only assigns fields; it parses, checks and derives nothing, so any value
        // a caller passes, including null, is stored as given.
        this.dateHeader=dateHeader;

    }

    public void setDateHeader(boolean dateHeader) {
        this.dateHeader = dateHeader;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setIsMap(String isMap) {
        this.isMap = isMap;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public void setHasFile(boolean hasFile) {
        this.hasFile = hasFile;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }
    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setForwardFrom(String forwardFrom) {
        this.forwardFrom = forwardFrom;
    }

    public void setForwardName(String forwardName) {
        this.forwardName = forwardName;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public void setIsForward(String isForward) {
        this.isForward = isForward;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getTextMessage() {
        return textMessage;
    }
    public  String getSenderName()
    {
        return senderName;
    }
    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isHasFile() {
        return hasFile;
    }
    public String getGroupID()
    {
        return groupID;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getIsReply() {
        return isReply;
    }
    public String getIsForward() {
        return isForward;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getForwardFrom() {
        return forwardFrom;
    }

    public String getForwardName() {
        return forwardName;
    }

    public String getSenderId() {
        return senderId;
    }



    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getIsMap() {
        return isMap;
    }

    public boolean isDateHeader() {
        return dateHeader;
    }
}
