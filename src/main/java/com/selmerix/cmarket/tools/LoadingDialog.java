/*
 * A dialog whose only content is a spinning ProgressBar, styled by R.style.LoadingDialog and made
 * through Builder. The single cancelable flag controls both cancelling with Back and cancelling by
 * touching outside. It defaults to false, so without setCancelable(true) the dialog can only be
 * dismissed in code.
 */
package com.selmerix.cmarket.tools;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.selmerix.cmarket.R;

/**
 * 无文字的等待框：只有一个转圈的进度条
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(new ProgressBar(context));
    }

    public static class Builder {

        private Context context;
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        //等待框没有文字，无信息可显示
        public Builder setShowMessage(boolean showMessage) {
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
