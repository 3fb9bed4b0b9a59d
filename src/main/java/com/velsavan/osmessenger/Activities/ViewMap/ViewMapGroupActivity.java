package com.velsavan.osmessenger.Activities.ViewMap;

/**
 * Shows the place of a group chat's map bubble, as ViewMapPersonalActivity does for a personal
 * chat's (extras map_text, lat and lng).
 */
public class ViewMapGroupActivity extends ViewMapPersonalActivity {
}
