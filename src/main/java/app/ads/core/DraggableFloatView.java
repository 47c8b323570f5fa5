/*
 * Turns any view into a floating button that follows the finger, reports click, long-press and
 * drag-state events, and slides back inside the screen when released. An instance registers itself
 * as the view's touch listener. Move events shift the view directly, and a release starts a
 * ValueAnimator that either pulls an out-of-bounds view back in or slides it horizontally to the
 * nearer side. All animations share one animator field, and every new touch cancels whatever is
 * running. A handler message with what 2 instead docks the view half off-screen at the nearer side
 * and sets its rotation.
 */
package app.ads.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class DraggableFloatView implements View.OnTouchListener {
    public View view;
    /**
     * Last finger position applied to the view, kept as whole pixels; each move shifts the view by
     * the difference from this point.
     */
    public float lastRawX = 0f;
    public float lastRawY = 0f;
    /**
     * Distance in pixels the finger must travel from the down point before a touch counts as a
     * drag rather than a tap.
     */
    public int touchSlop = 0;
    /**
     * When 1, a right-side snap stops an extra 30 dp short of the right edge; any other value uses
     * only the margin.
     */
    public int edgeMode;
    /**
     * Chooses which axis the release animation drives: true moves x, false moves y.
     */
    public boolean snappedHorizontal = false;
    /**
     * 18 dp converted to pixels. It is the gap kept from the screen edges and the limit for the
     * top and bottom pull-back.
     */
    public float edgeMargin;
    /**
     * Only one animation runs at a time. Each animation sets this to null when it ends, so a later
     * touch sees that nothing is running.
     */
    public ValueAnimator animator;
    /**
     * Screen size is read once in the constructor, so a later rotation or resize is not reflected.
     */
    public int screenHeight;
    public int screenWidth;
    public boolean hasMoved = true;
    public float downRawX;
    public float downRawY;
    public float upRawX;
    public float upRawY;
    public DragCallback listener;
    /**
     * Bound to the main looper, so the animation and the view changes run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Docks the view half hidden. With screen width 1080 and view width 100, the midpoint
            // is (1080 - 100) / 2 = 490, so a view at x 300 slides to -50 and one at x 600 slides
            // to 1080 - 50 = 1030.
            if (msg.what == 2 && view != null) {
                int startX = (int) view.getX();
                int endX = 0;
                if (view.getX() < (screenWidth - view.getWidth()) / 2) {
                    endX = -view.getWidth() / 2;
                    dockedLeft = true;
                } else {
                    endX = screenWidth - view.getWidth() / 2;
                    dockedLeft = false;
                }
                animator = ObjectAnimator.ofInt(startX, endX);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        view.setX(value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator.removeAllUpdateListeners();
                        animator.removeAllListeners();
                        animator = null;
                        // A left dock turns the view 180 degrees and a right dock resets it to 0.
                        if (dockedLeft) {
                            view.setRotation(180f);
                        } else {
                            view.setRotation(0f);
                        }
                    }
                });
                animator.setDuration(150).start();
            }
            // Returning false lets the handler's own handleMessage still run after this callback.
            return false;
        }
    });
    public long downTime;
    public boolean longPressPending;
    public boolean dockedLeft;
    /**
     * Posted on each finger down and removed by a drag or a quick tap, so it fires only when the
     * finger stays within touch slop for 1500 ms.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLongPress(view);
            }
        }
    };

    /**
     * The constructor takes over the view's touch listener, replacing any earlier one.
     */
    public DraggableFloatView(View view, int edgeMode) {
        this.view = view;
        this.edgeMode = edgeMode;
        Context mContext = this.view.getContext();
        edgeMargin = AppUtils.dpToPx(view.getContext(), 18);
        this.touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        screenWidth = AppUtils.getScreenWidth(mContext);
        screenHeight = AppUtils.getScreenHeight(mContext);
        this.view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // Any touch first stops a running snap or dock animation, so the finger and the animator
        // never move the view at the same time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {   // 按下时
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Casting to int truncates the raw coordinate, matching the int values read on
                // each move.
                lastRawX = (int) event.getRawX();   //记录按下点坐标
                lastRawY = (int) event.getRawY();

                if (animator != null && animator.isRunning()) { //正在执行动画
                    animator.cancel();  //旧动画终止
                }
                longPressPending = true;
                downTime = System.currentTimeMillis();
                // Removing before posting keeps at most one long press pending, even if downs
                // arrive without a matching up.
                handler.removeCallbacks(longPressRunnable);
                handler.postDelayed(longPressRunnable, 1500L);
                break;
            }
            case MotionEvent.ACTION_MOVE: {   // 拖动时
                int dx = (int) event.getRawX();
                int dy = (int) event.getRawY();
                // 处理拖动到屏幕外逻辑
                if (view.getX() <= -view.getWidth() / 3 * 2) {
                } else if (view.getX() >= screenWidth - view.getWidth() / 3) {
                } else if (view.getY() <= edgeMargin / 2f) {
                } else if (view.getY() >= screenHeight - view.getHeight() / 5) {
                } else {
                    // Reached only while the view is inside the limits above. Those limits are two
                    // thirds off the left or right, within half the margin of the top, or four
                    // fifths below the bottom. Beyond them, moves leave both the position and the
                    // last point unchanged.
                    view.setX(view.getX() + dx - this.lastRawX);  // 仅更新视图位置
                    view.setY(view.getY() + dy - this.lastRawY);
                    this.lastRawX = dx;  // 记录触摸点位置
                    this.lastRawY = dy;
                }
                // Measured from the down point, not the last move. Once the finger has strayed
                // past touch slop, every further move reports dragging and removes the long press
                // again.
                hasMoved = Math.abs(dx - downRawX) > touchSlop || Math.abs(dy - downRawY) > touchSlop;
                if (hasMoved) {
                    longPressPending = false;
                    handler.removeCallbacks(longPressRunnable);
                    if (listener != null) {
                        listener.onDragStateChanged(view, true);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:  // 松开时
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                // Recomputed from the up point, so a finger that wandered but came back within
                // touch slop counts as a tap.
                hasMoved = Math.abs(upRawX - downRawX) > touchSlop || Math.abs(upRawY - downRawY) > touchSlop;
                if (hasMoved) {
                    longPressPending = false;
                    handler.removeCallbacks(longPressRunnable);
                    if (listener != null) {
                        listener.onDragStateChanged(view, false);
                    }
                    // The release is out of bounds when the view is at least half off the left or
                    // right, within the margin of the top, or when its bottom lies within three
                    // margins of the screen bottom.
                    if (view.getX() <= -view.getWidth() / 2
                            || view.getX() >= screenWidth - view.getWidth() / 2
                            || view.getY() <= edgeMargin
                            || view.getY() >= screenHeight - view.getHeight() - edgeMargin * 3f) {
                        // 超出边界时拉回屏幕内
                        float start = 0f;
                        float end;
                        // Vertical cases win. A view both above the top and off the left is first
                        // pulled down, and the end listener then calls animateToEdge if it is
                        // still out of bounds. With a 36 px margin, a view at y 10 animates y from
                        // 10 to 36.
                        if (view.getY() <= edgeMargin) {
                            start = view.getY();
                            end = edgeMargin;
                            snappedHorizontal = false;
                        } else if (view.getY() >= screenHeight - view.getHeight() - edgeMargin * 3f) {
                            start = view.getY();
                            end = screenHeight - view.getHeight() - edgeMargin * 3f;
                            snappedHorizontal = false;
                        } else if (view.getX() <= -view.getWidth() / 2) {
                            start = view.getX();
                            end = edgeMargin;
                            // Off the left the view animates to x = margin; off the right it goes
                            // to screenWidth minus its width minus the margin.
                            snappedHorizontal = true;
                        } else if (view.getX() >= screenWidth - view.getWidth() / 2) {
                            start = view.getX();
                            end = screenWidth - view.getWidth() - edgeMargin;
                            snappedHorizontal = true;
                        } else {
                            end = 0f;
                        }
                        // Float positions are truncated to int for the int animator, and each
                        // update writes x or y according to snappedHorizontal.
                        animator = ObjectAnimator.ofInt((int) start, (int) end);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (Integer) animation.getAnimatedValue();
                                if (snappedHorizontal) {
                                    view.setX(value);
                                } else {
                                    view.setY(value);
                                }
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animator.removeAllUpdateListeners();
                                animator.removeAllListeners();
                                animator = null;
                                if (view.getX() <= -view.getWidth() / 2
                                        || view.getX() >= screenWidth - view.getWidth() / 2
                                        || view.getY() <= edgeMargin
                                        || view.getY() >= screenHeight - view.getHeight() - edgeMargin * 3f) {
                                    animateToEdge(view);
                                }
                            }
                        });
                        animator.setDuration(150).start();
                    } else {
                        // Released inside the bounds, the view slides horizontally to the nearer
                        // side.
                        animateToEdge(view);
                    }
                } else {
                    // A release within 1490 ms cancels the pending long press and becomes a click.
                    // A later release leaves longPressPending true, so no click is sent and the
                    // posted long press is left to fire.
                    if (System.currentTimeMillis() - downTime < 1490L) {
                        handler.removeCallbacks(longPressRunnable);
                        longPressPending = false;
                    }
                    if (!longPressPending && listener != null) {  //非长按状态，触发点击事件
                        // event.getX() is relative to the view, so isLeft tells which half of the
                        // button was tapped.
                        boolean isLeft = event.getX() <= this.view.getWidth() / 2;
                        listener.onClick(view, isLeft);
                    }
                }
                break;
        }
        // Consuming every event keeps the moves and the up that follow a down coming to this
        // listener.
        return true;
    }

    /**
     * Slides along x only: to the margin when x is left of the centred position, else to the right
     * margin. With screen 1080, view 100, density 2 and margin 36 px, left goes to 36 and right to
     * 944, or 884 with edgeMode 1 (60 px more).
     */
    private void animateToEdge(final View view) {
        int end = 0; //终点坐标
        if (view.getX() < (screenWidth - view.getWidth()) / 2) {   //靠左移动
            end = (int) (edgeMargin);
        } else {    //向右移动
            if (edgeMode == 1) {
                end = (int) (screenWidth - view.getWidth() - edgeMargin - AppUtils.dpToPx(view.getContext(), 30));
            } else {
                end = (int) (screenWidth - view.getWidth() - edgeMargin);
            }
        }
        animator = ObjectAnimator.ofInt((int) view.getX(), end);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                Log.i("json", "xxxxxxx = " + value);
                view.setX(value); //仅执行x轴平移
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator = null;
            }
        });
        // The 300 ms duration is twice that of the pull-back and dock animations; the end listener
        // clears the animator field.
        animator.setDuration(300).start();  //开始执行动画
    }

    public void setListener(DragCallback listener) {
        this.listener = listener;
    }

    public interface DragCallback {
        void onClick(View v, boolean isLeft);

        void onDragStateChanged(View v, boolean isDragging);

        void onLongPress(View v);
    }
}
