package com.bralefen.fansgroup.tasks

import android.app.Application
import android.os.Looper
import com.bralefen.base.BaseApplication
import com.bralefen.fansgroup.charge.GetChargeServiceImpl
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.fansgroup.charge.JoinClubParams
import com.bralefen.fansgroup.charge.JoinClubServiceImpl
import com.bralefen.fansgroup.charge.JoinClubUseCase
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.fansgroup.charge.NotEnoughMoneyFailure
import com.bralefen.fansgroup.tasks.usecase.AuthorGroupServiceImpl
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ClubIsSignServiceImpl
import com.bralefen.fansgroup.tasks.usecase.GetTaskParams
import com.bralefen.fansgroup.tasks.usecase.GetTaskUseCase
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.tasks.usecase.NotFansHolder
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardParams
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardResult
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardServiceImpl
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardUseCase
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskListItem
import com.bralefen.fansgroup.tasks.usecase.TaskServiceImpl
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The group's task list from the backend (memberTasks, the anchor's group chat, the prices) and
 * the collection of a done task's reward; joining for a price option.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetTaskUseCaseTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        answer("Club/priceList", """{"errno":0,"data":[{"day":30,"amount":10,"ratio":1.0,"is_show":1},{"day":90,"amount":27,"ratio":0.9,"is_show":1}]}""")
    }

    private fun answer(path: String, body: String) {
        File(data, "$path.json").apply { parentFile!!.mkdirs() }.writeText(body)
    }

    private fun <T> await(start: ((Either<Failure, T>) -> Unit) -> Unit): Either<Failure, T> {
        var result: Either<Failure, T>? = null
        start { result = it }
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result != null) return result!!
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private fun useCase() = GetTaskUseCase(TaskServiceImpl(), ClubIsSignServiceImpl(), AuthorGroupServiceImpl(), GetChargeServiceImpl())

    @Test
    fun aMemberGetsTheTasksTheGroupChatAndTheChargeOptions() {
        answer("Club/memberTasks", """{"errno":0,"data":{"task":[
            {"id":"0","title":"Headline"},
            {"id":"t1","title":"Watch","award":[{"num":5},{"num":2}],"progress":{"num":3,"goal":10},"mission_status":0},
            {"id":"t2","title":"Gift","award":[{"num":8}],"progress":{"num":1,"goal":1},"mission_status":1,"reward_status":0}]}}""")
        answer("group/getAuthorGroup", """{"errno":0,"data":{"groups":[{"gid":77,"in":false,"name":"Stars chat","avatar":"https://example.invalid/g.png"}]}}""")

        val rows = (await<List<TaskListItem>> { useCase().run(GetTaskParams("a1", "c1", "u1", 1, 3, false), it) } as Either.Right).b

        val tasks = rows.filterIsInstance<Task>()
        assertEquals(listOf("t1", "t2"), tasks.map { it.id })
        assertEquals(7L, tasks[0].award)
        assertEquals(10L, tasks[0].goal)
        assertTrue(tasks[1].isCompleted)
        assertEquals(GroupChat(77, "Stars chat", "https://example.invalid/g.png", 2), rows.single { it is GroupChat })
        val charge = rows.last() as ChargeInfo
        assertEquals(listOf(30, 90), charge.itemList.map { it.duration })
        assertEquals(3, charge.level)
        val query = backend.requests().last { it.path == "/Club/memberTasks" }.query
        assertTrue(query, query.contains("anchor_uid=a1") && query.contains("club_id=c1") && query.contains("uid=u1"))
        val groupQuery = backend.requests().last { it.path == "/group/getAuthorGroup" }.query
        assertTrue(groupQuery.contains("author=a1"))
        // The common parameters are appended once.
        assertEquals(groupQuery, 1, Regex("platform=android").findAll(groupQuery).count())
    }

    @Test
    fun aNonMemberGetsTheNotFanRowAndAFailedTaskRequestFailsTheList() {
        val rows = (await<List<TaskListItem>> { useCase().run(GetTaskParams("a1", "c1", "u1", 0, 1, false), it) } as Either.Right).b
        assertEquals(NotFansHolder, rows[0])
        assertEquals(2, (rows[1] as ChargeInfo).itemList.size)

        answer("Club/memberTasks", """{"errno":500,"errmsg":"down"}""")
        assertTrue(await<List<TaskListItem>> { useCase().run(GetTaskParams("a1", "c1", "u1", 1, 1, false), it) } is Either.Left)
    }

    @Test
    fun aRewardPickReachesTheBackendAndARefusalKeepsItsMessage() {
        answer("Club/taskReward", """{"errno":0,"data":{"reward_status":1}}""")
        val picked = await<PickTaskRewardResult> { PickTaskRewardUseCase(PickTaskRewardServiceImpl()).run(PickTaskRewardParams("a1", "c1", "t2", "u1"), it) }
        assertEquals(PickTaskRewardResult(true), (picked as Either.Right).b)
        val body = backend.requests().last { it.path == "/Club/taskReward" }.body
        assertTrue(body, body.contains("task_id=t2") && body.contains("club_id=c1"))

        answer("Club/taskReward", """{"errno":1,"errmsg":"Already received"}""")
        val refused = await<PickTaskRewardResult> { PickTaskRewardUseCase(PickTaskRewardServiceImpl()).run(PickTaskRewardParams("a1", "c1", "t2", "u1"), it) }
        assertEquals("Already received", ((refused as Either.Left).a as MessageFailure).message)
    }

    @Test
    fun aJoinPaysForTheChosenDaysAndAShortBalanceIsNotEnoughMoney() {
        answer("Club/join", """{"errno":0,"data":{"deduct_toast":"Charged 27"}}""")
        val joined = await<JoinClubBean> { JoinClubUseCase(JoinClubServiceImpl()).run(JoinClubParams("a1", "c1", 90), it) }
        assertEquals("Charged 27", (joined as Either.Right).b.deduct_toast)
        val body = backend.requests().last { it.path == "/Club/join" }.body
        assertTrue(body, body.contains("day=90") && body.contains("anchor_uid=a1"))

        answer("Club/join", """{"errno":2202,"errmsg":"balance"}""")
        val refused = await<JoinClubBean> { JoinClubUseCase(JoinClubServiceImpl()).run(JoinClubParams("a1", "c1", 90), it) }
        assertTrue((refused as Either.Left).a is NotEnoughMoneyFailure)
    }
}
