/*
 * Lists the audio categories a recognition can report, each paired with a label string that
 * lookups match without regard to case.
 */
package com.bralefen.live.hard.song

enum class SongRecognitionLabel(
    val label: String
) {
    SPEECH("Speech"),
    SINGING("Singing"),
    MUSIC("Music"),
    SILENCE("Silence"),
    CHOIR("Choir"),
    YODELING("Yodeling"),
    RAPPING("Rapping"),
    HUMMING("Humming");

    companion object {
        fun findByLabel(value: String?): SongRecognitionLabel? {
            // A null or unknown value matches no label and gives null.
            return entries.firstOrNull { it.label.equals(value, ignoreCase = true) }
        }
    }
}
