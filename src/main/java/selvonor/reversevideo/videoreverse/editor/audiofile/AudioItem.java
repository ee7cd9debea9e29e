/*
 * Holds one audio entry as SelectAudio builds it from a media store row: display strings for the
 * name, duration and size, the file path, and the album id used to find cover art.
 */
package selvonor.reversevideo.videoreverse.editor.audiofile;

public class AudioItem {
    public String duration;
    public String name;
    public String path;
    /**
     * SelectAudio always passes 0 for rank and false for selected.
     */
    public int rank;
    public boolean selected = false;
    public String size;
    /**
     * The album id is a boxed Long. AudioAdapter passes it to ContentUris.withAppendedId, which
     * takes a long, so a null value would throw when it is unboxed.
     */
    public Long albumId;

    public AudioItem(String name, String path, String duration, String size, int rank, boolean selected, Long albumId) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.rank = rank;
        this.selected = selected;
        this.albumId = albumId;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getSize() {
        return this.size;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public Long getAlbumId() {
        return this.albumId;
    }
}
