/*
 * Values from 0 to maxValue map onto the view's width, inset by one thumb radius at each end. On
 * touch down the nearer thumb is selected; each move clamps that thumb to the range and the
 * minimum gap, and up or cancel releases it. Each change made by a drag or by the two progress
 * setters goes through rangeChanged, which notifies the listener and redraws. setMaxValue and
 * reset only redraw and tell no one.
 */
package selvonor.reversevideo.videoreverse.editor.audiofile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A range bar with two thumbs: a drag moves the thumb nearer to the touch, keeping the thumbs at
// least progressMinDiff apart, and the listener is told each change of the range.
public class VideoSliceSeekBar extends View {

    public interface RangeChangeListener {
        void onRangeChanged(int leftThumb, int rightThumb);
    }

    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density-independent pixels in pixels; it is also the inset at each end, so a thumb at 0
     * or maxValue is drawn whole inside the view.
     */
    private final float thumbRadius;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    /**
     * Smallest gap kept between the thumbs while dragging; the progress setters do not enforce it.
     */
    private int progressMinDiff = 0;
    private int selectedThumb = SELECT_THUMB_NONE;
    private RangeChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        rangeChanged();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        rangeChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void reset() {
        selectedThumb = SELECT_THUMB_NONE;
        leftProgress = 0;
        rightProgress = maxValue;
        invalidate();
    }

    /**
     * Shared by the drag code and both progress setters, so listeners hear about programmatic and
     * touch changes alike.
     */
    private void rangeChanged() {
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    /**
     * Example: width 220 px, radius 10 px, maxValue 6000, value 2500 gives 10 + 200 * 2500 / 6000
     * ≈ 93.3. Math.max keeps the divisor at least 1 when maxValue is 0.
     */
    private float toX(int value) {
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(maxValue, 1);
    }

    /**
     * This is the inverse of toX, clamped to 0..1 before scaling, so touches in the insets or
     * outside the view give 0 or maxValue. With the numbers above, x = 93.3 gives a fraction of
     * about 0.4167, which rounds to 2500.
     */
    private int toValue(float x) {
        float fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left thumb, so when both thumbs sit on the same value a press
                // there grabs the left one.
                selectedThumb = Math.abs(value - leftProgress) <= Math.abs(value - rightProgress)
                        ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // The inner min holds the left thumb at least progressMinDiff below the right.
                    // The outer max wins if that bound falls below 0, pinning the thumb at 0.
                    leftProgress = Math.max(0, Math.min(value, rightProgress - progressMinDiff));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    // The mirror of the left case: at least progressMinDiff above the left thumb,
                    // but never past maxValue.
                    rightProgress = Math.min(maxValue, Math.max(value, leftProgress + progressMinDiff));
                }
                // This runs on every move, even when no thumb is selected, so the listener can
                // hear the same range more than once.
                rangeChanged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A gray track runs from inset to inset; the selected range is then drawn over it in white
        // as a thicker line between the two thumb circles.
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
    }
}
