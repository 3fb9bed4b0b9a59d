/*
 * Holds one settings-menu entry: an int id, a menu name and a status string.
 */
package com.velsavan.osmessenger.Models;

public class SettingModel {
    int settingId;
    String  menuName;
    String status;

    public SettingModel(int settingId, String menuName, String status) {
        this.settingId = settingId;
        this.menuName = menuName;
        this.status= status;
    }

    /**
     * Writes menuName; the accessors are named setName and getName, not after the field.
     */
    public void setName(String menuName) {
        this.menuName = menuName;
    }

    public void setSettingId(int settingId) {
        this.settingId = settingId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public  String getStatus(){
        return status;
    }
    public  int getSettingId(){
        return  settingId;
    }
    public  String getName(){
        return  menuName;
    }

}
