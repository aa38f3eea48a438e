package com.bralefen.views.emojiedit.hotword;

/** A ready-made comment offered above the input: the full text sent and the shorter text shown. */
public class Hotword {
    private String word;
    private String displayWord;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /** The shown text, or the word itself when no shorter form was set. */
    public String getDisplayWord() {
        return displayWord != null ? displayWord : word;
    }

    public void setDisplayWord(String displayWord) {
        this.displayWord = displayWord;
    }
}
