/*
 * Keeps song search history per dimension in memory and mirrors it to a persistence layer as Gson
 * JSON. Each public call moves to the dispatcher and holds one mutex. That makes the lazy cache
 * fill in loadPayload and the update-then-persist steps of record and clear run one at a time.
 * Failed reads and writes are logged, not thrown.
 */
package com.bralefen.musicplayer.outroom

import android.content.Context

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Persistence is injected here, while the secondary constructor builds the default one from the
 * application context.
 */
class DefaultSongSearchHistoryStore(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val gson: Gson = Gson(),
    private val persistence: SongSearchHistoryPersistence,
) : SongSearchHistoryStore {
    private companion object {
        /**
         * Record keeps the new value plus at most nine older ones, so each list holds at most ten.
         */
        const val MAX_HISTORY_SIZE = 10
    }

    constructor(
        context: Context,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        gson: Gson = Gson(),
    ) : this(
        dispatcher = dispatcher,
        gson = gson,
        persistence = DefaultSongSearchHistoryPersistence(context.applicationContext),
    )

    private val mutex = Mutex()
    /**
     * This is only ever set to non-null values, so persistence is read at most once per instance.
     */
    private var cachedPayload: SongSearchHistoryPayload? = null

    private fun loadPayload(): SongSearchHistoryPayload {
        cachedPayload?.let { return it }
        // Blank stored text gives an empty payload, and any exception while reading or parsing is
        // logged and gives one too.
        val payload = runCatching {
            persistence.read()
                .takeIf { it.isNotBlank() }
                ?.let { raw -> gson.fromJson(raw, SongSearchHistoryPayload::class.java) }
                ?: SongSearchHistoryPayload()
        }.getOrElse {
            logHistoryFailure("read_history")
            SongSearchHistoryPayload()
        }.sanitized()
        // The fallback payload is cached as well, so a failed read is not retried.
        cachedPayload = payload
        return payload
    }

    private fun persist(payload: SongSearchHistoryPayload) {
        runCatching {
            // A rejected write counts as a failure too.
            check(persistence.write(gson.toJson(payload)))
        }.onFailure {
            logHistoryFailure("write_history")
        }
    }

    override suspend fun read(dimension: SongSearchDimension): List<String> = withContext(dispatcher) {
        mutex.withLock {
            loadPayload().valuesFor(dimension)
        }
    }

    /**
     * Example: with history [b, a, c], recording " a " returns [a, b, c].
     */
    override suspend fun record(dimension: SongSearchDimension, value: String): List<String> =
        withContext(dispatcher) {
            mutex.withLock {
                val normalized = value.trim()
                // Blank input leaves storage untouched and returns the current list.
                if (normalized.isEmpty()) {
                    return@withLock loadPayload().valuesFor(dimension)
                }
                val current = loadPayload()
                // Newest entry first, older ones deduplicated and capped.
                val nextValues = buildList {
                    add(normalized)
                    current.valuesFor(dimension)
                        .asSequence()
                        .map(String::trim)
                        .filter(String::isNotEmpty)
                        .filterNot { it == normalized }
                        .take(MAX_HISTORY_SIZE - 1)
                        .forEach(::add)
                }
                val nextPayload = current.withValues(dimension, nextValues)
                // The cache changes before the write, so callers see the new list even when
                // persisting fails.
                cachedPayload = nextPayload
                persist(nextPayload)
                nextValues
            }
        }

    override suspend fun clear(dimension: SongSearchDimension): List<String> = withContext(dispatcher) {
        mutex.withLock {
            val nextPayload = loadPayload().withValues(dimension, emptyList())
            cachedPayload = nextPayload
            persist(nextPayload)
            emptyList()
        }
    }
}
