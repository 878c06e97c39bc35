/*
 * A Toolbar subclass that adds no behaviour of its own.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The toolbar of the post detail screen (layout screen_full_post), used as its action bar.
 */
public class CustomizedToolbar extends Toolbar {

    /**
     * The constructor that layout inflation calls, with the XML attributes.
     */
    public CustomizedToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
