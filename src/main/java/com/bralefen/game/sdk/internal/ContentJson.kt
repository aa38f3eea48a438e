/*
 * Turns a UTF-8 byte array into a JSON object and gives typed, checked access to its fields
 * through Fields. parse checks the size, decodes strictly, rejects a leading byte order mark and
 * scans the raw text for token-level errors. It then builds a tree of maps, lists, strings,
 * booleans, nulls and NumberToken wrappers with a non-lenient JsonReader. Any failure that is not
 * already an SdkError is wrapped in an SdkError carrying the caller's code. Fields reuses that
 * code for its own failures, so a bad document reports a single error kind.
 */
package com.bralefen.game.sdk.internal

import android.util.JsonReader
import android.util.JsonToken
import com.bralefen.game.sdk.SdkError
import java.io.StringReader
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction

internal object ContentJson {
    fun parse(
        bytes: ByteArray,
        code: SdkError.Code = SdkError.Code.CATALOG_FORMAT,
        maximumBytes: Int = 524288
    ): Fields {
        return try {
            // Both bounds are inclusive: an empty array fails, and 524288 bytes passes while
            // 524289 fails. The IllegalArgumentException is caught below and rewrapped.
            require(bytes.isNotEmpty() && bytes.size <= maximumBytes)
            val text = decodeUtf8(bytes)
            // The strict decoder keeps U+FEFF as an ordinary character, so a leading byte order
            // mark has to be rejected here.
            require(!text.startsWith('\uFEFF'))
            validateJsonSyntax(text)
            var value: Any?
            JsonReader(StringReader(text)).use { reader ->
                reader.isLenient = false
                value = parseValue(reader, depth = 0)
                // Anything after the root value, such as a second object, fails here.
                require(reader.peek() == JsonToken.END_DOCUMENT)
            }
            asFields(value, code)
        } catch (error: SdkError) {
            throw error
        } catch (error: Exception) {
            throw SdkError(code, "Invalid content JSON", false, error)
        }
    }

    private fun asFields(value: Any?, code: SdkError.Code): Fields {
        // The root and every element of objectList must be objects, so a top-level array or scalar
        // fails.
        if (value !is Map<*, *>) throw SdkError(code, "Expected JSON object")
        // The cast holds because parseValue only builds maps with String keys.
        @Suppress("UNCHECKED_CAST")
        return Fields(value as Map<String, Any?>, code)
    }

    fun decodeUtf8(bytes: ByteArray): String {
        // REPORT makes malformed byte sequences throw instead of being replaced, so bad input
        // fails rather than being silently altered.
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
        return decoder.decode(ByteBuffer.wrap(bytes)).toString()
    }

