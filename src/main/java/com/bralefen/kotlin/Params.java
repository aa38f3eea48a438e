package com.bralefen.kotlin;

import java.util.HashMap;

/**
 * String request parameters: subclasses fill the map in their init blocks (callers reach it as
 * map, params or paramMap()), and the request layer sends each entry.
 */
public class Params {
	private final HashMap<String, String> map = new HashMap<>();

	public HashMap<String, String> getMap() {
		return map;
	}

	public HashMap<String, String> getParams() {
		return map;
	}

	public HashMap<String, String> paramMap() {
		return map;
	}
}
