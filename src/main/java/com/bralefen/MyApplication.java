/*
 * Application subclass that sets up app-wide singletons at startup and owns one lazily built,
 * shared HttpClient. onCreate publishes the instance, then initialises the toast context, core,
 * initializer, service and data managers and environment, in that order. getHttpClient builds the
 * client on first use, setSocketTimeout retunes it for every caller, and shutdownHttpClient, run
 * on low memory and on terminate, drops it so the next getHttpClient builds a fresh one. Every
 * client accessor is synchronized on the class.
 */
package com.bralefen;

import android.app.Application;

import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceFactory;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.core.manager.CoreManager;
import com.bralefen.service.ClientInfo;
import com.bralefen.service.ServiceConfig;
import com.bralefen.utils.AppInitializer;
import com.bralefen.utils.ToastUtils;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MyApplication extends Application {

	/**
	 * Codes for setSocketTimeout: SHORT gives 6000 ms, LONG 60000 ms and DEFAULT 10000 ms, which
	 * differs from the 6000 ms the client starts with.
	 */
	public static final int TIMEOUT_SHORT = 1;
	public static final int TIMEOUT_LONG = 2;
	public static final int TIMEOUT_DEFAULT = 3;

	private static final int LONG_TIMEOUT_MS = 60000;
	private static final int SHORT_TIMEOUT_MS = 6000;
	private static final int EXTRA_TIMEOUT_MS = 10000;

	private static MyApplication instance;

	private static HttpClient httpClient = null;
	private static DataManager dataManager = null;
	private static ServiceManager serviceManager = null;
	private AppInitializer appInitializer = null;

	/**
	 * 获得httpclient实例
	 */
	public static synchronized HttpClient getHttpClient() {
		createHttpClient();
		return httpClient;
	}

	/**
	 * Changes the read timeout on the shared params, so it applies to later requests from any
	 * thread until changed again; it does nothing if no client has been built yet or the code is
	 * not one of the three.
	 */
	public static synchronized void setSocketTimeout(int i) {
		if (httpClient != null) {
			HttpParams httpParams = httpClient.getParams();
			if (i == TIMEOUT_SHORT) {
				HttpConnectionParams.setSoTimeout(httpParams, SHORT_TIMEOUT_MS);
			} else if (i == TIMEOUT_LONG) {
				HttpConnectionParams.setSoTimeout(httpParams, LONG_TIMEOUT_MS);
			} else if (i == TIMEOUT_DEFAULT) {
				HttpConnectionParams.setSoTimeout(httpParams, EXTRA_TIMEOUT_MS);
			}

		}
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * The client is nulled only when it has a connection manager; the next getHttpClient then
	 * builds a new one with the initial 6000 ms socket timeout.
	 */
	public static synchronized void shutdownHttpClient() {
		if (httpClient != null) {
			if (httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			}
		}
	}

	public static DataManager getDataManager() {
		return dataManager;
	}

	public static ServiceManager getServiceManager() {
		return serviceManager;
	}

	private static synchronized void createHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// Waits up to 5000 ms for a pooled connection, then allows 6000 ms each to connect and
			// to read.
			ConnManagerParams.setTimeout(params, 5000);
			HttpConnectionParams.setConnectionTimeout(params, SHORT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, SHORT_TIMEOUT_MS);
			// The pool allows 100 connections in total and 100 per route.
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(100));
			ConnManagerParams.setMaxTotalConnections(params, 100);
			HttpProtocolParams.setUseExpectContinue(params, false);
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpClientParams.setRedirecting(params, true);
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

			httpClient = new DefaultHttpClient(manager, params);
			// Zero retries, so a failed request is never resent automatically.
			HttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
			((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(retryHandler);
		}
	}

	private void initManagers() {
		// Replaces both managers; reinitManagers calls this again to rebuild them with fresh
		// client info.
		serviceManager = ServiceFactory.create(this, ClientInfo.get(this), ServiceConfig.SERVICE_MANAGER_CONFIG);
		dataManager = new DataManager(this, ClientInfo.get(this), ServiceConfig.DATA_MANAGER_CONFIG);
	}

	public void reinitManagers() {
		initManagers();
	}

	@Override
	public synchronized void onCreate() {
		super.onCreate();
		appInitializer = AppInitializer.getInstance();
		// getInstance returns null until this assignment runs.
		instance = this;
		ToastUtils.appContext = getApplicationContext();
		CoreManager.init(MyApplication.this);

		// A failing initializer is only printed; startup still goes on to create the managers.
		try {
			appInitializer.init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initManagers();


		AppEnvironment.getInstance().init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Cached memory is released and the shared client is dropped; it is rebuilt on the next
		// getHttpClient.
		CacheManager.releaseMemory();
		shutdownHttpClient();
	}

	public void onTerminate() {
		super.onTerminate();
		shutdownHttpClient();
	}
}
