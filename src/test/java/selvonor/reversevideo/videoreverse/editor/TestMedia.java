package selvonor.reversevideo.videoreverse.editor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import selvonor.reversevideo.videoreverse.editor.activity.ReverseActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Plays the device for a test: the MediaStore (authority "media"), where every query gets the rows added
// here with the columns it asks for; media made and measured with Debian's ffmpeg; the editor opened on a
// video as the device would play it.
public class TestMedia extends ContentProvider {
    /**
     * Static and shared by all tests. onCreate clears it, so each setupContentProvider starts
     * empty.
     */
    public static final List<Map<String, Object>> rows = new ArrayList<>();

    /**
     * Takes alternating column names and values. An odd count throws on the last name, and a
     * repeated name keeps its last value.
     */
    public static void add(Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        rows.add(row);
    }

    // Runs a tool of Debian's ffmpeg package and returns what it wrote to its output.
    public static byte[] run(String... command) throws IOException, InterruptedException {
        // The tool's errors go to the test's stderr. Output is read fully before waitFor so a
        // large output cannot fill the pipe and stall the tool.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command));
        }
        return out;
    }

    // A video of the given seconds in external storage whose picture brightens each frame, with a tone.
    public static String makeVideo(String name, int seconds) throws IOException, InterruptedException {
        // Always DCIM/<name>, overwritten by -y, so callers move each file away before making
        // another with the same name.
        File out = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        out.getParentFile().mkdirs();
        // 32x32 frames at 10 fps with luma 20 + 6N. A 3 s clip has 30 frames from 20 to 194, under
        // a 440 Hz tone. -shortest stops at the shorter stream.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=s=32x32:r=10:d=" + seconds + ",geq=lum='20+N*6':cb=128:cr=128",
                "-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-pix_fmt", "yuv420p", "-shortest", out.getPath());
        return out.getPath();
    }

    // The brightness of each frame of a video.
    public static byte[] frameBrightness(String video) throws IOException, InterruptedException {
        // Each frame is scaled to one grey pixel, so there is one byte per frame and the length is
        // the frame count.
        return run("ffmpeg", "-v", "error", "-i", video, "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
    }

    // The pitch of a video's sound in Hz, from the sign changes of its samples.
    public static double pitch(String video) throws IOException, InterruptedException {
        // Mono, 8000 Hz, signed 16-bit little-endian: two bytes per sample.
        ByteBuffer samples = ByteBuffer.wrap(run("ffmpeg", "-v", "error", "-i", video, "-map", "0:a", "-ac", "1", "-ar", "8000",
                "-f", "s16le", "-")).order(ByteOrder.LITTLE_ENDIAN);
        int count = samples.remaining() / 2, changes = 0;
        for (int i = 1; i < count; i++) {
            if ((samples.getShort(2 * i) < 0) != (samples.getShort(2 * i - 2) < 0)) {
                changes++;
            }
        }
        // A sine crosses zero twice per cycle. 4 s of 600 Hz is 32000 samples and about 4800
        // changes, so 4800 / 2 / 4 = 600. No samples gives NaN.
        return changes / 2.0 / (count / 8000.0);
    }

    public static boolean hasSound(String video) throws IOException, InterruptedException {
        // Empty output means there is no audio stream.
        return run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video).length > 0;
    }

    // Opens the editor on a video and plays the device's part: the video view prepares with its duration.
    public static ReverseActivity openEditor(String video, int durationMillis) throws IOException {
        // The path goes under "videouri", as MainActivity passes it.
        ReverseActivity editor = Robolectric.buildActivity(ReverseActivity.class, new Intent().putExtra("videouri", video)).setup().get();
        prepare((VideoView) editor.findViewById(R.id.addcutsvideoview), video, durationMillis);
        return editor;
    }

    // Plays the device's part for a video view: it prepares the video with its duration.
    public static void prepare(VideoView view, String video, int durationMillis) throws IOException {
        // Registers the duration with Robolectric's shadow player so that prepare() succeeds for
        // this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video);
        player.prepare();
        ShadowVideoView videoView = Shadows.shadowOf(view);
        videoView.setDuration(durationMillis);
        // Calls the view's prepared listener directly, as the device would once the video loads.
        videoView.getOnPreparedListener().onPrepared(player);
    }

    // Runs the main looper until the activity starts another, and returns that start.
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Waits up to 1200 × 50 ms, about 60 s. Background work posted to the main looper only
        // runs when it is idled here. If nothing starts in time, .intent throws
        // NullPointerException.
        for (int i = 0; i < 1200 && shadow.peekNextStartedActivityForResult() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the projection, and ones a row lacks are null. The URI, selection and
        // sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert gives null, and delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
