package com.bralefen.detail.manager.game.platformv2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A game room's bridge command: its room identity, with the environment named by its wire value. */
class GamePlatformRoomCommandTest {

    private fun command(environment: String) = """{"callback":"onRoom","params":{"roomId":"12","instanceId":"34",
        "appId":"10000001","environment":"$environment","mgId":"56","gameRoomId":"gp34_abc_34",
        "subscriptionId":"sub_1","action":"attach"}}"""

    @Test
    fun environmentIsReadByItsWireValue() {
        val parsed = GamePlatformRoomCommand.parse(command("test"))!!
        assertEquals(GamePlatformEnvironment.TEST, parsed.identity.environment)
        assertEquals("12", parsed.identity.toBusinessIdentity("78", 1).publicRoomId)
        assertNull(GamePlatformRoomCommand.parse(command("TEST")))
    }
}
