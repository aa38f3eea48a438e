package com.bralefen.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers of the app layer: resource strings (formatted with arguments), cutting and
 * joining, leading numbers, HTML text. Resource strings come through {@link StringUtilsLite}.
 */
public class StringUtils {

    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");

    public static String getString(int resId, Object... args) {
        return StringUtilsLite.getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    /** A title as a share carries it: on one line, without surrounding blanks. */
    public static String formatTitle(String title) {
        return title == null ? null : title.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }

    /**
     * The link of a large picture for a share card. The picture host of this tree serves each
     * picture at one size, so the link stays as it is.
     */
    public static String getResizedImageUrl(String url) {
        return url;
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /** True for null or text of only whitespace. */
    public static boolean isSpace(String text) {
        if (text == null) {
            return true;
        }
        for (int index = 0; index < text.length(); index++) {
            if (!Character.isWhitespace(text.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /** A CJK ideograph. */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /** text[start, end) with the bounds held inside the text ("" for null). */
    public static String subString(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        int s = Math.max(0, Math.min(start, text.length()));
        int e = Math.max(s, Math.min(end, text.length()));
        return text.substring(s, e);
    }

    public static String truncate(String text, int max, boolean ellipsis) {
        return StringUtilsLite.truncate(text, max, ellipsis);
    }

    public static String ellipsize(String text, int max, boolean ellipsis) {
        return StringUtilsLite.truncate(text, max, ellipsis);
    }

    public static String join(Collection<?> items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    /** Every index at or after from where part occurs in text. */
    public static List<Integer> indexesOf(String text, int from, String part) {
        List<Integer> result = new ArrayList<>();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(part)) {
            return result;
        }
        int index = text.indexOf(part, Math.max(0, from));
        while (index >= 0) {
            result.add(index);
            index = text.indexOf(part, index + part.length());
        }
        return result;
    }

    /** The digits at the start of text ("" when it starts with none). */
    public static String getLeadingNumber(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = LEADING_NUMBER.matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static String getNumberPrefix(String text) {
        return getLeadingNumber(text);
    }

    /** Text with HTML markup shown as styled text. */
    public static Spanned toDisplayText(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Escapes backslashes and single quotes, so the text can go inside a quoted JavaScript string. */
    public static String replaceSingleQuot(String text) {
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /** Counts of ten thousand and more as "1.2万". */
    /** A rank as a list shows it: "--" for none (empty or 0), else the rank as it is. */
    public static String formatRank(String rank) {
        if (TextUtils.isEmpty(rank) || "0".equals(rank.trim())) {
            return "--";
        }
        return rank;
    }

    public static String formatNumber(long number) {
        if (Math.abs(number) < 10000) {
            return String.valueOf(number);
        }
        return String.format(Locale.US, "%.1f万", number / 10000.0);
    }

    /**
     * A url as a web view loads it: surrounding blanks removed, and a scheme-relative url
     * ("//host/path") given https. Null and other urls come back as they are.
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.startsWith("//") ? "https:" + trimmed : trimmed;
    }

    /** The H5 page that explains the user's display id. */
    public static String getDisplayIdUrl() {
        return "https://" + com.bralefen.network.HttpConstant.H5_HOST + "/h5/DISPLAY_ID";
    }

    /** The page of the user's withdrawal records (a web page's "showMyIncome" button). */
    public static String getTixianRecordUrl(String uid) {
        return "https://" + com.bralefen.network.HttpConstant.H5_HOST + "/h5/TIXIAN_RECORD?uid=" + uid;
    }

    /** The help and feedback page; type picks its section. */
    public static String getHelpUrl(int type) {
        return "https://" + com.bralefen.network.HttpConstant.H5_HOST + "/h5/HELP?type=" + type;
    }

    /**
     * The contribute rank page (H5UrlConstants.CONTRIBUTE_RANK). What the two flags ask of the
     * page isn't told by the code, so they change nothing here.
     */
    public static String getContributeListUrl(boolean flag1, boolean flag2) {
        return com.bralefen.h5.H5UrlConstants.CONTRIBUTE_RANK;
    }

    /** A user's constellation as a row shows it: trimmed, "" for none. */
    public static String formatAstro(String astro) {
        return TextUtils.isEmpty(astro) ? "" : astro.trim();
    }
}
