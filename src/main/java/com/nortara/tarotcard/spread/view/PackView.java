/*
 * Lays out 36 card views as a fan on an arc of a circle whose centre sits below the view, and
 * turns touches into either turning the fan or sending one card to a target rectangle. Each card's
 * touch listener records the pressed card and its slot, and onTouchEvent then feeds
 * GestureHandler, which adds its own long-press timer and scroll-direction lock. Horizontal
 * scrolls go through setOffsetAngle, which re-poses every card over 98 slots. Taps, double taps,
 * and drags dropped far enough from the arc fly the card to the rectangle set by setTargetBounds.
 */
package com.nortara.tarotcard.spread.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nortara.tarotcard.R;
import com.nortara.tarotcard.util.DimenUtils;
import com.nortara.tarotcard.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackView extends FrameLayout {
    private static final int CARD_WIDTH = DimenUtils.dpToPx(45);
    private static final int CARD_HEIGHT = DimenUtils.dpToPx(78);
    // 卡片宽高的四分之三
    private static final int SCALED_CARD_WIDTH = (int) (CARD_WIDTH * 3.0f / 4);
    private static final int SCALED_CARD_HEIGHT = (int) (CARD_HEIGHT * 3.0f / 4);
    /**
     * The height of the arc's ends above the view's bottom edge; onSizeChanged places the circle
     * so the arc meets both side edges at this height.
     */
    private static final int PACK_BOTTOM_MARGIN = DimenUtils.dpToPx(90);
    /**
     * How far a tapped card rises along its own upward direction in animateLift.
     */
    private static final int LIFT_DISTANCE = DimenUtils.dpToPx(30);

    // 一个卡位的位置、旋转角度和可见性
    private class CardSlot {
        private int visibility;
        private float translationX;
        private float translationY;
        private float rotationDegrees;

        public CardSlot(int defaultVisibility) {
            visibility = defaultVisibility;
        }

        // 设置卡片可见性
        public void setVisibility(int visibility) {
            this.visibility = visibility;
        }

        // 设置卡位的位置和旋转角度
        public void setPose(float translationX, float translationY, float rotationDegrees) {
            this.translationX = translationX;
            this.translationY = translationY;
            this.rotationDegrees = rotationDegrees;
        }

        // 把卡位信息应用到卡片视图
        public void applyTo(View card) {
            card.setTranslationX(translationX);
            card.setTranslationY(translationY);
            card.setRotation(rotationDegrees);
            // Scale is reset because animateToTarget scales the card to the target size; applying
            // a slot undoes that.
            card.setScaleX(1.0f);
            card.setScaleY(1.0f);
            card.setVisibility(visibility);
        }
    }

    public interface OnCardDragFinishListener {
        void onDragFinish();
    }

    private GestureHandler gestureListener = new GestureHandler(getContext()) {
        // The card of the last single tap. It outlives the gesture, so onDown and onDoubleTap can
        // recognise a second press on the same card.
        private View pressedView;
        private boolean scrolled;
        private boolean doubleTapped;
        private boolean longPressed;
        private boolean dragStarted;

        @Override
        public boolean onDown(MotionEvent e) {
            // 双击的第二次按下不再处理
            if (doubleTapped) {
                return true;
            }
            // A gesture is refused while touch is off, while animations other than a lone lift are
            // running, or when the press lands on the card being lifted. Returning false makes
            // onTouchEvent return false, so PackView gets no more events until the next press.
            if (!touchEnabled || !isIdle() || (animatingView != null && selectedView == animatingView)) {
                selectedView = null;
                return false;
            }
            // Drops the pending tap lift and the delayed fly-to-target first, so a card waiting
            // out its second can't fly twice. Cancelling a lift sends that card home through its
            // cancel listener.
            handler.removeCallbacksAndMessages(null);
            if (liftAnimator != null) {
                liftAnimator.cancel();
            }
            // A second press on the card tapped last flies it to the target at once and ends the
            // gesture.
            if (pressedView != null && pressedView == selectedView && selectedTapAction != null) {
                selectedTapAction.run();
                selectedView = null;
                return false;
            }
            // Any other press sends the previously tapped card back to its slot.
            if (dragStartAction != null) {
                dragStartAction.run();
            }
            if (selectedView != null && selectedView.isSelected()) {
                selectedView = null;
                return false;
            }
            // super.onDown resets the scroll direction and schedules the long press.
            super.onDown(e);
            scrolled = false;
            longPressed = false;
            dragStarted = false;
            return true;
        }

        @Override
        public void onTouchUp() {
            if (doubleTapped) {
                doubleTapped = false;
            }
            if (scrolled) {
                // A card counts as dragged only if the scroll locked vertical or came after a long
                // press; otherwise the scroll turned the fan.
                if (selectedView != null && (scrollDirection == SCROLL_VERTICAL || longPressed)) { // 拖动了卡片
                    double centerX = selectedView.getTranslationX() + CARD_WIDTH / 2.0;
                    double centerY = selectedView.getTranslationY() + CARD_HEIGHT / 2.0;
                    double cx = PackView.this.centerX;
                    double cy = PackView.this.centerY;
                    // The distance from the card's centre to the circle's centre. If the cards
                    // come out at 135×234 px (scaled 101×175), the limit is arcRadius plus about
                    // 202 px. A card whose centre stays inside that ring returns to its slot; one
                    // beyond it flies to the target.
                    double distance = Math.sqrt((centerX - cx) * (centerX - cx) +
                            (centerY - cy) * (centerY - cy));
                    // 没有拖出卡包范围时回到原位
                    if (dragBounds == null || distance <= arcRadius +
                            Math.sqrt(SCALED_CARD_WIDTH * SCALED_CARD_WIDTH + SCALED_CARD_HEIGHT * SCALED_CARD_HEIGHT)) {
                        if (selectedView != null && selectedPlacement != null) {
                            animateToPlacement(selectedView, selectedPlacement);
                        }
                    } else {
                        animateToTarget(selectedView, selectedPlacement);
                    }
                }
            } else if (longPressed) { // 卡片长按后取消
                // Reached when a long press ended with no scroll, so the card lifted by
                // onLongPress goes back.
                if (selectedView != null && selectedPlacement != null) {
                    animateToPlacement(selectedView, selectedPlacement);
                }
            }
        }

        @Override
        public void onTouchCancel() {
            if (selectedView != null && selectedPlacement != null) {
                animateToPlacement(selectedView, selectedPlacement);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap after a long press, or one that didn't start on a card, does nothing.
            if (longPressed || selectedView == null) {
                return false;
            }
            // The card and slot are copied into finals because onTouchEvent clears selectedView
            // and selectedPlacement right after this ACTION_UP.
            pressedView = selectedView;
            final View tappedView = pressedView;
            final CardSlot slot = selectedPlacement;
            // 确认是单击后：卡片先升起，一秒后飞到目标位置
            pendingTapAction = new Runnable() {
                @Override
                public void run() {
                    animateLift(tappedView, slot);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateToTarget(tappedView, slot);
                        }
                    }, 1000);
                }
            };
            // 再次按下同一张卡片时直接飞到目标位置
            selectedTapAction = new Runnable() {
                @Override
                public void run() {
                    animateToTarget(tappedView, slot);
                }
            };
            // 按下其它位置或开始拖动时让卡片回到原位
            dragStartAction = new Runnable() {
                @Override
                public void run() {
                    animateToPlacement(tappedView, slot);
                }
            };
            // 等待双击超时以区分单击和双击
            handler.postDelayed(pendingTapAction, ViewConfiguration.getDoubleTapTimeout());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The detector calls this on the second press before onDown, so the flag makes that
            // onDown return early; onTouchUp clears it.
            doubleTapped = true;
            if (selectedView != null && selectedView == pressedView) {
                // 是此前选中的卡片
                handler.removeCallbacks(pendingTapAction);
                animateToTarget(selectedView, selectedPlacement);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            longPressed = true;
            // The flag is set even when there is no card, so onSingleTapUp ignores the tap.
            if (e == null || selectedView == null) {
                return;
            }
            handler.removeCallbacks(pendingTapAction);
            dragStarted = true;
            liftCardToTouch(selectedView, e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // super.onScroll cancels the long-press timer and may lock the scroll direction for
            // the rest of the gesture.
            super.onScroll(e1, e2, distanceX, distanceY);
            scrolled = true;
            // The fan turns by 50 degrees per view width of movement. On a 1080 px wide view,
            // moving 108 px left gives distanceX 108 and adds 5 degrees to the offset.
            if (selectedView != null && (scrollDirection == SCROLL_VERTICAL || longPressed)) {
                // 拖动卡片
                handler.removeCallbacks(pendingTapAction);
                // The first drag step lifts the card toward where the finger went down. Later
                // steps subtract the detector's deltas, which are the previous position minus the
                // current one.
                if (!dragStarted) {
                    dragStarted = true;
                    if (selectedView != null) {
                        liftCardToTouch(selectedView, e1);
                    }
                }
                selectedView.setTranslationX(selectedView.getTranslationX() - distanceX);
                selectedView.setTranslationY(selectedView.getTranslationY() - distanceY);
            } else {
                // 转动卡包
                setOffsetAngle(getOffsetAngle() + distanceX / viewWidth * 50f);
            }
            return true;
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 未选中的卡片在复位动画中或空闲时被按下，记为当前卡片
            if (!v.isSelected() && (resetAnimator != null || isIdle()) && event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the first card pressed in a gesture is kept. Its slot is found by mapping
                // the card's current rotation back through indexAtAngle.
                if (selectedView == null) {
                    selectedView = v;
                    selectedPlacement = placements.get(indexAtAngle(v.getRotation()));
                }
            }
            return false; // 不消费事件，让事件继续传给 PackView
        }
    };
    // 卡包当前的旋转偏移角度
    private double offsetAngle = 0;
    // 所有卡位的位置信息
    private List<CardSlot> placements = new ArrayList<>(98);
    /**
     * Views in fan order; card i sits in slot i plus the whole number of angleSteps in
     * offsetAngle.
     */
    private List<RoundImageView> cardViews = new ArrayList<>(36);
    private int viewWidth;
    private int viewHeight;
    // 弧线所在圆心的位置
    private int centerX;
    private int centerY;
    private float arcRadius; // 弧线的半径
    private double halfAngleSpan; // 可见弧段对应圆心角的一半
    private double fanSweep; // 36张卡片铺开的总角度
    private View selectedView; // 正被触摸的卡片 (在ACTION_DOWN中赋值, 在ACTION_UP或ACTION_CANCEL时清空)
    private View animatingView; // 正在升起的卡片
    private CardSlot selectedPlacement; // selectedView对应的卡位
    private double angleStep; // 相邻两张卡片的角度差(两卡片对应圆的圆心角度数差)
    private boolean touchEnabled = true; // 是否响应触摸

    /**
     * A main-thread handler for the delayed tap lift and fly-to-target; onDown clears everything
     * queued on it.
     */
    private Handler handler = new Handler();
    private RectF dragBounds; // 卡片的目标区域
    private float targetRotation; // 卡片放入目标区域时的旋转角度
    private Runnable pendingTapAction; // 确认单击后执行
    private Runnable selectedTapAction; // 再次按下同一张卡片时执行
    private Runnable dragStartAction; // 让卡片回到原位

    // 正在运行的动画
    private Set<Animator> runningAnimators = new HashSet<>();

    /**
     * Adds to SimpleOnGestureListener a long-press timer of its own, since the detector's is
     * turned off, and a scroll direction that is fixed once per gesture.
     */
    private static class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private class LongPressHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LONG_PRESS:
                        onLongPress(lastEvent);
                        break;
                    default:
                        break;
                }
            }
        }

        static final int SCROLL_HORIZONTAL = 1;
        static final int SCROLL_VERTICAL = 2;
        private static final int MSG_LONG_PRESS = 2;
        private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
        private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
        protected int scrollDirection = 0;
        private MotionEvent lastEvent;
        private LongPressHandler longPressHandler = new LongPressHandler();
        private int touchSlop;

        public GestureHandler(Context context) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            touchSlop = vc.getScaledTouchSlop();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrollDirection = 0;
            longPressHandler.removeMessages(MSG_LONG_PRESS);
            // The long press fires after the tap timeout plus the long-press timeout, counted from
            // the press. Scrolling, lifting or cancelling removes it first.
            longPressHandler.sendEmptyMessageAtTime(MSG_LONG_PRESS,
                    e.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            longPressHandler.removeMessages(MSG_LONG_PRESS);
            if (scrollDirection == 0) {
                double dx = e1.getRawX() - e2.getRawX();
                double dy = e1.getRawY() - e2.getRawY();
                // 用距离的平方与触摸阈值的平方比较
                if (dx * dx + dy * dy > touchSlop * touchSlop) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        scrollDirection = SCROLL_HORIZONTAL;
                    } else {
                        scrollDirection = SCROLL_VERTICAL;
                    }
                }
            }
            return true;
        }

        /**
         * Must see each event before the detector does. It keeps a copy of the latest event for
         * the long press and recycles the old one, and it reports up and cancel while the
         * selection is still set.
         */
        public void dispatchTouch(MotionEvent event) {
            if (lastEvent != null) {
                lastEvent.recycle();
            }
            lastEvent = MotionEvent.obtain(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    longPressHandler.removeMessages(MSG_LONG_PRESS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onTouchCancel();
                    longPressHandler.removeMessages(MSG_LONG_PRESS);
                    break;
            }
        }

        public void onTouchUp() {
        }

        public void onTouchCancel() {
        }
    }

    public PackView(Context context) {
        this(context, null);
    }

    public PackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public PackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 98个卡位，首尾各10个隐藏，中间78个可见
        for (int i = 0; i < 98; i++) {
            if (i < 10 || i >= 88) { // 首尾的卡位
                placements.add(new CardSlot(View.GONE));
            } else {
                placements.add(new CardSlot(View.VISIBLE));
            }
        }
        // 添加每张牌到界面
        for (int i = 0; i < 36; i++) {
            RoundImageView iv = new RoundImageView(context);
            iv.setImageResource(R.drawable.j2);
            iv.setOnTouchListener(touchListener);
            iv.setShapeMode(1);
            iv.setRadius(DimenUtils.dpToPx(3));
            iv.setLayerType(LAYER_TYPE_HARDWARE, null);
            cardViews.add(iv);
            addView(iv, new FrameLayout.LayoutParams(CARD_WIDTH, CARD_HEIGHT));
        }
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        // The detector's own long press is off because GestureHandler times one itself.
        gestureDetector.setIsLongpressEnabled(false);
    }

    private GestureDetectorCompat gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dispatchTouch runs first so onTouchUp and onTouchCancel still see the selected card. The
        // selection is cleared only after the detector has handled the up or cancel.
        gestureListener.dispatchTouch(event);
        boolean res = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            selectedView = null;
            selectedPlacement = null;
        }
        return res;
    }

    // 把卡片从卡包里拿起来到触摸点
    private void liftCardToTouch(final View card, MotionEvent motionEvent) {
        // Any card still out from an earlier tap goes home before this one lifts.
        if (dragStartAction != null) {
            dragStartAction.run();
        }
        // 旋转到0度的角度差
        final float rotateDistance = 0 - card.getRotation();
        // The card's top-left ends at the touch point minus three quarters of the card size. The
        // finger therefore lands three quarters of the way across and down the unrotated card.
        final float translateDistanceX = motionEvent.getX() - card.getTranslationX() - SCALED_CARD_WIDTH;
        final float translateDistanceY = motionEvent.getY() - card.getTranslationY() - SCALED_CARD_HEIGHT;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                // Adds only the change since the last frame instead of setting absolute values, so
                // moves made by onScroll during these 200 ms are kept.
                float val = currentValue - lastValue;
                lastValue = currentValue;
                card.setRotation(card.getRotation() + val * rotateDistance);
                card.setTranslationX(card.getTranslationX() + val * translateDistanceX);
                card.setTranslationY(card.getTranslationY() + val * translateDistanceY);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(200);
        // Stored as activeAnimator, so the next startAnimation call cancels this lift wherever the
        // card has got to.
        startAnimation(valueAnimator, true);
    }

    // 动画回到卡位原来的位置
    private void animateToPlacement(View view, final CardSlot target) {
        // Clearing the pending actions stops a card that is going home from being flown or reset
        // again by a later press.
        selectedTapAction = null;
        dragStartAction = null;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ROTATION, target.rotationDegrees),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, target.translationX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, target.translationY));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While this is set, the card touch listener may pick a new card even though the
                // return is still running.
                resetAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetAnimator = null;
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        startAnimation(animator, false);
    }

    // 飞到目标区域
    private void animateToTarget(final View view, final CardSlot target) {
        selectedTapAction = null;
        dragStartAction = null;
        // Scaling is about the view's centre, so centring the unscaled card in the bounds and
        // scaling it to their size fills them. For example, bounds 135 px wide with a 135 px card
        // give scale 1.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.ROTATION, targetRotation),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (dragBounds.left + dragBounds.right - CARD_WIDTH) / 2f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (dragBounds.top + dragBounds.bottom - CARD_HEIGHT) / 2f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, (dragBounds.right - dragBounds.left) / CARD_WIDTH),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, (dragBounds.bottom - dragBounds.top) / CARD_HEIGHT)
        );
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dragFinishListener != null) {
                    // The listener runs first. Then the card is put back into its slot hidden,
                    // and it stays hidden wherever the pack moves it later.
                    dragFinishListener.onDragFinish();
                }
                // The selected state makes the touch listener and onDown ignore this card from now
                // on.
                view.setSelected(true);
                target.applyTo(view);
                view.setVisibility(View.GONE);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        startAnimation(animator, false);
    }


    // 从卡包中升起
    private void animateLift(final View view, final CardSlot placement) {
        // At rotation 0 the card rises straight up by LIFT_DISTANCE; at 90 degrees it moves right
        // by that amount.
        float rotation = view.getRotation();
        float rawX = view.getTranslationX();
        float rawY = view.getTranslationY();
        // 沿卡片自身朝向向上移动
        float distanceX = (float) (rawX + LIFT_DISTANCE * Math.sin(Math.toRadians(rotation)));
        float distanceY = (float) (rawY - LIFT_DISTANCE * Math.cos(Math.toRadians(rotation)));
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, rawX, distanceX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, rawY, distanceY));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animatingView = view;
                liftAnimator = animation;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatingView = null;
                liftAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 升起被打断时回到原位
                animateToPlacement(view, placement);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
        startAnimation(animator, false);
    }

    /**
     * Shared by every animation that startAnimation starts, so runningAnimators holds those that
     * have started and not yet ended.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            runningAnimators.add(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            runningAnimators.remove(animation);
        }
    };

    /**
     * Holds only the drag lift from liftCardToTouch.
     */
    private Animator activeAnimator;
    private Animator liftAnimator;
    private Animator resetAnimator;

    private void startAnimation(Animator animator, boolean cancelPrevious) {
        if (activeAnimator != null) {
            Animator copy = activeAnimator;
            activeAnimator = null;
            copy.cancel();
        }
        if (cancelPrevious) {
            activeAnimator = animator;
        }
        animator.addListener(animatorListener);
        animator.start();
    }

    private boolean isIdle() {
        // Idle means nothing is running, or the only running animation is the tap lift. A lift
        // alone counts as idle; a lift plus a return doesn't.
        return runningAnimators.isEmpty() || liftAnimator != null
                && runningAnimators.contains(liftAnimator)
                && runningAnimators.size() <= 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // The arc spans 25 degrees on each side of vertical, so its chord equals the view width.
        // For w = 1080, 540 / sin 25° ≈ 1277.8, and adding 0.5 gives a radius of about 1278.3.
        arcRadius = (float) ((viewWidth / 2 / Math.sin(Math.toRadians(25))) + 0.5);
        // 此时确定圆心位置
        centerX = viewWidth / 2;
        // Placing the centre R·cos 25° below the baseline makes the arc pass through both side
        // edges at PACK_BOTTOM_MARGIN above the bottom.
        centerY = (int) (viewHeight - PACK_BOTTOM_MARGIN + arcRadius * Math.cos(Math.toRadians(25)) + 0.5);
        halfAngleSpan = computeHalfAngleSpan();
        // The fan covers the visible arc plus 50 degrees, shared equally by the 36 cards to give
        // angleStep.
        fanSweep = halfAngleSpan * 2 + 50;
        angleStep = fanSweep / 36;
        // Starts halfway through the allowed 0 to 62 steps. The 62 is the number of shifts a
        // 36-card window has over 98 slots.
        setOffsetAngle(angleStep * 62 / 2);
        // Layout is requested on the next message rather than inside this size callback.
        post(new Runnable() {

            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Returns, in degrees, a half-angle from vertical derived from the corner of a card centred on
     * the arc, on the card's side nearer the circle's centre.
     */
    private double computeHalfAngleSpan() {
        double a = arcRadius - CARD_HEIGHT / 2.0;
        double b = CARD_WIDTH / 2.0;
        double k = Math.sqrt(a * a + b * b); // 卡片角点到圆心的距离

        double k1 = Math.atan(b / a); // k与卡片中线的夹角

        // y1 is R·cos 25°, the centre's depth below the baseline. y2 is the height above the
        // centre at which a circle of radius k meets a side edge of the view.
        double y1 = centerY - (viewHeight - PACK_BOTTOM_MARGIN);

        double y2 = Math.sqrt(k * k - centerX * centerX);

        double d = y1 - y2;

        // The law of cosines, in the triangle with sides k, arcRadius and d, gives the angle
        // opposite d.
        double k2 = Math.acos((k * k + (double) arcRadius * arcRadius - d * d) / (arcRadius * 2.0 * k));
        return Math.toDegrees(k1 + k2); // 两侧的角度
    }

    private void setOffsetAngle(double angle) {
        // Clamps to just inside 0 to 62 steps. The whole steps in the offset then stay between 0
        // and 61, so card 35 maps to slot 96 at most.
        if (angle <= 0) {
            angle = 0.01;
        } else if (angle >= angleStep * 62) {
            angle = angleStep * 62 - 0.01;
        }
        offsetAngle = angle;


        for (int i = 0; i < 36; i++) {
            double startAngle = 90 + fanSweep / 2;
            // Card i sits i steps clockwise from the fan's left end, shifted back by the part of a
            // step not yet covered. Angles run counterclockwise from the x axis with y up, hence
            // the minus on y below.
            double angleDiff = startAngle - angleStep * i - (angleStep - offsetAngle % angleStep);
            // 绝对坐标
            double centerX1 = centerX + arcRadius * Math.cos(Math.toRadians(angleDiff));
            double centerY1 = centerY - arcRadius * Math.sin(Math.toRadians(angleDiff));
            // The rotation passed here works out to slot i + floor(offsetAngle / angleStep). At an
            // offset of 31.5 steps every card lies in slots 31 to 66, all visible; near 0, cards 0
            // to 9 fall in hidden slots.
            int index = indexAtAngle((float) (90 - angleDiff));
            placements.get(index).setPose(
                    (float) (centerX1 - CARD_WIDTH / 2),
                    (float) (centerY1 - CARD_HEIGHT / 2),
                    (float) (90 - angleDiff));
            // Visibility comes from the slot, so cards in the ten slots at either end are hidden,
            // and cards already taken to the target stay hidden.
            placements.get(index).applyTo(cardViews.get(i));
            if (cardViews.get(i).isSelected()) {
                cardViews.get(i).setVisibility(View.GONE);
            }
        }
    }

    public double getOffsetAngle() {
        return offsetAngle;
    }


    /**
     * Inverts the pose formula in setOffsetAngle: the angle is rounded to the nearest step within
     * the fan, then the whole steps in offsetAngle are added.
     */
    private int indexAtAngle(double angle) {
        return (int) Math.round((angle + fanSweep / 2 + offsetAngle % angleStep - angleStep) / angleStep) + (int) (offsetAngle / angleStep);
    }

    private OnCardDragFinishListener dragFinishListener;

    public void setOnCardDragFinishListener(OnCardDragFinishListener listener) {
        dragFinishListener = listener;
    }

    /**
     * The bounds must be set before any card flies to the target, because animateToTarget reads
     * them; rotation is the card's final angle there.
     */
    public void setTargetBounds(RectF bounds, float rotation) {
        this.dragBounds = bounds;
        targetRotation = rotation;
    }

    public void setTouchEnabled(boolean v) {
        touchEnabled = v;
    }
}
