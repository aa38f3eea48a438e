/*
 * Parses RN KTV args into a MusicCommand, wrapped in a Result. parseCommand maps JSON or field
 * errors to a failure, and maps an absent or unknown command to a success holding null.
 * toMusicCommand reads action, module and an optional params string that holds a JSON object.
 */
@file:JvmName("RNKtvKt")

package com.bralefen.base.rn.calculator

import com.engine.utils.JSONUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.bralefen.musicplayer.api.MusicCommand

fun parseCommand(args: String?) : Result<MusicCommand?> {
    return runCatching {
        val cmd = JSONUtils.fromJson(KtvArg::class.java, args) ?: return@runCatching null
        // runCatching is inline, so this return leaves parseCommand with the inner Result.
        // Exceptions from toMusicCommand, such as params that are not a JSON object or a
        // non-numeric value, therefore become a failure.
        return runCatching {
            toMusicCommand(cmd)
        }
    }
}

fun toMusicCommand(arg: KtvArg): MusicCommand? {
    // The params string is parsed again on every call. For example, flash parses it twice.
    fun getParamsObject(): JsonObject? {
        return arg.params
            ?.takeIf { it.isNotEmpty() }
            ?.let { JsonParser.parseString(it).asJsonObject }
    }

    fun getString(json: JsonObject?, name: String): String? {
        // A JSON null is treated the same as a missing field.
        return json?.get(name)?.takeIf { it.isJsonNull.not() }?.asString
    }

    fun getInt(json: JsonObject?, name: String): Int? {
        return json?.get(name)?.takeIf { it.isJsonNull.not() }?.asInt
    }

    fun getDouble(json: JsonObject?, name: String): Double? {
        return json?.get(name)?.takeIf { it.isJsonNull.not() }?.asDouble
    }

    // downloadStatus is checked before the module test, so any module works; an empty status gives
    // null.
    if (arg.action == "downloadStatus") {
        return getString(getParamsObject(), "status")
            ?.takeIf { it.isNotEmpty() }
            ?.let { MusicCommand.DownloadStatus(status = it) }
    }

    if (arg.action == "download") {
        return null
    }

    // Every action below needs the module "music".
    if (arg.module != "music") {
        return null
    }

    return when (arg.action) {
        "resume" -> MusicCommand.Resume
        "setPlayMode" -> {
            // A `return null` inside a branch leaves toMusicCommand when a required field is
            // missing.
            MusicCommand.SetPlayMode(
                playMode = getString(getParamsObject(), "playMode") ?: return null
            )
        }

        "getPlayMode" -> MusicCommand.GetPlayMode
        "initPlayState" -> MusicCommand.InitPlayState
        "next" -> MusicCommand.Next(
            procType = getString(getParamsObject(), "proc_type") ?: return null
        )

        "seek" -> {
            // value is read as seconds and turned into milliseconds. For example, 12 becomes
            // 12000.
            MusicCommand.Seek(
                positionMs = (getInt(getParamsObject(), "value") ?: return null).toLong() * 1000L
            )
        }

        "flash" -> {
            MusicCommand.Flash(
                sceneId = getString(getParamsObject(), "scene_id") ?: return null,
                orderId = getString(getParamsObject(), "order_id") ?: return null,
            )
        }

        "pause" -> MusicCommand.Pause
        "setVolume" -> MusicCommand.SetVolume(
            volume = (getDouble(getParamsObject(), "volume") ?: return null).toFloat()
        )

        "getVolume" -> MusicCommand.GetVolume
        "getTotal" -> MusicCommand.GetTotal
        else -> null
    }
}
