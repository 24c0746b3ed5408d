package com.garterel.intrachat.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view; the layouts use it as a button.
 */
public class IntraTextView extends TextView {

    /**
     * Only the layout constructor, so this view is made from XML, not from code.
     */
    public IntraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
