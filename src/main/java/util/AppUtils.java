package util;

import java.util.concurrent.TimeUnit;

public class AppUtils {
    // The editor writes into external storage + "/" + appFolder; subFolder holds its muted first passes.
    public static String appFolder = "ReverseVideo";
    public static String subFolder = "temp";

    public static int trimStart, trimEnd;
    // Seconds of the chosen track: where it starts and how long it is read.
    public static int audioStart, audioEnd;

    // Set to 1 by SelectAudio when a track is chosen.
    public static int audioSelected = 0;
    public static String audioName, audioPath;

    /**
     * Minutes are not wrapped at an hour: 125000 gives "02:05" and 3600000 gives "60:00".
     */
    public static String formatTime(int millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }
}
