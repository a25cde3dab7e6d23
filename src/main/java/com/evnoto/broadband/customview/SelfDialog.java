/*
 * Title-less two-button dialog built from dialog_self, with title and message texts plus confirm
 * and cancel buttons. The constructor gives both buttons fixed handlers that read the current
 * listener field each time a button is clicked. Each setter can therefore replace a listener after
 * the dialog is built or shown. Neither handler dismisses the dialog, so closing it is up to the
 * listeners.
 */
package com.evnoto.broadband.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evnoto.broadband.R;

/**
 * 自定义对话框：标题、内容、确定和取消按钮
 */
public class SelfDialog extends Dialog {

    private TextView titleTv;
    private TextView messageTv;
    private Button yesBtn;
    private Button noBtn;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public SelfDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_self);
        titleTv = findViewById(R.id.dialog_title_tv);
        messageTv = findViewById(R.id.dialog_message_tv);
        yesBtn = findViewById(R.id.dialog_yes_btn);
        noBtn = findViewById(R.id.dialog_no_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no confirm listener, the button does nothing and the dialog stays open.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    // Works the same as the confirm button: with no cancel listener, a click does
                    // nothing.
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * This overloads Dialog's setTitle(CharSequence) rather than overriding it. It writes to the
     * layout's own title view, because the window title bar is removed. A caller holding a
     * non-String CharSequence still reaches Dialog's version.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    /**
     * 设置确定按钮的文字和监听
     */
    public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener) {
        yesBtn.setText(str);
        this.yesOnclickListener = yesOnclickListener;
    }

    /**
     * 设置取消按钮的文字和监听
     */
    public void setNoOnclickListener(String str, onNoOnclickListener noOnclickListener) {
        // The label changes even when the listener passed in is null.
        noBtn.setText(str);
        this.noOnclickListener = noOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
