package com.bralefen.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.http.GET;

/** Services made by the factory send every request through the common query and header decoration. */
public class RetrofitServiceFactoryTest {

    interface Api {
        @GET("ping")
        retrofit2.Call<ResponseBody> ping();

        @WithoutCommonQuery
        @GET("plain")
        retrofit2.Call<ResponseBody> plain();
    }

    @Test
    public void requestsCarryCommonQueryAndHeadersUnlessMarked() throws Exception {
        List<Request> seen = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            seen.add(chain.request());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create("{}", MediaType.get("application/json"))).build();
        }).build();
        BaseCallFactoryProvider calls = () -> client;
        BaseUrlProvider urls = base -> HttpUrl.get("http://localhost:18080/" + base.getDomain().name().toLowerCase() + "/");
        CommonQueryParameterProvider query = () -> Collections.singletonList(new QueryParameter("uid", "42"));
        CoreNetworkConfig config = new CoreNetworkConfig(calls, urls, query, () -> Collections.singletonMap("X-App", "bralefen"),
                envelope -> { }, new Gson());
        Api api = new RetrofitServiceFactory(config).createService(new ApiBase(ApiDomain.Live, ApiScheme.Https), Api.class);

        api.ping().execute();
        api.plain().execute();
        assertEquals("http://localhost:18080/live/ping?uid=42", seen.get(0).url().toString());
        assertEquals("bralefen", seen.get(0).header("X-App"));
        assertNull(seen.get(1).url().queryParameter("uid"));
        assertEquals("bralefen", seen.get(1).header("X-App"));
    }
}
