/*
 * Models one row of the conversation list and makes the rows sortable newest first. The
 * constructor keeps the raw dateTime text and also parses it once into a Date with the pattern
 * "yyyy-MM-dd HH:mm:ss". compareTo works only on that parsed Date.
 */
package com.velsavan.osmessenger.Models;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatListModel implements Comparable<ChatListModel> {
    String profilePicUrl;
    String name;
    String lastMessage;
    String dateTime;
    String idList;
    String newMessageCount;
    String recipent_id;
    String isGroup;
    /**
     * Starts false, so a new row is unselected until setSelected is called.
     */
    boolean selected=false;
    /**
     * Derived from dateTime in the constructor and stays null if parsing fails. It is the only
     * value compareTo reads.
     */
    Date date;


    public ChatListModel(String profilePicUrl, String name, String lastMessage, String dateTime, String idList, String newMessageCount,String recipentId,String isGroup) {
        this.profilePicUrl = profilePicUrl;
        this.name = name;
        this.lastMessage = lastMessage;
        this.dateTime = dateTime;
        this.idList = idList;
        this.newMessageCount = newMessageCount;
        this.recipent_id=recipentId;
        this.isGroup=isGroup;
        try {
            // A new SimpleDateFormat is built on each call and uses the device's default time
            // zone. Text that does not match the pattern, such as a bare date with no time, leaves
            // date null, which makes the row sort last.
            date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public void setIsGroup(String isGroup)
    {
        this.isGroup=isGroup;
    }
    /**
     * Does not re-parse the text, so after this call date and dateTime can disagree, and sorting
     * still follows the old date.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
    public void setIdList(String idList) {
        this.idList = idList;
    }
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setNewMessageCount(String newMessageCount) {
        this.newMessageCount = newMessageCount;
    }
    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
    public void setRecipent_id(String recipent_id) {
        this.recipent_id = recipent_id;
    }
    /**
     * Setting date directly changes the sort position without touching the displayed dateTime
     * text.
     */
    public void setDate(Date date) {
        this.date = date;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDateTime() {
        return dateTime;
    }
    public Date getDate()
    {
        return date;
    }
    public String getIdList() {
        return idList;
    }
    public String getLastMessage() {
        return lastMessage;
    }
    public String getName() {
        return name;
    }
    public String getNewMessageCount() {
        return newMessageCount;
    }
    public String getProfilePicUrl() {
        return profilePicUrl;
    }
    public String getRecipent_id() {
        return recipent_id;
    }
    public String getIsGroup() {
        return isGroup;
    }
    public boolean isSelected(){ return selected; }

    /**
     * An entry whose date is null (unparsed) sorts after every dated entry, and equal to another
     * such entry.
     */
    @Override
    public int compareTo(@NonNull ChatListModel chatListModel) {
        if (getDate()==null || chatListModel.getDate()==null)
        {
            return getDate()==null ? (chatListModel.getDate()==null ? 0 : 1) : -1;
        }
        // The comparison is reversed, the other row against this one, so a later date sorts first.
        // If this row is older, other.compareTo(this) is positive, placing this row after the
        // other.
        return chatListModel.getDate().compareTo(getDate());
    }
}
