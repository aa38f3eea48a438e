package com.bralefen.game.sdk.internal

import android.app.Application
import com.bralefen.game.sdk.GamePackageTransport
import com.bralefen.game.sdk.SdkError
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A downloaded game package is checked against the size and hash it was asked for before anything is installed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackageStoreTest {

    private val root = Files.createTempDirectory("content").toFile()
    private val store = PackageStore(ContentDisk(root), null)
    private val script = "cc.game.run();"
    private val config = "{}"
    private val archive = zip()
    private var downloads = 0
    private val transport = object : GamePackageTransport {
        override fun download(uri: URI, expectedBytes: Long, target: File, progress: GamePackageTransport.Progress) {
            downloads++
            target.writeBytes(archive)
            progress.onBytes(archive.size.toLong(), expectedBytes)
        }
    }

    private fun zip(): ByteArray {
        val files = listOf("bundle/cc.config.json" to config, "bundle/index.js" to script)
        val manifest = """{"schemaVersion":4,"gameId":"gomoku","version":"1.0.0","runtimeApiVersion":1,"bundleName":"main","entryScene":"start","files":[""" +
            files.joinToString(",") { (path, text) ->
                val bytes = text.toByteArray()
                """{"path":"$path","size":${bytes.size},"sha256":"${ContentDisk.sha256Hex(bytes)}"}"""
            } + "]}"
        val output = ByteArrayOutputStream()
        ZipOutputStream(output).use { zip ->
            (listOf("manifest.json" to manifest) + files).forEach { (path, text) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return output.toByteArray()
    }

    private fun selection(sha256: String = ContentDisk.sha256Hex(archive)) = CatalogPolicy.Selection.fromResource(
        "gomoku",
        ResolvedContent(URI("https://games.example/gomoku.zip"), archive.size.toLong(), sha256, "android"),
    )

    @Test
    fun packageWhoseBytesMissTheExpectedHashIsRefusedAndNotKept() {
        try {
            store.installPackage(selection(sha256 = "0".repeat(64)), transport, OperationToken()) { _, _, _ -> }
            fail("expected a hash error")
        } catch (error: SdkError) {
            assertEquals(SdkError.Code.ARCHIVE_HASH, error.code)
            assertTrue(error.isRetryable)
        }
        assertFalse(File(root, "packages/gomoku/1.0.0/${"0".repeat(64)}").exists())
        assertEquals(0, File(root, "staging").listFiles()!!.size)

        // a download shorter than the resource's size is an integrity failure
        val short = object : GamePackageTransport {
            override fun download(uri: URI, expectedBytes: Long, target: File, progress: GamePackageTransport.Progress) {
                target.writeBytes(archive.copyOf(archive.size - 1))
            }
        }
        try {
            store.installPackage(selection(), short, OperationToken()) { _, _, _ -> }
            fail("expected an integrity error")
        } catch (error: SdkError) {
            assertEquals(SdkError.Code.PACKAGE_INTEGRITY, error.code)
        }
        assertEquals(1, downloads)
    }
}
