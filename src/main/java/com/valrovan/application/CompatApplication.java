/*
 * Acts as the single Application declared in the manifest and hosts further Application instances
 * whose class names come from application meta-data: one each for game, sdk and official, plus any
 * number of assist apps. attachBaseContext first builds them in setReferApplication, then attaches
 * each one to the same base context through reflection. Each later lifecycle callback runs this
 * class's own work first and then forwards to the hosted instances in a fixed order: game, sdk,
 * official, then assist apps in list order. onCreate also runs the SDK setup, an optional
 * LeakCanary install and the device-info SDK before forwarding.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * application兼容处理
 * 在manifest中只声明该application，其它application（游戏、SDK、官方、辅助）
 * 通过meta-data配置类名，由这里创建并转发生命周期。
 * <p>
 * 生命周期：
 * attachBaseContext    Provider    Application::onCreate    Activity::onCreate
 */

public class CompatApplication extends Application {

    private static final String TAG = "ln-CompatApplication";
    /**
     * Meta-data keys read from the application element. Each value is a fully qualified class name
     * with an accessible no-arg constructor, because instances are built with newInstance.
     */
    private static final String META_SDKAPP = "LN_SDK_APPLICATION";
    private static final String META_GAMEAPP = "LN_GAME_APPLICATION";
    private static final String META_OFFICIALAPP = "LN_OFFICIAL_APPLICATION";
    private static final String META_ASSISTAPP = "LN_ASSIST_APPLICATION";//辅助application  多个以 , 分割

    //由meta-data配置的类名创建的application实例
    private Application gameApp = null;
    private Application sdkApp = null;
    private Application officialApp = null;
    /**
     * Assist instances are kept in the order they are listed in the meta-data value. The list is
     * empty, never null, when none are configured or all of them fail to load.
     */
    private List<Application> assistApps = new ArrayList<Application>();

