/*
 * Drag shadow that draws the dragged view at one and a half times its size, centered under the
 * finger. It holds the view only weakly and logs instead of sizing or drawing once the view is
 * gone.
 */
package com.lanrevio.pic.the.words.view;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.lanrevio.pic.the.words.util.AppLog;

import java.lang.ref.WeakReference;

public class TokenViewDragShadowBuilder extends View.DragShadowBuilder {

    private final WeakReference<View> mView;

    public TokenViewDragShadowBuilder(View view) {
        mView = new WeakReference<>(view);
    }


    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        final View view = mView.get();

        if (view != null) {
            // A 100 by 80 view gives a 150 by 120 shadow, touched at 75, 60, its center.
            shadowSize.x = (int) (view.getWidth() * 1.5f);
            shadowSize.y = (int) (view.getHeight() * 1.5f);

            shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
        } else {
            AppLog.e("Asked for drag thumb metrics but no view");
        }
    }

    @Override
    public void onDrawShadow(Canvas canvas) {

        final View view = mView.get();
        if (view != null) {

            // Scaling the canvas by the same 1.5 makes the view's normal drawing fill the enlarged
            // shadow.
            canvas.scale(1.5f, 1.5f);

            view.draw(canvas);
        } else {
            AppLog.e("Asked to draw drag shadow but no view");
        }
    }
}
