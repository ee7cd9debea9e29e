/*
 * Drags the two-thumb range bar with synthetic touches and checks which thumb a press selects, how
 * a drag is clamped and what the change listener hears.
 */
package selvonor.reversevideo.videoreverse.editor.audiofile;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

    private static void touch(VideoSliceSeekBar bar, int action, int value) {
        // Thumb radius 10 px at the default density: value v stands at x = 10 + v on a bar 220 px wide.
        bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10 + value, 20, 0));
    }

    @Test
    public void aDragMovesTheNearerThumbKeepsTheMinDifferenceAndTellsTheListener() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 220, 40);
        List<String> told = new ArrayList<>();
        bar.setSeekBarChangeListener((left, right) -> told.add(left + "-" + right));
        bar.setMaxValue(200);
        bar.setLeftProgress(0);
        bar.setRightProgress(200);
        bar.setProgressMinDiff(50);

        // A press at 180 is 20 from the right thumb at 200 and 180 from the left at 0, so the
        // right thumb is taken.
        touch(bar, MotionEvent.ACTION_DOWN, 180);
        assertEquals(VideoSliceSeekBar.SELECT_THUMB_RIGHT, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, 120);
        touch(bar, MotionEvent.ACTION_UP, 120);
        assertEquals(VideoSliceSeekBar.SELECT_THUMB_NONE, bar.getSelectedThumb());

        touch(bar, MotionEvent.ACTION_DOWN, 20);
        assertEquals(VideoSliceSeekBar.SELECT_THUMB_LEFT, bar.getSelectedThumb());
        // With the right thumb now at 120 and a minimum gap of 50, the left thumb stops at 70
        // rather than following the touch to 100.
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        assertEquals(70, bar.getLeftProgress());

        // The listener's calls in order; the last two come from the right thumb reaching 120 and
        // the left one stopping at 70.
        assertEquals(List.of("0-100", "0-200", "0-120", "70-120"), told);
    }
}
