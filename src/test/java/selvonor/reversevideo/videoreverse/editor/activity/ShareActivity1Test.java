/*
 * Drives the share screen through Robolectric, opening it each time with a generated clip under
 * the "videouri" extra. The first test follows the share buttons: an installed app gets a chooser
 * around a send intent, a missing one gets a toast. It also checks the ad frame and the home
 * button. The second test follows playback, where the play button, the seek bar and a click on the
 * video set the elapsed time and the button's visibility.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.TestMedia;
import selvonor.reversevideo.videoreverse.editor.tovideo.MyVideoView;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareActivity1Test {

    /**
     * setup() carries the activity through create, start and resume, so its views and listeners
     * exist before a test clicks them.
     */
    private static ShareActivity1 open(String video) {
        return Robolectric.buildActivity(ShareActivity1.class, new Intent().putExtra("videouri", video)).setup().get();
    }

    @Test
    public void anInstalledAppGetsTheVideosContentUriAndAMissingOneAToast() throws Exception {
        String video = TestMedia.makeVideo("clip.mp4", 1);
        ShareActivity1 share = open(video);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a package under this name is what makes WhatsApp count as installed;
        // Facebook is never registered, which is why its button gives the toast.
        shadowOf(share.getPackageManager()).installPackage(whatsapp);

        share.findViewById(R.id.ivWhatsapp).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("selvonor.reversevideo.videoreverse.editor.provider", uri.getAuthority());
        // Reading the URI back through the content resolver proves the provider behind that
        // authority serves exactly the clip's bytes.
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(Paths.get(video)), in.readAllBytes());
        }

        share.findViewById(R.id.ivFacebook).performClick();
        assertEquals("Please Install Facebook", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.ivMore).performClick();
        // The chooser wraps the send intent in EXTRA_INTENT, so it is unwrapped before its stream
        // and text are checked.
        Intent more = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, more.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).startsWith("Reverse Video Create By : "));

        assertTrue(((FrameLayout) share.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
        share.findViewById(R.id.ivHome).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void playHidesTheButtonAndRunsTheTimesAndPauseShowsIt() throws Exception {
        String video = TestMedia.makeVideo("clip.mp4", 3);
        ShareActivity1 share = open(video);
        // Advances the main looper by 500 ms so work the activity posted at start runs before the
        // video view is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        MyVideoView videoView = share.findViewById(R.id.videoView);
        assertEquals(video, shadowOf(videoView).getVideoPath());
        TestMedia.prepare(videoView, video, 3000);
        TextView elapsed = share.findViewById(R.id.tvDuration1);
        assertEquals("00:03", ((TextView) share.findViewById(R.id.tvDuration)).getText().toString());
        View button = share.findViewById(R.id.ivPlayPause);

        button.performClick();
        assertTrue(videoView.isPlaying());
        SeekBar seekBar = share.findViewById(R.id.sbVideo);
        // SeekBar.setProgress does not call onStopTrackingTouch, so the test calls it to make the
        // activity seek to 2000 ms.
        seekBar.setProgress(2000);
        share.onStopTrackingTouch(seekBar);
        // Looper time lets posted work refresh the elapsed label; 2000 ms reads 00:02, the same
        // mm:ss form that showed 3000 ms as 00:03.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("00:02", elapsed.getText().toString());
        assertEquals(View.INVISIBLE, button.getVisibility());

        share.findViewById(R.id.videoView).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
