package com.qihoo.antispam.device;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;

/** Stand-in of the anti-fraud SDK's collectors (not served): collects nothing, holds only what the app calls. */
public class SystemStateManager {
    /** The running tasks and services it saw: none. */
    public static class ProcessMonitor {
        public ArrayList<String> getTaskList() { return new ArrayList<String>(); }
        public JSONArray getRunningServices() { return new JSONArray(); }
    }

    /** The input events it saw: none. */
    public static class EventMonitor {
        public JSONArray getEvents() { return new JSONArray(); }
    }

    private static final SystemStateManager INSTANCE = new SystemStateManager();
    private final ProcessMonitor processMonitor = new ProcessMonitor();
    private final EventMonitor eventMonitor = new EventMonitor();

    public static SystemStateManager getInstance(Context context) { return INSTANCE; }
    public ProcessMonitor getProcessMonitor() { return processMonitor; }
    public EventMonitor getEventMonitor() { return eventMonitor; }
    public String getCpuUsage() { return null; }
}
