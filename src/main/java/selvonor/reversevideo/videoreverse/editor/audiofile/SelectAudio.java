/*
 * Lets the user pick an audio file from the device's external media store. onCreate sets up the
 * full-screen layout and the shared image loader, then starts LoadAudioTask. The task queries the
 * store in the background, newest first, and builds one AudioItem per row; back on the UI thread
 * it installs an AudioAdapter over the collected list. Tapping a row makes the adapter call
 * chooseAudio, which stores the name and path in AppUtils static fields and finishes with
 * RESULT_OK.
 */
package selvonor.reversevideo.videoreverse.editor.audiofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import selvonor.reversevideo.videoreverse.editor.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import util.AppUtils;

public class SelectAudio extends Activity {

    ListView listView;
    ArrayList<AudioItem> audioList;
    ImageView backButton;

    ImageLoader imageLoader = null;

    private void initImageLoader() {
        // Configures the global ImageLoader singleton with a weak-reference memory cache. The
        // defaults here apply only where the adapter's own per-call options don't override them.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder()
                                .cacheInMemory()
                                .cacheOnDisc()
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(400))
                                .build()
                )
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * The position indexes audioList. The selection flag, name and path are written to AppUtils
     * before the activity finishes, so the caller can read them once it gets the result.
     */
    public void chooseAudio(int position) {
        Log.e("print", "File name :" + audioList.get(position).getName());
        Log.e("print", "File path :" + audioList.get(position).getPath());
        try {
            AppUtils.audioSelected = 1;
            AppUtils.audioName = audioList.get(position).getName();

            AppUtils.audioPath = audioList.get(position).getPath();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
        }
    }


    /**
     * For example, formatSize(1500, true) uses unit 1000 and exponent 1, so it gives 1.5 and the
     * prefix 'k', making "1.5 kB". formatSize(2048, false) gives "2.0 KiB", and any value below
     * the unit prints in plain bytes, such as "999 B". String.format uses the default locale, so
     * the decimal separator may be a comma.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // This is the largest power of unit that does not exceed bytes. Prefix letters are indexed
        // from exponent 1, which is why the code reads charAt(log - 1).
        int log = (int) (Math.log(bytes) / Math.log(unit));
        return String.format("%.1f %sB", bytes / Math.pow(unit, log), "" + (si ? "kMGTPE" : "KMGTPE").charAt(log - 1) + (si ? "" : "i"));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_selectaudio);

        audioList = new ArrayList<AudioItem>();
        this.backButton = findViewById(R.id.imgBackOther);
        initImageLoader();

        listView = findViewById(R.id.listview);

        // audioList and listView are assigned before the task starts, because the background step
        // adds to the list and onPostExecute sets the adapter on the view.
        new LoadAudioTask().execute();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button also returns RESULT_OK without touching the AppUtils fields, so
                // the result code alone does not show whether a file was chosen.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * onPreExecute shows a progress dialog that cannot be cancelled. doInBackground fills
     * audioList off the UI thread. onPostExecute then dismisses the dialog and builds the adapter,
     * which copies the finished list.
     */
    class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor;
        ProgressDialog progressDialog = null;

        LoadAudioTask() {
            this.cursor = null;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(SelectAudio.this);
            this.progressDialog.setMessage("Loading Audio...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }


        protected Boolean loadAudioFiles(Void... params) {
            String desiredFolderName = SelectAudio.this.getResources().getString(R.string.folder_name);
            // The query is managed by the activity and sorted by date_added descending, so the
            // newest files come first in the list.
            this.cursor = SelectAudio.this.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album", "album_id"}, null, null, "date_added DESC");
            // An empty result makes moveToFirst return false; no items are added, and an empty
            // adapter is still installed afterwards.
            if (this.cursor.moveToFirst()) {
                do {
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CursorHelper.getAudioId(this.cursor));
                    String fileName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_display_name"));
                    String filePath = this.cursor.getString(this.cursor.getColumnIndex("_data"));
                    long duration = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("duration"));
                    // The minutes are not capped at 59. For example, 125000 ms gives 2 minutes and
                    // 125 − 120 = 5 seconds, so "02:05"; 3700000 ms gives "61:40".
                    String durationText = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                    // The size is in bytes and shown in SI units, so 3500000 becomes "3.5 MB".
                    int size = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_size"));
                    Log.e("print", "name " + fileName);
                    Log.e("print", "vid duration" + durationText);
                    Log.e("print", "vid size" + SelectAudio.formatSize(size, true));
                    Long albumId = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("album_id"));
                    Log.e("print", "===album id" + albumId);


                    AudioItem item = new AudioItem(fileName, filePath, durationText, SelectAudio.formatSize(size, true), 0, false, albumId);
                    SelectAudio.this.audioList.add(item);
                } while (this.cursor.moveToNext());
            }
            return true;
        }

        protected void populateList(Boolean success) {
            // The dialog is dismissed only if it is still showing before the list appears.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            listView.setAdapter(new AudioAdapter(SelectAudio.this, SelectAudio.this.audioList, imageLoader));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadAudioFiles(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            populateList(success);
        }
    }

}
