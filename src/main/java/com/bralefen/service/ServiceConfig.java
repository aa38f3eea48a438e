package com.bralefen.service;

/** Settings of a manager built at start-up (its name). */
public class ServiceConfig {

    public static final ServiceConfig SERVICE_MANAGER_CONFIG = new ServiceConfig("service");
    public static final ServiceConfig DATA_MANAGER_CONFIG = new ServiceConfig("data");

    public final String name;

    public ServiceConfig(String name) {
        this.name = name;
    }
}
