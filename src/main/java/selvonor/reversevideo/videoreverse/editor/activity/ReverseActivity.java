/*
 * Plays the video named by the "videouri" extra and renders an edited copy by running an ffmpeg
 * binary as a child process from an AsyncTask. editMode picks the command: 0 reverses video and
 * audio, 1 reverses only the video, 3 reverses the video and drops audio, and 2 first renders a
 * silent reversed clip and then muxes in an audio track chosen through SelectAudio. A full-screen
 * dialog shows a percentage parsed from the "time=" values in ffmpeg's stderr. The tasks and run
 * methods share command, outputPath, finalPath, currentVideoUri and durationSeconds through
 * fields. The finished file goes to ShareActivity1, and its OK result closes this activity.
 */
package selvonor.reversevideo.videoreverse.editor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import selvonor.reversevideo.videoreverse.editor.R;
import selvonor.reversevideo.videoreverse.editor.audiofile.SelectAudio;
import selvonor.reversevideo.videoreverse.editor.audiofile.VideoSliceSeekBar;
import selvonor.reversevideo.videoreverse.editor.tovideo.VideoTrimmer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.AppUtils;

/**
 * Also listens to the playback seek bar, whose progress and max are both in milliseconds of video
 * time.
 */
public class ReverseActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Static input path for both the player and ffmpeg; mode 2 points it at the muted intermediate
     * file before AddAudioTask runs, and onResume resets it from the intent extra.
     */
    public static String currentVideoUri;
    /**
     * Set in onCreate; ReverseTask uses it as the dialog context and onStart uses it to reach
     * NotificationManager.
     */
    public static ReverseActivity instance = null;
    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so this
     * polls without blocking; a null process counts as exited.
     */
    public static boolean isProcessExited(Process p) {
        if (p == null) {
            return true;
        }

        try {
            p.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }
    /**
     * 0 = reverse video and audio (the default, matching the icon highlighted in initViews), 1 =
     * reverse video only, 2 = reverse then add the chosen audio, 3 = reverse with no audio.
     */
    private int editMode;
    private VideoView videoView;
    private String videoUri;
    private SeekBar seekBar;
    private TextView durationText, remainingText;
    private LinearLayout audioSelectLayout;
    private TextView startAudioText, endAudioText, audioNameText;
    private VideoSliceSeekBar audioSeekBar;
    /**
     * Written by each task's doInBackground and read back in its onPostExecute, where it becomes
     * finalPath.
     */
    private String outputPath;
    /**
     * Argument array for Runtime.exec, built by a task just before a run method consumes it; no
     * shell is involved, so each element reaches ffmpeg as one argument and paths with spaces need
     * no quoting.
     */
    private String[] command;

    private ImageView reverseIcon, muteIcon, originalAudioIcon, addIcon;
    private TextView reverseLabel, muteLabel, originalAudioLabel, addLabel;

    private String outputDir;
    private TextView fileNameText;
    private Dialog progressDialog;
    private String finalPath;
    /**
     * Returned by the parsers for lines without "time=", so an ordinary log line does not drop the
     * reported progress back to 0.
     */
    private int lastProgress = 0;
    /**
     * 0 during the first ffmpeg run; runAudioCommand sets it to 1 in its finally block, and
     * updateAudioPercent then adds 50 to every value it shows.
     */
    private int secondPass = 0;
    /**
     * Created in ReverseTask.onPreExecute; both percent updaters write into it.
     */
    private TextView progressText;
    /**
     * Whole minutes, then the leftover seconds, both zero-padded; hours are not split out, so
     * 125000 ms gives "02:05" and 3725000 ms gives "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatDuration(long millis, boolean g) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Accepts null, so the finally blocks can call it even when exec threw before a process was
     * assigned.
     */
    public static void destroyProcess(Process p) {
        if (p != null) {
            p.destroy();
        }
    }

    /**
     * The first tick comes 100 ms later, and progressUpdater then reposts itself;
     * onStopTrackingTouch removes the pending chain before calling this.
     */
    private void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * Turns one stderr line into a 0–100 value for the reverse-only commands. For
     * "time=00:00:05.20" with durationSeconds 10 the time is 5.2 s and the result is (int)(520 /
     * 12) = 43.
     */
    private int parseReverseProgress(String line) {
        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(line);
        int progress = 0;
        // Lines that are empty or carry no "time=" leave lastProgress untouched and return it.
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            // Every match overwrites progress, so the last timestamp on a line wins.
            while (m.find()) {
                String out = m.group();
                out = out.substring(out.lastIndexOf('=') + 1);
                String[] arr = out.split(":");
                // hh:mm:ss.xx becomes seconds; "00:01:05.20" gives 0 + 60 + 5.2 = 65.2.
                float timeDuration = Float.valueOf(arr[0]) * 3600 + Float.valueOf(arr[1]) * 60 + Float.valueOf(arr[2]);
                // The divisor is two seconds more than the clip, so the value stays under 100; a
                // 10-second job that reaches time=00:00:10.00 reports 83.
                progress = (int) (100.0F * timeDuration / (this.durationSeconds + 2));
                // Pushes the same ratio to the dialog text.
                updateProcessingPercent(timeDuration);
            }
            this.lastProgress = progress;
            return progress;
        } else {
            return this.lastProgress;
        }
    }

    /**
     * Same parsing as parseReverseProgress but divides by durationSeconds alone; 5.2 s of a
     * 10-second clip gives 52, while the dialog shows half that because updateAudioPercent scales
     * to 50.
     */
    private int parseAudioProgress(String line) {
        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(line);
        int progress = 0;
        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (m.find()) {
                String out = m.group();
                out = out.substring(out.lastIndexOf('=') + 1);
                String[] arr = out.split(":");
                float timeDuration = Float.valueOf(arr[0]) * 3600 + Float.valueOf(arr[1]) * 60 + Float.valueOf(arr[2]);
                progress = (int) (100.0F * timeDuration / this.durationSeconds);
                updateAudioPercent(timeDuration);
            }
            this.lastProgress = progress;
            return progress;
        } else {
            return this.lastProgress;
        }
    }

    /**
     * Called on the AsyncTask's worker thread; views may only be touched on the main thread, so
     * the text update is posted to the main looper, where the inner runOnUiThread runs at once.
     */
    private void updateProcessingPercent(float timeDuration) {
        final double percent = (double) timeDuration * 100 / (this.durationSeconds + 2);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressText.setText(((int) percent) + "%");
                    }
                });
            }
        });
    }

    // Each ffmpeg pass counts for half of the displayed percentage.
    private void updateAudioPercent(float timeDuration) {
        // With durationSeconds 10 and time 4.0 s, percent is 20, shown as "20%" during the first
        // pass and "70%" once secondPass is 1.
        final double percent = (double) timeDuration * 50 / (this.durationSeconds);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (secondPass == 0) {
                            progressText.setText("" + (int) (percent) + "%");
                        } else {
                            progressText.setText("" + (int) (percent + 50) + "%");
                        }
                    }
                });
            }
        });
    }

    /**
     * The key is resolved through SecureEnvironment into the ad unit id. The listener requests a
     * new ad whenever one is closed, so a loaded ad is usually ready for the next showReverseAd.
     */
    private void loadReverseAd(String s) {
        reverseInterstitialAd = new InterstitialAd(this);
        reverseInterstitialAd.setAdUnitId(SecureEnvironment.getString(s));
        reverseInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadReverseAdRequest();
            }
        });
        loadReverseAdRequest();
    }

    /**
     * Same pattern as loadReverseAd for the ad shown when the add-audio option opens SelectAudio.
     */
    private void loadEffectAd(String s) {
        effectInterstitialAd = new InterstitialAd(this);
        effectInterstitialAd.setAdUnitId(SecureEnvironment.getString(s));
        effectInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadEffectAdRequest();
            }
        });
        loadEffectAdRequest();
    }

    /**
     * Blocks the calling worker thread until ffmpeg ends. ffmpeg writes its progress statistics to
     * stderr, so that is the stream read; the inner loop ends at end of stream and the outer loop
     * then rechecks whether the process has exited.
     */
    private void runReverseCommand() {
        try {
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(command);
            while (!isProcessExited(ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        ffmpegProcess.getErrorStream()));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    Log.e("print", "showProgress: " + line);
                    parseReverseProgress(line);
                }
            }

        } catch (IOException e) {
            // A failed exec or read is only logged; the task still reaches onPostExecute and
            // passes on outputPath.
            e.printStackTrace();
        } finally {
            //Destroy process
            destroyProcess(ffmpegProcess);
        }
    }

    /**
     * Holds the ffmpeg process of the current run; each run method replaces it, and only one run
     * happens at a time because the tasks run one after another.
     */
    private Process ffmpegProcess;

    /**
     * Same read loop as runReverseCommand, but progress is split into halves; it serves both the
     * first pass of mode 2 (through ReverseTask) and AddAudioTask's second pass.
     */
    private void runAudioCommand() {
        try {
            ffmpegProcess = null;
            ffmpegProcess = Runtime.getRuntime().exec(command);
            while (!isProcessExited(ffmpegProcess)) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        ffmpegProcess.getErrorStream()));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    Log.e("print", "showProgress: " + line);
                    parseAudioProgress(line);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //Destroy process
            destroyProcess(ffmpegProcess);
            // Set even when the run failed, so every update after the first pass shows 50–100%.
            secondPass = 1;
        }
    }

    /**
     * Tapping the video area or the play button pauses a playing video, or starts it and begins
     * the seek-bar updates.
     */
    private void togglePlayback() {

        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playButton.setImageResource(R.drawable.ic_play);
        } else {
            this.videoView.start();
            // Starts ProgressHandler's 50 ms tick.
            this.progressTicker.scheduleMessage();
            this.playButton.setImageResource(R.drawable.ic_pause);

            // Calls start a second time and schedules progressUpdater, which keeps the seek bar
            // and time labels moving.
            startPlayback();
        }
    }

    private void startPlayback() {
        this.videoView.start();
        startProgressUpdates();
    }

    // Returns the smaller of the screen's width and height.
    private int getMinScreenDimension() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        return width > height ? height : width;
    }

    /**
     * Replaced in initViews by one hundredth of the smaller screen side, e.g. 1080 px gives 10.
     */
    int stepSize = 4;

    /**
     * True until the first onPause; onPrepared uses it to choose between initial setup and
     * restoring seekPosition.
     */
    boolean firstLoad = true;

    public boolean playbackReady = true;

    /**
     * Needs reverseInterstitialAd created by loadReverseAd first.
     */
    private void loadReverseAdRequest() {
        reverseInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing when no ad has finished loading; it never waits for one.
     */
    private void showReverseAd() {
        if (reverseInterstitialAd != null && reverseInterstitialAd.isLoaded()) {
            reverseInterstitialAd.show();
        }
    }

    private InterstitialAd reverseInterstitialAd;
    private InterstitialAd effectInterstitialAd;

    private void loadEffectAdRequest() {
        effectInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showEffectAd() {
        if (effectInterstitialAd != null && effectInterstitialAd.isLoaded()) {
            effectInterstitialAd.show();
        }
    }

    /**
     * Video length in milliseconds, recorded in onPrepared on first load and 0 before that.
     */
    public int videoDuration;
    /**
     * Millisecond position restored in onPrepared on every load after the first.
     */
    int seekPosition;

    public void resetAdState() {
    }

    public boolean pendingNotification = false;

    /**
     * Needs setContentView already done and a "videouri" string extra in the launching intent,
     * since getExtras() is dereferenced directly. It binds all views, wires the mode buttons and
     * the process button, and prepares the player.
     */
    public void initViews() {
        playbackReady = true;
        // e.g. a 1080 × 1920 screen gives 1080 / 100 = 10.
        stepSize = getMinScreenDimension() / 100;
        playbackPosition = 0;

        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fileNameText = findViewById(R.id.textfilename);
        Bundle bundle = getIntent().getExtras();
        trimmer.setSource(bundle.getString("videouri"));
        // The last path segment becomes the shown name, so "a/b/clip.mp4" displays "clip.mp4".
        String[] parts = bundle.getString("videouri").split("/");
        fileNameText.setText(parts[parts.length - 1]);
        videoUri = getIntent().getStringExtra("videouri");
        currentVideoUri = videoUri;

        videoView = findViewById(R.id.addcutsvideoview);
        playButton = findViewById(R.id.videoplaybtn);
        compressButton = findViewById(R.id.CompressButton);
        backButton = findViewById(R.id.backButton);
        mainLayout = findViewById(R.id.lll);
        withAudioButton = findViewById(R.id.btnwith);
        muteButton = findViewById(R.id.btnmute);
        withoutAudioButton = findViewById(R.id.btnwithout);
        addButton = findViewById(R.id.btnadd);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);
        remainingText = findViewById(R.id.txtDurationleft);

        LinearLayout videoViewLayout = findViewById(R.id.videoview);


        audioSeekBar = findViewById(R.id.audioSeekBar);
        audioSelectLayout = findViewById(R.id.lnr_audio_select);
        startAudioText = findViewById(R.id.tvStartAudio);
        endAudioText = findViewById(R.id.tvEndAudio);
        audioNameText = findViewById(R.id.audio_name);

        reverseIcon = findViewById(R.id.ivreverse);
        muteIcon = findViewById(R.id.ivmute);
        originalAudioIcon = findViewById(R.id.ivorgaud);
        addIcon = findViewById(R.id.ivadd);

        reverseLabel = findViewById(R.id.tvreverse);
        muteLabel = findViewById(R.id.tvmute);
        originalAudioLabel = findViewById(R.id.tvorgaud);
        addLabel = findViewById(R.id.tvadd);

        reverseIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
        reverseLabel.setTextColor(getResources().getColor(R.color.colorAccent));

        seekBar.setOnSeekBarChangeListener(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        initVideoPlayer();
        videoViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.compressButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play);
                    videoView.pause();
                }

                // Integer division truncates to whole seconds, so 12900 ms becomes 12.
                int trimStart = trimmer.getStartMillis() / 1000;
                int trimEnd = trimmer.getEndMillis() / 1000;
                // With no audio seek bar, the audio offset falls back to 0.
                int audioStart = audioSeekBar != null ? audioSeekBar.getLeftProgress() / 1000 : 0;
                // Runs after both trimmer values were read; reading them after the reset would
                // lose the chosen range.
                trimmer.reset();

                // The static AppUtils fields carry these values to AddAudioTask; audioEnd takes
                // trimEnd, and AddAudioTask passes it to ffmpeg's -t as a length in seconds.
                AppUtils.trimStart = trimStart;
                AppUtils.trimEnd = trimEnd;
                AppUtils.audioStart = audioStart;
                AppUtils.audioEnd = trimEnd;

                // Truncated to whole seconds and used as -t for every command; it is 0 if the
                // player has not yet reported its duration.
                durationSeconds = videoDuration / 1000;
                // The task shows the progress dialog, builds the command for the current editMode
                // and runs ffmpeg off the UI thread.
                new ReverseTask().execute();
            }
        });

        this.withAudioButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mode 0: video and audio are both reversed.
                editMode = 0;

                audioSelectLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);

                resetIconColors();
                reverseIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                reverseLabel.setTextColor(getResources().getColor(R.color.colorAccent));

            }
        });

        this.muteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Mode 3: reversed video with the audio stream dropped.
                editMode = 3;

                audioSelectLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);

                resetIconColors();
                muteIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                muteLabel.setTextColor(getResources().getColor(R.color.colorAccent));

            }
        });

        this.withoutAudioButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mode 1: only the video filter is applied, so the audio keeps its original order.
                editMode = 1;


                resetIconColors();
                audioSelectLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                originalAudioIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                originalAudioLabel.setTextColor(getResources().getColor(R.color.colorAccent));

            }
        });

        this.addButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mode 2: the chosen track is handled in onActivityResult under request code 102.
                editMode = 2;

                resetIconColors();
                addIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                addLabel.setTextColor(getResources().getColor(R.color.colorAccent));


                Intent intent = new Intent(ReverseActivity.this, SelectAudio.class);
                startActivityForResult(intent, 102);

                // The ad is shown only if it has already loaded, on top of the SelectAudio screen
                // that was just launched.
                showEffectAd();

            }
        });
    }

    /**
     * Setting the URI starts preparation, and the prepared callback then sets up the first frame
     * and the pause state.
     */
    public void initVideoPlayer() {
        videoView.setVideoURI(Uri.parse(currentVideoUri));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mPlayer) {
                // Starting and then pausing at once makes VideoView draw a frame; the seek to 300
                // ms moves the preview slightly past the very start.
                if (firstLoad) {
                    seekPosition = 0;
                    initialDuration = mPlayer.getDuration();
                    videoDuration = mPlayer.getDuration();
                    videoView.start();
                    videoView.pause();
                    playButton.setImageResource(R.drawable.ic_play);

                    videoView.seekTo(300);
                } else {
                    videoView.start();
                    videoView.pause();
                    videoView.seekTo(seekPosition);

                    playButton.setImageResource(R.drawable.ic_pause);
                }
            }


        });
        // Returning false leaves the error to VideoView's own handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                return false;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
    }

    int initialDuration;


    /**
     * Sets all four mode icons and labels to white, so that after the caller tints one in the
     * accent color, exactly that one stands out.
     */
    public void resetIconColors() {
        reverseIcon.setColorFilter(getResources().getColor(R.color.white));
        muteIcon.setColorFilter(getResources().getColor(R.color.white));
        originalAudioIcon.setColorFilter(getResources().getColor(R.color.white));
        addIcon.setColorFilter(getResources().getColor(R.color.white));

        reverseLabel.setTextColor(getResources().getColor(R.color.white));
        muteLabel.setTextColor(getResources().getColor(R.color.white));
        originalAudioLabel.setTextColor(getResources().getColor(R.color.white));
        addLabel.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Request 102 is the SelectAudio result, which loads the chosen track into a preview player
     * and the range seek bar; request 1001 is the share screen's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 102) {
                // Only acts when AppUtils.audioSelected is 1; otherwise the audio layout stays as
                // it was.
                if (AppUtils.audioSelected == 1) {

                    audioSeekBar.reset();

                    // A new preview player is created for each selection.
                    audioPlayer = new MediaPlayer();

                    audioSelectLayout.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);

                    try {
                        audioNameText.setText(AppUtils.audioName);
                        audioPlayer.setDataSource(AppUtils.audioPath);
                        // prepare() is synchronous and blocks the UI thread until the file is
                        // ready; any failure is only logged, and the audio layout is still shown.
                        audioPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {

                            audioSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.RangeChangeListener() {
                                @Override
                                public void onRangeChanged(int leftThumb, int rightThumb) {

                                    // The preview player seeks only when getSelectedThumb()
                                    // returns 1, following the left thumb.
                                    if (audioSeekBar.getSelectedThumb() == 1) {
                                        audioPlayer.seekTo(audioSeekBar.getLeftProgress());
                                    }

                                    startAudioText.setText(formatDuration(leftThumb, true));
                                    endAudioText.setText(formatDuration(rightThumb, true));

                                    // Range endpoints are stored in milliseconds; the process
                                    // button later divides them by 1000 into AppUtils.trimStart
                                    // and trimEnd.
                                    trimmer.setStartMillis(leftThumb);
                                    trimmer.setEndMillis(rightThumb);


                                }
                            });


                            // The range starts as the whole track, with a minimum gap of 0 between
                            // the thumbs.
                            audioSeekBar.setMaxValue(mp.getDuration());
                            audioSeekBar.setLeftProgress(0);
                            audioSeekBar.setRightProgress(mp.getDuration());
                            audioSeekBar.setProgressMinDiff(0);

                            startAudioText.setText(formatDuration(0, true));

                        }
                    });
                }
            } else if (requestCode == 1001) {
                // ShareActivity1 returned OK: the result is passed on and this screen closes as
                // well.
                setResult(RESULT_OK);
                finish();
            }

        }
    }

    /**
     * finish() after the default handling ensures this activity is removed even when the default
     * handling does not finish it.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Order matters: the window flag and the layout come before initViews, and instance is set
     * before any task can use it as a dialog context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are applied before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_audio);
        this.editMode = 0;

        // These keys go to SecureEnvironment, which returns the ad unit ids.
        loadReverseAd("video_rev_int");
        loadEffectAd("video_effect_int");
        this.isBusy = false;
        firstLoad = true;
        instance = this;


        initViews();

    }

    @Override
    protected void onDestroy() {
        // Stops the player and removes pending progressUpdater posts so the repeating tick does
        // not run on after the activity is destroyed.
        playbackPosition = 0;
        videoView.stopPlayback();
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    static String defaultTime = "0";
    // Matches ffmpeg's progress output, e.g. "time=00:00:05.20".
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    static long pendingDuration;
    public boolean pending = false;

    /**
     * Pauses playback when the activity leaves the foreground and clears firstLoad, so the next
     * prepared callback takes the restore branch.
     */
    @Override
    public void onPause() {
        super.onPause();

        firstLoad = false;
        try {
            if (videoView.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_play);
                videoView.pause();
            }
        } catch (Exception e) {
            // If the player throws while being paused, playbackReady is marked false.
            this.playbackReady = false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    boolean isBusy = false;

    @Override
    protected void onResume() {
        super.onResume();

        this.playbackReady = true;
        videoUri = getIntent().getStringExtra("videouri");
        // Restores the original input, so a muted intermediate file set during mode 2 no longer
        // drives the player.
        currentVideoUri = videoUri;
        // Setting the path again makes VideoView re-prepare, which calls onPrepared.
        videoView.setVideoPath(currentVideoUri);

        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * When pendingNotification is set, this app's posted notifications are cancelled on start; the
     * flag is always cleared afterward.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (pendingNotification) {
            resetAdState();
            NotificationManager manager = (NotificationManager) instance.getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
        }

        pendingNotification = false;
    }

    /**
     * Stops progressUpdater so it does not move the thumb while the user drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Seek bar progress is in milliseconds because progressUpdater sets its max to the video
     * duration in ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        handler.removeCallbacks(progressUpdater);
        videoView.seekTo(seekBar.getProgress());
        this.startProgressUpdates();
    }

    /**
     * True only for mode 2, from the start of its first pass until AddAudioTask finishes; it
     * routes that pass through runAudioCommand and chains AddAudioTask.
     */
    boolean chainedProcessing = false;
    /**
     * Whole-second length passed to ffmpeg's -t and used as the divisor for progress.
     */
    private int durationSeconds;

    /**
     * Second pass of mode 2: combines the muted reversed video with the chosen audio track.
     */
    private class AddAudioTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {

            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + AppUtils.appFolder;

            File mediaStorageDir = new File(outputPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // The millisecond timestamp gives each run its own file name.
            outputPath = mediaStorageDir.getAbsolutePath() + "/" + "RevAudio_" + System.currentTimeMillis() + ".mp4";

            // "-ss" and "-t" before the second "-i" apply to the audio input, which is read from
            // audioStart for audioEnd seconds. "-map" takes the video of input 0, copied without
            // re-encoding, and the audio of input 1, encoded to AAC; the final "-t" caps the
            // output at durationSeconds.
            command = new String[]{"/data/data/selvonor.reversevideo.videoreverse.editor/ffmpeg", "-y", "-i", currentVideoUri, "-ss", "" + AppUtils.audioStart, "-t",
                    "" + AppUtils.audioEnd, "-i", AppUtils.audioPath, "-c:v", "copy", "-c:a",
                    "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-t",
                    "" + durationSeconds, outputPath};

            // secondPass is already 1 from the first pass, so the dialog moves through 50–100%.
            runAudioCommand();


            System.out.println("input = " + currentVideoUri);
            System.out.println("output = " + finalPath);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MediaScannerConnection.scanFile(ReverseActivity.this, new String[]{finalPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            boolean exists = (progressDialog != null);
            if (progressDialog.isShowing() & exists) {
                progressDialog.dismiss();
            }
            // Clears the chain flag before the share screen opens.
            chainedProcessing = false;
            finalPath = outputPath;

            Bundle bundle = new Bundle();
            bundle.putString("videouri", finalPath);
            // Request 1001 lets onActivityResult close this screen when sharing returns OK.
            startActivityForResult(new Intent(ReverseActivity.this, ShareActivity1.class)
                    .putExtras(bundle), 1001);
            showReverseAd();
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so progressUpdater runs on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * First or only ffmpeg pass. The dialog opened here stays up across the chained AddAudioTask
     * in mode 2.
     */
    private class ReverseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The dialog is built on the UI thread before doInBackground starts, so progressText
            // exists before any percent update arrives.
            progressDialog = new Dialog(instance, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.setContentView(R.layout.process_dialog);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            progressText = progressDialog.findViewById(R.id.txtper);
            // Cannot be dismissed by the user; only the tasks' onPostExecute dismisses it.
            progressDialog.setCancelable(false);

            progressDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = progressDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog fill the whole screen
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Both paths name the same app folder on external storage, created if missing.
            outputDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + AppUtils.appFolder;
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + AppUtils.appFolder;
            File mediaStorageDir = new File(outputPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            File dir = new File(outputDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // "reverse" and "areverse" reverse the video and audio streams; -t limits the output
            // to durationSeconds.
            if (editMode == 0) {
                outputPath = mediaStorageDir.getAbsolutePath() + "/" + "RevAudio_" + System.currentTimeMillis() + ".mp4";
                command = new String[]{"/data/data/selvonor.reversevideo.videoreverse.editor/ffmpeg", "-y", "-i", currentVideoUri, "-vf",
                        "reverse", "-af", "areverse", "-t", "" + durationSeconds,
                        outputPath};
            } else if (editMode == 1) {

                // Only the video filter is given, so the audio stream keeps its original order.
                outputPath = mediaStorageDir.getAbsolutePath() + "/" + "RevAudio_" + System.currentTimeMillis() + ".mp4";
                command = new String[]{"/data/data/selvonor.reversevideo.videoreverse.editor/ffmpeg", "-y", "-i", currentVideoUri, "-vf",
                        "reverse", "-t", "" + durationSeconds,
                        outputPath};

            } else if (editMode == 2) {
                // A muted reversed video is rendered first; AddAudioTask then adds the selected audio.
                chainedProcessing = true;
                // The intermediate file goes into AppUtils.subFolder with a "Mute_" prefix; "-an"
                // drops audio so the next pass can add the new track.
                File videoFolder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + AppUtils.appFolder + "/" + AppUtils.subFolder);
                videoFolder.mkdirs();

                outputPath = videoFolder.getAbsolutePath() + "/" + "Mute_" + System.currentTimeMillis() + ".mp4";
                command = new String[]{"/data/data/selvonor.reversevideo.videoreverse.editor/ffmpeg", "-y", "-i", currentVideoUri, "-vf",
                        "reverse", "-an", "-t", "" + durationSeconds,
                        outputPath};
            } else if (editMode == 3) {
                // Same as mode 2's command but written as a final "RevAudio_" file in the main
                // folder.
                outputPath = mediaStorageDir.getAbsolutePath() + "/" + "RevAudio_" + System.currentTimeMillis() + ".mp4";
                command = new String[]{"/data/data/selvonor.reversevideo.videoreverse.editor/ffmpeg", "-y", "-i", currentVideoUri, "-vf",
                        "reverse", "-an", "-t", "" + durationSeconds,
                        outputPath};
            } else {
                Toast.makeText(ReverseActivity.this, "select options", Toast.LENGTH_SHORT).show();
            }
            // Logs every argument of the command about to run.
            for (String infoCommand : command) {
                Log.e("print", "doInBackground: " + infoCommand);
            }

            // Mode 2 uses runAudioCommand, so this pass fills the first half of the percentage.
            if (!chainedProcessing) {
                runReverseCommand();
            } else {
                runAudioCommand();
            }


            System.out.println("input = " + command);
            System.out.println("output = " + finalPath);


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                // The scan's completion callback finishes this activity.
                MediaScannerConnection.scanFile(ReverseActivity.this, new String[]{finalPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        finish();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Single-pass modes dismiss the dialog and open ShareActivity1 with the new file under
            // request 1001.
            if (!chainedProcessing) {
                boolean exists = (progressDialog != null);
                if (progressDialog.isShowing() & exists) {
                    progressDialog.dismiss();
                }
                finalPath = outputPath;

                Bundle bundle = new Bundle();
                bundle.putString("videouri", finalPath);
                startActivityForResult(new Intent(ReverseActivity.this, ShareActivity1.class)
                        .putExtras(bundle), 1001);
                showReverseAd();
            } else {
                finalPath = outputPath;

                // The muted output becomes currentVideoUri, which AddAudioTask uses as its video
                // input.
                currentVideoUri = finalPath;
                new AddAudioTask().execute();
            }

        }


    }

    /**
     * Every 100 ms copies the player's position and duration (ms) into the seek bar and both time
     * labels, then reposts itself.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {

            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());

            handler.postDelayed(this, 100);
            durationText.setText("" + AppUtils.formatTime(videoView.getDuration()));
            remainingText.setText("" + AppUtils.formatTime(videoView.getCurrentPosition()));
        }
    };
    private VideoTrimmer trimmer = new VideoTrimmer();

    public ImageView playButton;

    ImageView compressButton, backButton;

    LinearLayout mainLayout;

    LinearLayout withoutAudioButton, withAudioButton, muteButton, addButton;

    MediaPlayer audioPlayer;
    /**
     * Runs a 50 ms self-repeating tick on the handler's looper.
     */
    public class ProgressHandler extends Handler {
        private boolean scheduled = false;

        private Runnable scheduleRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleMessage();
            }
        };

        /**
         * The scheduled flag stops a second message from being queued while one is still pending.
         */
        private void scheduleMessage() {
            if (!scheduled) {
                this.scheduled = true;
                this.sendEmptyMessage(0);
            }
        }

        /**
         * Clears the flag, then 50 ms later scheduleRunnable calls scheduleMessage again, which
         * keeps the tick going.
         */
        @Override
        public void handleMessage(Message msg) {
            this.scheduled = false;
            postDelayed(scheduleRunnable, 50);
        }
    }
    /**
     * Reset to 0 in initViews and onDestroy.
     */
    public int playbackPosition = 0;
    public int playCounter = 0;

    /**
     * Created along with the activity on the main thread, so its ticks run on the UI looper.
     */
    private ProgressHandler progressTicker = new ProgressHandler();
}
