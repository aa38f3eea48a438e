package com.bralefen.game.sdk.internal

import android.app.Application
import com.bralefen.game.sdk.SdkError
import com.bralefen.network.HttpConstant
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The game catalog is fetched over HTTP (HttpCatalogProvider through ContentHttp), its signature
 * checked, and its revision kept on disk (ContentDisk) as the trusted head.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogRepositoryTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "GameSdk").mkdirs()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.stop()
        }
    }

    private val catalogUri = URI.create(HttpConstant.BACKEND + "/GameSdk/catalog")
    private val catalogFile get() = File(data, "GameSdk/catalog.json")
    private lateinit var keys: KeyPair
    private lateinit var root: File

    @Before
    fun setUp() {
        keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        root = Files.createTempDirectory("content").toFile()
        catalogFile.delete()
    }

    private fun repository(keyId: String = "test-key") =
        CatalogRepository(ContentDisk(root), mapOf(keyId to keys.public), null)

    private fun serve(revision: Long) {
        val payload = """{"catalogRevision":$revision,"runtimeApiVersion":1,"games":[{"gameId":"gomoku","version":"1.0.$revision","status":"active","entryBundle":"main","entryScene":"start","artifacts":{"android":{"platform":"android","engineBuildId":"b1","packageUrl":"https://games.example/gomoku.zip","archiveSize":1024,"archiveSha256":"${"a".repeat(64)}"}}}]}"""
            .toByteArray(Charsets.UTF_8)
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(keys.private)
            update(payload)
            sign()
        }
        val encoder = Base64.getEncoder()
        catalogFile.writeText(
            """{"schemaVersion":1,"algorithm":"ECDSA_P256_SHA256","keyId":"test-key","payloadBase64":"${encoder.encodeToString(payload)}","signatureBase64":"${encoder.encodeToString(signature)}"}"""
        )
    }

    private fun fetch(repository: CatalogRepository = repository()) =
        repository.fetch(catalogUri, HttpCatalogProvider(), OperationToken())

    private fun expectError(code: SdkError.Code, block: () -> Unit) {
        try {
            block()
            fail("expected $code")
        } catch (error: SdkError) {
            assertEquals(code, error.code)
        }
    }

    @Test
    fun fetchReachesTheBackendAndAFreshStoreKeepsAnEmptyTrustedHead() {
        serve(2)
        // signed by a key the repository does not trust: refused, nothing stored
        expectError(SdkError.Code.CATALOG_SIGNATURE) { fetch(repository(keyId = "other-key")) }

        assertTrue(backend.requests().any { it.path == "/GameSdk/catalog" && it.method == "GET" })
        assertTrue(File(root, "trusted-head.json").readText().contains("\"revision\":0"))
        assertEquals(0, File(root, "catalogs").listFiles()!!.size)
    }

    @Test
    fun failedRequestWithoutATrustedCatalogIsARetryableNetworkError() {
        try {
            fetch()
            fail("expected a network error")
        } catch (error: SdkError) {
            assertEquals(SdkError.Code.CATALOG_NETWORK, error.code)
            assertTrue(error.isRetryable)
        }
    }

    @Test
    fun storeWithPackagesButNoTrustedHeadIsRefusedBeforeAnyRequest() {
        serve(1)
        File(root, "packages/gomoku").mkdirs()
        val before = backend.requests().size

        expectError(SdkError.Code.CATALOG_FORMAT) { fetch() }
        assertEquals(before, backend.requests().size)
        assertTrue(!File(root, "trusted-head.json").exists())
    }
}
