// Stand-in for the ByteDance APM agent's OkHttp hook (not served by any registry). The real agent
// adds its monitoring to the client; this one builds the client as configured.
package com.bytedance.apm.agent.instrumentation;

import okhttp3.OkHttpClient;

public class OkHttp3Instrumentation {
	public static OkHttpClient build(OkHttpClient.Builder builder) {
		return builder.build();
	}
}
