/*
 * A frame layout that paints a drawable, taken from its styled attributes, over the edge strips
 * covered by system window insets. fitSystemWindows records the latest insets, turns drawing on
 * only when a drawable exists, and passes the insets to an optional InsetsCallback. draw then
 * paints the four strips on top of the children.
 */
package pk.meltatec.navigationDrawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mihnati.seeker.R;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;

    private Rect scrimBounds;
    /**
     * Null until the first fitSystemWindows call; draw paints no strips while it is null.
     */
    private Rect lastInsets;
    private InsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        scrimBounds = new Rect();
        initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrimBounds = new Rect();
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrimBounds = new Rect();
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The scrim is read from index 0 of the ScrimInsetsViewCustom attribute set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsViewCustom, defStyle, 0);
        if (a == null) {
            return;
        }

        scrimDrawable = a.getDrawable(0);
        a.recycle();

        // Drawing stays off until insets arrive, since there is nothing to paint before then.
        setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // A copy is kept, so later changes to the passed Rect do not move the strips.
        this.lastInsets = new Rect(insets);
        this.setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }

        // Returning true marks the insets as consumed, so they are not passed further down.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (lastInsets != null && scrimDrawable != null) {
            int saveCount = canvas.save();
            // Translating by the scroll offset keeps the strips at the visible edges while content
            // scrolls.
            canvas.translate(getScrollX(), getScrollY());

            // Top
            scrimBounds.set(0, 0, width, lastInsets.top);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Bottom
            scrimBounds.set(0, height - lastInsets.bottom, width, height);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Left
            scrimBounds.set(0, lastInsets.top, lastInsets.left, height - lastInsets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Right
            scrimBounds.set(width - lastInsets.right, lastInsets.top, width, height - lastInsets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // The drawable's callback lets its invalidations redraw this view;
            // onDetachedFromWindow clears it again.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface InsetsCallback {
        void onInsetsChanged(Rect insets);
    }

}
