package config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ProcessConfig {
    // The folder the editor writes to, set when the app starts.
    public static String outputFolder;

    // The paths of the videos in folder, not those of its sub-folders, sorted by name.
    public static ArrayList<String> getVideoList(String folder) {
        ArrayList<String> videos = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        // listFiles gives null for a missing folder or one that is not a directory, so the result
        // is then empty rather than an error.
        if (files == null) {
            return videos;
        }
        Arrays.sort(files);
        for (File file : files) {
            // The match is case-sensitive: ".MP4" files are left out.
            if (file.isFile() && file.getName().endsWith(".mp4")) {
                videos.add(file.getAbsolutePath());
            }
        }
        return videos;
    }
}
