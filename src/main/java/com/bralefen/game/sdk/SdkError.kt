/*
 * Defines the single exception type the SDK reports. It pairs a machine-readable Code with a
 * message, an optional cause and a flag telling callers whether repeating the operation might
 * succeed.
 */
package com.bralefen.game.sdk

/** Failure exposed by the SDK, carrying a [Code] and whether a retry may succeed. */
public class SdkError : RuntimeException {
    public val code: Code
    public val isRetryable: Boolean

    /**
     * JvmOverloads lets Java callers leave out the trailing isRetryable and cause arguments, which
     * default to not retryable and no cause.
     */
    @JvmOverloads
    public constructor(
        code: Code,
        message: String,
        isRetryable: Boolean = false,
        cause: Throwable? = null,
    ) : super(message, cause) {
        this.code = code
        this.isRetryable = isRetryable
    }

    public enum class Code {
        NOT_INITIALIZED,
        ALREADY_INITIALIZED,
        SESSION_BUSY,
        WRONG_THREAD,
        SESSION_DESTROYED,
        CAPABILITY_UNSUPPORTED,
        CAPABILITY_MISSING,
        CAPABILITY_VERSION_MISMATCH,
        CATALOG_NETWORK,
        CATALOG_FORMAT,
        CATALOG_SIGNATURE,
        CATALOG_DOWNGRADE,
        GAME_DISABLED,
        GAME_NOT_FOUND,
        NETWORK,
        STORAGE,
        ARCHIVE_HASH,
        PACKAGE_FORMAT,
        PACKAGE_INTEGRITY,
        INCOMPATIBLE_RUNTIME,
        INCOMPATIBLE_ENGINE,
        RUNTIME_START,
        RUNTIME_TIMEOUT,
        CANCELLED,
    }
}
