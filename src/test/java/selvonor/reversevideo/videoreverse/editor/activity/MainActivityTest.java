/*
 * One test covers both buttons of MainActivity against a fake MediaStore registered under the
 * authority "media" that holds one video row. The picker intent from the reverse button is
 * checked, then answered with that row's content URI. The editor launch must carry the row's _data
 * path as "videouri". The second button must then open MycreationActivity.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import selvonor.reversevideo.videoreverse.editor.TestMedia;
import selvonor.reversevideo.videoreverse.editor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void reverseVideoOpensTheEditorOnThePickedFileAndMyCreationOpensTheList() {
        // The provider is registered before the activity is built, so the query in
        // onActivityResult reaches TestMedia, which returns every added row whatever the URI.
        Robolectric.setupContentProvider(TestMedia.class, "media");
        TestMedia.add("_id", 7L, "_data", "/storage/DCIM/clip.mp4");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnReverseVideo).performClick();
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // receiveResult feeds this into onActivityResult as if the picker had returned the item
        // with id 7.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(ReverseActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("/storage/DCIM/clip.mp4", editor.getStringExtra("videouri"));

        activity.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(MycreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
