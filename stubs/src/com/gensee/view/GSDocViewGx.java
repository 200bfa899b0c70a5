// Stand-in for the Gensee SDK's com.gensee.view.GSDocViewGx, the view a player draws the class documents into.
// This stand-in renders no documents: the view stays blank and has no pages. It reports single and double taps to
// its listener, and a horizontal swipe as one past the end of the (empty) page list: direction 1 towards the next
// page, 0 towards the previous one.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;

public class GSDocViewGx extends View implements IGSDocView {
    private OnDocViewEventListener listener;
    private final GestureDetector detector;

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener != null;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleClicked(GSDocViewGx.this);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleClicked(GSDocViewGx.this);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return Math.abs(vx) > Math.abs(vy) && listener.onEndHDirection(GSDocViewGx.this, vx < 0 ? 1 : 0, 0);
            }
        });
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
