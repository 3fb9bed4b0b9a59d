package com.velsavan.osmessenger.Models;

/**
 * One chosen recipient or member shown under the message being scheduled or the group being
 * created: its name, a detail line (ScheduleMessageActivity passes isGroup, "0" or "1") and an id.
 */
public class CreateGroupSelectedMemberModel {
    String name;
    String detail;
    String id;

    public CreateGroupSelectedMemberModel(String name, String detail, String id) {
        this.name = name;
        this.detail = detail;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getId() {
        return id;
    }
}
