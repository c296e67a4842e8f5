/*
 * Compile-time stand-in for the phone maker's framework extras on android.view.Window: the
 * rear-touch callback that only the maker's devices carry. It holds just the members this app
 * uses. At run time the platform's own Window is used; only RearCallback comes from here, since
 * the verifier loads it with FragmentTabsPager on every model.
 */
package android.view;

public abstract class Window {
    public static final int FEATURE_ACTION_BAR = 8;

    /**
     * This stub throws, unlike the platform's `Window.requestFeature`, which turns the feature on
     * and returns whether it was granted.
     */
    public boolean requestFeature(int featureId) {
        throw new RuntimeException("Stub!");
    }

    public void setRearCallback(RearCallback callback) {
        throw new RuntimeException("Stub!");
    }

    /** Gestures on the device's rear touch pad. */
    public interface RearCallback {
        boolean onTouchUp(MotionEvent event);
        boolean onTouchDown(MotionEvent event);
        boolean onScratchEvent(MotionEvent first, MotionEvent second);
        boolean onRearTouchEvent(MotionEvent event);
        void onLongPressWithGyroscope(MotionEvent event);
        void onLongPress(MotionEvent event);
        boolean onFlingUp(MotionEvent first, MotionEvent second, float velocity);
        boolean onFlingRight(MotionEvent first, MotionEvent second, float velocity);
        boolean onFlingLeft(MotionEvent first, MotionEvent second, float velocity);
        boolean onFlingDown(MotionEvent first, MotionEvent second, float velocity);
        boolean onDoubleTap(MotionEvent event);
    }
}
