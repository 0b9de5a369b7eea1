package com.jaldavan.cnwmobile.datamodel;

/**
 * A titled value row of the route list.
 */
public class ExpandableListItemData {
    public String Title;
    public String Value;

    public ExpandableListItemData(String title, String value) {
        Title = title;
        Value = value;
    }
}
