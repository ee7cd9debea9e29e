/*
 * Lists the videos found in ProcessConfig.outputFolder, opens a tapped one in an external viewer,
 * and deletes a long-pressed one after the user confirms. onCreate must set the layout before
 * setupViews looks up the list and the back button. Each handler fetches
 * ProcessConfig.getVideoList again when its event fires and indexes it by row position. Rows
 * therefore map to the right file only while that list's order matches the one the adapter was
 * built from. The static videoOpened flag is cleared on each creation and raised when a video is
 * handed to a viewer.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.u.securekeys.SecureEnvironment;

import adapter.VideoListAdapter2;

import config.ProcessConfig;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.splashnative.MyApplication;

import java.io.File;

public class MycreationActivity extends AppCompatActivity {
    private ImageView backButton;

    private ListView listView;

    private VideoListAdapter2 adapter;
    /**
     * Static, so its value outlives this instance; onCreate sets it false and a row tap sets it
     * true.
     */
    public static boolean videoOpened = false;



    public void setupViews() {
        this.listView = findViewById(R.id.lstfavouriteVideo);
        this.backButton = findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MycreationActivity.this.onBackPressed();
            }
        });
        // With no videos the list is hidden and no adapter is set; otherwise the adapter gets the
        // same list the click handlers will index into.
        if (ProcessConfig.getVideoList(ProcessConfig.outputFolder).size() == 0) {
            this.listView.setVisibility(View.INVISIBLE);
        } else {
            this.adapter = new VideoListAdapter2(this, ProcessConfig.getVideoList(ProcessConfig.outputFolder));
            this.listView.setAdapter(this.adapter);
        }
        System.out.println("DD--" + ProcessConfig.getVideoList(ProcessConfig.outputFolder));
        System.out.println("DD--" + ProcessConfig.getVideoList(ProcessConfig.outputFolder).size());
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                // Position indexes a freshly fetched list, so that list must be in the same order
                // as the adapter's copy.
                String videoPath = ProcessConfig.getVideoList(ProcessConfig.outputFolder).get(position);
                videoOpened=true;
                Bundle bundle = new Bundle();
                bundle.putString("key",  videoPath);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                // The file is exposed through a FileProvider whose authority is the package name
                // plus ".provider", which must match the provider declared for the app; the read
                // grant lets the receiving viewer open the content URI.
                intent.setDataAndType(FileProvider.getUriForFile(MycreationActivity.this, getApplicationContext().getPackageName() + ".provider", new File(videoPath)), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);


            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                System.out.println("DDD-");
                AlertDialog.Builder builder = new AlertDialog.Builder(MycreationActivity.this);
                builder.setMessage("Are you sure to delete ?.");
                builder.setCancelable(true);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Position refers to the list as it was when the dialog opened, re-read
                        // here at the moment Yes is pressed.
                        String videoPath = ProcessConfig.getVideoList(ProcessConfig.outputFolder).get(position);
                        File file = new File(videoPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The list lives in the activity layout, not inside the pressed row
                        listView = findViewById(R.id.lstfavouriteVideo);
                        // A new adapter built from a re-read list drops the deleted file's row
                        // from the screen.
                        adapter = new VideoListAdapter2(MycreationActivity.this, ProcessConfig.getVideoList(ProcessConfig.outputFolder));
                        listView.setAdapter(adapter);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();


                // Returning true consumes the long press so the row's ordinary click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is inflated; setupViews and the banner
        // lookup need the layout in place.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creation);
        setupViews();
        MyApplication.loadBannerAd(this, 1, findViewById(R.id.adMobView), SecureEnvironment.getString("video_creation_banner"));
        videoOpened=false;
    }
}
