package com.bralefen.network.Request;

import com.bralefen.bean.feed.IParser;

import org.json.JSONObject;

/**
 * A model request whose "data" object is turned into T by an IParser (the model's own fromJSON)
 * instead of by reflection. Without a parser it parses as ModelRequest does.
 */
public class ModelAdapterRequest<T> extends ModelRequest<T> {

	protected IParser<T> parser;

	public ModelAdapterRequest(int method, String url, ModelRequestListener<T> listener) {
		super(method, url, listener);
	}

	public ModelAdapterRequest(String url, ModelRequestListener<T> listener) {
		super(url, listener);
	}

	/** A request whose listener is set later (setModelListener), e.g. by a ConcurrentDataLoader. */
	public ModelAdapterRequest(int method, String url) {
		super(method, url, null);
	}

	/** A GET whose listener is set later (setModelListener). */
	public ModelAdapterRequest(String url) {
		super(url, null);
	}

	public ModelAdapterRequest(int method, String url, ModelRequestListener<T> listener, IParser<T> parser) {
		super(method, url, listener);
		this.parser = parser;
	}

	public ModelAdapterRequest(String url, ModelRequestListener<T> listener, IParser<T> parser) {
		super(url, listener);
		this.parser = parser;
	}

	public void setParser(IParser<T> parser) {
		this.parser = parser;
	}

	@Override
	protected T parseModel(String text, JSONObject root) throws Exception {
		if (parser == null) return super.parseModel(text, root);
		JSONObject data = root.optJSONObject("data");
		return data == null ? null : parser.parse(data);
	}
}
