/*
 * Animates the image matrix of an ImageView to pan and zoom its picture, in one of four modes that
 * choose the starting scale, the pivot and the path. Layout changes and image changes both feed
 * updateScaleAndPivot. That method derives a base scale from the view and drawable sizes, picks a
 * pivot, sets the first frame and, if asked, posts a start. A motion player, built lazily, then
 * drives one of three inner motion classes; their per-frame callback reads the view's shared
 * fields (scales, pivots, path points, direction) to build each matrix. Pause, resume and reverse
 * keep the play position in savedPlayTime, and the ending flag stops internal stops from firing
 * the completion listener.
 */
package com.skplanet.beanstalk.support.jack;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.skplanet.beanstalk.motion.animation.IMotionPlayer;
import com.skplanet.beanstalk.motion.animation.Motion;
import com.skplanet.beanstalk.motion.animation.MotionPlayerFactory;

import java.util.Random;

public class KenBurnsImageView extends ImageView {

  /**
   * Called from a motion's onEnd when a run finishes without an internal end or cancel. Within
   * this class only the fixed-pivot motion, used by MODE_FIXED_PIVOT and MODE_PIVOT_TO_CENTER,
   * overrides onEnd.
   */
  public interface KenBurnsListener {
    void onMotionCompleted(KenBurnsImageView v);
  }

  /**
   * Called each frame, and only in MODE_PIVOT_TO_CENTER, with the pivot's displacement from
   * startPivot scaled by progress.
   */
  public interface OnKenBurnsProgressListener {
    void onKenBurnsProgress(float x, float y);
  }

  /**
   * MODE_DEFAULT and MODE_RANDOM_PIVOT crop the image to fill the view and fade in. The two pivot
   * modes fit the image to the view's width, resize the view to the scaled image and stay opaque.
   */
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_RANDOM_PIVOT = 1;
  public static final int MODE_FIXED_PIVOT = 2;
  public static final int MODE_PIVOT_TO_CENTER = 3;

  private KenBurnsMotion motion;
  private IMotionPlayer motionPlayer;

  private int viewWidth;
  private int viewHeight;
  private int drawableWidth;
  private int drawableHeight;
  /**
   * Zero until the first computation; set to 1 when there is no drawable or any size is zero.
   */
  private float baseScale; // fit x,y scale

  /**
   * The value -1 marks an unset pivot, which MODE_PIVOT_TO_CENTER replaces with (0, 0); the other
   * modes overwrite the pivot on every successful recompute. A pivot is a fraction of the
   * drawable: 0 is the left or top edge and 1 is the right or bottom edge.
   */
  private float pivotX = -1f;
  private float pivotY = -1f;
  private float scaleFactor = 0.3f; // extra scale added over the course of the motion

  /** Start the animation as soon as the drawable and the view size are known. */
  private boolean autoStart;
  /**
   * Set by pause, mirrored by reverse, and passed to startFrom on resume.
   */
  private long savedPlayTime;
  /**
   * Read by every motion's frame callback, which uses 1 - t when it is set; onRepeat either flips
   * it or picks it at random.
   */
  private boolean playingBackward;
  /** Set when paused by losing window focus, so the effect resumes when focus comes back. */
  private boolean pausedByFocusLoss;

  /**
   * Ends of the translation in the two pivot modes; each frame shifts the image left and up by
   * (endPoint - startPoint) * progress.
   */
  private PointF startPoint = new PointF();
  private PointF endPoint = new PointF();
  /**
   * Used only to compute the values passed to the progress listener.
   */
  private PointF startPivot = new PointF();
  private PointF endPivot = new PointF();
  private long duration = 4000;
  /**
   * Read only when a motion is built, so setRepeat rebuilds the player.
   */
  private boolean repeat = true;

  /**
   * Degrees the fixed-pivot motion has turned at full progress, measured about the drawable's
   * pivot point.
   */
  private float rotation = 0;

  /**
   * Set by start() when no drawable is present, so that the next successful size computation posts
   * a start.
   */
  private boolean startWhenReady = false;

