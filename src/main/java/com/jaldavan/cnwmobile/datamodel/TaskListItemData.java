package com.jaldavan.cnwmobile.datamodel;

/**
 * One task in the list; passed to each task screen as intent JSON. TaskType picks the screen.
 */
public class TaskListItemData {
    public String DisplayDateTime;
    public String DisplayHeader;
    public String DisplayLocation;
    public String EntityGUID;
    public String EntityNumber;
    public String EntityType;
    public Boolean IsRed;
    public LocationData Location;
    public String OrderNumber;
    public String SearchKeys;
    public String TaskType;

    /**
     * Where the task takes place; Address1 feeds the navigation link.
     */
    public static class LocationData {
        public String Address1;
    }
}
