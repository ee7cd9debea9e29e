/*
 * Two buttons drive the start screen. One opens the system's video picker and waits for a result
 * under PICK_VIDEO; the other opens MycreationActivity. When the picker returns, the content URI
 * it picked is resolved through the MediaStore into a file path. That path goes to ReverseActivity
 * as the "videouri" extra.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import selvonor.reversevideo.videoreverse.editor.R;

// The start screen: pick a video to reverse, or see what the editor made.
public class MainActivity extends AppCompatActivity {
    private static final int PICK_VIDEO = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnReverseVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
            }
        });
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MycreationActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests and cancelled picks are dropped, so data is read only after a
        // successful pick.
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK) {
            return;
        }
        // Only the DATA column is requested, so column 0 is the file path; if the URI matches no
        // row, moveToFirst is false and no editor opens.
        try (Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (cursor.moveToFirst()) {
                startActivity(new Intent(this, ReverseActivity.class).putExtra("videouri", cursor.getString(0)));
            }
        }
    }
}
