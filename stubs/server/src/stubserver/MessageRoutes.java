// Replacement server for the app's backend, for tests and tries on this machine: personal and group
// messages (personalmessages/, groupmessages/) and their files as password-protected zips (tofile/).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import stubserver.State.Group;
import stubserver.State.Message;
import stubserver.State.Session;
import stubserver.State.User;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A device sends a text encrypted with key sender[0..8]+recipient[0..8] (a group: group id[0..16])
 * and the IV it names in "iv"; a file's text (its name) comes plain. The server keeps each message
 * under its time key (see State.Message), as every reply and the chat list hand it out. Replies are
 * JSON with "error" "false", or "true" and "message"; all other values are strings unless noted.
 */
final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(StubServer server) {
        State state = server.state;

        // saveMessage (SendTextService, form): mnc, mcc, lac, cid, lng, lat, iv, messageText,
        // accountId (sender), profileId (recipient), containtFile "0", clientId, accessToken, isReply,
        // replayId, isBurn, burnTime, isForward, forwardedFrom, isMap, latitudeForMap, longitudeForMap.
        // UploadService sends the same as multipart with containtFile "1", fileType, a plain
        // messageText and the file part "userfile".
        // -> msgId, message{message, fileName, filePath, timeKey}.
        server.route("personalmessages/saveMessage", req -> {
            Session session = ownAccount(server, req, "accountId");
            User recipient = state.needUser(req.need("profileId"));
            boolean hasFile = "1".equals(req.field("containtFile"));
            String text = hasFile ? req.need("messageText")
                    : Crypto.decrypt(req.need("messageText"), prefix(session.userId, 8) + prefix(recipient.id, 8), req.need("iv"));
            Message m = state.newPersonalMessage(session.userId, recipient.id, text);
            fill(m, req::field);
            if (hasFile) {
                attach(m, req, "/upload/personalFiles/");
            }
            return saved(m);
        });

        // saveGroupMessage (SendTextService, form): group_chat_id, sender_id, sender_name, message,
        // has_file "0", file_type, mnc, lac, mcc, cid, iv, longitude, latitude, clientId, accessToken,
        // isReply, replayId, isBurn, burnTime, isForward, forwardedFrom, isMap, latitudeForMap,
        // longitudeForMap. UploadService: multipart, has_file "1", a plain message, file part
        // "userfile". The sender must be a member; a group's burn time marks its new messages.
        // -> msgId, message{message, fileName, filePath, timeKey}.
        server.route("groupmessages/saveGroupMessage", req -> {
            Session session = ownAccount(server, req, "sender_id");
            Group group = memberGroup(state, req.need("group_chat_id"), session.userId);
            boolean hasFile = "1".equals(req.field("has_file"));
            String text = hasFile ? req.need("message") : Crypto.decrypt(req.need("message"), prefix(group.id, 16), req.need("iv"));
            Message m = state.newGroupMessage(session.userId, group, text);
            fill(m, req::field);
            if (!"0".equals(group.burnTime)) {
                m.isBurn = "1";
                m.burnTime = group.burnTime;
            }
            if (hasFile) {
                attach(m, req, "/upload/groupFiles/");
            }
            return saved(m);
        });

        // getMessages: accountId, profileId, clientId, chatId, fcm_regid, accessToken
        // -> chatId; messages[] (oldest first, deleted ones left out): fromUserId, fromUserFullname,
        // id, message, timeKey, containtFile, fileName, filePath, fileUrl (relative, "" without a
        // file), is_reply, reply_id, forward, forwarded_from, forward_name, ismap, map_longitude,
        // map_latitude, is_burn, burn_time, readMessage ("2" read by the recipient, else "1"),
        // readTime, date.
        server.route("personalmessages/getMessages", req -> {
            Session session = ownAccount(server, req, "accountId");
            User peer = state.needUser(req.need("profileId"));
            State.Chat chat = state.chatBetween(session.userId, peer.id);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Message m : state.messagesOf(chat.id)) {
                if (m.deleted) {
                    continue;
                }
                Map<String, Object> row = row(m, "id", "tofile/getPersonalFile/");
                row.put("reply_id", m.replyId);
                row.put("forward", m.isForward);
                row.put("forwarded_from", m.forwardFrom);
                row.put("forward_name", m.forwardName);
                row.put("ismap", m.isMap);
                row.put("burn_time", m.burnTime);
                row.put("readMessage", m.read ? "2" : "1");
                row.put("readTime", m.readTime);
                row.put("date", m.createdAt);
                rows.add(row);
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("chatId", chat.id);
            reply.put("messages", rows);
            return reply;
        });

        // getGroupMessages: groupId, clientId, accessToken (a member's) -> groupMessage[] (oldest
        // first, deleted ones left out): fromUserId, fromUserFullname, memberMessageId, message,
        // timeKey, containtFile, fileName, filePath, fileUrl, is_reply, reply, is_forward, forward,
        // forward_name, is_map, map_longitude, map_latitude, is_burn, burn, readMessage ("2" read: by
        // this member, or for the sender's own message by any member; else "1"), readTime, date.
        server.route("groupmessages/getGroupMessages", req -> {
            String me = server.auth(req).userId;
            Group group = memberGroup(state, req.need("groupId"), me);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Message m : state.messagesOf(group.chatId)) {
                if (m.deleted) {
                    continue;
                }
                Map<String, Object> row = row(m, "memberMessageId", "tofile/getGroupFile/");
                row.put("reply", m.replyId);
                row.put("is_forward", m.isForward);
                row.put("forward", m.forwardFrom);
                row.put("forward_name", m.forwardName);
                row.put("is_map", m.isMap);
                row.put("burn", m.burnTime);
                String readTime = m.senderId.equals(me)
                        ? (m.readBy.isEmpty() ? null : m.readBy.values().iterator().next()) : m.readBy.get(me);
                row.put("readMessage", readTime == null ? "1" : "2");
                row.put("readTime", readTime == null ? "" : readTime);
                row.put("date", m.createdAt);
                rows.add(row);
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("groupMessage", rows);
            return reply;
        });

        // editMessage: iv, messageId, message (encrypted as for saveMessage), accountId, profileId,
        // clientId, accessToken. Only the sender edits. -> messageId, timeKey (a new one), message.
        server.route("personalmessages/editMessage", req -> {
            Session session = ownAccount(server, req, "accountId");
            Message m = ownMessage(state, req.need("messageId"), session.userId, false);
            String text = Crypto.decrypt(req.need("message"), prefix(m.senderId, 8) + prefix(m.recipientId, 8), req.need("iv"));
            return edited(m, text, m.recipientId);
        });

        // editGroupMessage: iv, messageId, message (encrypted as for saveGroupMessage), accountId,
        // groupId, clientId, accessToken. Only the sender edits. -> messageId, timeKey, message.
        server.route("groupmessages/editGroupMessage", req -> {
            Session session = ownAccount(server, req, "accountId");
            Message m = ownMessage(state, req.need("messageId"), session.userId, true);
            return edited(m, Crypto.decrypt(req.need("message"), prefix(m.groupId, 16), req.need("iv")), m.groupId);
        });

        // deleteMessage: messageId, user_id, clientId, accessToken. Only the sender deletes.
        // -> messageId.
        server.route("personalmessages/deleteMessage", req -> {
            Session session = ownAccount(server, req, "user_id");
            return deleted(ownMessage(state, req.need("messageId"), session.userId, false));
        });

        // deleteGroupMessage: messageId, accountId, groupId, clientId, accessToken. Only the
        // sender deletes. -> messageId.
        server.route("groupmessages/deleteGroupMessage", req -> {
            Session session = ownAccount(server, req, "accountId");
            return deleted(ownMessage(state, req.need("messageId"), session.userId, true));
        });

        // clearUnreadMessage (personal): accountId, sender, chatId, clientId, accessToken, messageId
        // (ids, each followed by "|"). The ones sent to this user are marked read.
        // -> messages[]: id (those now read).
        server.route("personalmessages/clearUnreadMessage", req -> {
            Session session = ownAccount(server, req, "accountId");
            List<Map<String, Object>> read = new ArrayList<>();
            for (String id : req.need("messageId").split("\\|")) {
                Message m = state.messages.get(id.trim());
                if (m != null && m.groupId == null && session.userId.equals(m.recipientId)) {
                    if (!m.read) {
                        m.read = true;
                        m.readTime = State.now();
                    }
                    read.add(idRow(m));
                }
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("messages", read);
            return reply;
        });

        // clearUnreadMessage (group): groupId, clientId, accessToken, messageId (ids, each followed
        // by "|"). Others' messages of the group are marked read by this member. -> messages[]: id.
        server.route("groupmessages/clearUnreadMessage", req -> {
            String me = server.auth(req).userId;
            Group group = memberGroup(state, req.need("groupId"), me);
            List<Map<String, Object>> read = new ArrayList<>();
            for (String id : req.need("messageId").split("\\|")) {
                Message m = state.messages.get(id.trim());
                if (m != null && group.id.equals(m.groupId) && !m.senderId.equals(me)) {
                    if (!m.readBy.containsKey(me)) {
                        m.readBy.put(me, State.now());
                    }
                    read.add(idRow(m));
                }
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("messages", read);
            return reply;
        });

        // forwardMultipleMessage (personal): JSON array of {accessToken, accountId, clientId,
        // containtFile, fileName, filePath, forwardedFrom (the original message's id), forwardName,
        // mcc, mnc, cid, lac, latitude, longitude, isBurn, burnTime, replayId, isReply, message
        // (encrypted with key accountId[0..8]+recipient[0..8] and iv), recipient, iv, chatId, isMap,
        // longitudeForMap, latitudeForMap}. A forwarded file is the original message's file.
        // -> data[] (one per copy): id, senderId, recipientId, chatListId, message, timeKey, hasFile,
        // fileName, filePath, isReply, replyId, isForwarded, forwardedFrom, forwardName, ismap,
        // mapLatitude, mapLongitude, isBurn, burnTime, createdAt (the flags as numbers).
        server.route("personalmessages/forwardMultipleMessage", req -> forward(server, req, false));

        // forwardMultipleMessage (group): the same, with groupId instead of recipient and chatId,
        // the message encrypted with key groupId[0..16]; the sender must be a member.
        // -> data[] as above, recipientId being the group's id.
        server.route("groupmessages/forwardMultipleMessage", req -> forward(server, req, true));

        // GET tofile/getPersonalFile/{messageId} and tofile/getGroupFile/{messageId} (no token)
        // -> application/zip: the message's file, zipped with standard zip encryption; password:
        // characters 12 to 18 of the message id, or of forwardedFrom for a forwarded file, as the
        // chat adapters show it. Either path serves any message's file (ForwardActivity stores the
        // personal path for group copies too); 404 when there is none.
        StubServer.Route file = req -> {
            Message m = state.messages.get(req.tail);
            if (m == null || m.deleted || m.fileBytes == null) {
                return StubServer.Reply.json(404, StubServer.fail("No such file"));
            }
            String id = "1".equals(m.isForward) ? m.forwardFrom : m.id;
            String password = id.substring(Math.min(12, id.length()), Math.min(18, id.length())).trim();
            return StubServer.Reply.bytes("application/zip", zip(m.fileName, m.fileBytes, password));
        };
        server.route("tofile/getPersonalFile/", file);
        server.route("tofile/getGroupFile/", file);
    }

    /** The live session, which must be the account the request names in accountField (if sent). */
    private static Session ownAccount(StubServer server, Request req, String accountField) {
        return ownAccount(server, req::field, accountField);
    }

    private static Session ownAccount(StubServer server, Function<String, String> field, String accountField) {
        Session session = server.auth(field.apply("accessToken"));
        String account = field.apply(accountField);
        if (account != null && !account.equals(session.userId)) {
            throw new StubServer.Failure("This account does not belong to the access token");
        }
        return session;
    }

    static Group memberGroup(State state, String groupId, String userId) {
        Group group = state.groups.get(groupId);
        if (group == null || group.member(userId) == null) {
            throw new StubServer.Failure("You are not a member of this group");
        }
        return group;
    }

    private static Message ownMessage(State state, String id, String userId, boolean group) {
        Message m = state.messages.get(id);
        if (m == null || m.deleted || (m.groupId != null) != group) {
            throw new StubServer.Failure("No such message");
        }
        if (!m.senderId.equals(userId)) {
            throw new StubServer.Failure("Only the sender can change this message");
        }
        return m;
    }

    /** The optional fields that the save forms and the forward lists name alike. */
    private static void fill(Message m, Function<String, String> field) {
        m.isReply = or(field.apply("isReply"), "0");
        m.replyId = or(field.apply("replayId"), "");
        m.isBurn = or(field.apply("isBurn"), "0");
        m.burnTime = or(field.apply("burnTime"), "0");
        m.isForward = or(field.apply("isForward"), "0");
        m.forwardFrom = or(field.apply("forwardedFrom"), "");
        m.isMap = or(field.apply("isMap"), "0");
        m.mapLatitude = or(field.apply("latitudeForMap"), "");
        m.mapLongitude = or(field.apply("longitudeForMap"), "");
    }

    private static void attach(Message m, Request req, String folder) {
        Request.Part part = req.files.containsKey("userfile") ? req.files.get("userfile") : req.file();
        if (part == null) {
            throw new StubServer.Failure("No file was sent");
        }
        m.hasFile = "1";
        m.fileName = part.fileName;
        m.fileBytes = part.bytes;
        m.filePath = folder + m.id + "/" + part.fileName;
    }

    private static Map<String, Object> saved(Message m) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("message", m.message);
        message.put("fileName", m.fileName);
        message.put("filePath", m.filePath);
        message.put("timeKey", m.timeKey);
        Map<String, Object> reply = StubServer.ok();
        reply.put("msgId", m.id);
        reply.put("message", message);
        return reply;
    }

    /** The fields getMessages and getGroupMessages name alike. */
    private static Map<String, Object> row(Message m, String idName, String fileRoute) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("fromUserId", m.senderId);
        row.put("fromUserFullname", m.senderName);
        row.put(idName, m.id);
        row.put("message", m.message);
        row.put("timeKey", m.timeKey);
        row.put("containtFile", m.hasFile);
        row.put("fileName", m.fileName);
        row.put("filePath", m.filePath);
        row.put("fileUrl", "1".equals(m.hasFile) ? fileRoute + m.id : "");
        row.put("is_reply", m.isReply);
        row.put("map_longitude", m.mapLongitude);
        row.put("map_latitude", m.mapLatitude);
        row.put("is_burn", m.isBurn);
        return row;
    }

    /** The new text under a new time key; ivOwner is the recipient or group (State.Message). */
    private static Map<String, Object> edited(Message m, String plainText, String ivOwner) {
        m.timeKey = State.timeKey();
        m.message = Crypto.encrypt(plainText, prefix(m.senderId, 6) + m.timeKey, prefix(ivOwner, 6) + m.timeKey);
        Map<String, Object> reply = StubServer.ok();
        reply.put("messageId", m.id);
        reply.put("timeKey", m.timeKey);
        reply.put("message", m.message);
        return reply;
    }

    private static Map<String, Object> deleted(Message m) {
        m.deleted = true;
        Map<String, Object> reply = StubServer.ok();
        reply.put("messageId", m.id);
        return reply;
    }

    private static Map<String, Object> idRow(Message m) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", m.id);
        return row;
    }

    private static Object forward(StubServer server, Request req, boolean toGroup) {
        State state = server.state;
        if (req.json == null || !req.json.isJsonArray()) {
            return StubServer.fail("Expected a JSON array of messages");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonElement item : req.json.getAsJsonArray()) {
            JsonObject o = item.getAsJsonObject();
            Function<String, String> field = name -> o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
            Session session = ownAccount(server, field, "accountId");
            String text = or(field.apply("message"), "");
            Message m;
            if (toGroup) {
                Group group = memberGroup(state, field.apply("groupId"), session.userId);
                m = state.newGroupMessage(session.userId, group, Crypto.decrypt(text, prefix(group.id, 16), field.apply("iv")));
            } else {
                User recipient = state.needUser(field.apply("recipient"));
                m = state.newPersonalMessage(session.userId, recipient.id,
                        Crypto.decrypt(text, prefix(session.userId, 8) + prefix(recipient.id, 8), field.apply("iv")));
            }
            fill(m, field);
            m.isForward = "1";
            m.forwardName = or(field.apply("forwardName"), "");
            if ("1".equals(field.apply("containtFile"))) {
                Message original = state.messages.get(m.forwardFrom);
                if (original == null || original.fileBytes == null) {
                    throw new StubServer.Failure("The forwarded file is gone");
                }
                m.hasFile = "1";
                m.fileName = original.fileName;
                m.fileBytes = original.fileBytes;
                m.filePath = original.filePath;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", m.id);
            row.put("senderId", m.senderId);
            row.put("recipientId", toGroup ? m.groupId : m.recipientId);
            row.put("chatListId", m.chatId);
            row.put("message", m.message);
            row.put("timeKey", m.timeKey);
            row.put("hasFile", Integer.parseInt(m.hasFile));
            row.put("fileName", m.fileName);
            row.put("filePath", m.filePath);
            row.put("isReply", flag(m.isReply));
            row.put("replyId", m.replyId);
            row.put("isForwarded", 1);
            row.put("forwardedFrom", m.forwardFrom);
            row.put("forwardName", m.forwardName);
            row.put("ismap", flag(m.isMap));
            row.put("mapLatitude", m.mapLatitude);
            row.put("mapLongitude", m.mapLongitude);
            row.put("isBurn", flag(m.isBurn));
            row.put("burnTime", m.burnTime);
            row.put("createdAt", m.createdAt);
            data.add(row);
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", data);
        return reply;
    }

    /** The file in a zip under its own name, encrypted with standard zip encryption. */
    static byte[] zip(String fileName, byte[] bytes, String password) throws Exception {
        File dir = Files.createTempDirectory("stub-zip").toFile();
        File zip = new File(dir, "file.zip");
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
            parameters.setSourceExternalStream(true);
            parameters.setFileNameInZip(new File(fileName).getName());
            new ZipFile(zip).addStream(new ByteArrayInputStream(bytes), parameters);
            return Files.readAllBytes(zip.toPath());
        } finally {
            zip.delete();
            dir.delete();
        }
    }

    private static int flag(String value) {
        return "1".equals(value) ? 1 : 0;
    }

    static String prefix(String id, int length) {
        return id.substring(0, Math.min(length, id.length()));
    }

    private static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
