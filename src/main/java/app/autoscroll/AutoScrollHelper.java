/*
 * Turns a touch near the edges of a view into a scroll speed and keeps scrolling a ListView while
 * the finger stays there. onTouch works out a speed for each axis with computeAxisValue and
 * computeEdgeOffset and stores it in the shared ScrollState. If canTargetScroll allows, it starts
 * ScrollRunnable either at once or after a delay. The runnable runs once per animation frame,
 * ramps the speed through ScrollState.computeValue and moves the list by the vertical delta only.
 * UP or CANCEL calls updateAnimation, which begins the ramp-down; the runner stops when the
 * ramp-down ends or the list can scroll no further. The flag scrolling marks a start that the
 * runner has not yet picked up.
 */
package app.autoscroll;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ListView;

import java.util.Objects;

public abstract class AutoScrollHelper implements View.OnTouchListener {
    /**
     * Default start delay: an UP or CANCEL before it runs out clears active, so the posted runner
     * returns without scrolling.
     */
    public static final int TAP_TIMEOUT;

    static {
        TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    }

    public final ScrollState scrollState;
    public final Interpolator interpolator;
    /**
     * These arrays hold one setting per axis, index 0 horizontal and 1 vertical, as indexed by
     * computeAxisValue.
     */
    public float[] edgeRatio;
    public float[] maxEdge;
    public float[] velocityScale;
    public float[] minVelocity;
    public float[] maxVelocity;
    public final View view;
    /**
     * Types 0 and 1 measure inside the edge band, and type 1 also keeps full speed past the edge
     * while active; type 2 scales only points outside.
     */
    public int edgeType;
    public int delay;
    public Runnable scrollRunner;
    public boolean touchDown;
    public boolean enabled;
    public boolean active;
    public boolean scrolling;
    public boolean sendCancel;

    public AutoScrollHelper(View view) {
        this.scrollState = new ScrollState();
        this.interpolator = new AccelerateInterpolator();
        float[] flarr = new float[2];
        this.edgeRatio = flarr;

        flarr[0] = 0.0f;
        flarr[1] = 0.0f;
        this.maxEdge = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

        flarr = new float[2];
        this.velocityScale = flarr;

        flarr[0] = 0.0f;
        flarr[1] = 0.0f;
        this.minVelocity = new float[]{0.0f, 0.0f};

        this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};

        this.view = view;

        float density = Resources.getSystem().getDisplayMetrics().density;
        // Converts dp per second into pixels per millisecond. At density 2, 1575 dp/s gives a
        // maximum of 3.15 px/ms and 315 dp/s gives a minimum of 0.63 px/ms.
        int maxVal = (int)(1575.0f * density + 0.5f);

        this.maxVelocity[1] = maxVal / 1000.0f;
        this.maxVelocity[0] = maxVal / 1000.0f;

        int minVal = (int) (density * 315.0f + 0.5f);

        this.minVelocity[1] = minVal / 1000.0f;
        this.minVelocity[0] = minVal / 1000.0f;

        this.edgeType = 1;

        this.maxEdge[0] = Float.MAX_VALUE;
        this.maxEdge[1] = Float.MAX_VALUE;

        this.edgeRatio[0] = 0.2f;
        this.edgeRatio[1] = 0.2f;

        this.velocityScale[0] = 0.001f;
        this.velocityScale[1] = 0.001f;

        this.delay = TAP_TIMEOUT;

