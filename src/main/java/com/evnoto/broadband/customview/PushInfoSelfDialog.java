/*
 * Title-less dialog built from dialog_push_info, with a message text and one confirm button. The
 * constructor gives the button a fixed handler that reads the stored onYesOnclickListener at click
 * time. This means setYesOnclickListener can be called before or after show. The dialog never
 * dismisses itself, so closing it is left to the listener.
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
 * 公告对话框：标题"公告"、内容、确定按钮
 */
public class PushInfoSelfDialog extends Dialog {

    private TextView messageTv;
    private Button yesBtn;
    private onYesOnclickListener yesOnclickListener;

    public PushInfoSelfDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_push_info);
        messageTv = findViewById(R.id.dialog_message_tv);
        yesBtn = findViewById(R.id.dialog_yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, or if it was set to null, a click does nothing.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    /**
     * 设置确定按钮的文字和监听
     */
    public void setYesOnclickListener(String str, onYesOnclickListener yesOnclickListener) {
        // The text and the listener are set together, so a null listener still changes the label.
        yesBtn.setText(str);
        this.yesOnclickListener = yesOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }
}
