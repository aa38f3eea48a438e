package com.qihoo.qchatkit.view;

import android.text.TextUtils;

import com.qihoo.qchat.model.BizUser;

import java.util.Comparator;

/**
 * Orders users by the full pinyin of their nickname (case ignored); names that do not start with
 * a letter go after the letters (the "#" index).
 */
public class PinyinComparator implements Comparator<BizUser> {

    private static String key(BizUser user) {
        if (user == null) return "";
        String py = user.getNicknamePYFull();
        if (TextUtils.isEmpty(py)) py = user.getNicknamePY();
        return py == null ? "" : py.toLowerCase();
    }

    private static boolean startsWithLetter(String s) {
        return !s.isEmpty() && s.charAt(0) >= 'a' && s.charAt(0) <= 'z';
    }

    @Override
    public int compare(BizUser a, BizUser b) {
        String ka = key(a);
        String kb = key(b);
        boolean la = startsWithLetter(ka);
        boolean lb = startsWithLetter(kb);
        if (la != lb) {
            return la ? -1 : 1;
        }
        return ka.compareTo(kb);
    }
}
