/*
 * Polls a pull service for the values of a registered set of sync keys and republishes each pulled
 * batch as a stream of single values. Registration merges incoming keys with the registered ones,
 * and startSync loops: it waits for a collector of the batch flow, pulls all keys, emits the
 * batch, then sleeps for the smallest callfreq seen. syncNow pulls at once outside the loop and
 * feeds the same emitter, so both paths reach collectors of getSyncValues. The keys set is shared
 * state, read by the loop and replaced by registration, removal and reset.
 */
package com.bralefen.detail.watch.live.sync

import com.bralefen.utils.LivingLog
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

class SyncPull(
    private val pullService: suspend (Set<SyncKey>) -> Set<@JvmSuppressWildcards SyncValue>,
    private val scope: CoroutineScope
) : ISyncPull {

    private var keys: Set<SyncKey> = emptySet()
    private var pullInterval = 5.seconds

    private fun findKey(key: String): SyncKey? {
        return keys.firstOrNull {
            it.key == key
        }
    }

    /**
     * No replay and a buffer of 1000 batches; when the buffer is full, emit suspends the pulling
     * coroutine instead of dropping batches.
     */
    private val emitter =
        MutableSharedFlow<Set<SyncValue>>(0, 1000, onBufferOverflow = BufferOverflow.SUSPEND)

    // Splits each pulled batch into single values for subscribers
    private val sharedValues = emitter.transform<Set<SyncValue>, SyncValue> { values ->
        values.forEach {
            emit(it)
        }
    }.shareIn(scope, SharingStarted.WhileSubscribed())

    /**
     * Takes the lowest callfreq in the batch, raised to at least 1, as seconds; for example
     * callfreqs 10, 3 and 0 give 1 second. An empty batch keeps the previous interval.
     */
    private fun updateInterval(syncValues: Set<SyncValue>) {
        if (syncValues.isNotEmpty()) {
            pullInterval = syncValues.minBy {
                it.callfreq
            }.callfreq.coerceAtLeast(1L).seconds
        }
    }

    override fun registerSyncKey(syncKeys: Set<SyncKey>, replace: Boolean, syncNow: Boolean) {
        if (LivingLog.isDebug()) {
            val caller = LivingLog.getCallerInfo()
            "registerSyncKey:replace:$replace,syncNow:$syncNow,$syncKeys,$caller".say()
        }
        // Duplicate key strings in syncKeys keep only the last one.
        val newKeys = syncKeys.associateBy { it.key }.toMutableMap()
        val replaceKeys = keys.map {
            val newV = newKeys.remove(it.key)
            // An incoming key overrides a registered one only when replace is set and it has a
            // different id or a higher v. Otherwise the registered key stays. Either way it leaves
            // newKeys, so syncNow pulls only keys that were not registered before.
            if (replace && newV != null && (newV.id != it.id || newV.v > it.v)) {
                newV
            } else it
        }
        // Holds every registered key, some possibly replaced, plus the keys that were not
        // registered before.
        keys = replaceKeys.plus(newKeys.values).toMutableSet()
        "newValues:${newKeys.values.joinToString(",")}".say()
        if (newKeys.values.isNotEmpty() && syncNow) {
            scope.launch {
                syncNow(newKeys.values.toSet())
            }
        }
        "afterRegister:${keys}".say()
    }

    override fun getSyncValues(): Flow<SyncValue> {
        return sharedValues
    }

    override fun removeSyncKeys(keys: Set<String>) {
        "unregister:${keys}".say()
        // Assigns a new set instead of changing the old one, so a set already taken by keySet or
        // by a running pull is left as it was.
        this.keys = this.keys.filter {
            !keys.contains(it.key)
        }.toMutableSet()
        "after unregister,${this.keys}".say()
    }

    fun reset() {
        keys = emptySet()//reset sync version
    }

    suspend fun startSync() {
        // The first batch waits for its collector (the sync center), which would drop it otherwise.
        emitter.subscriptionCount.first { it > 0 }
        var firstEmit = true
        while (true) {
            "synpull,keysSize:${keys.size}，keys:${keys}".say(scope)
            if (keys.isNotEmpty()) {
                val syncValues = pullService(keys.toSet())
                "pullEmit,size:${syncValues.size}".say()
                emitter.emit(syncValues)
                updateInterval(syncValues)
            }
            // The first round skips the delay, so the second pull follows the first at once.
            if (firstEmit.not()) {
                delay(pullInterval)
            }
            firstEmit = false
        }
    }

    /**
     * With useExists, a key already registered under the same key string is pulled with its
     * registered id and v instead of the one passed. Unlike the loop, this pull does not update
     * the interval.
     */
    suspend fun syncNow(nowKeys: Set<SyncKey> = setOf(), useExists: Boolean = true) {
        if (nowKeys.isEmpty()) return
        val values = nowKeys.map {
            if (useExists) {
                findKey(it.key) ?: it
            } else {
                it
            }
        }.toSet()
        val syncValues = pullService(values)
        emitter.emit(syncValues)
    }

    override fun keySet(): Set<SyncKey> {
        return this.keys
    }

    companion object
}
