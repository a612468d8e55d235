/*
 * Shows a draggable icon in a PopupWindow over the activity's decor view. When a drag ends it
 * snaps the icon to the nearer side edge, and five seconds later collapses it into a half-hidden,
 * half-transparent tab at that edge. showX, showY and showLeft hold the resting edge position and
 * are shared by show, the snap, the collapse and the restore, while isAlphaState tells the touch
 * and click handlers which state the icon is in. A Handler message posted by hideHalf drives the
 * collapse, and currentAnim holds the one running collapse or restore animation, so each new one
 * cancels the last. release must come last, since it clears iv and handler.
 */
package com.solnelio.gamesdk.ui.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solnelio.gamesdk.constant.NQSdkConstant;
import com.solnelio.gamesdk.ui.dialog.NQUserCenterDialogFragment;
import com.solnelio.gamesdk.utils.LogUtil;
import com.solnelio.gamesdk.utils.NQUtils;

class NQFloatPopup extends NQBaseFloatPopup {

    private Activity context;
    private ImageView iv;
    /**
     * Side of the full icon and of its window; half of it is both the drag threshold and the
     * offset that centres the window under the finger.
     */
    private int size = NQUtils.dp2px(56);
    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private int touchSlop = new ViewConfiguration().getScaledTouchSlop(); //判断拖动的最小阀值
    /**
     * Becomes true when toAlphaIcon starts and false when toNormalIcon starts, so taps made during
     * either animation already see the new state.
     */
    private boolean isAlphaState = false;
    /**
     * Edge the icon rests on, chosen on release by comparing the finger x with half the screen
     * width.
     */
    private boolean showLeft = true;
    private float showX, showY;
    /**
     * Set when the last move stayed within half the icon size of the down point, so ACTION_UP
     * treats the gesture as a tap.
     */
    private boolean shake;
    /**
     * Raw finger position of the latest touch event, read on release to pick the edge and the
     * start of the snap.
     */
    private float curX;
    private float curY;
    private NQPersonPopView personPopView;
    private Message message;
    private AnimatorSet currentAnim;

    public NQFloatPopup(Context context) {
        // Precondition: context must be an Activity, because show and showPersonalView use
        // isFinishing and the window's decor view; any other context throws ClassCastException
        // here.
        this.context = (Activity) context;
        showX = 0;
        showY = screenHeight / 2;
        // handler is declared further down, but Java runs every field initialiser before this
        // body, so it is already set here.
        message = handler.obtainMessage();
        // Queues the first collapse five seconds from now; iv is built on the next lines, long
        // before that message arrives.
        hideHalf();
        iv = new ImageView(context);
        iv.setMinimumWidth(size / 2);
        iv.setMinimumHeight(size / 2);
        iv.setImageDrawable(context.getResources().getDrawable(NQUtils.addRInfo(context, "drawable", "cysdk_cylogo")));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 300 ms after the last accepted one are dropped; for example, taps
                // at 1000 and 1200 ms keep only the first.
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastClickTime < 300) {
                    return;
                }
                lastClickTime = nowTime;


                LogUtil.i("点击事件: dx:" + dx + ",dy:" + dy);

