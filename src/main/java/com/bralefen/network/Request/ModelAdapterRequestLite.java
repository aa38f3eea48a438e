package com.bralefen.network.Request;

/**
 * A ModelAdapterRequest for callers whose listener type can't be read at run time (generic
 * Kotlin helpers): they name the model class with setClassInfo.
 */
public class ModelAdapterRequestLite<T> extends ModelAdapterRequest<T> {

	public ModelAdapterRequestLite(String url, ModelRequestListener<T> listener) {
		super(url, listener);
	}

	/** A request whose answer no caller waits for. */
	public ModelAdapterRequestLite(String url) {
		super(url);
	}

	public ModelAdapterRequestLite(int method, String url, ModelRequestListener<T> listener) {
		super(method, url, listener);
	}

	public void setClassInfo(Class<?> classInfo) {
		setModelClass(classInfo);
	}
}
