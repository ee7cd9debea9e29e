/*
 * Checks the creations screen end to end. With no app folder, the list stays invisible. With two
 * finished videos in ReverseVideo and one in its temp sub-folder, only the two are listed and a
 * banner ad is placed. A tap opens the chosen file through a readable content URI, a long press
 * asks before deleting, and back finishes the screen. longPressAndAnswer drives one delete dialog
 * and drains the main looper, so the answer's effects are visible before the asserts.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.TestMedia;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MycreationActivityTest {

    /**
     * The view argument is null and the id equals the position; the dialog message is matched word
     * for word.
     */
    private static void longPressAndAnswer(ListView list, int position, int answer) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete ?.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(answer).performClick();
        // Runs the main-looper tasks left by the button click, so their effects have happened when
        // this returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheEditorsVideosOpensOneAndDeletesOnlyOnYes() throws Exception {
        ListView list = Robolectric.setupActivity(MycreationActivity.class).findViewById(R.id.lstfavouriteVideo);
        // This first launch comes before any file exists, so it pins the empty state.
        assertEquals(View.INVISIBLE, list.getVisibility());

        File folder = new File(Environment.getExternalStorageDirectory(), "ReverseVideo");
        new File(folder, "temp").mkdirs();
        String first = new File(folder, "RevAudio_1.mp4").getPath();
        String second = new File(folder, "RevAudio_2.mp4").getPath();
        // Each makeVideo call overwrites DCIM/clip.mp4, so the file is moved out before the next
        // one is made.
        new File(TestMedia.makeVideo("clip.mp4", 1)).renameTo(new File(first));
        new File(TestMedia.makeVideo("clip.mp4", 1)).renameTo(new File(second));
        // This file sits in the temp sub-folder, and the expected count of 2 shows the list does
        // not descend into it.
        new File(TestMedia.makeVideo("clip.mp4", 1)).renameTo(new File(folder, "temp/Mute_1.mp4"));
        MycreationActivity creations = Robolectric.setupActivity(MycreationActivity.class);
        list = creations.findViewById(R.id.lstfavouriteVideo);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((FrameLayout) creations.findViewById(R.id.adMobView)).getChildAt(0) instanceof AdView);
        // Row 1 is expected to be RevAudio_2.mp4, so the rows are ordered by file name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("RevAudio_2.mp4", ((TextView) row.findViewById(R.id.tv_videoName)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver and comparing bytes shows it points at
        // the second file, whatever URI scheme is used.
        try (InputStream in = creations.getContentResolver().openInputStream(open.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get(second)), in.readAllBytes());
        }

        // Answering No must leave the file in place; only Yes deletes it and shrinks the list to
        // one row.
        longPressAndAnswer(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(first).exists());
        longPressAndAnswer(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(first).exists());
        assertEquals(1, list.getAdapter().getCount());

        creations.findViewById(R.id.iv_back).performClick();
        assertTrue(creations.isFinishing());
    }
}
