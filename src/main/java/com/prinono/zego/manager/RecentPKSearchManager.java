/*
 * Keeps up to RECENT_NUM recent PK search words in memory, newest first, and saves them as one
 * comma-joined preference string under RECENT_SEARCH. resume loads that string into the list,
 * store writes the list back, and push, remove and clear edit the list in between.
 */
package com.prinono.zego.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentPKSearchManager {
    public static final String RECENT_SEARCH = "recent_pk_search";
    public static final int RECENT_NUM = 5;
    /**
     * 最近搜索关键词,最大条目数是RECENT_NUM
     */
    public List<String> words;

    public RecentPKSearchManager() {
        words = new ArrayList<>();
    }

    /**
     * Replaces the in-memory list with the stored words; a missing or empty stored value leaves
     * the list empty.
     */
    public void resume() {
        String wordsStr = PreferenceManagerLite.getString(RecentPKSearchManager.RECENT_SEARCH);
        if (TextUtils.isEmpty(wordsStr)) {
            words.clear();
        } else {
            String[] wordArray = wordsStr.split(",");
            words.clear();
            for (int i = 0; i < wordArray.length; i++) {
                if (TextUtils.isEmpty(wordArray[i])) {
                    words.add(wordArray[i]);
                }
            }
            words.addAll(Arrays.asList(wordArray));
        }
    }

    public void store() {
        // An empty list removes the key instead of saving an empty string, so the next resume
        // finds nothing stored.
        if (words == null || words.size() == 0) {
            PreferenceManagerLite.remove(RECENT_SEARCH);
            return;
        }
        PreferenceManagerLite.setString(RECENT_SEARCH, StringUtils.join(words, ","));
    }

    /**
     * 加入新词
     */
    public void push(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        // Removing first keeps each word only once: pushing "b" onto [a, b, c] gives [b, a, c].
        words.remove(word);
        words.add(0, word);
        // Trims from the tail, so when a sixth word is pushed the oldest, now at index 5, is
        // dropped.
        if (words.size() > RECENT_NUM) {
            words.subList(RECENT_NUM, words.size()).clear();
        }
    }

    /**
     * 移除word
     */
    public void remove(String word) {
        words.remove(word);
    }

    /***
     * 取出最近的关键词,最大条目数是RECENT_NUM
     */
    public List<String> getRecentWords() {
        return words;
    }

    /**
     * 清空搜索关键词
     */
    public void clear() {
        words.clear();
        // Clears both the list and the saved value, so no separate store call is needed.
        PreferenceManagerLite.remove(RECENT_SEARCH);
    }
}