                // On the collapsed tab a tap restores the full icon over 300 ms and opens the user
                // center; on the full icon it closes the side view and collapses at once.
                if (isAlphaState) {
                    toNormalIcon(300);
                    NQUserCenterDialogFragment.showUserCenter(NQSdkConstant.context());
                } else {
                    if (personPopView != null && personPopView.isShowing()) {
                        personPopView.dismiss();
                    }
                    toAlphaIcon();
                }
            }
        });
        setContentView(iv);
        setWidth(size);
        setHeight(size);
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        // The interceptor sees each touch before the content view, so returning true consumes the
        // event and returning false lets it reach iv.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                curX = event.getRawX(); //获取手指触摸点相对于手机左边的绝对值
                curY = event.getRawY(); //获取手指触摸点相对于手机上边的绝对值

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hasMoved = false;
                        lastX = event.getRawX();  //获取手指触摸点相对于手机左边的绝对值
                        lastY = event.getRawY(); //获取手指触摸点相对于手机上边的绝对值
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hasMoved = true;
                        // A drag on the collapsed tab first restores it in 5 ms and consumes that
                        // move, so the window only follows the finger on later moves.
                        if (isAlphaState) {
                            toNormalIcon(5);
                            return true;
                        }
                        if (personPopView != null && personPopView.isShowing()) {
                            return false;
                        }

                        dx = (int) (event.getRawX() - lastX);
                        dy = (int) (event.getRawY() - lastY);

                        LogUtil.e("dx:" + lastX + "\n dy" + lastY + "\n size:" + size / 2);
                        LogUtil.e("dx:" + Math.abs(dx) + "\n dy" + Math.abs(dy) + "\n size:" + size / 2);
                        //（主要实现在按钮点击时候，轻微滑动，不受影响）
                        if (Math.abs(dx) < size / 2 && Math.abs(dy) < size / 2) {
                            // Both offsets are under half the icon, so the gesture counts as a
                            // shaky tap; with size 168 px, a 40 by 30 px jitter leaves the window
                            // where it is.
                            shake = true;
                            return false;
                        }


                        // A real drag cancels the pending collapse, and the release schedules a
                        // new one.
                        handler.removeMessages(0);
                        //不允许滑出屏幕
                        if (curY < size / 2) {
                            // The window's top-left sits at the finger minus half the icon, with y
                            // clamped to the screen; with screenHeight 2000 and size 168, a finger
                            // at y 1950 is past 1916, so the top becomes 1832.
                            update((int) event.getRawX() - size / 2, 0);
                        } else if (curY > screenHeight - size / 2) {
                            update((int) event.getRawX() - size / 2, screenHeight - size);
                        } else {
                            update((int) event.getRawX() - size / 2, (int) event.getRawY() - size / 2);
                        }
                        shake = false;
                        break;
                    case MotionEvent.ACTION_UP:

                        LogUtil.e("抬起：" + shake);
                        // When the last move stayed inside the threshold, the gesture opens the
                        // user center. Returning hasMoved, which is true because a move happened,
                        // consumes the up event.
                        if (shake) {
                            toNormalIcon(300);
                            NQUserCenterDialogFragment.showUserCenter(NQSdkConstant.context());
                            shake = false;
                            return hasMoved;
                        }

                        // Reached with no move beyond the threshold. dx and dy were cleared after
                        // any earlier drag, and a tap with no move at all calls the click listener
                        // directly.
                        if (Math.abs(dx) < size / 2 && Math.abs(dy) < size / 2) {
                            if (!hasMoved) {
                                iv.performClick();
                            }
                            return false;
                        }


                        // Edge choice: with screenWidth 1080 and size 168, a release at x 700 is
                        // past 540, so the icon goes right with showX 912, and showY keeps the
                        // current window top.
                        if (curX < screenWidth / 2) {
                            showLeft = true;
                            showX = 0;
                            showY = event.getRawY() - size / 2;

                        } else {
                            showLeft = false;
                            showX = screenWidth - size;
                            showY = event.getRawY() - size / 2;
                        }
                        // After the slide starts, dx and dy are cleared for the next gesture and
                        // the five-second collapse timer restarts.
                        standBySide(showX, showY);
                        dx = dy = 0;
                        hideHalf();
                        return hasMoved;
                }
                return false;
            }
        });

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (personPopView != null && personPopView.isShowing()) {
                    personPopView.dismiss();
                }
            }
        });
    }

    private boolean hasMoved;

    private float lastX;
    private float lastY;
    /**
     * 记录手指的移动距离
     */
    private int dx, dy;

    /**
     * 延时切换为半透明贴边状态
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper of the thread that built this popup, five seconds after hideHalf;
            // an icon that is already collapsed is left alone.
            if (!isAlphaState) {
                toAlphaIcon();
                //关闭窗口
                if (personPopView != null) {
                    personPopView.dismiss();
                }
            }
        }
    };

    @Override
    public void show() {
        // Returns early if the activity is closing or the window is already up, so repeated calls
        // have no effect.
        if (context.isFinishing() || isShowing()) {
            return;
        }
        if (iv != null) {
            // A view can have only one parent, so iv is detached from any earlier container before
            // the window adds it again.
            ViewGroup parent = (ViewGroup) iv.getParent();
            if (parent != null) {
                parent.removeView(iv);
            }
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) showX, (int) showY);
    }

    /**
     * 显示小窗口
     */
    private void showPersonalView() {
        // Stops any collapse or restore so it cannot move or fade iv after the full icon is put
        // back below.
        if (currentAnim != null) {
            currentAnim.cancel();
            currentAnim = null;
        }

        iv.setTranslationX(0);
        iv.setAlpha(1f);
        if (personPopView == null) {
            personPopView = new NQPersonPopView(context);
        }

        //转换坐标---------------
        int[] location = new int[2];
        // The side view is placed relative to the decor view, so the icon's screen y is reduced by
        // the decor view's own screen y; for example, 900 minus a decor top of 80 gives 820.
        iv.getLocationOnScreen(location);
        int y = location[1];

        int[] xy = new int[2];
        context.getWindow().getDecorView().getLocationOnScreen(xy);
        int diffY = xy[1];
        //转换完毕---------------

        if (showLeft) {
            personPopView.showLeftOrRight(true);
            int x = (int) showX + size;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                personPopView.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, x + NQUtils.dp2px(0.1F), y - diffY + NQUtils.dp2px(4));
            } else {
                personPopView.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, x + NQUtils.dp2px(0.1F), y - diffY - NQUtils.dp2px(5));
            }
        } else {
            // With TOP | RIGHT gravity the x offset counts from the right edge, so an offset of
            // size keeps the side view just left of the icon.
            personPopView.showLeftOrRight(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                personPopView.showAtLocation(context.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, size + NQUtils.dp2px(0.1F), y - diffY + NQUtils.dp2px(3));
            } else {
                personPopView.showAtLocation(context.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, size + NQUtils.dp2px(0.1F), y - diffY - NQUtils.dp2px(5));
            }
        }

        handler.removeMessages(0);
        hideHalf();
    }

    @Override
    public void hideHalf() {
        // Only one collapse stays pending, because any earlier message is dropped before the new
        // one is posted.
        handler.removeMessages(0);
        message = handler.obtainMessage();
        message.what = 0;
        message.arg1 = (int) showX;
        message.arg2 = (int) showY;
        handler.sendMessageDelayed(message, 5 * 1000L);
    }

    @Override
    public void hide() {
        // Collapses at once, without the five-second delay.
        toAlphaIcon();
    }

    private long lastClickTime;

    /**
     * The icon shrinks to two thirds of size, slides half past its edge and fades to 0.5 alpha
     * over 250 ms, and then the window narrows to that half. With size 168, newWidth is 112,
     * translationX ends at -56 on the left or 112 on the right, and the window becomes 56 wide.
     */
    private void toAlphaIcon() {
        // Cancelling still fires the old animation's onAnimationEnd, and that animation's own
        // cancel flag stops it from resizing the window.
        if (currentAnim != null) {
            currentAnim.cancel();
            currentAnim = null;
        }

        int newWidth = (int) (size / 1.5f);
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newWidth;
        iv.setLayoutParams(layoutParams);

        float transX;
        if (showLeft) {
            transX = -newWidth / 2f;
        } else {
            transX =  size - newWidth / 2f;
        }

        iv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(iv, View.TRANSLATION_X, 0f, transX);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv, View.ALPHA, 1f, 0.5f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnimator, alphaAnimator);
        animatorSet.setDuration(250L);

        // A one-element array is used because the anonymous listener can only capture an
        // effectively final local.
        final boolean[] isCancel = {false};
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                isCancel[0] = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iv.setLayerType(View.LAYER_TYPE_NONE, null);
                if (isCancel[0]) {
                    return;
                }

                if (showLeft) {
                    // On the left the negative translation already hides the outer half. On the
                    // right the translation is cleared and the window moves to screenWidth -
                    // newWidth / 2, so the inner half shows.
                    update((int) showX, (int) showY, newWidth / 2, size);
                } else {
                    iv.setTranslationX(0);
                    update(screenWidth - newWidth / 2, (int) showY, newWidth / 2, size);
                }
            }
        });
        currentAnim = animatorSet;
        currentAnim.start();
        isAlphaState = true;
    }

    /**
     * Restores full size, the full window and full opacity, animating over time milliseconds: 300
     * after a tap and 5 when a drag starts on the tab.
     */
    private void toNormalIcon(int time) {
        if (currentAnim != null) {
            currentAnim.cancel();
            currentAnim = null;
        }

        // originWidth is the collapsed width, so on the right the icon starts from the same offset
        // toAlphaIcon used (112 for size 168) and slides back in.
        int originWidth =  (int) (size / 1.5f);
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.height = layoutParams.width = size;
        iv.setLayoutParams(layoutParams);

        if (showLeft) {
            update((int) showX, (int) showY, size, size);
        } else {
            iv.setTranslationX( size - originWidth / 2f);
            update((int) showX, (int) showY, size, size);
        }
        iv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Starts from the current translation and alpha, so a restore that interrupts a collapse
        // continues from where it stopped.
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(iv, View.TRANSLATION_X, iv.getTranslationX(), 0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv, View.ALPHA, iv.getAlpha(), 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnimator, alphaAnimator);
        animatorSet.setDuration(time);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        currentAnim = animatorSet;
        currentAnim.start();
        isAlphaState = false;
    }

    private void standBySide(final float showX, final float showY) {
        // Slides horizontally from the window's x at the last touch to the edge x while y stays
        // fixed.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) curX - size / 2, (int) showX);
        valueAnimator.setDuration(300);
        // Each frame moves the window through update(x, y), which keeps it size by size.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer animatedValue = (Integer) animation.getAnimatedValue();
                update(animatedValue, (int) showY);
            }
        });
        valueAnimator.start();
    }

    @Override
    public void update(int x, int y) {
        // Keeps the full icon dimensions; the collapse and restore code calls the four-argument
        // form to set other sizes.
        update(x, y, size, size);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
    }

    @Override
    public void release() {
        // After this call iv and handler are null, so show, hideHalf and the animations would
        // throw NullPointerException and the instance cannot be shown again. dismiss still runs
        // the dismiss listener, which closes the side view.
        if (handler != null) {
            handler.removeMessages(0);
        }
        iv.setVisibility(View.GONE);
        iv = null;
        dismiss();
        message = null;
        handler = null;

        LogUtil.i("float button dismiss");
    }

}
