/*
 * Runs the app's main screen: a bottom bar of three tab rows that swap fragments in one container.
 * Each fragment is created on its first selection, kept in a field, and afterwards only shown or
 * hidden. Each selection first greys all tabs. It then highlights the chosen tab, hides every
 * existing fragment, and adds or shows the chosen one in a single transaction. Selecting the first
 * or meal tab also calls the refresh listener a fragment has registered for it. setTabSelection
 * needs the views from initViews and the FragmentManager set in initEvents.
 */
package com.evnoto.broadband;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.broadband.base.BaseActivity;
import com.evnoto.broadband.fragment.MyInformationFragment;
import com.evnoto.broadband.fragment.MyMealFragment;
import com.evnoto.broadband.fragment.NetManageFragment;
import com.evnoto.broadband.manager.ActivityCollector;
import com.evnoto.broadband.utils.SpUtils;

public class MainActivity extends BaseActivity {

    /**
     * Clickable tab rows; processClick maps each row id to a tab index.
     */
    private View mMyMeal_rl,mNetManage_rl,mMyInfor_rl;

    private ImageView mNetManage_iv,mMyMeal_iv,mMyInformation_iv;

    private TextView mNetManage_tv, mMyMeal_tv,mMyInformation_tv;
    private Fragment mNetManageFragment;
    private Fragment mMyBillFragment;
    private Fragment mMyMealFragment;
    private Fragment mMyInformationFragment;

    /**
     * Time of the back press that last showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    private FragmentManager mFragmentManager;

    /**
     * Set through setRefreshListener; called each time the meal tab (index 2) is selected, and
     * skipped while null.
     */
    public RefreshListener listener;

    /**
     * Set through setRefreshCurrentListener; called each time the first tab (index 0) is selected,
     * and skipped while null.
     */
    public RefreshCurrentStateListener currentStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的Fragment：initEvents总是新建并显示第一个标签页
        super.onCreate(null);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        mNetManage_rl = findViewById(R.id.netManage_layout);
        mMyMeal_rl = findViewById(R.id.my_meal_layout);
        mMyInfor_rl = findViewById(R.id.my_infor_layout);

        mNetManage_iv = findViewById(R.id.net_manage_iv);
        mMyMeal_iv = findViewById(R.id.my_meal_iv);
        mMyInformation_iv = findViewById(R.id.my_infor_iv);


        mNetManage_tv = findViewById(R.id.net_manage_tv);
        mMyMeal_tv = findViewById(R.id.my_meal_tv);
        mMyInformation_tv = findViewById(R.id.my_information_tv);

