package com.quietlycoding.android.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the outside number picker widget that the start screen inflates. It hands the
 * work on to the platform's {@link android.widget.NumberPicker}.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int inicio, int fim) {
        setMinValue(inicio);
        setMaxValue(fim);
    }

    public void setCurrent(int atual) {
        setValue(atual);
    }

    public int getCurrent() {
        return getValue();
    }
}
