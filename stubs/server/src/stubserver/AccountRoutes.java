// Replacement server for the app's backend, for tests and tries on this machine: accounts and
// sessions (accessChats/), contacts, personal settings and profile, profile pictures, password
// recovery, caller names and copy records.
package stubserver;

import com.google.gson.JsonElement;
import stubserver.State.Chat;
import stubserver.State.CopyRecord;
import stubserver.State.Group;
import stubserver.State.Message;
import stubserver.State.Session;
import stubserver.State.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every reply is JSON with "error" "false" or "true" (then "message"), unless noted. A request
 * whose accessToken is unknown or ended gets {"error":"true","terminated":"true","errorCode":"3",
 * "message":...} (see StubServer.auth); the other fields each handler names are form fields.
 */
final class AccountRoutes {

    /** Nearby means within this many kilometres. */
    static final double NEARBY_KM = 10.0;

    private AccountRoutes() {
    }

    static void register(StubServer server) {
        State state = server.state;

        // loginWithVerification: phone, password, deviceId, deviceName, app_version, fcm_regid, clientId.
        // -> user_id, nama, user_phone_number, access_token; a new session of this device (an
        // earlier one of the same device ends) and a 6-digit code, "sent by SMS" to stdout.
        // Wrong phone or password -> error "true", message "Wrong phone number or password".
        server.route("accessChats/loginWithVerification", req -> {
            User user = state.userByPhone(normalPhone(req.need("phone")));
            if (user == null || !user.password.equals(req.need("password"))) {
                return StubServer.fail("Wrong phone number or password");
            }
            String deviceId = req.field("deviceId");
            for (Session old : state.sessions.values()) {
                if (old.userId.equals(user.id) && deviceId != null && deviceId.equals(old.deviceId)) {
                    old.ended = true;
                }
            }
            Session session = new Session();
            session.token = State.newId(32);
            session.userId = user.id;
            session.deviceId = deviceId;
            session.deviceName = orEmpty(req.field("deviceName"));
            session.appVersion = orEmpty(req.field("app_version"));
            session.fcmRegId = orEmpty(req.field("fcm_regid"));
            session.ip = req.ip;
            session.createdAt = State.now();
            session.updatedAt = session.createdAt;
            session.code = State.newCode();
            state.sessions.put(session.token, session);
            System.out.println("[stub-server] SMS to " + user.phone + ": your verification code is " + session.code);
            Map<String, Object> reply = StubServer.ok();
            reply.put("user_id", user.id);
            reply.put("nama", user.name);
            reply.put("user_phone_number", user.phone);
            reply.put("access_token", session.token);
            return reply;
        });

        // verification: user_id, accessToken, clientId, code -> the session is verified;
        // a wrong code -> error "true".
        server.route("accessChats/verification", req -> {
            Session session = server.auth(req);
            if (!session.userId.equals(req.field("user_id")) || !session.code.equals(req.field("code"))) {
                return StubServer.fail("Incorrect verification code");
            }
            session.verified = true;
            return StubServer.ok();
        });

        // logout: userId, deviceId, clientId, accessToken -> this session ends.
        server.route("accessChats/logout", req -> {
            server.auth(req).ended = true;
            return StubServer.ok();
        });

        // getChatList: accountId, clientId, accessToken, fcm_regid, lat, lng, app_version
        // -> chats[]: id, fromUserId, toUserId, withUserFullname, withUserPhotoUrl, isGroup,
        // lastMessage, lastMessageCreatedAt, lastMessageHasFile, lastMessageFromUserId, timeKey,
        // unreadMessage (newest first). Also keeps the device's token, version and position.
        server.route("accessChats/getChatList", req -> {
            Session session = server.auth(req);
            User me = state.user(session.userId);
            if (req.field("fcm_regid") != null) {
                session.fcmRegId = req.field("fcm_regid");
            }
            if (req.field("app_version") != null) {
                session.appVersion = req.field("app_version");
            }
            keepPosition(me, req);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Chat chat : state.chatListOf(me.id)) {
                rows.add(chatRow(server, chat, me.id));
            }
            rows.sort((a, b) -> ((String) b.get("lastMessageCreatedAt")).compareTo((String) a.get("lastMessageCreatedAt")));
            Map<String, Object> reply = StubServer.ok();
            reply.put("chats", rows);
            return reply;
        });