        // The activity itself is the click listener for all three rows.
        mNetManage_rl.setOnClickListener(this);
        mMyMeal_rl.setOnClickListener(this);
        mMyInfor_rl.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * 密码过期Dialog提示
     */
    private void showEditPassDialog() {
        // The dialog only informs the user: its single button just dismisses it and nothing else
        // runs.
        new AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("您的登陆密码使用时间过长，出于安全考虑建议尽快修改。")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void initEvents() {
        mFragmentManager = getSupportFragmentManager();

        //密码使用时间过长，提示更改密码
        if (SpUtils.getInstance().getBoolValue("isEditPass")) {
            showEditPassDialog();
            SpUtils.getInstance().putValue("isEditPass",false);
        }

        // Every creation starts on the first tab.
        setTabSelection(0);

    }

    /**
     * Only one listener is held, so a later registration replaces the earlier one.
     */
    public void setRefreshListener(RefreshListener listener){
        this.listener = listener;
    }

    public void setRefreshCurrentListener(RefreshCurrentStateListener listener){
        this.currentStateListener = listener;
    }

    @Override
    protected void processClick(View v) {
        // Index 1 is never used. The info row passes 3, which setTabSelection handles in its
        // default branch. Ids not listed here change nothing.
        switch (v.getId()) {
            case R.id.netManage_layout:
                setTabSelection(0);
                break;
            case R.id.my_meal_layout:
                setTabSelection(2);
                break;
            case R.id.my_infor_layout:
                setTabSelection(3);
                break;
        }
    }

    /**
     * 设定选中效果
     *
     * @param index 选中项
     */
    private void setTabSelection(int index) {
        // Greying every tab first leaves exactly one highlighted after the switch below.
        clearSelection();
        // 开启一个Fragment事务
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hiding all created fragments before adding or showing one keeps only the chosen fragment
        // visible; a newly added fragment is visible by default.
        hideFragments(transaction);
        switch (index) {
            case 0:
                mNetManage_iv.setImageResource(R.drawable.wifi_pic);
                mNetManage_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                // The fragment is created lazily and stored, so later selections reuse the same
                // instance instead of adding another to the container.
                if (mNetManageFragment == null) {
                    mNetManageFragment = new NetManageFragment();
                    transaction.add(R.id.container_fram, mNetManageFragment);
                } else {
                    transaction.show(mNetManageFragment);
                }

                // This runs before commit and also on the initial selection from initEvents, when
                // no listener may be registered yet.
                if (currentStateListener != null){
                    currentStateListener.setRefreshCurrentStateListener();
                }
                break;
            case 2:
                mMyMeal_iv.setImageResource(R.drawable.my_meal_pressed);
                mMyMeal_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (mMyMealFragment == null) {
                    mMyMealFragment = new MyMealFragment();
                    transaction.add(R.id.container_fram, mMyMealFragment);
                } else {
                    transaction.show(mMyMealFragment);
                }

                if (listener != null){
                    listener.setRefreshListener();
                }
                break;
            // Catches index 3 from the info row, and any other value passed in.
            default:
                mMyInformation_iv.setImageResource(R.drawable.my_infor_pressed);
                mMyInformation_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (mMyInformationFragment == null) {
                    mMyInformationFragment = new MyInformationFragment();
                    transaction.add(R.id.container_fram, mMyInformationFragment);
                } else {
                    transaction.show(mMyInformationFragment);
                }
                break;
        }
        // commit only schedules the transaction, so the fragment changes are applied after this
        // method returns.
        transaction.commit();
    }

    public interface RefreshListener {
        void setRefreshListener();
    }

    public interface RefreshCurrentStateListener {
        void setRefreshCurrentStateListener();
    }

    /**
     * 清除掉所有的选中状态
     */
    private void clearSelection() {
        //将三个ImageView置为未选中，文字置为灰色
        mNetManage_iv.setImageResource(R.drawable.net_manage_nor);
        mNetManage_tv .setTextColor(Color.GRAY);
        mMyMeal_iv.setImageResource(R.drawable.my_meal_normal);
        mMyMeal_tv.setTextColor(Color.GRAY);
        mMyInformation_iv.setImageResource(R.drawable.my_infor_normal);
        mMyInformation_tv.setTextColor(Color.GRAY);
    }

    /**
     * 将四个Fragment隐藏
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Each check is needed because fragments exist only after their tab has been selected
        // once; hiding null would fail.
        if (mNetManageFragment != null) {
            transaction.hide(mNetManageFragment);
        }
        if (mMyBillFragment != null) {
            transaction.hide(mMyBillFragment);
        }
        if (mMyMealFragment != null) {
            transaction.hide(mMyMealFragment);
        }
        if (mMyInformationFragment != null) {
            transaction.hide(mMyInformationFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Requiring repeat count 0 ignores the auto-repeat events sent while the key is held, so
        // holding Back cannot trigger both presses.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            exit();//退出系统
            flag = true;//返回true，表示已处理返回键
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 退出系统
     */
    public void exit() {
        // Example: with mExitTime at 0, the first press shows the toast and records now. A press
        // 1500 ms later passes 1500 ≤ 2000 and exits. A press 2500 ms later shows the toast again
        // and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            showToast("再按一次退出系统！");
            mExitTime = System.currentTimeMillis();
        } else {
            // Closes the activities gathered by ActivityCollector, then this one.
            ActivityCollector.finishAll();
            finish();
        }
    }
}
