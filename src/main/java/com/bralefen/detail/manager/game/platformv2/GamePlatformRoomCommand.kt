/*
 * Parses a bridge message into a validated room command, returning null on any rejection. The JSON
 * must be one object holding only "callback" and "params", and params must hold exactly the eight
 * listed keys, each as a string. The action must be attach, query or unsubscribe, and
 * subscriptionId and callback must be identifiers. Each failed check throws inside the try, and
 * the catch turns it into null.
 */
package com.bralefen.detail.manager.game.platformv2

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader

data class GamePlatformRoomCommand(
    val identity: GamePlatformRoomIdentity,
    val subscriptionId: String,
    val action: String, // attach|query|unsubscribe
    val callback: String?,
) {
    companion object {
        /**
         * One letter or underscore, then up to 127 letters, digits or underscores: 1 to 128
         * characters.
         */
        private val identifierPattern = Regex("[A-Za-z_][A-Za-z0-9_]{0,127}")

        fun parse(raw: String): GamePlatformRoomCommand? {
            try {
                require(raw.length <= 8_192)
                // Also caps multi-byte text: 3000 CJK characters are 9000 UTF-8 bytes, so they
                // pass the length check but fail this one.
                require(raw.toByteArray(Charsets.UTF_8).size <= 8_192)
                var callback: String? = null
                val values = linkedMapOf<String, String>()
                JsonReader(StringReader(raw)).use { reader ->
                    reader.isLenient = false
                    // With lenient mode off, nonstandard JSON such as comments or unquoted names
                    // is rejected.
                    reader.beginObject()
                    val names = mutableSetOf<String>()
                    while (reader.hasNext()) {
                        val name = reader.nextName()
                        // A repeated top-level name is rejected.
                        require(names.add(name))
                        when (name) {
                            "callback" -> {
                                // A null or non-string callback is rejected here.
                                require(reader.peek() == JsonToken.STRING)
                                callback = reader.nextString()
                            }
                            "params" -> {
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    val param = reader.nextName()
                                    require(
                                        param in
                                            setOf(
                                                "roomId", "instanceId", "appId", "environment",
                                                "mgId", "gameRoomId", "subscriptionId", "action",
                                            ),
                                    )
                                    // Duplicate param keys and non-string values, including
                                    // numbers and null, are rejected.
                                    require(values.containsKey(param).not() && reader.peek() == JsonToken.STRING)
                                    values[param] = reader.nextString()
                                }
                                reader.endObject()
                            }
                            else -> error("Unexpected bridge field")
                        }
                    }
                    reader.endObject()
                    // Trailing content after the object is rejected, and a size of 8 means every
                    // key appeared exactly once.
                    require(reader.peek() == JsonToken.END_DOCUMENT && values.size == 8)
                }
                val action = values.getValue("action")
                require(action in setOf("attach", "query", "unsubscribe"))
                val subscriptionId = values.getValue("subscriptionId")
                require(identifierPattern.matches(subscriptionId))
                // Unsubscribe may omit the callback or give an identifier; attach and query need
                // an identifier callback.
                require(
                    action == "unsubscribe" && callback == null ||
                        callback?.matches(identifierPattern) == true,
                )
                return GamePlatformRoomCommand(
                    identity =
                        GamePlatformRoomIdentity(
                            roomId = values.getValue("roomId"),
                            instanceId = values.getValue("instanceId"),
                            appId = values.getValue("appId"),
                            environment = GamePlatformRoomIdentity.parseEnvironment(values.getValue("environment")),
                            mgId = values.getValue("mgId"),
                            gameRoomId = values.getValue("gameRoomId"),
                        ),
                    subscriptionId = subscriptionId,
                    action = action,
                    callback = callback,
                )
            } catch (_: Exception) {
                return null
            }
        }
    }
}
