package com.jaldavan.cnwmobile.datamodel;

import java.util.ArrayList;

/**
 * The driver's task list.
 */
public class TaskListData {
    public ArrayList<TaskListItemData> Tasks;
}