    /**
     * 优先级最高  在应用初始化，最接近入口
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run before the forwarding below, since the hosted instances only exist after
        // it. It runs after super so that getPackageManager and getPackageName work on the
        // attached base.
        setReferApplication();
        //通过反射调用父类的父类的方法（游戏的）
        if (gameApp != null) {
            invokeAttachBaseContext(gameApp, base);
        }
        if (sdkApp != null) {
            invokeAttachBaseContext(sdkApp, base);
        }
        if (officialApp != null) {
            invokeAttachBaseContext(officialApp, base);
        }
        for (Application assistApp : assistApps) {
            invokeAttachBaseContext(assistApp, base);
        }
    }

    /**
     * 1.在AndroidManifest.xml的application配置CompatApplication
     * 2.在AndroidManifest.xml的meta-data配置LN_SDK_APPLICATION，LN_GAME_APPLICATION的原始app全名
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //Step1:初始化核心类方法
        ConfigWrapper.getInstance().init(this);
        //Step2: 植入TraceCheck
        TraceCheckManager.init(this);
        //Step3:安装LeakCanary（若已依赖）
        installLeakCanary();

        //Step4:在 LNDevice初始化前调用，先将 log开关设置好
        boolean enableLog = false; //设置 DeviceInfo Log开关
        LNDeviceInfoSDK.setLogOn(enableLog);
        LNDeviceInfoSDK.onApplicationCreate(this);

        //这里调用 第三方在Manifest里指定的Application的相关声明周期
        if (gameApp != null) {
            // Hosted instances get onCreate only after all of this class's own setup above, so
            // their code runs after the SDK and device-info calls.
            invokeOnCreate(gameApp);
        }
        if (sdkApp != null) {
            invokeOnCreate(sdkApp);
        }
        if (officialApp != null) {
            invokeOnCreate(officialApp);
        }
        for (Application assistApp : assistApps) {
            invokeOnCreate(assistApp);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (gameApp != null) {
            invokeOnTerminate(gameApp);
        }
        if (sdkApp != null) {
            invokeOnTerminate(sdkApp);
        }
        if (officialApp != null) {
            invokeOnTerminate(officialApp);
        }
        for (Application assistApp : assistApps) {
            invokeOnTerminate(assistApp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (gameApp != null) {
            invokeOnConfigurationChanged(gameApp, newConfig);
        }
        if (sdkApp != null) {
            invokeOnConfigurationChanged(sdkApp, newConfig);
        }
        if (officialApp != null) {
            invokeOnConfigurationChanged(officialApp, newConfig);
        }
        for (Application assistApp : assistApps) {
            invokeOnConfigurationChanged(assistApp, newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (gameApp != null) {
            invokeOnLowMemory(gameApp);
        }
        if (sdkApp != null) {
            invokeOnLowMemory(sdkApp);
        }
        if (officialApp != null) {
            invokeOnLowMemory(officialApp);
        }
        for (Application assistApp : assistApps) {
            invokeOnLowMemory(assistApp);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // Each call returns a new theme built from this application's resources and copied from
        // super's theme, so a caller that changes it leaves the base theme untouched.
        Resources.Theme theme = getResources().newTheme();
        //继承原始application的theme
        theme.setTo(super.getTheme());
        return theme;
    }

    /**
     * Application过继：根据meta-data创建各application实例
     */
    private void setReferApplication() {
        try {
            PackageManager packageManager = getPackageManager();
            // Without GET_META_DATA the metaData bundle would be null and no instance would be
            // hosted.
            ApplicationInfo app = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData; //获取到所有的配置信息
            if (bundle == null) {
                LogUtil.i(TAG, "No meta data");
                return;
            }
            if (bundle.containsKey(META_GAMEAPP)) {
                try {
                    // If the value is missing or not a string, or the class is not an Application,
                    // the exception is printed and gameApp stays null. The same holds for the sdk
                    // and official blocks below.
                    gameApp = (Application) Class.forName(bundle.getString(META_GAMEAPP)).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey(META_SDKAPP)) {
                try {
                    sdkApp = (Application) Class.forName(bundle.getString(META_SDKAPP)).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey(META_OFFICIALAPP)) {
                try {
                    officialApp = (Application) Class.forName(bundle.getString(META_OFFICIALAPP)).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey(META_ASSISTAPP)) {
                String clsNames = bundle.getString(META_ASSISTAPP);
                // Each entry is trimmed, so "a.B, c.D" yields two classes, and an entry that fails
                // to load is printed and skipped without affecting the rest. A null value throws
                // out to the outer catch, which also skips the summary log.
                String[] arr = clsNames.split(",");
                for (String clsName : arr) {
                    try {
                        Class cls = Class.forName(clsName.trim());
                        Application assistApp = (Application) cls.newInstance();
                        assistApps.add(assistApp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Builds one summary log line. For example, a game app with two assist apps X and Y
            // logs sdkApp and officialApp as "null" and assistApps as "X,Y"; substring(1) drops
            // the leading comma that each append adds.
            JSONObject jo = new JSONObject();
            jo.put("gameApp", gameApp == null ? "null" : gameApp.getClass().getSimpleName());
            jo.put("sdkApp", sdkApp == null ? "null" : sdkApp.getClass().getSimpleName());
            jo.put("officialApp", officialApp == null ? "null" : officialApp.getClass().getSimpleName());
            StringBuffer assistSbf = new StringBuffer();
            for (Application assist : assistApps) {
                assistSbf.append(",");
                assistSbf.append(assist.getClass().getSimpleName());
            }
            jo.put("assistApps", assistSbf.length() == 0 ? "" : assistSbf.substring(1));
            LogUtil.i(TAG, "Application=" + jo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过反射调用原始application的attachBaseContext
     */
    private void invokeAttachBaseContext(Application application, Context base) {
        try {
            // attachBaseContext is protected on ContextWrapper, so it is fetched from that class
            // and made accessible. Invoking it sets the hosted instance's base context to the same
            // base this application received.
            Method attachBaseContextMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContextMethod.setAccessible(true);
            attachBaseContextMethod.invoke(application, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用原始application的onCreate
     */
    private void invokeOnCreate(Application application) {
        // onCreate and the other forwarded callbacks are public on Application, so these helpers
        // need no reflection.
        application.onCreate();
    }

    /**
     * 调用原始application的onTerminate
     */
    private void invokeOnTerminate(Application application) {
        application.onTerminate();
    }

    /**
     * 调用原始application的onConfigurationChanged
     */
    private void invokeOnConfigurationChanged(Application application, Configuration newConfig) {
        application.onConfigurationChanged(newConfig);
    }

    /**
     * 调用原始application的onLowMemory
     */
    private void invokeOnLowMemory(Application application) {
        application.onLowMemory();
    }


    /**
     * leakcanary的兼容问题，需要判断一下再调用
     */
    private void installLeakCanary() {
        try {
            // When the library is not on the classpath, forName throws, and the outer catch skips
            // installation without logging.
            Class<?> leakCanaryCls = Class.forName("com.squareup.leakcanary.LeakCanary");
            if (leakCanaryCls != null) { //说明依赖了
                try {
                    // If install(Application) is not found or throws, the error is printed and
                    // startup continues.
                    Method installMethod = leakCanaryCls.getDeclaredMethod("install", Application.class);

                    //反射调用静态方法LeakCanary.install(this)
                    installMethod.invoke(null, this);
                    LogUtil.i(TAG, "LeakCanary installed");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            //ignore
        }
    }
}