    private fun parseValue(reader: JsonReader, depth: Int): Any? {
        // Scalars count as well: any value more than 32 levels below the root fails, even a number
        // inside deeply nested arrays.
        require(depth <= 32) { "JSON nesting limit" }
        return when (reader.peek()) {
            JsonToken.BEGIN_OBJECT -> {
                // A linked map keeps keys in document order, and keys exposes that order.
                val values = linkedMapOf<String, Any?>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    checkSurrogates(name)
                    // A repeated key fails instead of the later value overwriting the earlier one.
                    require(!values.containsKey(name)) { "Duplicate JSON field" }
                    values[name] = parseValue(reader, depth + 1)
                }
                reader.endObject()
                values
            }
            JsonToken.BEGIN_ARRAY -> {
                val values = ArrayList<Any?>()
                reader.beginArray()
                while (reader.hasNext()) values.add(parseValue(reader, depth + 1))
                reader.endArray()
                values
            }
            JsonToken.STRING -> reader.nextString().also(::checkSurrogates)
            // The number's source text is kept, so Fields can check its exact form rather than a
            // converted value.
            JsonToken.NUMBER -> NumberToken(reader.nextString())
            JsonToken.BOOLEAN -> reader.nextBoolean()
            // nextNull returns Unit, so let maps it to a real null entry.
            JsonToken.NULL -> reader.nextNull().let { null }
            else -> error("Unexpected JSON token")
        }
    }

    // Rejects unpaired UTF-16 surrogates.
    private fun checkSurrogates(value: String) {
        var index = 0
        while (index < value.length) {
            val character = value[index]
            // A high surrogate counts only with a low surrogate right after it, and the pair is
            // skipped together.
            if (character.isHighSurrogate()) {
                require(
                    index + 1 < value.length &&
                        value[index + 1].isLowSurrogate()
                )
                index += 2
            } else {
                require(!character.isLowSurrogate())
                index += 1
            }
        }
    }

    // Strict syntax pass over the raw text before it is handed to the lenient-capable JsonReader.
    private fun validateJsonSyntax(text: String) {
        // The scan checks single tokens only (whitespace, strings, punctuation and bare literals).
        // Token order and bracket balance are left to JsonReader.
        var index = 0
        while (index < text.length) {
            val character = text[index]
            when {
                character == ' ' || character == '\n' ||
                    character == '\r' || character == '\t' -> {
                    index += 1
                }
                character == '"' -> {
                    index += 1
                    var closed = false
                    while (index < text.length) {
                        val stringCharacter = text[index]
                        index += 1
                        when {
                            // Characters below U+0020 must appear escaped inside strings.
                            stringCharacter < ' ' ->
                                throw IllegalArgumentException("Unescaped JSON control character")
                            stringCharacter == '"' -> {
                                closed = true
                                break
                            }
                            stringCharacter == '\\' -> {
                                require(index < text.length)
                                val escaped = text[index]
                                index += 1
                                if (escaped == 'u') {
                                    repeat(4) {
                                        require(
                                            index < text.length &&
                                                text[index].let {
                                                    it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F'
                                                }
                                        )
                                        index += 1
                                    }
                                } else {
                                    // check throws IllegalStateException, which parse's general
                                    // catch still wraps.
                                    check(
                                        escaped == '"' || escaped == 'b' ||
                                            escaped == 'f' || escaped == 'n' ||
                                            escaped == 'r' || escaped == 't' ||
                                            escaped == '\\' || escaped == '/'
                                    ) { "Invalid JSON escape" }
                                }
                            }
                        }
                    }
                    require(closed) { "Unclosed JSON string" }
                }
                character == '{' || character == '}' || character == '[' ||
                    character == ']' || character == ':' || character == ',' -> {
                    index += 1
                }
                else -> {
                    val start = index
                    // A bare token runs until whitespace, punctuation or a quote, so "truex" is
                    // read as one token and rejected.
                    while (index < text.length && text[index] !in " \n\r\t{}[],:\"") {
                        index += 1
                    }
                    val token = text.substring(start, index)
                    require(
                        token == "true" || token == "false" || token == "null" ||
                            token.matches(numberPattern)
                    ) { "Invalid JSON literal" }
                }
            }
        }
    }

    private data class NumberToken(val raw: String)
    /**
     * matches() tests the whole token against the JSON number grammar, so "01", "1." and "+1"
     * fail.
     */
    private val numberPattern = Regex(
        "-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?"
    )

    /**
     * Wraps one parsed object, and every failure is thrown as an SdkError with the document's
     * code.
     */
    class Fields(
        private val values: Map<String, Any?>,
        private val code: SdkError.Code
    ) {
        val keys: Set<String> get() = values.keys

        /**
         * A missing key, a null and a non-string value all fail the same way.
         */
        fun string(name: String): String = values[name] as? String
            ?: fail("Expected string: $name")

        fun longInRange(name: String, minimum: Long = 1, maximum: Long = Long.MAX_VALUE): Long {
            val raw = (values[name] as? NumberToken)?.raw
                ?: fail("Expected integer: $name")
            // Only plain non-negative integer text passes, so "-1", "1.0" and "1e3" fail even
            // where the value is whole.
            ensure(raw.matches(Regex("0|[1-9][0-9]*")), "Expected unsigned integer token: $name")
            // toLongOrNull gives null for "9223372036854775808", which is one above
            // Long.MAX_VALUE.
            val value = raw.toLongOrNull() ?: fail("Integer overflow: $name")
            // The default minimum of 1 rejects zero unless the caller lowers it.
            ensure(value in minimum..maximum, "Integer out of range: $name")
            return value
        }

        fun objectList(name: String): List<Fields> =
            (values[name] as? List<*> ?: fail("Expected array: $name"))
                .map { ContentJson.asFields(it, code) }

        /**
         * A missing key yields null, which asFields reports as "Expected JSON object".
         */
        fun obj(name: String): Fields = ContentJson.asFields(values[name], code)

        fun requireKeys(required: Set<String>, optional: Set<String> = emptySet()) {
            // With required {a} and optional {b}, keys {a} and {a,b} pass, while {b} and {a,c}
            // fail.
            ensure(
                keys.containsAll(required) && (keys - required - optional).isEmpty(),
                "Invalid JSON fields"
            )
        }

        fun ensure(valid: Boolean, message: String) {
            if (!valid) fail(message)
        }

        /**
         * Returning Nothing lets fail stand on the right of ?: in the getters above.
         */
        fun fail(message: String): Nothing = throw SdkError(code, message)
    }
}
