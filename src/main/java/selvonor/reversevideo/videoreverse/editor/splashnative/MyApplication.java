package selvonor.reversevideo.videoreverse.editor.splashnative;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import config.ProcessConfig;
import util.AppUtils;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity runs, e.g. "<external storage>/ReverseVideo". Screens that read
        // outputFolder rely on this order.
        ProcessConfig.outputFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppUtils.appFolder;
    }

    // Puts a banner for adUnitId into frame; type 1, a plain banner, is the only one the app asks for.
    public static void loadBannerAd(Activity activity, int type, FrameLayout frame, String adUnitId) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // Each call adds another AdView, so two calls on one frame give two banners.
        frame.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
