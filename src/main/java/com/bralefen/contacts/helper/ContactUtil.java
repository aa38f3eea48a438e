/*
 * Converts names to lowercase pinyin without tones using pinyin4j, and derives a sort key and an
 * index letter from it, both through toPinyin.
 */
package com.bralefen.contacts.helper;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactUtil {

    /**
     * Names that yield no pinyin get "~~~~", which sorts after any lowercase letter because '~'
     * follows 'z' in ASCII.
     */
    public static String getPinyinSortKey(String hanzi) {
        String pinyin = toPinyin(hanzi);
        if (!TextUtils.isEmpty(pinyin)) {
            return pinyin;
        }
        return "~~~~";
    }

    /**
     * For example, pinyin "zhangsan" gives "Z", and a name with no pinyin gives "#".
     */
    public static String getInitial(String hanzi) {
        String pinyin = toPinyin(hanzi);
        if (!TextUtils.isEmpty(pinyin)) {
            return String.valueOf(pinyin.toUpperCase().charAt(0));
        }
        return "#";
    }

    private static HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    /**
     * Keeps ASCII letters, lowercased, and appends the first reading of each Chinese character;
     * other characters add nothing. Each call resets the shared static format. name must not be
     * null, since its length is read directly.
     */
    private static String toPinyin(String name) {
        pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        StringBuffer pinyin = new StringBuffer();
        int length = name.length();
        try {
            for (int i = 0; i < length; i++) {
                char ch = name.charAt(i);
                if (ch >= 'a' && ch <= 'z') {
                    pinyin.append(ch);
                }
                if (ch >= 'A' && ch <= 'Z') {
                    // Adding 32 moves an uppercase ASCII letter to its lowercase form, e.g. 'B'
                    // (66) becomes 'b' (98).
                    pinyin.append((char) (ch + 32));
                }
                String[] array = PinyinHelper.toHanyuPinyinStringArray(ch, pinyinFormat);
                if (array != null && array.length > 0) {
                    pinyin.append(array[0]).append("");
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin.toString();
    }
}
