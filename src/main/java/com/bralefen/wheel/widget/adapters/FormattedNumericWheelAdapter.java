package com.bralefen.wheel.widget.adapters;

import android.content.Context;

/** A {@link NumericWheelAdapter} whose numbers are shown in the given format ("%02d": 05). */
public class FormattedNumericWheelAdapter extends NumericWheelAdapter {
    public FormattedNumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, minValue, maxValue, format);
    }
}
