/*
 * Uses an indeterminate ProgressBar as a dialog's only content, with a factory that builds it in
 * the common dialog style but leaves showing and dismissing to the caller.
 */
package com.syteza.cocos.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.syteza.cocos.R;

/**
 * 加载中对话框: 只有一个转圈的进度条
 */
public class ProcessDialog extends Dialog {

    public ProcessDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }

    /**
     * 创建但不显示, 由调用者show/dismiss, 失败时返回null
     */
    public static ProcessDialog newProcessDialog(Context context, boolean cancelable) {
        ProcessDialog dialog = null;
        try {
            dialog = new ProcessDialog(context, R.style.common_dialog);
            dialog.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during construction gives null, so callers must check before calling
            // show.
            dialog = null;
        }
        return dialog;
    }
}
