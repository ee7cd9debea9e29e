/*
 * Backs a list view with a list of video file paths: each row shows only the file name part of its
 * path, and each item id is simply its position. The adapter keeps the list it was given rather
 * than a copy, so later changes to that list show on the next redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selvonor.reversevideo.videoreverse.editor.R;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter2 extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> videos;

    public VideoListAdapter2(Context context, ArrayList<String> videos) {
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no view to reuse; a recycled row just gets its
        // name text replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_video, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_videoName)).setText(new File(videos.get(position)).getName());
        return convertView;
    }
}
