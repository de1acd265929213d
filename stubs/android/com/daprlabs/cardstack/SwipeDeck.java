package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the swipe-card deck library, which no registry serves: a small working deck with
 * the members the matched-jobs screen calls, under the names it calls them. It shows the adapter's
 * cards stacked, the top one last. The top card follows a horizontal drag and is swiped left or
 * right past a third of the deck's width; a tap on it is reported. The calls c(ms), d(ms) and
 * e(ms) swipe it left, right and up. Each swipe first asks the callback's gate for that direction:
 * a "no" holds the card until a(pos) or b(pos) completes the swipe left or right, or c() puts it
 * back.
 */
public class SwipeDeck extends FrameLayout {

    /** The callback: a, c and e are the gates of a left, right and up swipe, b, d and f report them; a() says the deck is empty, g a tap. */
    public interface b_2 {
        boolean a(int position);

        void b(int position);

        boolean c(int position);

        void d(int position);

        boolean e(int position);

        void f(int position);

        void a();

        void g(int position);
    }

    private static final int LEFT = 0, RIGHT = 1, UP = 2;
    private static final int STACKED_CARDS = 3;

    private Adapter adapter;
    private b_2 callback;
    /** The adapter index of the top card. */
    private int position;
    private boolean rtl;
    private int leftImageId, rightImageId;
    /** The stacked card views, the top one first. */
    private final List<View> cards = new ArrayList<>();
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCards();
        }

        @Override
        public void onInvalidated() {
            showCards();
        }
    };

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Right to left: the drag indicators change sides (a left drag shows the right image). */
    public void setIsRTL(boolean rtl) {
        this.rtl = rtl;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /** The ids of the views in each card that fade in while it is dragged left and right. */
    public void setLeftImage(int viewId) {
        leftImageId = viewId;
    }

    public void setRightImage(int viewId) {
        rightImageId = viewId;
    }

    public void setEventCallback(b_2 callback) {
        this.callback = callback;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        position = 0;
        showCards();
    }

    public int getCurrentCardPosition() {
        return position;
    }

    /** Completes the held swipe of the card at the position to the left. */
    public void a(int position) {
        if (position == this.position) {
            complete(LEFT, 200);
        }
    }

    /** Completes the held swipe of the card at the position to the right. */
    public void b(int position) {
        if (position == this.position) {
            complete(RIGHT, 200);
        }
    }

    /** Puts the held card back on the deck. */
    public void c() {
        if (!cards.isEmpty()) {
            settle(cards.get(0));
        }
    }

    /** Swipes the top card left, right or up in ms milliseconds, if its gate agrees. */
    public void c(int ms) {
        offer(LEFT, ms);
    }

    public void d(int ms) {
        offer(RIGHT, ms);
    }

    public void e(int ms) {
        offer(UP, ms);
    }

    /** Lays out the cards from the top one down, the top one added last so that it is drawn over the others. */
    private void showCards() {
        for (View card : cards) {
            removeView(card);
        }
        cards.clear();
        int end = adapter == null ? 0 : Math.min(position + STACKED_CARDS, adapter.getCount());
        for (int i = end - 1; i >= position; i--) {
            View card = adapter.getView(i, null, this);
            addView(card);
            settle(card);
            cards.add(0, card);
        }
    }

    private void settle(View card) {
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        showIndicators(card, 0);
    }

    /** Fades in the indicator of the drag's direction, the further the drag the more. */
    private void showIndicators(View card, float dx) {
        float alpha = Math.min(1f, Math.abs(dx) / (getWidth() / 3f + 1));
        View left = card.findViewById(leftImageId);
        View right = card.findViewById(rightImageId);
        boolean leftShown = dx < 0 != rtl;
        if (left != null) {
            left.setAlpha(dx != 0 && leftShown ? alpha : 0);
        }
        if (right != null) {
            right.setAlpha(dx != 0 && !leftShown ? alpha : 0);
        }
    }

    private void offer(int direction, int ms) {
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        boolean agreed = direction == LEFT ? callback.a(position) : direction == RIGHT ? callback.c(position) : callback.e(position);
        if (agreed) {
            complete(direction, ms);
        } else {
            c();
        }
    }

    /** The top card leaves: it slides out, the next card comes up, the callback hears of it, and of an empty deck. */
    private void complete(int direction, int ms) {
        if (cards.isEmpty()) {
            return;
        }
        final View card = cards.remove(0);
        int swiped = position++;
        card.animate().translationX(direction == LEFT ? -2 * getWidth() : direction == RIGHT ? 2 * getWidth() : 0)
                .translationY(direction == UP ? -2 * getHeight() : 0).setDuration(ms).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(card);
                    }
                });
        showCards();
        if (direction == LEFT) {
            callback.b(swiped);
        } else if (direction == RIGHT) {
            callback.d(swiped);
        } else {
            callback.f(swiped);
        }
        if (position >= adapter.getCount()) {
            callback.a();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cards.isEmpty()) {
            return false;
        }
        View top = cards.get(0);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.abs(dx) > touchSlop;
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setRotation(dx / (getWidth() + 1) * 15);
                    showIndicators(top, dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && Math.abs(event.getY() - downY) <= touchSlop) {
                    callback.g(position);
                } else if (Math.abs(dx) > getWidth() / 3f) {
                    offer(dx < 0 ? LEFT : RIGHT, 200);
                } else {
                    settle(top);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(top);
                dragging = false;
                return true;
            default:
                return false;
        }
    }
}
