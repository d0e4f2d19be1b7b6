/*
 * Setters only record values and return this so calls chain; nothing touches the window until
 * show. Fields left unset stay 0 or false, and show calls the listener unconditionally, so
 * setDialogViewListener has to be called before show.
 */
package com.valrovan.h5frame.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 通用游戏弹窗：布局、背景、宽度和可否取消在show时生效，随后由DialogViewListener绑定控件
 */
public class GameDialog extends Dialog {

    public interface DialogViewListener {
        void bindViewListener(GameDialog dialog);
    }

    private int mWidth;

    private int mLayoutRes;

    private int mBackgroundRes;

    private boolean mCancel;

    private DialogViewListener mDialogViewListener;

    public GameDialog(Context context) {
        super(context);
    }

    /**
     * 宽度为屏幕宽度的percent倍
     */
    public GameDialog setScreenWidthPercent(Activity activity, float percent) {
        // The fraction is truncated toward zero, e.g. a 1080-pixel-wide screen at 0.8 gives 864.
        mWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * percent);
        return this;
    }

    public GameDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public GameDialog setBackgroundRes(int backgroundRes) {
        mBackgroundRes = backgroundRes;
        return this;
    }

    public GameDialog setCancel(boolean cancel) {
        mCancel = cancel;
        return this;
    }

    public GameDialog setDialogViewListener(DialogViewListener dialogViewListener) {
        mDialogViewListener = dialogViewListener;
        return this;
    }

    @Override
    public void show() {
        // Content is set before the listener runs so it can find views in this layout.
        setContentView(mLayoutRes);
        Window window = getWindow();
        window.setBackgroundDrawableResource(mBackgroundRes);
        // Width is applied to the window here; height wraps the content.
        window.setLayout(mWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(mCancel);
        // One flag drives both back-key cancel and outside-touch cancel.
        setCanceledOnTouchOutside(mCancel);
        mDialogViewListener.bindViewListener(this);
        super.show();
    }
}