        // Informacion de animacion
        this.scrollState.rampUpDuration = 500;
        this.scrollState.rampDownDuration = 500;
    }

    public static float clamp( float value, float min, float max) {
        if (value > max) return max;

        if (value < min) return min;

        return value;
    }

    /**
     * Example: height 1000 gives an edge band of 200. A touch at y=50 gives 0 - 0.75 = -0.75,
     * which the interpolator squares to -0.5625. The base speed is 1000 × 0.001 = 1.0, and the
     * magnitude 0.5625 is raised to the minimum 0.63, giving -0.63 px/ms.
     */
    public final float computeAxisValue(int axis, float coordinate, float srcSize, float dstSize) {
        float nDelta;
        float nEdge;
        float nVal;
        float limit = edgeRatio[axis];
        nEdge = clamp(limit * srcSize, 0.0f, maxEdge[axis]);
        nVal = computeEdgeOffset(coordinate, nEdge);
        // Positive in the far (bottom or right) band, negative in the near band, and zero in the
        // middle.
        nDelta = computeEdgeOffset(srcSize - coordinate, nEdge) - nVal;

        if (nDelta < 0.0f) {
            nDelta = -interpolator.getInterpolation(-nDelta);
            nDelta = clamp(nDelta, -1.0f, 1.0f);
        } else if (nDelta > 0.0f) {
            nDelta = interpolator.getInterpolation(nDelta);
            nDelta = clamp(nDelta, -1.0f, 1.0f);
        } else {
            nDelta = 0.0f;
        }

        if (nDelta == 0.0f) return 0.0f;

        nEdge = velocityScale[axis];
        limit = minVelocity[axis];
        float nFactor = maxVelocity[axis];
        // The target view's size scaled by velocityScale gives the base speed before the edge
        // factor is applied.
        dstSize *= nEdge;

        if (nDelta > 0.0f) return clamp(dstSize * nDelta, limit, nFactor);

        // The magnitude is clamped first and the sign restored after, so both directions share the
        // same minimum and maximum speed.
        return -clamp(-dstSize * nDelta, limit, nFactor);
    }

    public final float computeEdgeOffset(float coordinate, float edgeSize) {
        // A zero-width band, for example from edgeRatio 0, yields no scroll and avoids a division
        // by zero.
        if (edgeSize == 0.0f) return 0.0f;

        int i = this.edgeType;

        if (i == 0 || i == 1) {
            if (coordinate < edgeSize) {
                if (coordinate >= 0.0f) return 1.0f - (coordinate / edgeSize);
                if (this.active && i == 1) return 1.0f;
            }

            return 0.0f;
        }

        if (i == 2 && coordinate < 0.0f) return coordinate / -edgeSize;

        return 0.0f;
    }

    /**
     * Before the runner has started, this cancels the pending start. Otherwise it freezes the
     * current ramp value in alpha and marks now as the end time for the ramp-down.
     */
    public final void updateAnimation() {
        int duration;
        if (scrolling) {
            active = false;
            return;
        }
        ScrollState state = this.scrollState;
        Objects.requireNonNull(state);
        long now = AnimationUtils.currentAnimationTimeMillis();
        duration = (int)(now - state.startTime);

        // The ramp-down takes as long as the scroll has run, at most rampDownDuration: after 300
        // ms it is 300, after 2 s it is 500.
        if (duration > state.rampDownDuration) duration = state.rampDownDuration;
        else if (duration < 0) duration = 0;

        state.effectiveDuration = duration;
        state.alpha = state.computeValue(now);
        state.endTime = now;
    }

    // Checks whether the list can still scroll in the vertical direction of the current velocity
    public boolean canTargetScroll() {
        ScrollState state = this.scrollState;
        int direction;

        // A zero velocity makes 0/0 NaN, and casting NaN to int gives 0, so the direction-0 check
        // below returns false.
        direction = (int)(this.scrollState.velocityY / Math.abs(state.velocityY));
        int horizontal = (int)(this.scrollState.velocityX / Math.abs(state.velocityX));

        boolean foundTarget = true;

        if (direction == 0) {
            return false;
        }

        // The cast requires this helper to be a ListViewAutoScroller.
        ListView lv = ((ListViewAutoScroller) this).listView;

        int count = lv.getCount();
        if (count == 0) {
            return false;
        }

        int childCount = lv.getChildCount();
        int firstPosition = lv.getFirstVisiblePosition();
        boolean canScroll;
        if (direction > 0) {
            // Scrolling down is possible while rows lie below the visible ones or the last visible
            // row runs past the bottom.
            canScroll = firstPosition + childCount < count
                    || lv.getChildAt(childCount - 1).getBottom() > lv.getHeight();
        } else {
            canScroll = direction < 0 && (firstPosition > 0 || lv.getChildAt(0).getTop() < 0);
        }

        if (canScroll) {
            return foundTarget;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) return false;

        // The values 0, 1, 2 and 3 are ACTION_DOWN, UP, MOVE and CANCEL. DOWN and MOVE recompute
        // speeds, UP and CANCEL start the ramp-down, and anything else is ignored.
        int actionMasked = event.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 2) {
                if (actionMasked != 1 && actionMasked != 3)
                    return false;
                updateAnimation();
                return false;
            }
        } else {
            this.sendCancel = true;
            this.touchDown = false;
        }

        float velocityX = computeAxisValue(0, event.getX(), v.getWidth(), this.view.getWidth());
        float velocityY = computeAxisValue(1, event.getY(), v.getHeight(), this.view.getHeight());

        ScrollState state = this.scrollState;
        state.velocityX = velocityX;
        state.velocityY = velocityY;
        // The speeds are refreshed on every DOWN or MOVE, but a new run starts only when none is
        // active.
        if (!active && canTargetScroll()) {
            if (this.scrollRunner == null) this.scrollRunner = new ScrollRunnable();

            active = true;
            scrolling = true;
            // touchDown is set after the first start in a gesture, so later starts in that gesture
            // skip the delay.
            if (touchDown || delay <= 0) {
                scrollRunner.run();
            } else {
                View target = view;
                Runnable runner = scrollRunner;
                target.postOnAnimationDelayed(runner, delay);
            }
            touchDown = true;
        }

        // Always returns false, so the view still gets every event itself.
        return false;
    }

    /**
     * Ramp timing and per-frame deltas, written by the touch handler, updateAnimation and the
     * runner. An endTime of -1 means the ramp-down has not begun.
     */
    public static class ScrollState {
        public int rampUpDuration;
        public int rampDownDuration;
        public float alpha;
        public int effectiveDuration;
        public float velocityX;
        public float velocityY;
        public long startTime;
        public long endTime;
        public long lastUpdate;

        public int deltaX;
        public int deltaY;

        public ScrollState() {
            this.startTime = Long.MIN_VALUE;
            this.endTime = -1;
            this.lastUpdate = 0;
            this.deltaX = 0;
            this.deltaY = 0;
        }

        // Ramp value for the given animation time: rising while running, falling after the end time
        public final float computeValue(long currTime) {
            long start = this.startTime;
            if (currTime < start) return 0.0f;
            long end = this.endTime;
            // While running, the value rises to at most 0.5. For example, 250 ms into a 500 ms
            // ramp-up gives 0.5 × 0.5 = 0.25.
            if (end < 0 || currTime < end) {
                return clamp( (float)( currTime - start ) / (float) rampUpDuration,
                        0.0f, 1.0f) * 0.5f;
            }
            float currAlpha = this.alpha;
            float fx = (float) (currTime - end);

            long duration = effectiveDuration;
            float pct = fx / ((float) duration);

            pct = clamp(pct, 0.0f, 1.0f);
            return 1.0f - currAlpha + currAlpha * pct;
        }
    }

    /**
     * Re-posts itself every animation frame until active is cleared. It resets the ramp only on
     * its first run after a start.
     */
    public class ScrollRunnable implements Runnable {
        public ScrollRunnable() {}

        @Override
        public void run() {
            if (!active) {
                return;
            }
            if (scrolling) {
                scrolling = false;

                ScrollState state = scrollState;
                Objects.requireNonNull(state);
                long now = AnimationUtils.currentAnimationTimeMillis();
                state.startTime = now;
                state.endTime = -1;
                state.lastUpdate = now;
                state.alpha = 0.5f;
                state.deltaX = 0;
                state.deltaY = 0;
            }

            // Keeps going unless the ramp-down period after endTime has fully passed or the list
            // cannot move further in the current direction.
            if (!(scrollState.endTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scrollState.endTime
                    + scrollState.effectiveDuration) && canTargetScroll()) {
                if (sendCancel) {
                    sendCancel = false;
                    Objects.requireNonNull(AutoScrollHelper.this);
                    long uptime = SystemClock.uptimeMillis();
                    // Action 3 is ACTION_CANCEL. It is sent once per gesture, because sendCancel
                    // is re-armed on each DOWN, so the view stops handling the touch itself.
                    MotionEvent cancel = MotionEvent.obtain(uptime, uptime, 3, 0.0f, 0.0f, 0);

                    view.onTouchEvent(cancel);
                    cancel.recycle();
                }

                ScrollState state = scrollState;
                if (state.lastUpdate != 0L) {
                    long time = AnimationUtils.currentAnimationTimeMillis();
                    float value = state.computeValue(time);

                    // 4v - 4v² maps the ramp value to a speed factor: 0.25 gives 0.75 and 0.5
                    // gives the peak 1.0.
                    value = 4.0f * value + -4.0f * value * value;
                    long elapsed = time - state.lastUpdate;
                    // Distance scales with frame time. A factor of 1.0 over 16 ms at velocityY 0.5
                    // px/ms gives deltaY 8, truncated toward zero.
                    float delta = value * (float) elapsed;
                    state.lastUpdate = time;
                    state.deltaX = (int) (state.velocityX * delta);
                    state.deltaY = (int) (delta * state.velocityY);

                    ((ListViewAutoScroller) AutoScrollHelper.this).listView.scrollListBy(state.deltaY);

                    View view = AutoScrollHelper.this.view;
                    view.postOnAnimation(this);

                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("Cannot compute scroll delta before calling start()");
                throw new RuntimeException(sb.toString());

            }
            // Ending here leaves active false, so the next DOWN or MOVE can start a new run.
            active = false;
        }
    }
}
