package com.jaldavan.cnwmobile.datamodel;

/**
 * A group of the route list; Key finds its rows.
 */
public class ExpandableGroupItemData {
    public Integer Key;
    public String Title;

    public ExpandableGroupItemData(Integer key, String title) {
        Key = key;
        Title = title;
    }
}
