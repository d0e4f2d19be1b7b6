/*
 * Hosts an H5 game in a view supplied by a presenter, acting as the View side of GameViewContract.
 * Every lifecycle and system callback is forwarded to mPresenter, and the presenter calls back to
 * drive a staged startup. initFinished asks for the game view, loadGameViewStart installs it as
 * content, loadGameStart asks for the game URL to load with screen inset heights, and
 * loadGameFinished either closes the progress dialog or shows an error. Error and exit prompts
 * share one dialog whose confirm button ends the process, and repeated taps on its text open a
 * debug panel that saves or clears game config.
 */
package com.valrovan.h5frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.h5frame.base.GameViewContract;
import com.valrovan.h5frame.jsbridge.logic.SdkApiAdapter;
import com.valrovan.h5frame.presenter.WebViewPresenter;
import com.valrovan.h5frame.util.ResourcesUtils;
import com.valrovan.h5frame.util.ScreenUtils;
import com.valrovan.h5frame.widget.GameDialog;

public class MainActivity extends Activity implements GameViewContract.View {
    private static final String TAG = "MainActivity";

    private GameViewContract.Presenter mPresenter;
    private ProgressDialog mProgressDialog;
    /**
     * Counts taps on the dialog text. It is a field, so taps across several dialogs add up, and it
     * resets to 0 only when the debug panel opens.
     */
    private int mClickCounts = 0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The presenter must exist before anything else runs, since every lifecycle method below
        // dereferences it. init starts the chain that later calls back into initFinished.
        mPresenter = new WebViewPresenter(this, SdkApiAdapter.getInstance(this));
        showProgress("初始化中...");
        mPresenter.onCreate();
        mPresenter.init();

    }

    protected void onStart() {
        super.onStart();
        mPresenter.onStart();
    }

    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    protected void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    protected void onRestart() {
        super.onRestart();
        mPresenter.onRestart();
    }

    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveInstanceState(outState);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super.onBackPressed is not called, so Back does not finish the activity; what happens is
     * left entirely to the presenter.
     */
    public void onBackPressed() {
        mPresenter.onBackPressed();
        Log.d(TAG, "onBackPressed()");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPresenter.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPresenter.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    public void initFinished(boolean success, boolean useX5) {
        // On success, the progress message is replaced to name the kernel the presenter reported
        // (X5 or the system browser) before the game view is built.
        if (success) {
            dismissProgress();
            showProgress(useX5 ? "初始化X5内核..." : "初始化系统浏览器内核...");
            mPresenter.initGameView();
        } else {
            showError("初始化失败");
        }
    }

    @Override
    public void loadGameViewStart(View view) {
        // The activity has no layout until this point, and the presenter's view becomes its whole
        // content.
        setContentView(view);
        Log.d("pipa", "aaa:" + ScreenUtils.getScreenHeight(this));
    }

    @Override
    public void loadGameStart() {
        dismissProgress();
        showProgress("加载游戏中...");
        // Both heights are measured on this activity's window by ScreenUtils and passed along with
        // the load request.
        mPresenter.loadGameUrl(ScreenUtils.getCutoutHeight(this),ScreenUtils.getBottomHeight(this));
    }

    @Override
    public void loadGameProgress(int progress) {
    }

    @Override
    public void loadGameFinished(boolean success) {
        if (success) {
            dismissProgress();
        } else {
            showError("游戏加载失败");
        }
    }

    @Override
    public void setFullScreen() {
        ScreenUtils.setFullScreen(this);
    }

    @Override
    public void setOrientation(boolean isPortrait) {
        setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setKeepLight() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void showProgress(String msg) {
        // One dialog is reused while the field holds it, and a later call only changes its
        // message. show runs through runOnUiThread. Each call also posts its own 2000 ms dismiss
        // on the main looper, which closes whatever dialog is current at that time, whether or not
        // loading has finished.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 2000);
    }

    @Override
    public void hideProgress() {
        // hide keeps mProgressDialog for reuse by the next showProgress. dismissProgress instead
        // clears the field, so the next showProgress builds a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.hide();
                }
            });
        }
    }

    @Override
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
            mProgressDialog = null;
        }
    }

    @Override
    public void showError(String msg) {
        // A null or empty message falls back to the h5_game_call_help string; if that lookup
        // throws, the exception's own message is shown instead.
        if (msg == null || msg.isEmpty()) {
            try {
                msg = getResources().getText(ResourcesUtils.id(this, "h5_game_call_help", "string")).toString();
            } catch (Exception e) {
                msg = e.getMessage();
            }
        }
        showGameDialog(msg);
    }

    @Override
    public void showExit() {
        // The exit prompt reuses the error dialog, so its confirm button also finishes the
        // activity and ends the process.
        showGameDialog(getResources().getText(ResourcesUtils.id(this, "h5_game_dialog_exit_game", "string")).toString());
    }

    @Override
    public void showDebugView() {
        // Builds the debug panel from the game_debug_view layout at 80% of screen width, with
        // cancel, confirm and clear buttons found by resource name.
        new GameDialog(this)
                .setScreenWidthPercent(this, 0.8f)
                .setLayoutRes(ResourcesUtils.id(this, "game_debug_view", "layout"))
                .setBackgroundRes(ResourcesUtils.id(this, "bg_circle_view", "drawable"))
                .setCancel(false)
                .setDialogViewListener(new GameDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final GameDialog dialog) {
                        Button button = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "btn_debug_view_cancel", "id"));
                        // setText(int) treats the number as a string resource id, so the button
                        // shows the h5_game_cancel text rather than a number.
                        button.setText(ResourcesUtils.id(MainActivity.this, "h5_game_cancel", "string"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        button = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "btn_debug_view_confirm", "id"));
                        button.setText(ResourcesUtils.id(MainActivity.this, "h5_game_confirm", "string"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TextView textView = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "et_debug_view_key", "id"));
                                String key = textView.getText().toString();
                                textView = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "et_debug_view_value", "id"));
                                String value = textView.getText().toString();
                                // Key and value come straight from the two text fields. The panel
                                // closes only when saveGameConfig returns true, so after a failure
                                // the input stays for another try.
                                boolean success = mPresenter.saveGameConfig(key, value);
                                if (success) {
                                    dialog.dismiss();
                                    Toast.makeText(MainActivity.this, "保存成功，请重启", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        button = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "btn_debug_view_clear", "id"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clear dismisses the panel and reports success without checking
                                // any result from the presenter.
                                mPresenter.clearConfig();
                                dialog.dismiss();
                                Toast.makeText(MainActivity.this, "恢复成功，请重启", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .show();
    }

    private void showGameDialog(CharSequence msg) {
        new GameDialog(this)
                .setScreenWidthPercent(this, 0.8f)
                .setLayoutRes(ResourcesUtils.id(this, "game_dialog", "layout"))
                .setBackgroundRes(ResourcesUtils.id(this, "bg_circle_view", "drawable"))
                .setCancel(false)
                .setDialogViewListener(new GameDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(final GameDialog dialog) {
                        Button button = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "btn_game_cancel", "id"));
                        button.setText(ResourcesUtils.id(MainActivity.this, "h5_game_cancel", "string"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        button = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "btn_game_confirm", "id"));
                        button.setText(ResourcesUtils.id(MainActivity.this, "h5_game_confirm", "string"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirm closes the dialog, finishes the activity and ends the
                                // process; cancel only closes the dialog.
                                dialog.dismiss();
                                finish();
                                System.exit(0);
                            }
                        });
                        TextView textView = dialog.findViewById(ResourcesUtils.id(MainActivity.this, "tv_game_docs", "id"));
                        textView.setText(msg);
                        // 连续点击文案10次打开调试面板
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starting from 0, taps one to nine raise the count to 9, and the
                                // tenth tap opens the debug panel and resets the count to 0.
                                if (mClickCounts < 9) {
                                    mClickCounts++;
                                } else {
                                    showDebugView();
                                    mClickCounts = 0;
                                }
                            }
                        });
                    }
                })
                .show();
    }
}
