/*
 * A TextViewCustomFont whose only change is reporting the fixed path font/Rubik-Bold.ttf; its
 * constructors pass straight to the parent.
 */
package com.lanrevio.pic.the.words.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewRubikBold extends TextViewCustomFont {

    private final static String PATH_FONT = "font/Rubik-Bold.ttf";

    public TextViewRubikBold(Context context) {
        super(context);
    }

    public TextViewRubikBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewRubikBold(Context context, AttributeSet attrs, int defStyle) {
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
