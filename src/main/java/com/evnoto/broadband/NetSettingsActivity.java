/*
 * Lets the user pick a network strategy from a list fetched from the server, and persists the
 * choice immediately. The choice is kept in SpUtils as "selectPos" (list position) and
 * "AccessRuleID" (that row's rule id). On start a saved position enables the confirm button. The
 * list is then fetched with the stored token. The first successful response builds the adapter and
 * highlights the saved position, or position 1 if none is saved. The confirm button only closes
 * the screen once a position exists.
 */
package com.evnoto.broadband;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.evnoto.broadband.adapter.NetSettingsAdapter;
import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseActivity;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetSettingsActivity extends BaseActivity
{

    private NetSettingsAdapter mAdapter;

    private ListView mListView;

    private ImageView mBack;

    private Button mNetSettingsAffirm_btn;

    /**
     * Rows parsed from the server response; each row's "AccessRuleID" value is what gets stored
     * when it is chosen.
     */
    private List<Map<String, String>> mData;

    /**
     * -1 means nothing chosen yet; processClick refuses to confirm in that state.
     */
    private int selectPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_net_settings);
    }

    @Override
    protected void initViews() {
        mBack = findViewById(R.id.netSettings_iv);
        mNetSettingsAffirm_btn = findViewById(R.id.net_settins_confirm_btn);
        mListView = findViewById(R.id.net_settings_listview);

    }

    @Override
    protected void initEvents() {
        // Empty until the request succeeds.
        mData = new ArrayList<>();

        mBack.setOnClickListener(this);
        mNetSettingsAffirm_btn.setOnClickListener(this);

        // A stored value other than -1 means an earlier choice exists, so the button is turned
        // white and the position is restored.
        if (SpUtils.getInstance().getIntegerValue("selectPos") != -1){
            mNetSettingsAffirm_btn.setTextColor(Color.WHITE);
            selectPos = SpUtils.getInstance().getIntegerValue("selectPos");
        }

        getNetStrategy();

        // listview监听，不刷新数据
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                mNetSettingsAffirm_btn.setTextColor(Color.WHITE);
                selectPos = position;
                SpUtils.getInstance().putValue("selectPos",position);
                mAdapter.setSelectPosition(position);
                mAdapter.notifyDataSetChanged();

                // Stores the tapped row's rule id next to its position, so both saved keys always
                // describe the same row.
                SpUtils.getInstance().putValue("AccessRuleID",mData.get(position).get("AccessRuleID"));
            }
        });
    }

    private void getNetStrategy(){
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().FIND_ALL_NET_STRATEGY);
        params.addHeader("token", SpUtils.getInstance().getStringValue("token"));
        // A cache age of 0 makes every visit fetch the list fresh.
        params.setCacheMaxAge(0);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtil.printLOG(response);
                if (ParseJsonUtil.getReturnCodeForZero(response)) {
                    mData = ParseJsonUtil.parseJsonGetStrategy(response);
                    // The adapter is only created when it is still null.
                    if (mAdapter == null){
                        mAdapter = new NetSettingsAdapter(mContext,mData);
                        mListView.setAdapter(mAdapter);

                        if (SpUtils.getInstance().getIntegerValue("selectPos") != -1){
                            mAdapter.setSelectPosition(SpUtils.getInstance().getIntegerValue("selectPos"));
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // With no saved choice, the second row (index 1) is chosen and saved.
                            // This needs at least two rows; with fewer, mData.get(1) throws
                            // IndexOutOfBoundsException.
                            selectPos = 1;
                            SpUtils.getInstance().putValue("AccessRuleID",mData.get(1).get("AccessRuleID"));
                            SpUtils.getInstance().putValue("selectPos",1);
                            mAdapter.setSelectPosition(1);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showToast(ParseJsonUtil.getErrorMsg(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("获取网络策略失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.netSettings_iv:
                finish();
                break;
            case R.id.net_settins_confirm_btn:
                // The choice was already saved when the row was tapped, so confirming only checks
                // that one exists and then closes.
                if (selectPos == -1) {
                    showToast("请选择网络策略！");
                } else {
                    showToast("注意：网络设置需下线后重新“点击上网”才能生效!");
                    finish();
                }
                break;
        }
    }
}
