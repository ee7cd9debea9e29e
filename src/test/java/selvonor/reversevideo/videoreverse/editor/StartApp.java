/*
 * One Robolectric test takes MainActivity through its setup lifecycle and collects the text of
 * every visible TextView by walking the window's view tree. It prints that text after the activity
 * title and expects exactly the two button labels, in tree order.
 */
package selvonor.reversevideo.videoreverse.editor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selvonor.reversevideo.videoreverse.editor.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

// README's start command: launches the app's start screen in Robolectric and prints what it shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void showMainScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> shown = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), shown);
        System.out.println(activity.getTitle() + " shows: " + shown);
        assertEquals(List.of("Reverse Video", "My Creation"), shown);
    }

    private static void collectTexts(View view, List<String> shown) {
        // isShown needs the view and every ancestor to be visible, so hidden labels are skipped.
        if (view instanceof TextView && view.isShown()) {
            shown.add(((TextView) view).getText().toString());
        }
        // A parent is recorded before its children, so the list follows pre-order, which is the
        // layout's top-down order here.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
