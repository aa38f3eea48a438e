package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;

/**
 * Values the gift code shares: the day key used when a gift's time cannot be turned into a
 * yyyyMMdd number, and the text shown when the server refuses a gift.
 */
public class GiftConstant {

    /** Day key for income whose gift time cannot be parsed. */
    public static final long INCOME_DEFAULT_DAY = 0L;

    private GiftConstant() {
    }

    /**
     * The text to show for a refused gift: the server's message, or a general one (with the
     * error number) when the server sent none.
     */
    public static String getErrorMessage(int errno, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return StringUtils.getString(R.string.gift_send_failed, errno);
    }
}
