package selvonor.reversevideo.videoreverse.editor.tovideo;

// The editor's source video and the range, in milliseconds, chosen on the track's range bar.
public class VideoTrimmer {
    private String source;
    /**
     * Both are 0 until set. Nothing checks that start is before end.
     */
    private int startMillis, endMillis;

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartMillis(int startMillis) {
        this.startMillis = startMillis;
    }

    public void setEndMillis(int endMillis) {
        this.endMillis = endMillis;
    }

    public int getStartMillis() {
        return startMillis;
    }

    public int getEndMillis() {
        return endMillis;
    }

    // Clears the range; the source stays.
    public void reset() {
        startMillis = 0;
        endMillis = 0;
    }
}
