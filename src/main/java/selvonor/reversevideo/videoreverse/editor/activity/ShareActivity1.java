/*
 * Plays one saved video with a play/pause button, a seek bar and elapsed/total time labels, and
 * shares the file to Facebook, WhatsApp, Instagram or any app. onCreate binds views, hands the
 * path to the video view after a half-second delay, then wires the listeners. Once the player is
 * prepared, the seek bar's maximum is the duration in milliseconds, so progress and playback
 * position share one unit. A single Runnable on the handler reposts itself every 100 ms to refresh
 * the labels and seek bar until the completed flag is set. Seek-bar touches, the show/hide control
 * callbacks, completion and onDestroy stop or restart that chain.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.u.securekeys.SecureEnvironment;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.splashnative.MyApplication;
import selvonor.reversevideo.videoreverse.editor.tovideo.MyVideoView;

import java.io.File;

public class ShareActivity1 extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MyVideoView.PlayPauseListener {
    private int currentPosition;
    /**
     * Set by the completion listener and cleared when playback restarts; while true,
     * progressUpdater stops reposting itself.
     */
    private boolean completed;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private File videoFile;
    private String videoPath;
    private MyVideoView videoView;
    private Uri videoUri;
    /**
     * Bound to the thread that constructs the activity, the main thread, so progressUpdater may
     * update views directly.
     */
    private Handler handler = new Handler();

    public void startProgressUpdates() {
        try {
            // Removing any pending post first keeps only one update chain alive; without it each
            // call would add another 100 ms loop.
            this.handler.removeCallbacks(this.progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.handler.postDelayed(this.progressUpdater, 100);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!completed) {
                currentPosition = videoView.getCurrentPosition();
                elapsedMillis += 100;
                currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
                durationText.setText(formatTime(videoView.getDuration()));
                // Progress is in milliseconds because onPrepared set the bar's maximum to the
                // duration.
                seekBar.setProgress(currentPosition);
                handler.postDelayed(this, 100);
            }
        }
    };
    private Long elapsedMillis = 0L;

    /**
     * Converts milliseconds to mm:ss, or hh:mm:ss from one hour up; anything under a second is
     * 00:00. Example: 3725000 ms is 3725 s, giving hours 1, minutes 125 / 60 = 2 and seconds 5, so
     * "01:02:05"; 65000 ms gives "01:05".
     */
    @SuppressLint({"DefaultLocale"})
    public static String formatTime(long elapsedMillis) {
        if (elapsedMillis < 1000) {
            return String.format("%02d:%02d", 0, 0);
        }
        elapsedMillis /= 1000;
        long hours = elapsedMillis / 3600;
        long minutes = (elapsedMillis % 3600) / 60;
        // Seconds are what remains after removing whole hours and then whole minutes, which equals
        // the total seconds modulo 60.
        long seconds = (elapsedMillis - (3600 * hours)) - (((elapsedMillis - (3600 * hours)) / 60) * 60);
        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        }
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    private boolean isPackageInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which yields false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void bindViews() {
        this.videoView = findViewById(R.id.videoView);
        this.currentTimeText = findViewById(R.id.tvDuration1);
        this.durationText = findViewById(R.id.tvDuration);
        this.playPauseButton = findViewById(R.id.ivPlayPause);
        this.seekBar = findViewById(R.id.sbVideo);
    }

    private void loadVideo() {
        // The "videouri" extra replaces the value onCreate read from "videopath"; it must be
        // present, since new File throws on a null path.
        this.videoPath = getIntent().getStringExtra("videouri");
        this.videoFile = new File(this.videoPath);
        // The path reaches the video view after 500 ms, by which time onCreate has run
        // setupListeners and the prepared and completion listeners are attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoPath(videoPath);
            }
        }, 500);
    }

    private void setupListeners() {
        this.videoView.setOnPlayPauseListner(this);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    mp.seekTo(100);
                    // A maximum in milliseconds makes seek-bar progress equal the playback
                    // position.
                    seekBar.setMax(mp.getDuration());
                    calculatePosition(mp.getDuration(), mp.getDuration());
                    currentTimeText.setText(formatTime(mp.getCurrentPosition()));
                    durationText.setText(formatTime(mp.getDuration()));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        findViewById(R.id.ivFacebook).setOnClickListener(this);
        findViewById(R.id.ivWhatsapp).setOnClickListener(this);
        findViewById(R.id.ivInsta).setOnClickListener(this);
        findViewById(R.id.ivMore).setOnClickListener(this);
        findViewById(R.id.ivHome).setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {


            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting completed ends the update chain even if a tick is already queued; both
                // labels then show the full duration.
                completed = true;
                handler.removeCallbacks(progressUpdater);
                currentTimeText.setText(formatTime(mp.getDuration()));
                durationText.setText(formatTime(mp.getDuration()));
                if (handler != null && progressUpdater != null) {
                    handler.removeCallbacks(progressUpdater);
                }
                // Fades the play/pause button back in; the listener makes it visible as the fade
                // starts, and setFillAfter keeps it at full opacity.
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(500);
                fadeIn.setFillAfter(true);
                playPauseButton.startAnimation(fadeIn);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        playPauseButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Takes a percentage of the duration in whole seconds and returns whole seconds as
     * milliseconds. Example: percent 50 with 125500 ms gives 125 s, then 62.5, truncated to 62, so
     * 62000.
     */
    public int calculatePosition(int percent, int durationMillis) {
        return ((int) ((percent / 100.0d) * (durationMillis / 1000))) * 1000;
    }

    public void shareToApp(String packageName, String appName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // From Marshmallow up the file goes out as a content URI from the app's FileProvider;
        // below that a plain file URI is used.
        this.videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", this.videoFile) : Uri.fromFile(this.videoFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, this.videoUri);
        shareIntent.setType("video/mp4");
        // When the target app is installed the intent is restricted to it; otherwise a toast names
        // the app and nothing is sent.
        if (isPackageInstalled(packageName, this)) {
            shareIntent.setPackage(packageName);
            startActivity(Intent.createChooser(shareIntent, "Share Video"));
            return;
        }
        Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stopping updates while the user drags keeps the update chain from moving the thumb under
        // the finger.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressUpdater);
        // The seek itself uses the raw progress, already in milliseconds; currentPosition receives
        // calculatePosition's result.
        this.currentPosition = calculatePosition(seekBar.getProgress(), this.videoView.getDuration());
        this.videoView.seekTo(seekBar.getProgress());
        // Updates resume only during playback; a paused video keeps the position the user dragged
        // to.
        if (this.videoView.isPlaying()) {
            startProgressUpdates();
        }
    }

    @Override
    public void showControls() {
        // While the controls are shown, updates stay stopped until hideControls restarts them.
        if (this.handler != null && this.progressUpdater != null) {
            this.handler.removeCallbacks(this.progressUpdater);
        }
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setFillAfter(true);
        this.playPauseButton.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideControls() {
        // Restarts the update chain, then fades the button out and makes it invisible when the
        // fade ends, so it no longer takes taps.
        startProgressUpdates();
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setFillAfter(true);
        this.playPauseButton.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                playPauseButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK; the Home button routes here too.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFacebook:
                shareToApp("com.facebook.katana", "Facebook");
                return;
            case R.id.ivHome:
                onBackPressed();
                return;
            case R.id.ivInsta:
                shareToApp("com.instagram.android", "Instagram");
                return;
            case R.id.ivMore:
                // Unlike shareToApp, no package is set, so the chooser offers every app that
                // accepts video/mp4, and a text line with the app name and its store page goes
                // along.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/mp4");
                this.videoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", this.videoFile) : Uri.fromFile(this.videoFile);
                share.putExtra(Intent.EXTRA_STREAM, this.videoUri);
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(share, "Share Video"));
                return;
            // The button, the clicker overlay and the video view all toggle playback; starting
            // clears completed so a restarted update chain keeps reposting.
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                    return;
                }
                this.videoView.start();
                this.completed = false;
                return;
            case R.id.ivWhatsapp:
                shareToApp("com.whatsapp", "Whatsapp");
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share1);
        MyApplication.loadBannerAd(this, 1, findViewById(R.id.adMobView), SecureEnvironment.getString("video_save_banner"));
        this.videoPath = getIntent().getStringExtra("videopath");
        // Views must be bound before loadVideo and setupListeners use the fields.
        bindViews();
        loadVideo();
        setupListeners();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // Stopping playback and removing the pending Runnable keeps ticks from touching views
        // after the activity is destroyed.
        this.videoView.stopPlayback();
        this.handler.removeCallbacks(this.progressUpdater);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the activity leaves the foreground; onResume does not restart it.
        this.videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
