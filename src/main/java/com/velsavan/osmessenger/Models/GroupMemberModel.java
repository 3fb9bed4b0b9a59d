/*
 * Holds one group member's ids, member type, name, last-seen value and profile picture as strings,
 * with a getter and setter for each.
 */
package com.velsavan.osmessenger.Models;

public class GroupMemberModel {
    /**
     * Declared without an access modifier, so other classes in this package can read and write the
     * fields directly, bypassing the setters.
     */
    String memberId,accountId,memberType,name,lastSeen,profilePic;

    /**
     * The two ids come first, as memberId then accountId, before type, name, last-seen and
     * picture; all are strings, so a swapped order compiles without error.
     */
    public GroupMemberModel(String memberId,String accountId, String memberType, String name, String lastSeen, String profilePic) {
        this.memberId=memberId;
        this.accountId=accountId;
        this.memberType = memberType;
        this.name = name;
        this.lastSeen = lastSeen;
        this.profilePic = profilePic;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getLastSeen() {
        return lastSeen;
    }
}
