/*
 * Draws a circular recognition indicator: a 252-degree ring whose bright arc grows with a progress
 * value, a filled black inner circle, and a small centered Lottie animation on top. The ring is a
 * custom Drawable shown in a full-size ImageView. setProgress stores the value and invalidates
 * that drawable, which reads the field on its next draw. setAnimationState only records which
 * animation is wanted and raises a flag; the animator listener checks that flag each time the
 * looping animation repeats and then restarts it with the other asset.
 */
package com.alralia.alralia.modules.practice.activity;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.alralia.alralia.helpers.UIHelper;

public class RecognitionProgressView extends RelativeLayout {

    private final Context context;
    private LottieAnimationView animationView;
    /**
     * Used as a percent of the ring and taken as given. 100 sweeps the full 252 degrees and 50
     * sweeps 126.
     */
    private int progress = 0;
    /**
     * Chooses the asset when startAnimation runs: true picks Amplitude.json, false picks
     * DancingDots.json.
     */
    private boolean animationIsActive = false;
    private ImageView circleImageView;
    private Drawable circle;
    /**
     * Set by setAnimationState and cleared at the next animation repeat, when the asset is
     * swapped.
     */
    private boolean needToChangeAnimationSource = false;

    public RecognitionProgressView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecognitionProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * The sweep is progress * 252 / 100 in integer math, so a progress of 1 gives 2 degrees and 99
     * gives 249. Only the drawable is invalidated; the ImageView that hosts it redraws it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        circle.invalidateSelf();
    }

    private void init() {
        animationView = new LottieAnimationView(context);
        animationView.setId(320921);
        // Each draw paints three layers in turn: a faint full track, the progress arc over it,
        // then a black inner circle covering the middle.
        circle = new Drawable() {

            private Paint circlePaint;

            @Override
            public void draw(Canvas canvas) {
                // Alpha 76 out of 255 makes the track faint. The same paint is reused for the
                // progress arc after its color and alpha are reset to full.
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAlpha(76);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setPathEffect(new CornerPathEffect(50));
                paint.setStrokeWidth(Appearance.strokeWidth(context));
                int centerX = getBounds().centerX();
                int centerY = getBounds().centerY();
                // Arcs start at 144 degrees, measured clockwise from three o'clock. The full track
                // ends at 396, that is 36, which leaves a 108-degree gap centered at the bottom.
                RectF rectF = new RectF(0, 0, getBounds().right, getBounds().bottom);
                // Background track arc, then the progress arc over it
                canvas.drawArc(rectF, 144, 252, false, paint);
                paint.setColor(Appearance.strokeProgress);
                paint.setAlpha(255);
                canvas.drawArc(rectF, 144, progress * 252 / 100, false, paint);
                circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(Color.BLACK);
                canvas.drawCircle(centerX, centerY, Appearance.innerCircleRadius(context), circlePaint);
            }

            @Override
            public void setAlpha(int alpha) {
                circlePaint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                circlePaint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        circleImageView = new ImageView(context);
        circleImageView.setId(39091344);

        // Order matters here. The drawable and both views are created before being added, and the
        // image view is added first so the animation draws above it.
        addSubviews();
        addLayoutParams();
        addPreferences();
    }

    private void addSubviews() {
        addView(circleImageView);
        addView(animationView);
    }
    private void addLayoutParams() {
        circleImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        circleImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animationView.setLayoutParams(Appearance.animationViewsLayoutParams(context));
    }
    private void addPreferences() {
        circleImageView.setImageDrawable(circle);
        addAnimationListener();
        // The first animation is DancingDots.json, because animationIsActive is still false during
        // construction.
        startAnimation();
    }

    private void addAnimationListener() {
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("onAnimationEnd", animation.toString());

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Switch the animation source only at a loop boundary
                if (needToChangeAnimationSource) {
                    // Pauses, clears the flag so later repeats leave the new asset alone, and
                    // reloads through startAnimation, which picks the asset from
                    // animationIsActive.
                    animationView.pauseAnimation();
                    needToChangeAnimationSource = false;
                    startAnimation();
                }
            }
        });
    }

    private void startAnimation() {
        if (animationIsActive){
            animationView.setAnimation("Amplitude.json");
        }
        else{
            animationView.setAnimation("DancingDots.json");
        }

        // Restart mode with an infinite count keeps the animation looping. The looping is what
        // lets onAnimationRepeat fire and apply a pending swap.
        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();
    }

    /**
     * Takes effect only at the next repeat of the running loop, not immediately. If it is called
     * twice before then, the last value wins.
     */
    public void setAnimationState(boolean isActive){
        animationIsActive = isActive;
        needToChangeAnimationSource = true;
    }

    /**
     * Sizes are passed through UIHelper.dip2px for the given context; the class also holds the
     * progress arc color.
     */
    static class Appearance {

        static int strokeProgress = Color.parseColor("#D7FF19");

        static int radius(Context context) {
            return UIHelper.dip2px(context, 54);
        }

        static LayoutParams circleLayoutParams(Context context) {
            LayoutParams layoutParams = new LayoutParams(UIHelper.dip2px(context, 111), UIHelper.dip2px(context, 111));
            layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            return layoutParams;
        }

        static int strokeWidth(Context context) {
            return UIHelper.dip2px(context, 3);
        }

        static int innerCircleRadius(Context context) {
            return UIHelper.dip2px(context, 32);
        }

        /**
         * A 28 by 28 box centered in the parent. It fits inside the inner circle, whose radius of
         * 32 gives a diameter of 64 in the same units.
         */
        static LayoutParams animationViewsLayoutParams(Context context) {
            LayoutParams layoutParams = new LayoutParams(UIHelper.dip2px(context, 28), UIHelper.dip2px(context, 28));
            layoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            return layoutParams;
        }
    }
}
