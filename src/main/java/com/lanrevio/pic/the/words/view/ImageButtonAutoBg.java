/*
 * Image button with a transparent background and no padding that darkens its image while a finger
 * is down on it. The tint is lifted on release, on cancel, or when the finger slides out of the
 * bounds saved at the press. Events still reach ImageButton's own handling afterwards. Requests to
 * show the pressed state are dropped while the parent is pressed.
 */
package com.lanrevio.pic.the.words.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * This custom class add to ImageButton the auto-tint on touched
 */
public class ImageButtonAutoBg extends ImageButton{
    /**
     * View bounds in parent coordinates, captured on each ACTION_DOWN and read on ACTION_MOVE.
     */
    private Rect rect;

    public ImageButtonAutoBg(Context context) {
        super(context);

        init();
    }

    public ImageButtonAutoBg(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ImageButtonAutoBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }


    private void init(){

        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (getDrawable() != null && isEnabled()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                        // Multiplies each color channel by 0xCC/0xFF, about 0.8, and adds 1 to
                        // blue, so a white pixel becomes 204, 204, 205.
                        getDrawable().setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:

                        getDrawable().clearColorFilter();

                        invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:

                        getDrawable().clearColorFilter();

                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getX and getY are view-local, so adding getLeft and getTop puts them in
                        // rect's parent coordinates. With rect from 100,50 to 140,90, an x of 45
                        // maps to 145 and clears the tint, and moving back inside later does not
                        // restore it.
                        if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                            getDrawable().clearColorFilter();

                            invalidate();
                        }
                        break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The tint code never consumes the event; the superclass result still decides clicks.
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Do not show the pressed state when the pressure comes from the parent
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
