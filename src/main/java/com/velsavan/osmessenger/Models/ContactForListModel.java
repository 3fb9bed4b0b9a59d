/*
 * Carries one contact row for a list: four strings fixed by the constructor and a selection flag,
 * the one value that can change afterwards.
 */
package com.velsavan.osmessenger.Models;

/**
 * One row of the contact lists (ContactActivity, SelectMemberGroupActivity), with the same
 * selected flag as ChatListModel.
 */
public class ContactForListModel {
    String profilePic;
    String name;
    String userId;
    String email;
    /**
     * Starts false for every new row, so a row built afresh carries no earlier selection.
     */
    boolean selected = false;

    public ContactForListModel(String profilePic, String name, String userId, String email) {
        this.profilePic = profilePic;
        this.name = name;
        this.userId = userId;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
