package com.bralefen.manager;

/** The bug report's cloud-control setting ("bug_report", a JSON value). */
public class BugReportControlManager {

    private static volatile String control;

    public static void setControl(String value) {
        control = value;
    }
}
