package com.engine.utils;

import android.text.TextUtils;

import com.engine.gson.Ignore;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * JSON mapping with Gson. The from* methods return null for empty or malformed text instead of
 * throwing. Fields marked {@link Ignore} are left out both ways.
 */
public class JSONUtils {

	private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			return f.getAnnotation(Ignore.class) != null;
		}

		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}
	}).create();

	public static <T> T fromJson(Class<T> cls, String json) {
		if (cls == null || TextUtils.isEmpty(json)) return null;
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T fromJson(String json, Type type) {
		if (type == null || TextUtils.isEmpty(json)) return null;
		try {
			return GSON.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** fromJson for an answer of url; a failure is logged with the URL. */
	public static <T> T fromJsonForUrl(Class<T> cls, String json, String url) {
		if (cls == null || TextUtils.isEmpty(json)) return null;
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			System.err.println("JSONUtils: cannot map the answer of " + url + " onto " + cls.getName() + ": " + e.getMessage());
			return null;
		}
	}

	/** A JSON array mapped with an array class (T[].class), as a list. */
	public static <T> List<T> fromJsonArray(Class<T[]> arrayClass, String json) {
		T[] array = fromJson(arrayClass, json);
		return array == null ? null : new ArrayList<>(Arrays.asList(array));
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static String toJsonString(Object object) {
		return GSON.toJson(object);
	}

	/** A JSON object of strings as a map; null for empty or malformed text. */
	public static Map<String, String> toMap(String json) {
		return fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
	}

	/** The bean that a parsed JSON tree describes, or null. */
	public static <T> T fromJsonElement(Class<T> cls, JsonElement json) {
		if (cls == null || json == null || json.isJsonNull()) return null;
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
