/*
 * Drives ReverseActivity on real clips made with ffmpeg. TestMedia.openEditor stands in for the
 * device when the video view prepares. The first test checks playback, the time labels and the
 * option highlight. The other two press an option and then the compress button, expecting a
 * reversed video in the app folder and the share screen opened on it. The reverse helper is the
 * shared path for pressing an option and compressing; it waits on the main looper until the share
 * activity starts.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.TestMedia;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReverseActivityTest {

    /**
     * option is the id of the option button to press; the result is the path the editor hands to
     * the share screen as "videouri".
     */
    private static String reverse(ReverseActivity editor, int option) throws Exception {
        editor.findViewById(option).performClick();
        editor.findViewById(R.id.CompressButton).performClick();
        // awaitStarted polls up to 1200 times at 50 ms each, so encoding gets about a minute.
        Intent share = TestMedia.awaitStarted(editor);
        assertEquals(ShareActivity1.class.getName(), share.getComponent().getClassName());
        return share.getStringExtra("videouri");
    }

    @Test
    public void editorPlaysAndPausesShowsTheTimesAndLightsTheChosenOption() throws Exception {
        ReverseActivity editor = TestMedia.openEditor(TestMedia.makeVideo("clip.mp4", 3), 3000);
        VideoView videoView = editor.findViewById(R.id.addcutsvideoview);

        editor.findViewById(R.id.videoplaybtn).performClick();
        assertTrue(videoView.isPlaying());
        // Lets 200 ms of main-looper time pass, so the editor's scheduled updates of the duration
        // label and seek bar run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // A 3000 ms clip reads as 00:03 in minutes and seconds.
        assertEquals("00:03", ((TextView) editor.findViewById(R.id.txtDuration)).getText().toString());
        assertEquals(3000, ((SeekBar) editor.findViewById(R.id.seekVideo)).getMax());
        editor.findViewById(R.id.videoview).performClick();
        assertFalse(videoView.isPlaying());

        // Reverse starts highlighted; pressing mute moves the accent colour to its label and takes
        // it off reverse.
        int accent = editor.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((TextView) editor.findViewById(R.id.tvreverse)).getCurrentTextColor());
        editor.findViewById(R.id.btnmute).performClick();
        assertEquals(accent, ((TextView) editor.findViewById(R.id.tvmute)).getCurrentTextColor());
        assertNotEquals(accent, ((TextView) editor.findViewById(R.id.tvreverse)).getCurrentTextColor());
    }

    @Test
    public void doneWritesTheReversedVideoIntoTheAppFolderAndOpensTheShareScreenOnIt() throws Exception {
        String video = TestMedia.makeVideo("clip.mp4", 3);
        ReverseActivity editor = TestMedia.openEditor(video, 3000);
        assertEquals("clip.mp4", ((TextView) editor.findViewById(R.id.textfilename)).getText().toString());

        String output = reverse(editor, R.id.btnwith);

        File folder = new File(Environment.getExternalStorageDirectory(), "ReverseVideo");
        assertEquals(folder.getAbsolutePath(), new File(output).getParent());
        assertTrue(new File(output).getName().matches("RevAudio_\\d+\\.mp4"));
        // Each frame becomes one brightness byte after scaling to 1x1 gray. The clip brightens by
        // 6 per frame, so equal lengths mean no frame was lost or added. The output's first frame
        // must match the input's last within 3, and the other way round.
        byte[] in = TestMedia.frameBrightness(video);
        byte[] out = TestMedia.frameBrightness(output);
        assertEquals(in.length, out.length);
        assertEquals(in[in.length - 1] & 0xff, out[0] & 0xff, 3);
        assertEquals(in[0] & 0xff, out[out.length - 1] & 0xff, 3);
        assertTrue(TestMedia.hasSound(output));
        // The progress dialog's percent label must have moved off 0%.
        TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.txtper);
        assertNotEquals("0%", percent.getText().toString());
    }

    @Test
    public void originalSoundKeepsTheSoundStreamAndMuteDropsIt() throws Exception {
        ReverseActivity editor = TestMedia.openEditor(TestMedia.makeVideo("clip.mp4", 2), 2000);
        // btnwithout keeps a sound stream and btnmute drops it; both runs use the same editor, so
        // the second also shows the editor can reverse twice.
        assertTrue(TestMedia.hasSound(reverse(editor, R.id.btnwithout)));
        assertFalse(TestMedia.hasSound(reverse(editor, R.id.btnmute)));
    }
}
