package com.bralefen.kotlin;

import java.util.HashMap;

/**
 * Parameters of any type (numbers, lists, strings), for requests that post JSON-like values
 * (callers reach the map as paramsMap, params, params() or paramMap()).
 */
public class ParamsAny {
	private final HashMap<String, Object> paramsMap = new HashMap<>();

	public HashMap<String, Object> getParamsMap() {
		return paramsMap;
	}

	public HashMap<String, Object> getParams() {
		return paramsMap;
	}

	public HashMap<String, Object> params() {
		return paramsMap;
	}

	public HashMap<String, Object> paramMap() {
		return paramsMap;
	}
}
