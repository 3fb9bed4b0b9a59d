// Replacement server for the app's backend, for tests and tries on this machine: scheduled
// messages, kept and sent by a timer as messages of their sender at their time.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.State.Group;
import stubserver.State.Message;
import stubserver.State.Schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class ScheduleRoutes {

    private ScheduleRoutes() {
    }

    static void register(StubServer server) {
        State state = server.state;

        // saveSchedule: JSON array [{recipient, sender, message, isGroup (0 person, 1 group), iv,
        // dateTime ("y-M-d HH:mm:ss")}] (no token). message is encrypted with key
        // sender[0..8]+recipient[0..8] (a group: group id[0..16]) and the iv sent. Reply: error
        // "false", schedules[] (their ids); at dateTime each becomes a message of its sender.
        server.route("schedule/saveSchedule", req -> {
            if (req.json == null || !req.json.isJsonArray()) {
                return StubServer.fail("Expected a JSON array of schedules");
            }
            List<Schedule> saved = new ArrayList<>();
            for (JsonElement item : req.json.getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                Schedule s = new Schedule();
                s.id = State.newId(16);
                s.sender = string(o, "sender");
                s.recipient = string(o, "recipient");
                s.isGroup = o.has("isGroup") && !o.get("isGroup").isJsonNull() ? o.get("isGroup").getAsInt() : 0;
                s.message = string(o, "message");
                s.iv = string(o, "iv");
                s.dateTime = string(o, "dateTime");
                state.needUser(s.sender);
                parse(s.dateTime);
                if (s.isGroup == 1 ? state.groups.get(s.recipient) == null : state.user(s.recipient) == null) {
                    return StubServer.fail("No such recipient");
                }
                saved.add(s);
            }
            List<String> ids = new ArrayList<>();
            for (Schedule s : saved) {
                long delay = parse(s.dateTime) - System.currentTimeMillis();
                state.schedules.put(s.id, s);
                state.timer.schedule(() -> send(state, s), Math.max(0, delay), TimeUnit.MILLISECONDS);
                ids.add(s.id);
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("schedules", ids);
            return reply;
        });
    }

    /** Sends a schedule as a message of its sender, stored the way a sent message is. */
    static void send(State state, Schedule s) {
        synchronized (state) {
            if (state.schedules.get(s.id) != s || s.messageId != null) {
                return;
            }
            try {
                Message m;
                if (s.isGroup == 1) {
                    Group group = state.groups.get(s.recipient);
                    if (group == null || group.member(s.sender) == null) {
                        System.out.println("[stub-server] schedule " + s.id + " dropped: the sender is not in the group");
                        return;
                    }
                    m = state.newGroupMessage(s.sender, group, Crypto.decrypt(s.message, prefix(s.recipient, 16), s.iv));
                } else {
                    String key = prefix(s.sender, 8) + prefix(s.recipient, 8);
                    m = state.newPersonalMessage(s.sender, s.recipient, Crypto.decrypt(s.message, key, s.iv));
                }
                s.messageId = m.id;
                System.out.println("[stub-server] schedule " + s.id + " sent as message " + m.id);
            } catch (StubServer.Failure e) {
                System.out.println("[stub-server] schedule " + s.id + " dropped: " + e.getMessage());
            }
        }
    }

    private static long parse(String dateTime) {
        try {
            return new SimpleDateFormat(State.DATE_FORMAT).parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new StubServer.Failure("Bad dateTime " + dateTime);
        }
    }

    private static String prefix(String id, int length) {
        return id.substring(0, Math.min(length, id.length()));
    }

    private static String string(JsonObject o, String name) {
        JsonElement value = o.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
