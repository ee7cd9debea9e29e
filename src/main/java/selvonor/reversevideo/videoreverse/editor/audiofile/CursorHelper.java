/*
 * Reads the current cursor row's _id column as a decimal string, and throws if there is no _id
 * column.
 */
package selvonor.reversevideo.videoreverse.editor.audiofile;

import android.database.Cursor;

public class CursorHelper {

    public static String getAudioId(Cursor c) {
        return String.valueOf(c.getLong(c.getColumnIndexOrThrow("_id")));
    }
}
