package com.bralefen.main.nearby.people

import androidx.test.core.app.ApplicationProvider
import com.bralefen.nearby.filter.NearbyContext
import com.bralefen.nearby.filter.NearbyPeopleFilter
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.standin.TestLooper.idleUntil
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The nearby people list: its first page from the backend, and the pages after it. */
@RunWith(RobolectricTestRunner::class)
class NearbyPeopleViewModelTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var answer: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            answer = File(data, "Nearby/nearbyPeople.json").apply { parentFile!!.mkdirs() }
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()

        private fun page(offset: String, vararg uids: String) {
            val list = uids.joinToString(",") { """{"user":{"uid":"$it"},"distance":"1km"}""" }
            answer.writeText("""{"errno":0,"errmsg":"","data":{"more":true,"offset":"$offset","list":[$list]}}""")
        }
    }

    private fun uids(list: List<SealedNearbyPeople>?) =
        list.orEmpty().map { if (it is NearbyPeople) it.entity.user.uid else "permission" }

    @Test
    fun firstPageListsThePeopleUnderThePermissionCardWithoutLocation() {
        page("20", "1", "2")
        val model = NearbyPeopleViewModel(ApplicationProvider.getApplicationContext())
        model.refresh()
        idleUntil { model.pageLiveData.value != null }

        val first = model.pageLiveData.value!!
        assertEquals(listOf("permission", "1", "2"), uids(first.list))
        assertTrue(first.isRefresh)
        val sent = backend.requests().last { it.path == "/Nearby/nearbyPeople" }
        val query = (sent.query ?: "") + "&" + (sent.body ?: "")
        assertTrue(query, query.contains("offset=0") && query.contains("num=20"))
    }

    @Test
    fun nextPageAsksFromTheOffsetAndLeavesOutPeopleAlreadyListed() {
        val model = NearbyPeopleViewModel(ApplicationProvider.getApplicationContext())
        model.nearbyContext = NearbyContext(NearbyPeopleFilter.createDefault(), true)
        page("20", "1", "2")
        model.refresh()
        idleUntil { model.pageLiveData.value != null }
        assertEquals(listOf("1", "2"), uids(model.pageLiveData.value!!.list))

        page("40", "2", "3")
        model.loadMore()
        idleUntil { model.pageLiveData.value?.isRefresh == false }

        assertEquals(listOf("3"), uids(model.pageLiveData.value!!.list))
        assertEquals(listOf("1", "2", "3"), uids(model.snapshotItems()))
        val sent = backend.requests().last { it.path == "/Nearby/nearbyPeople" }
        val query = (sent.query ?: "") + "&" + (sent.body ?: "")
        assertTrue(query, query.contains("offset=20"))
    }
}
