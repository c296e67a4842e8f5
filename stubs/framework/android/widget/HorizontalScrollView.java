/*
 * Compile-time stand-in for the phone maker's framework extra on android.widget.HorizontalScrollView:
 * setDisableRearTouchEvent, which only the maker's devices carry. It holds just the members this
 * app uses; at run time the platform's own HorizontalScrollView is used.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalScrollView extends FrameLayout {
    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This stub throws, whereas the platform's `HorizontalScrollView` scrolls smoothly by the
     * offset.
     */
    public final void smoothScrollBy(int dx, int dy) {
        throw new RuntimeException("Stub!");
    }

    public final void smoothScrollTo(int x, int y) {
        throw new RuntimeException("Stub!");
    }

    public void setDisableRearTouchEvent(boolean disable) {
        throw new RuntimeException("Stub!");
    }
}
