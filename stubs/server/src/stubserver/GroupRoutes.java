// Replacement server for the app's backend, for tests and tries on this machine: groups (groups/),
// their members and admins, and their pictures (tofile/viewImageGroupProfilePic/).
package stubserver;

import stubserver.State.Group;
import stubserver.State.Member;
import stubserver.State.Session;
import stubserver.State.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replies are JSON with "error" "false", or "true" and "message". Pictures are paths relative to
 * the base URL. Members see a group; only its admins (memberType "1") change it or its members.
 */
final class GroupRoutes {

    /** The colour of a group's picture until one is uploaded. */
    static final String GROUP_COLOUR = "#607D8B";

    private GroupRoutes() {
    }

    static void register(StubServer server) {
        State state = server.state;

        // createGroup (CreateGroupActivity, multipart): groupName, accountId, memberId (the members'
        // user ids, separated by "|" or ","), clientId, accessToken, and an optional picture part
        // (any name). The caller becomes its admin; an empty name is refused.
        // -> groupId, groupName, groupProfilePic, dateCreated, chatId (the chat list id).
        server.route("groups/createGroup", req -> {
            Session session = server.auth(req);
            String name = or(req.field("groupName"), "").trim();
            if (name.isEmpty()) {
                return StubServer.fail("The group needs a name");
            }
            List<User> members = users(state, req.need("memberId"));
            Group group = state.newGroup(name, session.userId);
            for (User user : members) {
                if (group.member(user.id) == null) {
                    state.addMember(group, user.id, "0");
                }
            }
            picture(group, req);
            Map<String, Object> reply = profile(group);
            reply.put("dateCreated", group.createdAt);
            reply.put("chatId", group.chatId);
            return reply;
        });

        // getGroupProfileAndMemberList: groupId, accountId, clientId, accessToken (a member's)
        // -> accountIdMemberType (the caller's), groupName, groupId, groupProfilePic, memberSize,
        // groupMember[]: memberId, accountId, memberType, userFullname, timeAgo (last seen, e.g.
        // "5 minutes ago"), memberProfilePic.
        server.route("groups/getGroupProfileAndMemberList", req -> {
            String me = server.auth(req).userId;
            Group group = MessageRoutes.memberGroup(state, req.need("groupId"), me);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Member member : group.members) {
                User user = state.user(member.userId);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("memberId", member.id);
                row.put("accountId", user.id);
                row.put("memberType", member.type);
                row.put("userFullname", user.name);
                row.put("timeAgo", timeAgo(user.lastSeen));
                row.put("memberProfilePic", "tofile/viewImageProfilePic/" + user.id);
                rows.add(row);
            }
            Map<String, Object> reply = profile(group);
            reply.put("accountIdMemberType", group.member(me).type);
            reply.put("memberSize", String.valueOf(group.members.size()));
            reply.put("groupMember", rows);
            return reply;
        });

        // setMemberToAdmin / setAdminToMember: groupId, memberId (the membership's id), clientId,
        // accessToken (an admin's) -> memberType (the member's new type, "1" or "0").
        server.route("groups/setMemberToAdmin", req -> memberType(server, req, "1"));
        server.route("groups/setAdminToMember", req -> memberType(server, req, "0"));

        // removeFromGroup: groupId, memberId (the membership's id), clientId, accessToken (an
        // admin's) -> the member leaves the group, and its chat leaves the member's list.
        server.route("groups/removeFromGroup", req -> {
            Group group = adminGroup(server, req);
            group.members.remove(member(group, req.need("memberId")));
            return StubServer.ok();
        });

        // leaveGroupMember: groupId, accountId, clientId, accessToken -> the caller leaves the group.
        server.route("groups/leaveGroupMember", req -> {
            String me = server.auth(req).userId;
            Group group = MessageRoutes.memberGroup(state, req.need("groupId"), me);
            group.members.remove(group.member(me));
            return StubServer.ok();
        });

