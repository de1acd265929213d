/*
 * Extends AnimationSet and registers itself as its own listener, forwarding each start, end and
 * repeat callback first to an optional extra listener and then to the main listener. Both setters
 * install the set as the superclass listener, so calling either one enables forwarding. A shared
 * dispatching flag drops any callback that arrives while another is being forwarded, which stops a
 * listener that triggers more callbacks on this set from recursing.
 */
package pk.meltatec.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class ChainedAnimationSet extends AnimationSet implements
        Animation.AnimationListener {

    /**
     * True only while listeners are being called. Callbacks received meanwhile are dropped, not
     * queued.
     */
    private boolean dispatching;
    private AnimationListener listener;
    private AnimationListener extraListener;

    public ChainedAnimationSet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        // The caller's listener is kept here instead of being given to the superclass, so the
        // extra listener still runs first.
        super.setAnimationListener(this);
        this.listener = listener;
    }

    public void setExtraListener(AnimationListener animationListener) {
        super.setAnimationListener(this);
        this.extraListener = animationListener;
    }

    public void onAnimationStart(Animation animation) {
        if (!dispatching) {
            dispatching = true;
            if (extraListener != null)
                extraListener.onAnimationStart(animation);
            if (listener != null)
                listener.onAnimationStart(animation);
            dispatching = false;
        }
    }

    public void onAnimationEnd(Animation animation) {
        if (!dispatching) {
            dispatching = true;
            if (extraListener != null)
                extraListener.onAnimationEnd(animation);
            if (listener != null)
                listener.onAnimationEnd(animation);
            dispatching = false;
        }
    }

    public void onAnimationRepeat(Animation animation) {
        if (!dispatching) {
            dispatching = true;
            if (extraListener != null)
                extraListener.onAnimationRepeat(animation);
            if (listener != null)
                listener.onAnimationRepeat(animation);
            dispatching = false;
        }
    }

}
