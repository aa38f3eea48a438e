package com.bralefen.dynamicloader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A synced model is downloaded, checked, unpacked and then handed out by a lease. */
class MediaModelManagerTest {
    @get:Rule
    val temp = TemporaryFolder()

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun syncedArchiveIsInstalledAndLeased() {
        val content = "weights".toByteArray()
        val source = temp.newFile("source.zip")
        ZipOutputStream(FileOutputStream(source)).use {
            it.putNextEntry(ZipEntry("dance_model/a.bin"))
            it.write(content)
            it.closeEntry()
        }
        val archive = source.readBytes()
        val descriptor = MediaModelDescriptor(
            version = "1.0",
            url = "http://localhost/dance.zip",
            archiveSize = archive.size.toLong(),
            archiveMd5 = md5(archive),
            files = listOf(MediaModelFileDescriptor("dance_model/a.bin", content.size.toLong(), md5(content))),
            modelApiVersion = SupportedMediaModel.DANCE.manifestApiVersion
        )
        val root = temp.newFolder("models")
        val manager = MediaModelManager(
            directoryProvider = { MediaModelDirectories(root, temp.newFolder("legacy")) },
            configProvider = { MediaModelConfigSnapshot(1L, if (it == SupportedMediaModel.DANCE) descriptor else null) },
            downloadClient = MediaModelDownloadClient { _, _, destination, _ ->
                source.copyTo(destination, overwrite = true)
            },
            ioExecutor = { it.run() },
            logger = {}
        )
        assertNull(manager.acquireLease(SupportedMediaModel.DANCE))

        manager.syncNow(SupportedMediaModel.DANCE)

        val lease = manager.acquireLease(SupportedMediaModel.DANCE)
        assertNotNull(lease)
        assertEquals("1.0", lease!!.version)
        assertEquals("weights", File(lease.rootDirectory, "a.bin").readText())
    }
}
