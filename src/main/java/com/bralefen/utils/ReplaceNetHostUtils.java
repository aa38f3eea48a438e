package com.bralefen.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host replacements for requests (old host to new host), filled from the server's DNS
 * configuration; HostErrorCounter applies them to request URLs.
 */
public class ReplaceNetHostUtils {
	public static final Map<String, String> requestHostMap = new ConcurrentHashMap<>();
}
