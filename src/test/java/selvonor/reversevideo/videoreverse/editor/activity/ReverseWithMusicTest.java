/*
 * Covers adding music to the reversed video. Two generated tracks go into the fake MediaStore, and
 * the editor's add button opens SelectAudio, whose second row is checked and tapped. The editor
 * takes the result and shows the track. The range bar's left thumb is then dragged to 2.5 s, and
 * the output must carry the track's sound from that point over the reversed picture. track writes
 * a tone file and registers a 6000 ms duration for it with the shadow media player; touch sends
 * one event at a given x along the view's middle.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.TestMedia;
import selvonor.reversevideo.videoreverse.editor.audiofile.SelectAudio;
import selvonor.reversevideo.videoreverse.editor.audiofile.VideoSliceSeekBar;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReverseWithMusicTest {

    private static String track(String name, String tones) throws Exception {
        String path = new File(Environment.getExternalStorageDirectory(), "Music/" + name).getPath();
        new File(path).getParentFile().mkdirs();
        TestMedia.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", tones, path);
        // Registers the file so the shadow player reports 6000 ms for it, the same as the duration
        // column added to the provider below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 0));
        return path;
    }

    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void theChosenTrackFromTheRangeStartIsLaidOverTheReversedVideo() throws Exception {
        Robolectric.setupContentProvider(TestMedia.class, "media");
        String flat = track("flat.m4a", "sine=f=1000:d=6");
        // rising is 300 Hz for its first 2 s and 600 Hz for the next 4 s, so the output's pitch
        // shows which part of the track was used.
        String rising = track("rising.m4a", "sine=f=300:d=2[a];sine=f=600:d=4[b];[a][b]concat=v=0:a=1");
        TestMedia.add("_id", 1L, "_data", flat, "_display_name", "flat.m4a", "_size", 40000, "duration", 6000L, "album_id", 1L);
        // A size of 2500 bytes is expected to read as 2.5 kB on the row.
        TestMedia.add("_id", 2L, "_data", rising, "_display_name", "rising.m4a", "_size", 2500, "duration", 6000L, "album_id", 2L);
        String video = TestMedia.makeVideo("clip.mp4", 3);
        ReverseActivity editor = TestMedia.openEditor(video, 3000);

        editor.findViewById(R.id.btnadd).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        SelectAudio select = Robolectric.buildActivity(SelectAudio.class, pick).setup().get();
        ListView list = select.findViewById(R.id.listview);
        // The list's adapter is set after setup, so the main looper is run until it appears, for
        // up to about 10 s.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("rising.m4a", ((TextView) row.findViewById(R.id.tv_videoName)).getText().toString());
        assertEquals("Time : 00:06", ((TextView) row.findViewById(R.id.fileduration)).getText().toString());
        assertEquals("Size : 2.5 kB", ((TextView) row.findViewById(R.id.filesize)).getText().toString());
        row.performClick();
        assertTrue(select.isFinishing());
        // The result carries no data intent, so the chosen track has to reach the editor by some
        // path other than this intent.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, null);
        // Plays the device's part by reporting the editor's audio player as prepared.
        shadowOf(editor.audioPlayer).invokePreparedListener();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, editor.findViewById(R.id.lnr_audio_select).getVisibility());
        assertEquals("rising.m4a", ((TextView) editor.findViewById(R.id.audio_name)).getText().toString());
        assertEquals("00:06", ((TextView) editor.findViewById(R.id.tvEndAudio)).getText().toString());
        VideoSliceSeekBar range = editor.findViewById(R.id.audioSeekBar);
        // This matches VideoSliceSeekBar's thumb radius, so x = radius is value 0 and the down
        // grabs the left thumb. If the bar's maximum is the track's 6000 ms, the move lands on
        // 2500, which is 2.5 s.
        float radius = 10 * editor.getResources().getDisplayMetrics().density;
        touch(range, MotionEvent.ACTION_DOWN, radius);
        touch(range, MotionEvent.ACTION_MOVE, radius + (range.getWidth() - 2 * radius) * 2500 / 6000);
        touch(range, MotionEvent.ACTION_UP, radius + (range.getWidth() - 2 * radius) * 2500 / 6000);
        // The label shows whole seconds, so 2.5 s reads 00:02.
        assertEquals("00:02", ((TextView) editor.findViewById(R.id.tvStartAudio)).getText().toString());

        editor.findViewById(R.id.CompressButton).performClick();
        Intent share = TestMedia.awaitStarted(editor);
        assertEquals(ShareActivity1.class.getName(), share.getComponent().getClassName());
        String output = share.getStringExtra("videouri");
        assertTrue(new File(output).getName().matches("RevAudio_\\d+\\.mp4"));
        // Starting at 2.5 s is past the 300 Hz part, so the 3 s of sound must be about 600 Hz;
        // starting from 0 would give mostly 300 Hz.
        assertEquals(600, TestMedia.pitch(output), 20);
        byte[] in = TestMedia.frameBrightness(video);
        assertEquals(in[in.length - 1] & 0xff, TestMedia.frameBrightness(output)[0] & 0xff, 3);
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.txtper);
        // The percent label must have passed halfway by the time the share screen opens.
        assertTrue(Integer.parseInt(percent.getText().toString().replace("%", "")) > 50);
    }
}
