/* Stand-in for SlidingLayer (com.wunderlist.slidinglayer), which no registry here serves: a panel
 * that is shown when opened and hidden when closed, telling its listener of each change; a tap on
 * the open layer closes it. */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    private OnInteractListener listener;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    public boolean isClosed() {
        return getVisibility() != VISIBLE;
    }

    public void openLayer(boolean smoothAnimation) {
        if (listener != null) {
            listener.onOpen();
        }
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnimation) {
        if (listener != null) {
            listener.onClose();
        }
        setVisibility(INVISIBLE);
        if (listener != null) {
            listener.onClosed();
        }
    }

    /** A tap on the open layer that none of its views takes closes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isOpened()) {
            closeLayer(true);
        }
        return isOpened();
    }
}
