// Replacement server for the app's backend, for tests and tries on this machine: the server's
// whole state, in memory (users from stubs/server/users.json, sessions, chats, messages, groups,
// schedules). Callers hold the lock of this object (StubServer runs every handler inside it).
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class State {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** A user; the first eight fields come from users.json. */
    public static final class User {
        public String id;
        public String phone;
        public String password;
        public String name;
        public String email;
        /** The colour of the default picture, e.g. "#3F51B5". */
        public String colour;
        /** The last position known (users.json may seed it; getChatList and getNearByContacts update it). */
        public Double lat;
        public Double lng;
        public transient byte[] picture;
        public transient String pictureType;
        public transient String lastSeen = "";
    }

    /** One logged-in device of a user. */
    public static final class Session {
        public String token;
        public String userId;
        public String deviceId;
        public String deviceName;
        public String appVersion;
        public String fcmRegId;
        public String ip;
        public String createdAt;
        public String updatedAt;
        /** The verification code sent by "SMS" at login. */
        public String code;
        public boolean verified;
        public boolean ended;
    }

    /** A conversation: two users, or a group. Its id is the app's chat list id. */
    public static final class Chat {
        public String id;
        public boolean group;
        /** Personal chats: the two users. */
        public String userA;
        public String userB;
        /** Group chats: the group's id. */
        public String groupId;
        public String createdAt;
        /** Users who removed the chat from their list; a new message brings it back. */
        public final Set<String> hiddenFor = new HashSet<>();

        public String peerOf(String userId) {
            return userId.equals(userA) ? userB : userA;
        }
    }

    /**
     * A stored message, personal (recipientId set) or group (groupId set). The text is kept as
     * cipher text under the key the app reads stored messages with: sender[0..6]+timeKey, IV
     * recipient-or-group[0..6]+timeKey. Flags are the strings "0"/"1", as the app sends them.
     */
    public static final class Message {
        public String id;
        public String chatId;
        public String senderId;
        public String senderName;
        public String recipientId;
        public String groupId;
        public String message;
        public String timeKey;
        public String createdAt;
        public String hasFile = "0";
        public String fileName = "";
        public String filePath = "";
        public byte[] fileBytes;
        public String isReply = "0";
        public String replyId = "";
        public String isForward = "0";
        public String forwardFrom = "";
        public String forwardName = "";
        public String isMap = "0";
        public String mapLatitude = "";
        public String mapLongitude = "";
        public String isBurn = "0";
        public String burnTime = "0";
        public boolean deleted;
        /** Personal: read by the recipient, and when. */
        public boolean read;
        public String readTime = "";
        /** Group: member id -> read time. */
        public final Map<String, String> readBy = new LinkedHashMap<>();
    }

    public static final class Member {
        /** The membership's own id (the app's memberId). */
        public String id;
        public String userId;
        /** "1" admin, "0" member. */
        public String type;
        public String joinedAt;
    }

    public static final class Group {
        public String id;
        public String name;
        public String chatId;
        public String createdAt;
        public String createdBy;
        public String burnTime = "0";
        public byte[] picture;
        public String pictureType;
        public final List<Member> members = new ArrayList<>();

        public Member member(String userId) {
            for (Member m : members) {
                if (m.userId.equals(userId)) {
                    return m;
                }
            }
            return null;
        }
    }

    public static final class Schedule {
        public String id;
        public String sender;
        public String recipient;
        public int isGroup;
        public String message;
        public String iv;
        public String dateTime;
        /** The id of the message it became, once sent. */
        public String messageId;
    }

    public static final class CopyRecord {
        public String userId;
        public String messageId;
        public String isGroup;
        public String createdAt;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Schedule> schedules = new LinkedHashMap<>();
    public final List<CopyRecord> copyRecords = new ArrayList<>();
    /** Runs the schedules; its tasks take this object's lock. */
    public final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-server-timer");
        t.setDaemon(true);
        return t;
    });

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    State() {
        loadUsers();
    }

    /** Forgets everything and loads the users again (for tests that need a fresh server). */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        chats.clear();
        messages.clear();
        groups.clear();
        schedules.clear();
        copyRecords.clear();
        loadUsers();
    }

    void shutdown() {
        timer.shutdownNow();
    }

    private void loadUsers() {
        Path file = Paths.get(System.getProperty("stub.users", "stubs/server/users.json"));
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            List<User> list = StubServer.GSON.fromJson(reader, new TypeToken<List<User>>() { }.getType());
            for (User user : list) {
                user.lastSeen = "";
                users.put(user.id, user);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the users of the stub server from " + file.toAbsolutePath(), e);
        }
    }

    public static String newId(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    public static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    public static String now() {
        return format(new Date());
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    /** Epoch seconds, the app's "timeKey" (ten digits, fits an int). */
    public static String timeKey() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** A user by id; fails the request with the message when there is none. */
    public User needUser(String id) {
        User user = user(id);
        if (user == null) {
            throw new StubServer.Failure("No such user");
        }
        return user;
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public Session liveSession(String token) {
        Session session = token == null ? null : sessions.get(token);
        return session == null || session.ended ? null : session;
    }

    String verificationCodeFor(String phone) {
        User user = userByPhone(phone);
        String code = null;
        for (Session session : sessions.values()) {
            if (user != null && session.userId.equals(user.id) && !session.ended) {
                code = session.code;
            }
        }
        return code;
    }

    /** The personal chat of two users; made on first use. */
    public Chat chatBetween(String userA, String userB) {
        for (Chat chat : chats.values()) {
            if (!chat.group && ((chat.userA.equals(userA) && chat.userB.equals(userB))
                    || (chat.userA.equals(userB) && chat.userB.equals(userA)))) {
                return chat;
            }
        }
        Chat chat = new Chat();
        chat.id = newId(16);
        chat.userA = userA;
        chat.userB = userB;
        chat.createdAt = now();
        chats.put(chat.id, chat);
        return chat;
    }

    /** A group with the creator as its admin, and its chat. */
    public Group newGroup(String name, String creatorId) {
        Group group = new Group();
        group.id = newId(20);
        group.name = name;
        group.createdAt = now();
        group.createdBy = creatorId;
        Chat chat = new Chat();
        chat.id = newId(16);
        chat.group = true;
        chat.groupId = group.id;
        chat.createdAt = group.createdAt;
        chats.put(chat.id, chat);
        group.chatId = chat.id;
        groups.put(group.id, group);
        addMember(group, creatorId, "1");
        return group;
    }

    public Member addMember(Group group, String userId, String type) {
        Member member = new Member();
        member.id = newId(16);
        member.userId = userId;
        member.type = type;
        member.joinedAt = now();
        group.members.add(member);
        return member;
    }

    /**
     * Stores a personal message from its plain text: it gets its id, time key and date, and its
     * chat comes back to both users' lists. The caller sets the other fields (file, reply, ...).
     */
    public Message newPersonalMessage(String senderId, String recipientId, String plainText) {
        Message m = newMessage(senderId);
        m.recipientId = recipientId;
        m.chatId = chatBetween(senderId, recipientId).id;
        m.message = Crypto.encrypt(plainText, key6(senderId) + m.timeKey, key6(recipientId) + m.timeKey);
        chats.get(m.chatId).hiddenFor.clear();
        return m;
    }

    /** The same for a group message (IV from the group id). */
    public Message newGroupMessage(String senderId, Group group, String plainText) {
        Message m = newMessage(senderId);
        m.groupId = group.id;
        m.chatId = group.chatId;
        m.message = Crypto.encrypt(plainText, key6(senderId) + m.timeKey, key6(group.id) + m.timeKey);
        chats.get(m.chatId).hiddenFor.clear();
        return m;
    }

    private Message newMessage(String senderId) {
        Message m = new Message();
        m.id = newId(20);
        m.senderId = senderId;
        m.senderName = needUser(senderId).name;
        m.timeKey = timeKey();
        m.createdAt = now();
        messages.put(m.id, m);
        return m;
    }

    private static String key6(String id) {
        return id.substring(0, 6);
    }

    public List<Message> messagesOf(String chatId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.chatId.equals(chatId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Messages of the chat that this user has not read (others' messages only). */
    public int unread(Chat chat, String userId) {
        int count = 0;
        for (Message m : messagesOf(chat.id)) {
            if (m.deleted || m.senderId.equals(userId)) {
                continue;
            }
            if (chat.group ? !m.readBy.containsKey(userId) : !m.read) {
                count++;
            }
        }
        return count;
    }

    /** The chats in this user's list: personal chats with a message, and the user's groups. */
    public List<Chat> chatListOf(String userId) {
        List<Chat> list = new ArrayList<>();
        for (Chat chat : chats.values()) {
            if (chat.hiddenFor.contains(userId)) {
                continue;
            }
            if (chat.group) {
                Group group = groups.get(chat.groupId);
                if (group != null && group.member(userId) != null) {
                    list.add(chat);
                }
            } else if ((userId.equals(chat.userA) || userId.equals(chat.userB)) && !messagesOf(chat.id).isEmpty()) {
                list.add(chat);
            }
        }
        return list;
    }
}
