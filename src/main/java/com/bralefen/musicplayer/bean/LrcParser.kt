/*
 * Turns lyric text into timed LyricLine lists, choosing between two formats by markers found in
 * the content. parse asks detectFormat for the format, runs parseQrc or parseLrc, and wraps the
 * lines with that format in LyricData. The LRC path gives each line a single word that lasts until
 * the next timestamp. The QRC path keeps per-word timings read from the parenthesised pairs that
 * follow each word's text. Both paths return lines sorted by start time.
 */
package com.bralefen.musicplayer.bean

object LrcParser {
    /**
     * [00:00.00] 或 [00:00.000]
     */
    private val regex = "\\[(\\d{2}):(\\d{2})\\.(\\d{2,3})](.*)".toRegex()

    /**
     * 解析
     */
    fun parse(content: String): LyricData {
        val format = detectFormat(content)
        val lines = when (format) {
            LyricFormat.QRC -> parseQrc(content)
            LyricFormat.LRC -> parseLrc(content)
        }
        return LyricData(lines, format)
    }

    /**
     * 检测是文件格式
     */
    fun detectFormat(content: String): LyricFormat {
        // Either marker is enough; content with neither, including empty text, is treated as LRC.
        return if (content.contains("LyricContent=\"") || content.contains("[QRC]")) LyricFormat.QRC
        else LyricFormat.LRC
    }

    /**
     * 解析
     * 标准 LRC 格式是 [00:00.00] 或 [00:00.000]
     */
    fun parseLrc(lrcContent: String): List<LyricLine> {
        // Each raw line adds one (start, text, 0) triple per timestamp; the third slot becomes the
        // duration later.
        val lines = buildList {
            lrcContent.lines().forEach { line ->
                // 支持 [00:00.000] 或 [00:00.00]
                var matchResult = regex.find(line)
                val times = mutableListOf<Long>()
                var text = ""
                // Stacked stamps share one text: for [00:01.00][00:05.00]Hi each pass strips one
                // stamp, so both 1000 and 5000 map to "Hi".
                while (matchResult != null) {
                    val (min, sec, ms, rest) = matchResult.destructured
                    // 统一转换为毫秒: 如果是2位数，补0变成3位数计算(例如.50 -> .500)
                    val totalMs = min.toLong() * 60_000 + sec.toLong() * 1_000 + ms.padEnd(3, '0').toLong()
                    // For [01:02.50] the total is 60000 + 2000 + 500 = 62500 ms, because two-digit
                    // fractions are padded to three digits.
                    times.add(totalMs)
                    text = rest
                    // Only a stamp at the very front of the remaining text continues the chain; a
                    // later bracket stays in the lyric text.
                    matchResult = regex.find(rest)?.takeIf { it.range.first == 0 }
                }
                // A line without any timestamp adds nothing.
                times.forEach { add(Triple(it, text.trim(), 0L)) }
            }
        }

        // 过滤掉空歌词并按时间排序
        val validLines = lines
            .filter { it.second.isNotBlank() }
            .sortedBy { it.first }

        // Durations are the gap to the next line: lines at 1000 and 3500 ms give the first 2500
        // ms. The last line gets 5000 ms, and equal start times give 0.
        if (validLines.isEmpty()) return emptyList()

        // 计算每一行 LRC 歌词的持续时间：默认为到下一行的时间差，最后一行默认 5秒
        return validLines
            .mapIndexed { idx, line ->
                Triple(
                    line.first,
                    line.second,
                    if (idx < validLines.size - 1) (validLines[idx + 1].first - line.first).coerceAtLeast(
                        0L
                    ) else 5_000L
                )
            }
            .map { (startTime, text, duration) ->
                LyricLine(
                    isQrc = false,
                    timeMillis = startTime,
                    words = listOf(LyricWord(text, startTime, duration)),
                    duration = duration,
                    rawText = text,
                )
            }
    }

    /**
     * Reads lines shaped like [start,duration]word(wordStart,wordDur)..., where each word's text
     * comes before its timing pair.
     */
    fun parseQrc(qrcContent: String): List<LyricLine> {
        val lyricContent = extractQrcLyricContent(qrcContent)
        val lines = lyricContent.lines()
        // This local pattern shadows the object's LRC pattern for the rest of the method.
        val regex = "\\[(\\d+),(\\d+)\\](.*)".toRegex()
        val wordRegex = "\\((\\d+),(\\d+)\\)".toRegex()

        val result = mutableListOf<LyricLine>()

        for (line in lines) {
            // Lines without a [start,duration] header are skipped.
            val matchResult = regex.find(line) ?: continue
            val (startStr, durationStr, contentPart) = matchResult.destructured
            val lineStart = startStr.toLong()
            val lineDuration = durationStr.toLong()

            val words = mutableListOf<LyricWord>()
            var currentIndex = 0

            wordRegex.findAll(contentPart).forEach { wordMatch ->
                val (wStartStr, wDurStr) = wordMatch.destructured
                val wStart = wStartStr.toLong()
                val wDur = wDurStr.toLong()

                // The word text is whatever lies between the previous pair's end and this pair's
                // start. For example, を(10300,140) gives "を" starting at 10300 and lasting 140.
                val text = contentPart.substring(currentIndex, wordMatch.range.first)

                // When two timing pairs sit next to each other, the second pair's timing is
                // dropped.
                if (text.isNotEmpty()) {
                    words.add(LyricWord(text, wStart, wDur))
                }
                // Text after the last timing pair never becomes part of a word.
                currentIndex = wordMatch.range.last + 1
            }

            // A line is kept only if it has at least one word, and rawText is rebuilt from the
            // word texts.
            if (words.isNotEmpty()) {
                result.add(
                    LyricLine(
                        isQrc = true,
                        timeMillis = lineStart,
                        words = words,
                        duration = lineDuration,
                        rawText = words.joinToString("") { it.text })
                )
            }
        }
        return result.sortedBy { it.timeMillis }
    }

    /**
     * <Lyric_1 LyricType="1" LyricContent="[10150,850]シャーペン(10150,150)を(10300,140)ノックする(10440,560)" 歌词的内容部分
     */
    private fun extractQrcLyricContent(qrcContent: String): String {
        val startTag = "LyricContent=\""
        // Without the attribute, the whole input is parsed directly as QRC lines.
        val startIndex = qrcContent.indexOf(startTag, 0)
        if (startIndex == -1) return qrcContent

        val contentStart = startIndex + startTag.length
        val contentEnd = qrcContent.indexOf('"', contentStart)
        // A missing closing quote gives empty content, so parseQrc returns no lines.
        if (contentEnd == -1 || contentEnd < contentStart) return ""

        return qrcContent.substring(contentStart, contentEnd)
    }
}
