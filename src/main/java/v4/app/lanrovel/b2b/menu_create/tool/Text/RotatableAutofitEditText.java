package v4.app.lanrovel.b2b.menu_create.tool.Text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.EditText;

/**
 * Text box placed on the drawing canvas (Create's text_box). One finger drags it (changes x/y);
 * two fingers rotate it by the change in the angle between them and scale its text size by the
 * change in their distance. The text size actually used is the largest one, between the minimum
 * and the requested (preferred) size, at which the widest line fits the width the view may take.
 * A touch that neither drags nor pinches goes to EditText as usual (cursor, keyboard).
 */
public class RotatableAutofitEditText extends EditText {

    private static final float DEFAULT_MIN_SP = 8.f;
    private static final float DEFAULT_MAX_SP = 150.f;

    private final TextPaint measurePaint = new TextPaint();
    private final float[] point = new float[2];
    private boolean initialized;
    private float minTextSize;
    private float maxTextSize;
    private float preferredTextSize;
    private int touchSlop;

    // Gesture state; all coordinates are in the parent's space so moving the view doesn't skew them.
    private boolean gestureTaken;
    private boolean pinching;
    private float downX, downY, lastX, lastY;
    private float startDistance, startAngle, startRotation, startTextSize;

    public RotatableAutofitEditText(Context context) {
        super(context);
        init();
    }

    public RotatableAutofitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotatableAutofitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        minTextSize = spToPx(DEFAULT_MIN_SP);
        maxTextSize = Math.max(spToPx(DEFAULT_MAX_SP), getTextSize());
        preferredTextSize = clampSize(getTextSize());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initialized = true;
    }

    /**
     * Parses a colour string such as "#RRGGBB" with {@link Color#parseColor(String)}; an unknown
     * string throws IllegalArgumentException.
     */
    public void setTextColor(String color) {
        setTextColor(Color.parseColor(color));
    }

    /**
     * Sets the preferred text size; the size shown may be smaller so that the text fits.
     */
    @Override
    public void setTextSize(int unit, float size) {
        if (!initialized) {
            super.setTextSize(unit, size);
            return;
        }
        preferredTextSize = clampSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, preferredTextSize);
    }

    /** Minimum text size in pixels. */
    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(float px) {
        minTextSize = Math.max(1.f, Math.min(px, maxTextSize));
        preferredTextSize = clampSize(preferredTextSize);
        requestLayout();
    }

    /** Maximum text size in pixels. */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(float px) {
        maxTextSize = Math.max(px, minTextSize);
        preferredTextSize = clampSize(preferredTextSize);
        requestLayout();
    }

    /** The size asked for by XML, setTextSize or a pinch, before fitting, in pixels. */
    public float getPreferredTextSize() {
        return preferredTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (initialized) {
            int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0
                    : MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            float size = fittedSize(available);
            if (size != getTextSize())
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (initialized)
            requestLayout();
    }

    /** Largest size in [min, preferred] whose widest line fits available pixels (0: no limit). */
    private float fittedSize(int available) {
        float hi = clampSize(preferredTextSize);
        String text = getText() == null ? "" : getText().toString();
        if (available <= 0 || text.isEmpty() || widestLine(text, hi) <= available)
            return hi;
        float lo = minTextSize;
        while (hi - lo > 0.5f) {
            float mid = (lo + hi) / 2.f;
            if (widestLine(text, mid) <= available)
                lo = mid;
            else
                hi = mid;
        }
        return lo;
    }

    private float widestLine(String text, float size) {
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        float widest = 0.f;
        for (String line : text.split("\n", -1))
            widest = Math.max(widest, (float) Math.ceil(measurePaint.measureText(line)));
        return widest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gestureTaken = false;
                pinching = false;
                toParent(event, 0);
                downX = lastX = point[0];
                downY = lastY = point[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    takeGesture(event);
                    pinching = true;
                    startDistance = Math.max(1.f, distance(event));
                    startAngle = angle(event);
                    startRotation = getRotation();
                    startTextSize = preferredTextSize;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // Continue as a drag with the finger left on the screen, from where it is now.
                    pinching = false;
                    toParent(event, event.getActionIndex() == 0 ? 1 : 0);
                    lastX = point[0];
                    lastY = point[1];
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float rotation = startRotation + angle(event) - startAngle;
                    float size = clampSize(startTextSize * distance(event) / startDistance);
                    setRotation(rotation);
                    if (size != preferredTextSize) {
                        preferredTextSize = size;
                        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                    return true;
                }
                toParent(event, 0);
                if (!gestureTaken && Math.hypot(point[0] - downX, point[1] - downY) > touchSlop)
                    takeGesture(event);
                if (gestureTaken) {
                    setX(getX() + point[0] - lastX);
                    setY(getY() + point[1] - lastY);
                    lastX = point[0];
                    lastY = point[1];
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                if (gestureTaken)
                    return true;
                break;
            default:
                break;
        }
        if (gestureTaken)
            return true;
        super.onTouchEvent(event);
        return true;
    }

    /** Ends EditText's own handling of this touch (long press, selection) and keeps the parent out. */
    private void takeGesture(MotionEvent event) {
        if (gestureTaken)
            return;
        gestureTaken = true;
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    /** Puts pointer index's position, mapped to the parent's coordinates, in point. */
    private void toParent(MotionEvent event, int index) {
        point[0] = event.getX(index);
        point[1] = event.getY(index);
        getMatrix().mapPoints(point);
        point[0] += getLeft();
        point[1] += getTop();
    }

    private float distance(MotionEvent event) {
        toParent(event, 0);
        float x0 = point[0], y0 = point[1];
        toParent(event, 1);
        return (float) Math.hypot(point[0] - x0, point[1] - y0);
    }

    private float angle(MotionEvent event) {
        toParent(event, 0);
        float x0 = point[0], y0 = point[1];
        toParent(event, 1);
        return (float) Math.toDegrees(Math.atan2(point[1] - y0, point[0] - x0));
    }

    private float clampSize(float px) {
        return Math.max(minTextSize, Math.min(maxTextSize, px));
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
