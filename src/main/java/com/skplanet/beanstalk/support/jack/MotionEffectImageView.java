/*
 * Fades its image in when a new image is set and the effect type is EFFECT_DIDYOUMISSME. Each
 * image setter first ends any running fade. applyDrawable then records the drawable size, arms
 * pendingEffect and registers a one-shot pre-draw listener. That listener removes itself and, if
 * the fade is still armed, starts the player just before the next draw. A single EffectMotion,
 * built once in init with a default duration of 350, drives the view's alpha from the player's t.
 */
package com.skplanet.beanstalk.support.jack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.skplanet.beanstalk.motion.animation.Motion;
import com.skplanet.beanstalk.motion.animation.MotionPlayer;

public class MotionEffectImageView extends ImageView {

  /**
   * EFFECT_NONE leaves the image as it is; only EFFECT_DIDYOUMISSME arms the fade.
   */
  public static final int EFFECT_NONE = 0;
  public static final int EFFECT_DIDYOUMISSME = 1;

  private int effectType;

  private EffectMotion effectMotion;
  private MotionPlayer motionPlayer;

  private int viewWidth;
  private int viewHeight;
  private int drawableWidth;
  private int drawableHeight;

  /**
   * Set when an image arrives with the fade enabled; cleared when the fade starts or the drawable
   * is missing or has zero size.
   */
  private boolean pendingEffect;

  public MotionEffectImageView(Context context) {
    super(context);
    init();
  }

  public MotionEffectImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MotionEffectImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    viewWidth = 0;
    viewHeight = 0;
    drawableWidth = 0;
    drawableHeight = 0;
    pendingEffect = false;
    effectMotion = new EffectMotion(this, 350);
    effectMotion.setViewToInvalidate(this);
    motionPlayer = new MotionPlayer();
    motionPlayer.addMotion(effectMotion);
    effectType = EFFECT_NONE;
  }

  public void setEffectType(int effectType) {
    this.effectType = effectType;
  }

  public void setDuration(long duration) {
    // Changes the single motion in place, so the new duration applies to the next fade.
    effectMotion.duration = duration;
  }

  private void startEffect() {
    // Resets alpha first so the fade starts from transparent; does nothing while a fade is
    // running.
    if (getDrawable() != null && !motionPlayer.isRunning()) {
      effectMotion.resetAlpha();
      motionPlayer.start();
    }
  }

  private void endEffect() {
    if (motionPlayer != null) {
      motionPlayer.end();
    }
  }

  @Override
  public void setImageResource(int resid) {
    endEffect();
    super.setImageResource(resid);
    applyDrawable();
  }

  @Override
  public void setImageURI(Uri uri) {
    endEffect();
    super.setImageURI(uri);
    applyDrawable();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    endEffect();
    super.setImageDrawable(drawable);
    applyDrawable();
  }

  /**
   * Returns true when the drawable has a non-zero size and a pre-draw listener was added; every
   * such call adds another listener.
   */
  private boolean applyDrawable() {
    Drawable drawable = getDrawable();
    boolean updated = false;

    if (drawable == null) {
      drawableWidth = 0;
      drawableHeight = 0;
      pendingEffect = false;
    } else {
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();

      drawableWidth= width;
      drawableHeight = height;

      if (width != 0 && height != 0) {
        switch (effectType) {
          case EFFECT_DIDYOUMISSME:
            pendingEffect = true;
            break;
        }
        getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener());
        updated = true;
      } else {
        pendingEffect = false;
      }
    }
    return updated;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    int width = right - left;
    int height = bottom - top;

    // A size change reruns applyDrawable to add a listener but restores pendingEffect, so a
    // relayout alone neither arms nor cancels the fade.
    if (viewWidth != width || viewHeight != height) {
      viewWidth = width;
      viewHeight = height;
      boolean pending = pendingEffect;
      applyDrawable();
      pendingEffect = pending;
    }
  }

  class OnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    @Override
    public boolean onPreDraw() {
      boolean updated = false;
      // Removes itself first so it runs for one frame only. Returning false cancels that frame's
      // draw, which happens when the drawable is gone or has a zero size.
      getViewTreeObserver().removeOnPreDrawListener(this);
      Drawable drawable = getDrawable();
      if (drawable != null) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width != 0 && height != 0) {
          if (pendingEffect) {
            pendingEffect = false;
            startEffect();
          }
          updated = true;
        }
      }
      return updated;
    }
  }

  class EffectMotion extends Motion {

    float alpha = 0f;

    protected EffectMotion(View view, long duration) {
      super(view, duration, 0, false, 2, 0);
    }

    void resetAlpha() {
      alpha = 0f;
    }

    @Override
    public void onMakeAMotion(View view, float t) {
      // Alpha follows t until it reaches 1 and then stays there, so t 0.5 gives alpha 0.5.
      if (alpha < 1.0) {
        alpha = t;
      }
      view.setAlpha(alpha);
    }
  }

}
