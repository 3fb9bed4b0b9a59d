/*
 * Holds one row of a one-to-one conversation for display: text, an optional file, reply and
 * forward links, a map location, the sender's name and a date-header flag. It mirrors
 * GroupChatModel but has no group id or sender id, and it takes its constructor arguments in a
 * different order. The flags isReply, isForward and isMap are strings, while fromMe, hasFile and
 * dateHeader are booleans. Each field has a plain getter and setter.
 */
package com.velsavan.osmessenger.Models;

public class PersonalChatModel {
    /**
     * The empty-string defaults for messageID and textMessage are always overwritten by the
     * constructor, so they only hold if a caller passes empty strings.
     */
    String messageID="",textMessage="" ,fileName,fileUrl,datetime,filePath,isReply,replyId,isForward,forwardFrom,forwardName,senderName,isMap,latitude,longitude;
    boolean fromMe,hasFile;

    /**
     * Marks a row that separates messages by date; the other fields are still stored for such a
     * row.
     */
    boolean dateHeader;


    /**
     * Eighteen positional arguments. hasFile comes third, straight after the text, and fromMe
     * comes seventh, after datetime. This differs from GroupChatModel, so code that builds both
     * models must not reuse one argument order for the other.
     */
    public PersonalChatModel(String messageId,String textMessage, boolean hasFile, String fileName, String fileUrl, String datetime, boolean fromMe,String filePath,String isReply,String replyId,String isForward,String forwardFrom,String forwardName,String senderName,String isMap,String latitude,String longitude,boolean dateHeader) {
        this.textMessage = textMessage;
        this.hasFile = hasFile;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.datetime = datetime;
        this.fromMe = fromMe;
        this.messageID = messageId;
        this.filePath=filePath;
        this.isReply=isReply;
        this.replyId=replyId;
        this.isForward=isForward;
        this.forwardFrom=forwardFrom;
        this.forwardName=forwardName;
        this.senderName=senderName;
        this.isMap=isMap;
        this.latitude=latitude;
        this.longitude=longitude;
        // Fields are only assigned; nothing is validated or derived, so a null or malformed
        // latitude or longitude is stored as given.
        this.dateHeader=dateHeader;
    }

    public void setIsMap(String isMap) {
        this.isMap = isMap;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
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

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setForwardFrom(String forwardFrom) {
        this.forwardFrom = forwardFrom;
    }

    public void setForwardName(String forwardName) {
        this.forwardName = forwardName;
    }

    public void setIsForward(String isForward) {
        this.isForward = isForward;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setDateHeader(boolean dateHeader) {
        this.dateHeader = dateHeader;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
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

    public String getIsForward() {
        return isForward;
    }

    public String getIsReply() {
        return isReply;
    }

    public String getReplyId() {
        return replyId;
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

    public String getTextMessage() {
        return textMessage;
    }
    public String getMessageID() {
        return messageID;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isHasFile() {
        return hasFile;
    }
    public  String getSenderName()
    {
        return senderName;
    }
    public String getIsMap() {
        return isMap;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isDateHeader() {
        return dateHeader;
    }
}
