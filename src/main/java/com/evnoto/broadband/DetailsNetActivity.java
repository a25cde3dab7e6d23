/*
 * Shows the text passed in the "details" intent extra, with a back arrow that closes the screen.
 */
package com.evnoto.broadband;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.broadband.base.BaseActivity;

public class DetailsNetActivity extends BaseActivity {
    private ImageView      back;
    private TextView       details;
    private String         strategy;

    @Override
    protected void setContentView() {
        //设置显示视图
        setContentView(R.layout.activity_details_net);
    }

    @Override
    protected void initViews() {
        back    = findViewById(R.id.back_iv);
        details = findViewById(R.id.strategyDetails_tv);
    }

    @Override
    protected void initEvents() {
        back.setOnClickListener(this);
        // The extra is read once, here. When it is missing or empty, setText is skipped and the
        // view keeps whatever text the layout gives it.
        strategy = getIntent().getStringExtra("details");
        if(!TextUtils.isEmpty(strategy)){
            details.setText(strategy);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
