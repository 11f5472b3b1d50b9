/*
 * A text view whose typeface is chosen in layout XML. The first attribute in the NKTextView
 * styleable gives a font name, which is looked up through Typefaces.get and applied.
 */
package com.ralretro.allgpstools.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralretro.allgpstools.R;
import com.ralretro.allgpstools.utils.Typefaces;

/**
 * Only the inflation constructor exists, so instances are made from layouts.
 */
public class NKTextView extends AppCompatTextView {

     public NKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.NKTextView);
            ttfName = a.getString(0);
        } finally {
            // Recycling in finally frees the TypedArray even if reading it throws.
            if (a != null) {
                a.recycle();
            }
        }
        // This runs after ttfName is read, so the lookup gets the font name from the layout.
        init();
    }

    String ttfName;

    private void init() {

        Typeface tf = Typefaces.get(getContext(),  ttfName);
        setTypeface(tf);
    }
}
