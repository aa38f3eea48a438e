package com.bralefen.views.emojiedit.hotword;

/** Written for the build: a riddle (guess word) offered in a live room's input; its text is the content. */
public class RiddleInfo {
    private String content;

    public RiddleInfo() {
    }

    public RiddleInfo(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
