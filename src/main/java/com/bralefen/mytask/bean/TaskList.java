package com.bralefen.mytask.bean;

import com.bralefen.bean.feed.IParser;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

import java.util.List;

/** The task list: its sections in display order. */
public class TaskList {
    public List<TaskSession> sections;

    /** Reads the "data" object of the task-list answer into a TaskList. */
    public static class TaskListParse implements IParser<TaskList> {
        @Override
        public TaskList parse(JSONObject json) {
            return json == null ? null : JSONUtils.fromJson(TaskList.class, json.toString());
        }
    }
}
