/*
 * Gathers the server endpoints as static strings, each built once, when the class is first
 * initialized, by joining baseUrl with a path. Most are absolute URLs used directly, and
 * updateProfileGroup alone is a bare relative path. The fields are public and not final, so any
 * code can replace one, but doing so changes only that single string.
 */
package com.velsavan.osmessenger.Networks;

public class Url {


    /**
     * Must stay declared above every field that reads it. Static initializers run in textual
     * order, so a field placed earlier would read null here and start with "null". Reassigning it
     * later does not update the strings already built below. The system property
     * osmessenger.baseUrl (the replacement server in stubs/, for tests and runs) takes the default's place.
     */
    public static String baseUrl = System.getProperty("osmessenger.baseUrl", "https://chat.service.example:8443/osmessenger/");



    /**
     * Carries no base, matching the relative path GroupProfileEditInterface posts to; Retrofit
     * resolves such a path against its own configured base URL.
     */
    public static String updateProfileGroup = "groups/updateGroupProfile";
    /**
     * Ends with a slash, as do the next three, so text appended to any of them starts a new path
     * level.
     */
    public static String urlGetGroupPicProfile = Url.baseUrl + "tofile/viewImageGroupProfilePic/";
    public static String urlGetPersonalPicProfile = Url.baseUrl + "tofile/viewImageProfilePic/";
    public static String urlGetPersonalFile = Url.baseUrl + "tofile/getPersonalFile/";
    public static String urlGetGroupFile = Url.baseUrl + "tofile/getGroupFile/";
    /**
     * Plain concatenation means baseUrl must end in a slash. The default does, but a property
     * value such as 'app' without one would turn this into 'appaccessChats/logout'.
     */
    public static String urlLogout =Url.baseUrl +"accessChats/logout";
    public static String LoginUrlWithVerification =Url.baseUrl +"accessChats/loginWithVerification";
    public static String verification =Url.baseUrl +"accessChats/verification";
    public static String getChatList =Url.baseUrl +"accessChats/getChatList";
    public static String setUnlockUrl =Url.baseUrl +"accessChats/unLock";
    public static String getForwardList =Url.baseUrl +"accessChats/getForwardList";
    public static String getActiveSessionList =Url.baseUrl +"accessChats/getActiveSession";
    public static String setTerminateOneSession =Url.baseUrl +"accessChats/terminateActiveSession";
    public static String setTerminateAllSession =Url.baseUrl +"accessChats/terminateAllActiveSession";
    public static String removeFromChatLIst =Url.baseUrl +"accessChats/removeFromChatList";



    /**
     * From here the fields are grouped by the server's first path segment: contacts,
     * personalmessages, groupmessages, groups, personals, recoverypass, call and copyingrecord.
     */
    public static String GetContacts =Url.baseUrl +"contacts/getEmailContact";
    public static String getNearByContacts =Url.baseUrl +"contacts/getNearByContacts";




    /**
     * Same path as FilePersonalMessageUploadInterface.upload; changing one without the other sends
     * the two callers to different endpoints.
     */
    public static String sendPersonalMessage =Url.baseUrl +"personalmessages/saveMessage";
    public static String getPersonalMessages=Url.baseUrl +"personalmessages/getMessages";
    public static String deletePersonalMessages=Url.baseUrl +"personalmessages/deleteMessage";
    public static String editPersonalMessage=Url.baseUrl +"personalmessages/editMessage";
    public static String clearUnread=Url.baseUrl +"personalmessages/clearUnreadMessage";



    public static String getGroupMessages=Url.baseUrl +"groupmessages/getGroupMessages";
    /**
     * Same path as FileGroupMessageUploadInterface.upload, which must change along with it.
     */
    public static String sendGroupMessages=Url.baseUrl +"groupmessages/saveGroupMessage";
    public static String editGroupMessage=Url.baseUrl +"groupmessages/editGroupMessage";
    public static String deleteGroupMessage=Url.baseUrl +"groupmessages/deleteGroupMessage";
    public static String clearUnreadGroup=Url.baseUrl +"groupmessages/clearUnreadMessage";


    public static String getGroupProfileAndMember=Url.baseUrl +"groups/getGroupProfileAndMemberList";
    public static String setMemberToAdmin=Url.baseUrl +"groups/setMemberToAdmin";
    public static String setAdminToMember=Url.baseUrl +"groups/setAdminToMember";
    public static String setRemoveFromGroup=Url.baseUrl +"groups/removeFromGroup";
    public static String setLeaveFromGroup=Url.baseUrl +"groups/leaveGroupMember";
    public static String setOneNewMemberGroup=Url.baseUrl +"groups/addGroupMember";
    public static String setMoreThanOneNewMember=Url.baseUrl +"groups/addGroupMemberMoreThanOne";
    public static String getNonMemberContacts=Url.baseUrl+"groups/getNonMemberContactList";

    public static String setToGroupBurn=Url.baseUrl +"groups/setGroupToSendBurnMessage";



    public static String changePersonalPassword=Url.baseUrl +"personals/changePassword";
    public static String getPersonalProfile=Url.baseUrl +"personals/getProfileInfo";
    public static String changePhoneNumber=Url.baseUrl +"personals/changePhoneNumber";


    public static String recoveryPass=Url.baseUrl+"recoverypass/recovery";


    public static String getCallerName=Url.baseUrl+"call/getCallerName";


    public static String sendCopyRecord=Url.baseUrl +"copyingrecord/saveCopyingRecord";







}
