/*
 * Shows the about screen. initData sets the version text to a label followed by
 * AppUtils.getAppVersionName(), and the back image, which has the activity itself as its click
 * listener, closes the screen through processClick.
 */
package com.evnoto.broadband;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.broadband.base.BaseActivity;
import com.evnoto.broadband.utils.AppUtils;

/**
 * 关于我们：应用名和版本号
 */
public class AboutUsActivity extends BaseActivity {
    private ImageView back;
    private TextView version;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.about_us_back_iv);
        version = findViewById(R.id.about_us_version_tv);
    }

    @Override
    protected void initData() {
        version.setText("版本号：" + AppUtils.getAppVersionName());
    }

    @Override
    protected void initEvents() {
        back.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        // Only the back image's id is handled, so a click from any other view does nothing.
        switch (v.getId()) {
            case R.id.about_us_back_iv:
                finish();
                break;
        }
    }
}
