/*
 * A plain Dialog that hides its title bar and shows the dialog_net_error layout, with no buttons
 * or listeners of its own.
 */
package com.evnoto.broadband.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.evnoto.broadband.R;

/**
 * 网络错误提示框
 */
public class NetErrorDialog extends Dialog {

    public NetErrorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_net_error);
    }
}