        // addGroupMember (AddNewMemberActivity, one contact): groupId, memberId (the user id to
        // add), accountId, clientId, accessToken (an admin's) -> memberSize.
        // addGroupMemberMoreThanOne: the same with memberId the user ids separated by "," or "|".
        StubServer.Route add = req -> {
            Group group = adminGroup(server, req);
            for (User user : users(state, req.need("memberId"))) {
                if (group.member(user.id) == null) {
                    state.addMember(group, user.id, "0");
                }
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("memberSize", String.valueOf(group.members.size()));
            return reply;
        };
        server.route("groups/addGroupMember", add);
        server.route("groups/addGroupMemberMoreThanOne", add);

        // getNonMemberContactList (AddNewMemberActivity): groupId, accountId, clientId, accessToken
        // (a member's) -> contacts[]: userid, name, email, phone (as syncContacts names them) of the
        // users who are not in the group.
        server.route("groups/getNonMemberContactList", req -> {
            String me = server.auth(req).userId;
            Group group = MessageRoutes.memberGroup(state, req.need("groupId"), me);
            List<Map<String, Object>> contacts = new ArrayList<>();
            for (User user : state.users.values()) {
                if (group.member(user.id) == null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userid", user.id);
                    row.put("name", user.name);
                    row.put("email", user.email);
                    row.put("phone", user.phone);
                    contacts.add(row);
                }
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("contacts", contacts);
            return reply;
        });

        // setGroupToSendBurnMessage: groupId, accessToken (an admin's), clientId, burnTime (minutes,
        // "0" off) -> burn ("false" when off, else the minutes). The group's next messages burn.
        server.route("groups/setGroupToSendBurnMessage", req -> {
            Group group = adminGroup(server, req);
            group.burnTime = String.valueOf(Integer.parseInt(req.need("burnTime").trim()));
            Map<String, Object> reply = StubServer.ok();
            reply.put("burn", "0".equals(group.burnTime) ? "false" : group.burnTime);
            return reply;
        });

        // updateGroupProfile (GroupProfileEdit, multipart): groupName, groupId, accountId, clientId,
        // accessToken (an admin's), and an optional picture part (any name; without one the picture
        // stays). An empty name is refused. -> groupId, groupName, groupProfilePic.
        server.route("groups/updateGroupProfile", req -> {
            Group group = adminGroup(server, req);
            String name = or(req.field("groupName"), "").trim();
            if (name.isEmpty()) {
                return StubServer.fail("The group needs a name");
            }
            group.name = name;
            picture(group, req);
            return profile(group);
        });

        // GET tofile/viewImageGroupProfilePic/{groupId} (no token) -> the uploaded picture, or a
        // PNG in one colour; 404 for an unknown group.
        server.route("tofile/viewImageGroupProfilePic/", req -> {
            Group group = state.groups.get(req.tail);
            if (group == null) {
                return StubServer.Reply.json(404, StubServer.fail("No such group"));
            }
            return Pictures.reply(group.picture, group.pictureType, GROUP_COLOUR);
        });
    }

    /** The group named by groupId, when the caller is one of its admins. */
    private static Group adminGroup(StubServer server, Request req) {
        String me = server.auth(req).userId;
        Group group = MessageRoutes.memberGroup(server.state, req.need("groupId"), me);
        if (!"1".equals(group.member(me).type)) {
            throw new StubServer.Failure("Only an admin of the group can do this");
        }
        return group;
    }

    private static Map<String, Object> memberType(StubServer server, Request req, String type) {
        Member member = member(adminGroup(server, req), req.need("memberId"));
        member.type = type;
        Map<String, Object> reply = StubServer.ok();
        reply.put("memberType", member.type);
        return reply;
    }

    private static Member member(Group group, String memberId) {
        for (Member member : group.members) {
            if (member.id.equals(memberId)) {
                return member;
            }
        }
        throw new StubServer.Failure("No such member");
    }

    /** The users of a list of ids separated by "|" or "," (quotes and blanks dropped). */
    private static List<User> users(State state, String ids) {
        List<User> users = new ArrayList<>();
        for (String id : ids.split("[|,]")) {
            id = id.replace("'", "").replace("\"", "").trim();
            if (!id.isEmpty()) {
                users.add(state.needUser(id));
            }
        }
        return users;
    }

    private static void picture(Group group, Request req) {
        Request.Part file = req.file();
        if (file != null) {
            group.picture = file.bytes;
            group.pictureType = file.contentType;
        }
    }

    private static Map<String, Object> profile(Group group) {
        Map<String, Object> reply = StubServer.ok();
        reply.put("groupId", group.id);
        reply.put("groupName", group.name);
        reply.put("groupProfilePic", "tofile/viewImageGroupProfilePic/" + group.id);
        return reply;
    }

    /** How long ago a "yyyy-MM-dd HH:mm:ss" time was, in words; "a long time ago" when never. */
    static String timeAgo(String dateTime) {
        long seconds;
        try {
            seconds = (System.currentTimeMillis() - new SimpleDateFormat(State.DATE_FORMAT).parse(dateTime).getTime()) / 1000L;
        } catch (Exception e) {
            return "a long time ago";
        }
        if (seconds < 60) {
            return "just now";
        }
        long[] sizes = {60, 3600, 86400};
        String[] units = {"minute", "hour", "day"};
        int i = seconds < 3600 ? 0 : seconds < 86400 ? 1 : 2;
        long n = seconds / sizes[i];
        return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
    }

    private static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
