package com.bralefen.network.Request;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A request whose answer ({"errno", "errmsg", "data", ...}) is parsed into a model T: a BaseBean
 * subclass gets "data" mapped onto it plus the envelope fields; other classes are mapped from
 * "data" alone. T is the class given with {@link #setModelClass}, else the type argument with
 * which the listener implements ModelRequestListener. errno other than 0 is a failure.
 */
public class ModelRequest<T> extends HttpRequest<T> {

	protected ModelRequestListener<T> listener;
	protected Class<?> modelClass;

	public ModelRequest(int method, String url, ModelRequestListener<T> listener) {
		super(method, url);
		setModelListener(listener);
	}

	public ModelRequest(String url, ModelRequestListener<T> listener) {
		this(METHOD_GET, url, listener);
	}

	public void setModelListener(ModelRequestListener<T> listener) {
		this.listener = listener;
		if (modelClass == null && listener != null) {
			modelClass = modelClassOf(listener.getClass());
		}
	}

	public void setListener(ModelRequestListener<T> listener) {
		setModelListener(listener);
	}

	public void setModelClass(Class<?> modelClass) {
		this.modelClass = modelClass;
	}

	/** The class argument of ModelRequestListener on cls or its superclasses, or null. */
	static Class<?> modelClassOf(Class<?> cls) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Type t : c.getGenericInterfaces()) {
				if (t instanceof ParameterizedType
						&& ((ParameterizedType) t).getRawType() == ModelRequestListener.class) {
					Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
					if (arg instanceof Class) return (Class<?>) arg;
					if (arg instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) arg).getRawType();
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected void parseResponse(String text) {
		final JSONObject root;
		try {
			root = new JSONObject(text == null ? "" : text);
		} catch (JSONException e) {
			deliverFailure(new HttpError("malformed answer: " + e.getMessage(), -1));
			return;
		}
		final int errno = root.optInt("errno");
		final String errmsg = root.optString("errmsg");
		final T bean;
		try {
			bean = parseModel(text, root);
		} catch (Exception e) {
			deliverFailure(new HttpError("malformed answer: " + e.getMessage(), -1));
			return;
		}
		if (listener == null) return;
		if (errno != 0) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					listener.onFailure(new HttpError(errmsg, errno), errno, errmsg, bean);
				}
			});
			return;
		}
		listener.onAsyncResponse(bean);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(bean);
			}
		});
	}

	/** Maps the answer onto the model class; null without a model class. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected T parseModel(String text, JSONObject root) throws Exception {
		Class<?> cls = modelClass;
		if (cls == null) return null;
		if (cls == JSONObject.class) return (T) root.optJSONObject("data");
		if (cls == String.class) return (T) root.optString("data");
		if (BaseBean.class.isAssignableFrom(cls)) {
			return (T) HttpParseBean.INSTANCE.parseBaseBean(text, (Class) cls, getUrl());
		}
		String data = root.optString("data");
		if (isEmpty(data)) return null;
		return (T) JSONUtils.fromJson(cls, data);
	}

	@Override
	protected void deliverFailure(final HttpError error) {
		if (listener == null) return;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onFailure(error, error.code, error.getMessage(), null);
			}
		});
	}
}
