/*
 * Checks the audio picker with one track served through the media provider: the list fills in, a
 * row's play button opens that track in an outside player, and the back arrow closes the screen
 * with RESULT_OK.
 */
package selvonor.reversevideo.videoreverse.editor.audiofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.TestMedia;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectAudioTest {

    @Test
    public void aRowsPlayButtonOpensItsTrackInAPlayerAndTheBackArrowReturns() throws Exception {
        // Registered under the "media" authority, TestMedia answers the picker's media queries
        // with the row added below.
        Robolectric.setupContentProvider(TestMedia.class, "media");
        TestMedia.add("_id", 1L, "_data", "/storage/Music/song.mp3", "_display_name", "song.mp3", "_size", 1500000,
                "duration", 125000L, "album_id", 3L);
        SelectAudio select = Robolectric.setupActivity(SelectAudio.class);
        ListView list = select.findViewById(R.id.listview);
        // The adapter is set only some time after the activity starts, so this polls up to 200
        // times at 50 ms, about 10 s, idling the main looper each round.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, list.getAdapter().getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.imgbtn_play).performClick();
        Intent player = shadowOf(select).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(Uri.fromFile(new File("/storage/Music/song.mp3")), player.getData());
        assertEquals("audio/*", player.getType());

        select.findViewById(R.id.imgBackOther).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }
}
