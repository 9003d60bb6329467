/*
 * Records the finger positions and the view's transform when a gesture starts, then on every move
 * sets translation, scale and rotation to those starting values plus the change measured since.
 * Finger positions are mapped out of the view's own moving frame, so moving the view does not
 * shift the points it is measured by. Only the first two pointers count.
 */
package elrirex.photoresizer.MyTouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is attached to with one finger; two fingers also pinch to scale it and twist
 * to rotate it. Each gesture starts again whenever a finger goes down or up.
 */
public class MultiTouchListener implements View.OnTouchListener {
    /**
     * Finger coordinates at the gesture start, two or four floats; null means the next move begins
     * a new gesture.
     */
    private float[] start;
    private float startTranslationX, startTranslationY, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float[] points = parentPoints(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                begin(view, points);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger is still in this event, so the next move begins again
                start = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Also restarts when the finger count changed without a down event, because start
                // and current arrays must pair up point for point.
                if (start == null || start.length != points.length) {
                    begin(view, points);
                    break;
                }
                // Example: a one-finger drag from (100,100) to (130,110) adds 30 and 10 to the
                // starting translation.
                view.setTranslationX(startTranslationX + centre(points, 0) - centre(start, 0));
                view.setTranslationY(startTranslationY + centre(points, 1) - centre(start, 1));
                if (points.length == 4) {
                    // Ratio of finger spreads: fingers 100 apart moving to 150 apart turn a
                    // starting scale of 1 into 1.5.
                    float scale = startScale * distance(points) / distance(start);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    // Angle change in degrees; a finger pair turning from horizontal to vertical
                    // adds 90.
                    view.setRotation(startRotation + angle(points) - angle(start));
                }
                break;
            default:
                break;
        }
        // Consuming every event, including the first down, keeps the following moves and ups
        // coming to this listener.
        return true;
    }

    private void begin(View view, float[] points) {
        start = points;
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
        startScale = view.getScaleX();
        startRotation = view.getRotation();
    }

    /**
     * The first one or two fingers in the parent's coordinates, which stay put while the view moves.
     */
    private static float[] parentPoints(View view, MotionEvent event) {
        // Third and later fingers are dropped, so the array always holds two or four floats.
        float[] points = new float[Math.min(event.getPointerCount(), 2) * 2];
        for (int i = 0; i < points.length / 2; i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        // Applies the view's translation, scale and rotation so positions no longer move with the
        // view; the view's fixed layout offset cancels in the differences taken later.
        view.getMatrix().mapPoints(points);
        return points;
    }

    private static float centre(float[] points, int axis) {
        // Two fingers give their midpoint, one finger its own position; axis 0 is x and 1 is y.
        return points.length == 4 ? (points[axis] + points[2 + axis]) / 2 : points[axis];
    }

    private static float distance(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
