/*
 * Supplies the list rows for the audio picker. The constructor copies the given items into the
 * adapter's own list. For each position, getView inflates a row or reuses one, fills in the name,
 * duration and size text, and asks the shared image loader to fetch album art by album id. Each
 * row gets two click handlers: the play button sends a view intent for the file, and the row
 * itself reports its position to the hosting activity, which must be a SelectAudio.
 */
package selvonor.reversevideo.videoreverse.editor.audiofile;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import selvonor.reversevideo.videoreverse.editor.R;

import java.io.File;
import java.util.ArrayList;

public final class AudioAdapter extends BaseAdapter {
    Context context;
    ImageLoader imageLoader = null;
    ArrayList<AudioItem> items;
    LayoutInflater inflater;

    public class ViewHolder {
        TextView audioName;
        ImageView thumbnail,playButton;
        LinearLayout background;
        TextView duration, size;
    }

    public AudioAdapter(Context context, ArrayList<AudioItem> audioList, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.items = new ArrayList<>();
        // Copying into a new list means later edits to the caller's list do not change the rows;
        // positions handed to chooseAudio still match SelectAudio's audioList because both hold
        // the same items in the same order.
        this.items.addAll(audioList);
        this.inflater = LayoutInflater.from(this.context);
    }

    public AudioItem getAudio(int position) {
        this.items.get(position);
        return null;
    }


    @Override
    public int getCount() {
        return this.items.size();
    }


    @Override
    public Object getItem(int position) {
        return getAudio(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable if the list contents change.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout and caches its child views in a ViewHolder stored as the
        // view's tag; a recycled row reuses that holder. Every view is therefore set again below
        // on each call, or a recycled row would keep the previous item's values.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.row_audio, null);
            holder.audioName = convertView.findViewById(R.id.tv_videoName);
            holder.thumbnail = convertView.findViewById(R.id.img_thumbnail);
            holder.background = convertView.findViewById(R.id.ll_background);
            holder.duration = convertView.findViewById(R.id.fileduration);
            holder.size = convertView.findViewById(R.id.filesize);
            holder.playButton = convertView.findViewById(R.id.imgbtn_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.audioName.setText(this.items.get(position).getName());
        holder.duration.setText("Time : " + this.items.get(position).getDuration());
        holder.size.setText("Size : " + this.items.get(position).getSize());
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), this.items.get(position).getAlbumId());
        // The placeholder and resetViewBeforeLoading stop a recycled row from briefly showing the
        // old item's art. The decode is subsampled by powers of two and starts after a 100 ms
        // delay, and the result is drawn with rounded corners of radius 100. The post-processor
        // rescales the decoded bitmap to 150×150 without filtering before it is displayed.
        imageLoader.displayImage(albumArtUri.toString(), holder.thumbnail, new DisplayImageOptions.Builder().showImageOnLoading(R.color.trans).resetViewBeforeLoading(true).cacheInMemory(true).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(100)).postProcessor(new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
            }
        }).build());
        Log.e("", "Position :" + position + " Value" + this.items.get(position).isSelected());

        // The listeners are replaced on every call so that the captured final position always
        // matches the item the row now shows.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent playIntent = new Intent();
                    playIntent.setAction(Intent.ACTION_VIEW);
                    File file = new File(items.get(position).getPath());
                    playIntent.setDataAndType(Uri.fromFile(file), "audio/*");
                    playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(playIntent);
                } catch (Exception e) {
                }
            }
        });

        // The cast requires the adapter's context to be a SelectAudio; any other context would
        // throw ClassCastException when a row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectAudio) context).chooseAudio(position);
            }
        });

        return convertView;
    }
}
