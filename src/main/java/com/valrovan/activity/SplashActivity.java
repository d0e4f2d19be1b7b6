/*
 * Shows the privacy protocol dialog at launch. Once the user agrees, it shows the bundled splash
 * image and then opens the game activity named in this activity's manifest meta-data. onCreate
 * runs the SDK setup calls and finds the image view; showProtocol then reads two asset property
 * files to fill FusionSdkContext's app id and version before handing them to ProtocolManager.
 * Refusing ends the process. Agreeing runs showSplash, which schedules jumpToGame on a timer two
 * seconds later, or calls it at once if the image asset cannot be opened.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏页：先展示隐私协议，同意后显示启动图，再跳转到游戏主界面
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Meta-data key on this activity's own manifest entry; its string value must be the fully
     * qualified class name of the game activity that jumpToGame starts.
     */
    private static final String META_KEY = "mainActivity";
    private String value;
    private ImageView mSplashImg;
    private int mTargetSdkVersion = Build.VERSION_CODES.M;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime; getIdentifier returns 0 when no resource of
        // that name and type exists.
        setContentView(getResources().getIdentifier("ln_splash_activity", "layout", getPackageName()));


        /**=============SDK初始化=============**/
        //初始化核心类方法（不可删除)
        TraceCheckManager.init(this);
        //SDK初始化
        ConfigWrapper.getInstance().init(this);
        //资源注入---隐私协议
        ResourcesUtil.get(this);


        /**=============获取Splash图片后设置=============**/
        mSplashImg = findViewById(getResources().getIdentifier("ln_splash_img", "id", getPackageName()));


        // mSplashImg has to be found before this call, because the agree path ends in showSplash,
        // which sets the bitmap on it.
        showProtocol();
    }

    /**
     * 展示隐私协议
     */
    private void showProtocol() {
        // Both files load into one Properties object, so a key present in both takes its value
        // from ln_version.properties, which loads second. If opening the first file fails, the
        // second is never read, and the lookups below fall back to empty strings.
        Properties properties = new Properties();
        try {
            InputStream channelStream = getAssets().open("channel.properties");
            properties.load(channelStream);
            channelStream.close();

            InputStream versionStream = getAssets().open("ln_version.properties");
            properties.load(versionStream);
            versionStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The values are stored on FusionSdkContext and are also passed directly to the protocol
        // dialog below.
        FusionSdkContext.fusionAppId = properties.getProperty("ln_fusion_appid", "");
        FusionSdkContext.fusionVer = properties.getProperty("ln_fusion_ver", "");


        ProtocolManager.getInstance().showProtocol(this, FusionSdkContext.fusionAppId, FusionSdkContext.fusionVer, new ProtocolManager.OnCloseListener() {
            @Override
            public void onClose() {
                //不同意 关闭
                finish();
                // finish alone would close only this activity; System.exit(0) then ends the whole
                // process.
                System.exit(0);
            }

            @Override
            public void onAgree() {
                //同意 正常逻辑展示
                showSplash();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 跳转到游戏
     */
    public void jumpToGame() {
        try {
            // The meta-data is read from this activity's component (getComponentName), not from
            // the application element.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String mainActivity = activityInfo.metaData.getString(META_KEY);
            Intent gameIntent = new Intent();
            // Copying the launch intent's extras gives the game activity the same launch
            // parameters the splash received.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                gameIntent.putExtras(extras);
            }
            Class<?> main = Class.forName(mainActivity);
            gameIntent.setClass(this, main);
            //如果启动页还未销毁
            if (!isFinishing()) {
                startActivity(gameIntent);
                //结束启动页
                finish();
            }
        } catch (Exception e) {
            // Missing meta-data, a null value or an unknown class name all end up here, and the
            // splash stays open with a toast, shown on the main thread since this may run on the
            // timer's.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SplashActivity.this, "No entry for game", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showSplash() {
        //展示启动页
        try {
            // Only a failure to open or close the asset reaches the catch and jumps at once. An
            // undecodable file gives a null bitmap, so the image stays empty while the two-second
            // delay still runs.
            InputStream inputStream = getAssets().open("splash.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            mSplashImg.setImageBitmap(bitmap);
            inputStream.close();

            //启动图展示2秒后跳转
            delayJump(2000);
        } catch (Exception e) {
            e.printStackTrace();
            //找不到启动页资源直接跳转
            jumpToGame();
        }
    }

    /**
     * 延迟跳转到游戏主界面
     *
     * @param timeSpan 延迟毫秒数
     */
    public void delayJump(long timeSpan) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                jumpToGame();
            }
        };
        // The timer is a daemon (true), and its task runs on the timer thread, so jumpToGame runs
        // off the main thread when reached this way.
        Timer timer = new Timer(true);
        timer.schedule(timerTask, timeSpan);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