  /**
   * True while this class itself ends or cancels the player, so onEnd can tell an internal stop
   * from a natural finish.
   */
  private boolean ending = false;
  private KenBurnsListener motionListener;
  private OnKenBurnsProgressListener progressListener;

  private int mode = MODE_DEFAULT;


  public KenBurnsImageView(Context context) {
    super(context);
    resetState();
  }

  public KenBurnsImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KenBurnsImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    resetState();
  }

  /**
   * Forces the MATRIX scale type so that the image matrix set by this class is the one that gets
   * drawn.
   */
  private void resetState() {
    viewWidth = 0;
    viewHeight = 0;
    drawableWidth = 0;
    drawableHeight = 0;
    baseScale = 0;
    autoStart = false;
    savedPlayTime = 0;
    setScaleType(ImageView.ScaleType.MATRIX);
  }

  /**
   * Keeps a motion that already exists in step with setDuration; a motion built later receives the
   * duration in its constructor.
   */
  private void updateMotionDuration() {
    if (motion != null) {
      motion.duration = duration;
    }
  }

  /**
   * Returns true only when the drawable and view sizes are all non-zero and the first frame and
   * path were computed. Otherwise baseScale becomes 1 and no matrix is set.
   */
  private boolean updateScaleAndPivot() {
    Drawable drawable = getDrawable();
    boolean updated = false;

    if (drawable == null) {
      drawableWidth = 0;
      drawableHeight = 0;
      baseScale = 1f;
    } else {
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();

      drawableWidth= width;
      drawableHeight = height;

      if (width != 0 && height != 0 && viewWidth != 0 && viewHeight != 0) {
        float scaleX;
        float scaleY;
        switch (mode) {
          // Pivot modes fit the image to the view's width and resize the view to match. For
          // example, a 2000x1500 drawable in a 1080-wide view gives scale 0.54 and a layout of
          // 1080x810; onLayout then sees the new height and recomputes.
          case MODE_FIXED_PIVOT:
          case MODE_PIVOT_TO_CENTER:
            /**
             * drawableWidth x scale == viewWidth
             */
            scaleX = (float) viewWidth / width;
            scaleY = scaleX;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = (int)(drawableWidth * scaleX);
            layoutParams.height = (int)(drawableHeight * scaleY);
            setLayoutParams(layoutParams);
            break;
          // The other modes hide the view until the fade-in and scale to fill it. For a 1000x1000
          // drawable in a 1080x1920 view, max(1.08, 1.92) = 1.92, so the height fits exactly and
          // the width overflows.
          default:
            setAlpha(0);
            scaleX = (float) viewWidth / width;
            scaleY = (float) viewHeight / height;
            scaleX = Math.max(scaleX, scaleY);
            scaleY = scaleX;
            break;
        }
        baseScale = scaleX; // same value for scaleY
        if (mode == MODE_FIXED_PIVOT) {
          // Picks left, center or right (0, 0.5 or 1) at mid height, drawn again on every
          // recompute.
          Random random = new Random();
          pivotX = random.nextInt(3) * 0.5f;
          pivotY = 0.5f;
        } else if (mode == MODE_PIVOT_TO_CENTER) {
          if (pivotX == -1 || pivotY == -1) {
            pivotX = 0f;
            pivotY = 0f;
          }
        } else {
          // A random pivot in [0, 1) on both axes, so each relayout or repeat picks a new pan
          // target.
          Random random = new Random();
          pivotX = random.nextFloat();
          pivotY = random.nextFloat();
        }

        // Shows the first frame, scaled and not yet translated, before any motion runs.
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageMatrix(matrix);

        switch (mode) {
          case MODE_PIVOT_TO_CENTER:
            // Example: drawable width 1000, baseScale 1.08 and scaleFactor 0.3 give widths 1080
            // and 1380. Pivot 0 gives start 0 and end -540, which is clamped below. Pivot 1 gives
            // start 1080 and end 1920, which is clamped to 1080 + 300 = 1380.
            float scaledImageStartWidth = baseScale * drawableWidth;
            float scaledImageStartHeight = baseScale * drawableHeight;
            float scaledImageEndWith = (baseScale + scaleFactor) * drawableWidth;
            float scaledImageEndHeight = (baseScale + scaleFactor) * drawableHeight;

            // 확대되고 늘어나서 중앙점이 이동한 만큼을 중심점으로 보정.
            float offsetCenterX = (pivotX - 0.5f) * scaledImageStartWidth;
            float offsetCenterY = (pivotY - 0.5f) * scaledImageStartHeight;

            // x, y를 기반으로 한 새이미지. startPoint, endPoint는 translate의 [0 ~ scale된 이미지 크기 - view 크기] 구간을 제어함.
            startPoint.x = pivotX * scaledImageStartWidth;
            startPoint.y = pivotY * scaledImageStartHeight;

            endPoint.x = pivotX * scaledImageEndWith + offsetCenterX;
            endPoint.y = pivotY * scaledImageEndHeight + offsetCenterY;

            // pivot을 정확하게 계산하지는 않았지만, 되는 방향으로 계산.
            startPivot.x = startPoint.x;
            startPivot.y = startPoint.y;
            endPivot.x = viewWidth/2f;
            endPivot.y = viewHeight/2f;

            // These clamps keep endPoint - startPoint between 0 and the growth in scaled size. A
            // clamp at zero also moves the reported end pivot from the view center to the pivot's
            // zoomed position.
            if (endPoint.x < startPoint.x) {
              endPoint.x = startPoint.x;
              endPivot.x = pivotX * scaledImageEndWith;
            } else if (scaledImageEndWith - scaledImageStartWidth < endPoint.x - startPoint.x) {
              endPoint.x = scaledImageEndWith - scaledImageStartWidth + startPoint.x;
            }
            if (endPoint.y < startPoint.y) {
              endPoint.y = startPoint.y;
              endPivot.y = pivotY * scaledImageEndHeight;
            } else if (scaledImageEndHeight - scaledImageStartHeight < endPoint.y - startPoint.y) {
              endPoint.y = scaledImageEndHeight - scaledImageStartHeight + startPoint.y;
            }
            break;
          case MODE_FIXED_PIVOT:
            // The shift works out to scaleFactor * drawableWidth * pivotX * progress, which
            // exactly cancels the zoom's growth at the pivot. The drawable point under the pivot
            // therefore stays put on screen; with pivotX 0.5 the image zooms about its horizontal
            // center.
            startPoint.x = baseScale * drawableWidth * pivotX;
            startPoint.y = baseScale * drawableHeight * pivotY;

            endPoint.x = (baseScale + scaleFactor) * drawableWidth * pivotX;
            endPoint.y = (baseScale + scaleFactor) * drawableHeight * pivotY;
            break;
        }
        // Posted, so start runs later from the message queue instead of inside layout or a setter.
        // The startWhenReady check covers a start() that was called before any drawable was set.
        if (autoStart || startWhenReady) {
          post(startRunnable);
        }

        updated = true;
      } else {
        baseScale = 1f;
      }
    }

    return updated;

  }

  /**
   * Takes effect on the next size computation. The motion class is chosen only when the player is
   * built, so switching between motion classes needs reset().
   */
  public void setKenBurnsMode(int mode) {
    this.mode = mode;
    updateScaleAndPivot();
  }


  public void setDuration(long duration) {
    this.duration = duration;
    updateMotionDuration();
  }

  public void setKenBurnsScale(float scale) {
    // Stores scale - 1, so a value of 1.3 adds 0.3 to baseScale by the end of a run.
    this.scaleFactor = scale - 1f;
    updateScaleAndPivot();
  }

  public void setKenBurnsPivot(float pivotX, float pivotY) {
    this.pivotX = pivotX;
    this.pivotY = pivotY;
    updateScaleAndPivot();
  }

  public void setKenBurnsRotate(float rotation) {
    this.rotation = rotation;
  }

  /**
   * Repeat is read only when a motion is built, so a change cancels any existing player and
   * rebuilds it; the rebuilt player is not started.
   */
  public void setRepeat(boolean repeat) {
    if (this.repeat == repeat) {
      return;
    }
    this.repeat = repeat;
    if (motionPlayer != null) {
      cancelMotion();
      motionPlayer = null;
      getOrCreateKenBurnsPlayer();
    }
  }

  public void setKenBurnsListener(KenBurnsListener listener) {
    this.motionListener = listener;
  }

  public void setOnKenBurnsProgressListener(OnKenBurnsProgressListener listener) {
    this.progressListener = listener;
  }

  @Override
  public void setImageResource(int resid) {
    // Ends any run before the drawable is swapped, then recomputes for the new image.
    end();
    super.setImageResource(resid);
    updateScaleAndPivot();
  }

  @Override
  public void setImageURI(Uri uri) {
    end();
    super.setImageURI(uri);
    updateScaleAndPivot();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    end();
    super.setImageDrawable(drawable);
    updateScaleAndPivot();
  }

  /**
   * Hides the view in the crop modes even when nothing is running. A running player is ended with
   * ending set, so the completion listener is not called.
   */
  public void end() {
    if (mode != MODE_FIXED_PIVOT && mode != MODE_PIVOT_TO_CENTER) {
      setAlpha(0f);
    }
    if (motionPlayer == null) {
      return;
    }
    if (motionPlayer.isRunning()) {
      ending = true;
      endMotion();
      ending = false;
    }
  }

  private void endMotion() {
    ending = true;
    motionPlayer.end();
    ending = false;
  }

  public void setAutoStart(boolean auto) {
    this.autoStart = auto;
  }

  @Override
  public void setAlpha(float alpha) {
    // Float alpha exists only after API 10; older versions use ImageView's int alpha from 0 to
    // 255, so 0.5 becomes 127.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
      super.setAlpha(alpha);
    } else {
      setAlpha((int)(alpha*255.f));
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    int width = right - left;
    int height = bottom - top;

    // Recomputes only when the size changes, so layout passes that keep the size also keep the
    // current pivot and path.
    if (viewWidth != width || viewHeight != height) {
      viewWidth = width;
      viewHeight = height;
      updateScaleAndPivot();
    }

  }

  /**
   * Used by pause and setRepeat. The ending flag stops onEnd from reporting completion if the
   * player calls it while cancelling.
   */
  private void cancelMotion() {
    ending = true;
    motionPlayer.cancel();
    ending = false;
  }

  /**
   * The motion class follows the mode at creation time. MODE_DEFAULT fades in and pans from the
   * pivot to the center, MODE_RANDOM_PIVOT pans from the center toward a random pivot, and the
   * pivot modes follow the precomputed points.
   */
  private IMotionPlayer getOrCreateKenBurnsPlayer() {
    if (motionPlayer == null) {
      motionPlayer = MotionPlayerFactory.createMotionPlayer();

      switch (mode) {
        case MODE_DEFAULT:
          motion = new KenBurnsMotion(this, duration);
          break;
        case MODE_FIXED_PIVOT:
        case MODE_PIVOT_TO_CENTER:
          motion = new KenBurnsFixedPivotMotion(this, duration);
          break;
        case MODE_RANDOM_PIVOT:
          motion = new KenBurnsRandomPivotMotion(this, duration);
          break;
      }
      motion.setViewToInvalidate(this);
      motionPlayer.addMotion(motion);
    }
    return motionPlayer;
  }

  /**
   * Starts forward from the beginning only when a drawable is set and nothing is running. With no
   * drawable it sets startWhenReady instead; a player that is already running is left alone.
   */
  public void start() {
    IMotionPlayer player = getOrCreateKenBurnsPlayer();
    if (getDrawable() != null && !player.isRunning()) {
      playingBackward = false;
      savedPlayTime = 0;
      motion.resetProgress();
      player.start();
      startWhenReady = false;
    } else if (getDrawable() == null && !player.isRunning()) {
      startWhenReady = true;
    }
  }

  /**
   * Ends the run, drops any posted start and resets the first frame for the mode. It then replaces
   * the player and motion so the current mode and repeat setting apply.
   */
  public void reset() {
    end();
    savedPlayTime = 0;
    removeCallbacks(startRunnable);

    if (mode != MODE_FIXED_PIVOT && mode != MODE_PIVOT_TO_CENTER) {
      setAlpha(0f);
    } else {
      updateScaleAndPivot();
    }
    if (motionPlayer != null) {
      motionPlayer.clearMotionList();
      motionPlayer = null;
      motion = null;
    }
    getOrCreateKenBurnsPlayer();
  }

  /**
   * Continues from savedPlayTime, which stays 0 unless pause or reverse has set it.
   */
  public void resume() {
    IMotionPlayer player = getOrCreateKenBurnsPlayer();
    if (getDrawable() != null && !player.isRunning()) {
      player.startFrom(savedPlayTime);
    }
  }

  /**
   * Mirrors the saved time along with the direction: with duration 4000, a pause at 1000 resumes
   * from 3000, playing the other way.
   */
  public void reverse() {
    pause();
    playingBackward = !playingBackward;
    savedPlayTime = duration - savedPlayTime;
    resume();
  }

  /**
   * Saves the play position before cancelling so that resume can continue from it.
   */
  public void pause() {
    IMotionPlayer player = motionPlayer;
    if (player != null && getDrawable() != null && player.isRunning()) {
      savedPlayTime = player.getCurrentPlayTime();
      cancelMotion();
    }
  }

  public boolean isRunning() {
    if (motionPlayer != null) {
      return motionPlayer.isRunning();
    }
    return false;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    // Records whether a run was interrupted, so regaining focus resumes only a run that the focus
    // loss paused.
    if (!hasWindowFocus) {
      if (isRunning()) pausedByFocusLoss = true;
      pause();
    } else {
      if (pausedByFocusLoss) resume();
      pausedByFocusLoss = false;
    }
    super.onWindowFocusChanged(hasWindowFocus);
  }

  public void setPlayingBackward(boolean playingBackward) {
    this.playingBackward = playingBackward;
  }

  /**
   * Frame source for MODE_DEFAULT and base class for the other two motions. Each frame rebuilds
   * the matrix as a scale followed by a translate.
   */
  class KenBurnsMotion extends Motion {

    Matrix matrix = new Matrix();
    Matrix translateMatrix = new Matrix();
    Matrix scaleMatrix = new Matrix();
    float alpha = 0f;

    protected KenBurnsMotion(View view, long duration) {
      // The only place the repeat setting is read: it is passed as -1 when repeating and 0
      // otherwise.
      super(view, duration, 0, false, 1, KenBurnsImageView.this.repeat ? -1 : 0);
    }

    /**
     * Lets start() replay the fade-in from zero.
     */
    void resetProgress() {
      alpha = 0;
    }

    @Override
    public void onMakeAMotion(View view, float t) {
      if (playingBackward) {
        t = 1.0f - t;
      }
      float progress = t;
      // Scale runs from baseScale to baseScale + scaleFactor. The crop offset moves from pivotX to
      // 0.5 of the overflow, so pivot 0.2 starts at 20% of the excess width and ends at 50%.
      float scale = baseScale + scaleFactor * progress;
      float pivotXt = (0.5f - pivotX) * progress;
      float pivotYt = (0.5f - pivotY) * progress;

      // Fades in over the first eighth, so progress 0.0625 gives alpha 0.5. Once alpha reaches 1
      // it stays at 1, even while playing backward, until resetProgress.
      if (alpha < 1.0f) {
        alpha = 8 * progress;
      } else {
        alpha = 1;
      }
      matrix.reset();
      // Overflow is the drawable's size at this scale minus the view's size, so a factor of 0
      // aligns the left edges and a factor of 1 aligns the right edges.
      float left = (pivotXt + pivotX) * (drawableWidth * scale -  viewWidth);
      float top = (pivotYt + pivotY) * (drawableHeight * scale- viewHeight);
      scaleMatrix.setScale(scale, scale);
      matrix.postConcat(scaleMatrix);
      translateMatrix.setTranslate(-left, -top);
      matrix.postConcat(translateMatrix);
      KenBurnsImageView.this.setAlpha(alpha);
      KenBurnsImageView.this.setImageMatrix(matrix);
    }

    @Override
    protected void onRepeat() {
      playingBackward = !playingBackward;
    }

  }

  class KenBurnsRandomPivotMotion extends KenBurnsMotion {

    protected KenBurnsRandomPivotMotion(View view, long duration) {
      super(view, duration);
    }

    @Override
    public void onMakeAMotion(View view, float t) {
      if (playingBackward) {
        t = 1.0f - t;
      }
      float progress = t;
      float scale = baseScale + scaleFactor * progress;
      // Pans the opposite way to the base class: from the centered crop at progress 0 to the
      // pivot-aligned crop at progress 1.
      float pivotXt = (pivotX - 0.5f) * progress;
      float pivotYt = (pivotY - 0.5f) * progress;

      // Fades in over the first eighth, stays full until 7/8, then fades out over the last eighth;
      // progress 0.9375 gives alpha 0.5.
      if (progress < 0.125f) {
        alpha = 8 * progress;
      } else if (progress < 0.875f) {
        alpha = 1;
      } else {
        alpha = 8 * (1 - progress);
      }
      matrix.reset();

      float left = (pivotXt + 0.5f) * (drawableWidth * scale - viewWidth);
      float top = (pivotYt + 0.5f) * (drawableHeight * scale- viewHeight);
      scaleMatrix.setScale(scale, scale);
      matrix.postConcat(scaleMatrix);
      translateMatrix.setTranslate(-left, -top);
      matrix.postConcat(translateMatrix);
      KenBurnsImageView.this.setAlpha(alpha);
      KenBurnsImageView.this.setImageMatrix(matrix);
    }

    @Override
    protected void onRepeat() {
      // Each repeat recomputes the crop with a fresh random pivot and picks forward or backward
      // with even odds.
      updateScaleAndPivot();
      Random random = new Random();
      int b = random.nextInt(2);
      playingBackward = b == 1;
    }

  }

  /**
   * Used for MODE_FIXED_PIVOT and MODE_PIVOT_TO_CENTER; the image stays fully opaque.
   */
  class KenBurnsFixedPivotMotion extends KenBurnsMotion {

    Matrix rotateMatrix = new Matrix();

    protected KenBurnsFixedPivotMotion(View view, long duration) {
      super(view, duration);
    }

    @Override
    void resetProgress() {
      // do nothing
    }

    @Override
    public void onMakeAMotion(View view, float t) {
      if (playingBackward) {
        t = 1.0f - t;
      }
      float progress = t;
      float scale = baseScale + scaleFactor * progress;
      float pointXt = (endPoint.x - startPoint.x) * progress;
      float pointYt = (endPoint.y - startPoint.y) * progress;
      alpha = 1.0f;

      matrix.reset();
      // Rotation is applied before scaling, about the pivot point in drawable coordinates, and
      // grows with progress; a rotation of 10 gives 5 degrees halfway.
      if (rotation != 0f) {
        rotateMatrix.setRotate(rotation * progress, drawableWidth * pivotX, drawableHeight * pivotY);
        matrix.postConcat(rotateMatrix);
      }

      scaleMatrix.setScale(scale, scale);
      matrix.postConcat(scaleMatrix);

      translateMatrix.setTranslate(-pointXt, -pointYt);
      matrix.postConcat(translateMatrix);

      // Reports the pivot's displacement from startPivot, not its absolute position.
      if (progressListener != null && mode == MODE_PIVOT_TO_CENTER) {
        float pivotXt = (endPivot.x - startPivot.x) * progress;
        float pivotYt = (endPivot.y - startPivot.y) * progress;
        progressListener.onKenBurnsProgress(pivotXt, pivotYt);
      }

      KenBurnsImageView.this.setAlpha(alpha);
      KenBurnsImageView.this.setImageMatrix(matrix);
    }

    @Override
    protected void onRepeat() {
      playingBackward = !playingBackward;
    }

    @Override
    protected void onEnd() {
      Log.d("KenBurnsImageView", "onEnd " + ending);
      // Reports only a finish that did not happen while this view's end or cancel was in progress.
      if (!ending && motionListener != null) {
        motionListener.onMotionCompleted(KenBurnsImageView.this);
      }
    }

  }

  /**
   * Kept as a single instance so that reset() can remove a start posted by updateScaleAndPivot.
   */
  private Runnable startRunnable = new Runnable() {
    @Override
    public void run() {
      start();
    }
  };
}
