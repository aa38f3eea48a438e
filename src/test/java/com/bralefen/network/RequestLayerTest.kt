package com.bralefen.network

import android.app.Application
import android.os.Looper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.kotlin.ParamsAny
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.bean.feed.IParser
import com.bralefen.network.Request.DownloadFileRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.standin.BackendStandIn
import com.lidroid.xutils.BaseBean
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The request layer end to end against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RequestLayerTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            write(data, "t/model.json", """{"errno":0,"errmsg":"","time":42,"data":{"k":"v"}}""")
            write(data, "t/refused.json", """{"errno":1001,"errmsg":"not allowed","data":{}}""")
            write(data, "t/malformed.json", "<html>oops</html>")
            if (System.getProperty(BackendStandIn.PROPERTY) == null) {
                ServerSocket(0).use { System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:${it.localPort}") }
            }
            // HttpConstant may already hold an address (one sandbox runs many tests): serve there.
            backend = BackendStandIn(data, null)
            backend.start(URI.create(HttpConstant.BACKEND).port)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()

        private fun write(dir: File, path: String, text: String) {
            File(dir, path).apply { parentFile!!.mkdirs() }.writeText(text)
        }

        private fun url(path: String) = "https://" + HttpConstant.HOST + path
    }

    private fun <T> await(ref: AtomicReference<T>): T {
        repeat(500) {
            if (ref.get() != null) return ref.get()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return ref.get()
    }

    private fun <T> listener(onOk: (T?) -> Unit, onError: (HttpError?) -> Unit) = object : ModelRequestListener<T> {
        override fun onAsyncResponse(bean: T?) {}
        override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: T?) = onError(e)
        override fun onResponse(bean: T?) = onOk(bean)
    }

    @Test
    fun answerIsParsedIntoTheListenersModel() {
        val got = AtomicReference<BaseBean>()
        // The model class comes from the listener's type argument.
        val request = ModelRequest(1, url("/t/model"), object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {}
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {}
            override fun onResponse(bean: BaseBean?) = got.set(bean)
        })
        request.addPostParameter("room", "7")
        HttpClient.executeAsync(request)
        val bean = await(got)
        assertEquals(42L, bean.time)
        assertEquals("""{"k":"v"}""", bean.data)
        val sent = backend.requests().last()
        assertEquals("POST", sent.method)
        assertEquals("room=7", sent.body)
        assertTrue(sent.query, sent.query.contains("platform=android"))
    }

    @Test
    fun httpErrorReachesTheListener() {
        val got = AtomicReference<HttpError>()
        HttpClient.executeAsync(ModelRequest(0, url("/t/missing"), listener<BaseBean>({}, { got.set(it) })))
        val error = await(got)
        assertEquals(1, error.code)
        assertEquals("response.code=404", error.message)
    }

    @Test
    fun refusalAndMalformedAnswerBecomeFailures() {
        val refused = AtomicReference<Either<Failure, String>>()
        val malformed = AtomicReference<Either<Failure, String>>()
        HttpGetHelper.requestSecurityX(url("/t/refused"), ParamsAny(), { "parsed" }, { refused.set(it) })
        HttpGetHelper.requestSecurityX(url("/t/malformed"), ParamsAny(), { "parsed" }, { malformed.set(it) })
        val refusal = (await(refused) as Either.Left).a as Failure.MsgFailure
        assertEquals("not allowed", refusal.msg)
        val bad = (await(malformed) as Either.Left).a as Failure.MsgFailure
        assertTrue(bad.msg, bad.msg.startsWith("malformed answer"))
    }

    /** A use case over a first-commit service: the answer is parsed, mapped and handed over on the main thread. */
    @Test
    fun useCaseMapsTheServiceAnswerOnTheMainThread() {
        val service = LiveServiceNetX<String, Params>(url("/t/model"), { it.optString("k") }, String::class.java)
        val useCase = object : UseCase<Int, Params>() {
            override fun run(params: Params, onResult: (Either<Failure, Int>) -> Unit) =
                service.execute(params) { onResult(it.map { s -> s.length }) }
        }
        val params = Params().apply { map["q"] = "x" }
        val got = AtomicReference<Pair<Either<Failure, Int>, Boolean>>()
        useCase.execute(params) { got.set(it to (Looper.myLooper() == Looper.getMainLooper())) }
        val (result, onMain) = await(got)
        assertEquals(Either.Right(1), result)
        assertTrue(onMain)
        assertTrue(backend.requests().last().query!!.contains("q=x"))
    }

    /** A batch through ConcurrentDataLoader: results keep request order, a failed slot stays null and keeps its failure. */
    @Test
    fun batchKeepsOrderAndFailures() {
        val model = ModelAdapterRequest<String>(0, url("/t/model"), null)
        model.setParser(IParser { it.optString("k") })
        val json = JsonRequest(0, url("/t/missing"), null)
        val loader = ConcurrentDataLoader()
        val got = AtomicReference<Array<Any?>>()
        loader.loadAdapterModelsAndJson(arrayOf(model), arrayOf(String::class.java), arrayOf(json)) { got.set(it) }
        val results = await(got)
        assertEquals(listOf("v", null), results.toList())
        assertEquals(1, loader.getFailedResult(1)!!.errorCode)
    }

    /** A download lands in the file the request names, and the listener gets that file. */
    @Test
    fun downloadSavesTheAnswer() {
        val target = File(Files.createTempDirectory("dl").toFile(), "a/model.json")
        val got = AtomicReference<File>()
        HttpClient.executeAsync(object : DownloadFileRequest(url("/t/model"), object : HttpListener<File> {
            override fun onResponse(response: File) = got.set(response)
            override fun onFailure(error: HttpError) {}
        }) {
            override fun getTargetFile() = target
        })
        assertEquals(target, await(got))
        assertTrue(target.readText().contains("\"time\":42"))
    }
}
