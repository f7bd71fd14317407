/*
 * A TextViewCustomFont whose only change is reporting the fixed path font/Rubik-Regular.ttf; its
 * constructors pass straight to the parent.
 */
package com.lanrevio.pic.the.words.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewRubikRegular extends TextViewCustomFont {

    private final static String PATH_FONT = "font/Rubik-Regular.ttf";

    public TextViewRubikRegular(Context context) {
        super(context);
    }

    public TextViewRubikRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRubikRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the same constant on every call; loading the font is left to TextViewCustomFont.
     */
    @Override
    protected String getFontPath() {
        return PATH_FONT;
    }
}