        // unLock: accountId, clientId, accessToken, password -> error "false" when it is the
        // user's password, else error "true", message "Wrong password".
        server.route("accessChats/unLock", req -> {
            Session session = server.auth(req);
            if (!state.user(session.userId).password.equals(req.need("password"))) {
                return StubServer.fail("Wrong password");
            }
            return StubServer.ok();
        });

        // getActiveSession: accountId, clientId, accessToken -> activeSession[]: accessToken,
        // updated_at, ip, device_name, app_version (the user's sessions that have not ended).
        server.route("accessChats/getActiveSession", req -> {
            Session session = server.auth(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Session s : state.sessions.values()) {
                if (!s.ended && s.userId.equals(session.userId)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("accessToken", s.token);
                    row.put("updated_at", s.updatedAt);
                    row.put("ip", s.ip);
                    row.put("device_name", s.deviceName);
                    row.put("app_version", s.appVersion);
                    list.add(row);
                }
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("activeSession", list);
            return reply;
        });

        // terminateActiveSession: accountId, clientId, accessToken, targetAccessToken,
        // currentFirebaseToken -> the user's session with targetAccessToken ends.
        server.route("accessChats/terminateActiveSession", req -> {
            Session session = server.auth(req);
            Session target = state.liveSession(req.field("targetAccessToken"));
            if (target == null || !target.userId.equals(session.userId)) {
                return StubServer.fail("No such session");
            }
            target.ended = true;
            return StubServer.ok();
        });

        // terminateAllActiveSession: accountId, clientId, accessToken, currentFirebaseToken
        // -> every other session of the user ends; this one stays.
        server.route("accessChats/terminateAllActiveSession", req -> {
            Session session = server.auth(req);
            for (Session s : state.sessions.values()) {
                if (s != session && s.userId.equals(session.userId)) {
                    s.ended = true;
                }
            }
            return StubServer.ok();
        });

        // removeFromChatList: clientId, accessToken, fromUserId, toUserId, chatListId -> the chat
        // leaves this user's list until a new message comes (chatListId, or else the chat with toUserId).
        server.route("accessChats/removeFromChatList", req -> {
            Session session = server.auth(req);
            Chat chat = state.chats.get(orEmpty(req.field("chatListId")));
            if (chat == null) {
                String to = orEmpty(req.field("toUserId"));
                Group group = state.groups.get(to);
                chat = group != null ? state.chats.get(group.chatId)
                        : state.user(to) != null ? state.chatBetween(session.userId, to) : null;
            }
            if (chat == null) {
                return StubServer.fail("No such chat");
            }
            chat.hiddenFor.add(session.userId);
            return StubServer.ok();
        });

        // syncContacts: JSON array [{"phone":...}] (no token) -> contacts[]: userid, name, email,
        // phone of the users whose phone numbers match.
        server.route("contacts/syncContacts", req -> {
            List<Map<String, Object>> contacts = new ArrayList<>();
            if (req.json != null && req.json.isJsonArray()) {
                for (JsonElement item : req.json.getAsJsonArray()) {
                    JsonElement phone = item.isJsonObject() ? item.getAsJsonObject().get("phone") : null;
                    User user = phone == null || phone.isJsonNull() ? null : state.userByPhone(normalPhone(phone.getAsString()));
                    if (user != null && !containsUser(contacts, user.id)) {
                        contacts.add(contact(user));
                    }
                }
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("contacts", contacts);
            return reply;
        });

        // getNearByContacts: accountId, clientId, accessToken, lat, lng -> contacts[]: userid,
        // name, email, phone, distance (km, e.g. "1.2"), chatId (of an existing chat with them, or
        // ""), nearest first: the other users whose last position is within 10 km of the one sent.
        server.route("contacts/getNearByContacts", req -> {
            Session session = server.auth(req);
            User me = state.user(session.userId);
            keepPosition(me, req);
            List<Map<String, Object>> near = new ArrayList<>();
            if (me.lat != null && me.lng != null) {
                for (User other : state.users.values()) {
                    if (other == me || other.lat == null || other.lng == null) {
                        continue;
                    }
                    double km = distanceKm(me.lat, me.lng, other.lat, other.lng);
                    if (km <= NEARBY_KM) {
                        Map<String, Object> row = contact(other);
                        row.put("distance", String.format(java.util.Locale.ROOT, "%.1f", km));
                        row.put("chatId", existingChatId(state, me.id, other.id));
                        near.add(row);
                    }
                }
            }
            near.sort((a, b) -> Double.compare(Double.parseDouble((String) a.get("distance")), Double.parseDouble((String) b.get("distance"))));
            Map<String, Object> reply = StubServer.ok();
            reply.put("contacts", near);
            return reply;
        });

        // changePassword: accountId, currentPass, newPass, clientId, accessToken -> error "false";
        // else errorCode "1" (current password wrong) or "2" (new one shorter than 6).
        server.route("personals/changePassword", req -> {
            User me = state.user(server.auth(req).userId);
            if (!me.password.equals(req.need("currentPass"))) {
                return withCode(StubServer.fail("Current password does not match"), "errorCode", "1");
            }
            String newPass = req.need("newPass");
            if (newPass.length() < 6) {
                return withCode(StubServer.fail("The new password needs at least 6 characters"), "errorCode", "2");
            }
            me.password = newPass;
            return StubServer.ok();
        });

        // changePhoneNumber: accountId, accessToken, clientId, password, phone -> error "false",
        // status_change "1"; else status_change "2" (wrong password) or "3" (number in use).
        server.route("personals/changePhoneNumber", req -> {
            User me = state.user(server.auth(req).userId);
            if (!me.password.equals(req.need("password"))) {
                return withCode(StubServer.fail("Password incorrect"), "status_change", "2");
            }
            String phone = normalPhone(req.need("phone"));
            User owner = state.userByPhone(phone);
            if (owner != null && owner != me) {
                return withCode(StubServer.fail("This phone number is used by another account"), "status_change", "3");
            }
            me.phone = phone;
            return withCode(StubServer.ok(), "status_change", "1");
        });

        // getProfileInfo: accountId, userId (whose profile), clientId, accessToken -> userId,
        // userFullname, email, phone, profilePic (relative to the base URL, like groupProfilePic).
        server.route("personals/getProfileInfo", req -> {
            server.auth(req);
            User user = state.needUser(req.field("userId"));
            Map<String, Object> reply = StubServer.ok();
            reply.put("userId", user.id);
            reply.put("userFullname", user.name);
            reply.put("email", user.email);
            reply.put("phone", user.phone);
            reply.put("profilePic", "tofile/viewImageProfilePic/" + user.id);
            return reply;
        });

        // changeProfilePic: multipart accountId, clientId, accessToken, and a file part (any name)
        // -> the picture is stored; without a file the picture goes back to the plain colour.
        // Reply: error "false", profilePic (relative path).
        server.route("personals/changeProfilePic", req -> {
            User me = state.user(server.auth(req).userId);
            Request.Part file = req.file();
            me.picture = file == null ? null : file.bytes;
            me.pictureType = file == null ? null : file.contentType;
            Map<String, Object> reply = StubServer.ok();
            reply.put("profilePic", "tofile/viewImageProfilePic/" + me.id);
            return reply;
        });

        // GET tofile/viewImageProfilePic/{userId} (no token) -> the uploaded picture or a PNG
        // in the user's colour; 404 for an unknown user.
        server.route("tofile/viewImageProfilePic/", req -> {
            User user = state.user(req.tail);
            if (user == null) {
                return StubServer.Reply.json(404, StubServer.fail("No such user"));
            }
            return Pictures.reply(user.picture, user.pictureType, user.colour);
        });

        // recoverypass/recovery: GET -> an HTML page with a phone number form; POST phone -> a
        // new password, "mailed" to the user's email (printed to stdout), and the page says so.
        server.route("recoverypass/recovery", req -> {
            String text = "Enter the phone number of your account. A new password will be sent to its email.";
            if ("POST".equals(req.method)) {
                User user = state.userByPhone(normalPhone(orEmpty(req.field("phone"))));
                if (user == null) {
                    text = "No account uses this phone number.";
                } else {
                    user.password = State.newId(8);
                    System.out.println("[stub-server] mail to " + user.email + ": your new password is " + user.password);
                    text = "A new password was sent to " + user.email.replaceAll("(?<=.).(?=[^@]*@)", "*") + ".";
                }
            }
            return StubServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Password recovery</title>"
                    + "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>Password recovery</h3>"
                    + "<p id=\"status\">" + text + "</p><form method=\"post\" action=\"recovery\">"
                    + "<input name=\"phone\" type=\"tel\" placeholder=\"Phone number\"> <button type=\"submit\">Send</button>"
                    + "</form></body></html>");
        });

        // getCallerName: callerId (the caller's user id, as the call names it), clientId,
        // accessToken -> callerName.
        server.route("call/getCallerName", req -> {
            server.auth(req);
            Map<String, Object> reply = StubServer.ok();
            reply.put("callerName", state.needUser(req.field("callerId")).name);
            return reply;
        });

        // saveCopyingRecord: accountId, messageId (ids, each followed by "|"), isGroup ("1"/"0"),
        // clientId, accessToken -> one record per message id; reply saved (the count).
        server.route("copyingrecord/saveCopyingRecord", req -> {
            Session session = server.auth(req);
            int saved = 0;
            for (String id : orEmpty(req.field("messageId")).split("\\|")) {
                Message message = state.messages.get(id.trim());
                if (message == null) {
                    continue;
                }
                CopyRecord record = new CopyRecord();
                record.userId = session.userId;
                record.messageId = message.id;
                record.isGroup = message.groupId != null ? "1" : "0";
                record.createdAt = State.now();
                state.copyRecords.add(record);
                saved++;
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("saved", String.valueOf(saved));
            return reply;
        });
    }

    private static Map<String, Object> chatRow(StubServer server, Chat chat, String me) {
        State state = server.state;
        Message last = null;
        for (Message m : state.messagesOf(chat.id)) {
            if (!m.deleted) {
                last = m;
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", chat.id);
        row.put("fromUserId", me);
        if (chat.group) {
            Group group = state.groups.get(chat.groupId);
            row.put("toUserId", group.id);
            row.put("withUserFullname", group.name);
            row.put("withUserPhotoUrl", server.baseUrl() + "tofile/viewImageGroupProfilePic/" + group.id);
        } else {
            User peer = state.user(chat.peerOf(me));
            row.put("toUserId", peer.id);
            row.put("withUserFullname", peer.name);
            row.put("withUserPhotoUrl", server.baseUrl() + "tofile/viewImageProfilePic/" + peer.id);
        }
        row.put("isGroup", chat.group ? "1" : "0");
        row.put("lastMessage", last == null ? "" : last.message);
        row.put("lastMessageCreatedAt", last == null ? chat.createdAt : last.createdAt);
        row.put("lastMessageHasFile", last == null ? "0" : last.hasFile);
        row.put("lastMessageFromUserId", last == null ? "" : last.senderId);
        row.put("timeKey", last == null ? "0" : last.timeKey);
        row.put("unreadMessage", String.valueOf(state.unread(chat, me)));
        return row;
    }

    private static Map<String, Object> contact(User user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userid", user.id);
        row.put("name", user.name);
        row.put("email", user.email);
        row.put("phone", user.phone);
        return row;
    }

    private static boolean containsUser(List<Map<String, Object>> contacts, String id) {
        for (Map<String, Object> row : contacts) {
            if (id.equals(row.get("userid"))) {
                return true;
            }
        }
        return false;
    }

    private static String existingChatId(State state, String a, String b) {
        for (Chat chat : state.chats.values()) {
            if (!chat.group && ((a.equals(chat.userA) && b.equals(chat.userB)) || (a.equals(chat.userB) && b.equals(chat.userA)))) {
                return chat.id;
            }
        }
        return "";
    }

    /** The position sent in lat/lng, when both are numbers. */
    private static void keepPosition(User user, Request req) {
        try {
            double lat = Double.parseDouble(req.field("lat"));
            double lng = Double.parseDouble(req.field("lng"));
            user.lat = lat;
            user.lng = lng;
        } catch (NullPointerException | NumberFormatException e) {
            // no position sent
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The number as the app normalises it: no spaces, hyphens or "+", and "08..." as "628...". */
    static String normalPhone(String phone) {
        String digits = phone.replaceAll("[\\s+-]", "");
        return digits.startsWith("08") ? "62" + digits.substring(1) : digits;
    }

    private static Map<String, Object> withCode(Map<String, Object> reply, String name, String code) {
        reply.put(name, code);
        return reply;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
