package com.bralefen.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Host replacements for requests (old host to new host), filled from the server's DNS
 * configuration; HostErrorCounter applies them to request URLs.
 */
public class ReplaceNetHostUtils {
	public static final Map<String, String> requestHostMap = new ConcurrentHashMap<>();

	/**
	 * Adds the replacements that a host message carries: each key of hosts that is a host name
	 * (has a dot) is an old host, its string value the new one. Other keys (such as the message's
	 * "sync"), empty values and a null object add nothing; a later value for the same host
	 * replaces the earlier one.
	 */
	public static void replaceHosts(JSONObject hosts) {
		if (hosts == null) {
			return;
		}
		Iterator<String> keys = hosts.keys();
		while (keys.hasNext()) {
			String oldHost = keys.next();
			String newHost = hosts.optString(oldHost);
			if (oldHost.contains(".") && !newHost.isEmpty()) {
				requestHostMap.put(oldHost, newHost);
			}
		}
	}
}
