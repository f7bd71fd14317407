/*
 * Sets a typeface from an asset font on the view. The constructors call initFont, which looks up
 * the subclass's font path in a static map shared by all subclasses and loads the font file only
 * when it is not already in the map.
 */
package com.lanrevio.pic.the.words.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * TextView whose typeface is the asset font named by the subclass. Each font file is loaded once.
 */
public abstract class TextViewCustomFont extends TextView {

    /**
     * The map is keyed by asset path and never cleared, so each font loaded stays in memory for
     * the life of the process.
     */
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();

    public TextViewCustomFont(Context context) {
        super(context);
        initFont();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont();
    }

    /**
     * This is called from the constructors, before subclass fields are initialised, so it must
     * return a constant and must not read instance fields.
     */
    protected abstract String getFontPath();

    private void initFont() {
        // Layout previews run in edit mode, which skips loading the font.
        if (!isInEditMode()) {
            Typeface typeface = sTypefaces.get(getFontPath());
            if (typeface == null) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), getFontPath());
                sTypefaces.put(getFontPath(), typeface);
            }
            setTypeface(typeface);
        }
    }
}
