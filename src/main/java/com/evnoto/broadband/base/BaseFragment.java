/*
 * Base for the app's fragments: it fixes the order of the setup hooks, routes every click to
 * viewClick, and holds one reusable toast and one progress dialog per fragment. onError and
 * onSuccess close the dialog, and onError also shows the message. parseIP probes a URL and stores
 * the outcome in SpUtils under the key whichHost.
 */
package com.evnoto.broadband.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evnoto.broadband.R;
import com.evnoto.broadband.utils.SpUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity. It is set in onViewCreated, before the hooks run, so every helper and
     * subclass hook can use it from then on.
     */
    protected Activity mContext;
    protected Toast mToast;
    protected ProgressDialog mProgressDialog;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the hooks below, because showToast, showProgress and the subclasses'
        // requests all depend on mContext.
        mContext = getActivity();
        setBase();
        // Views are found first, then data is set up, then listeners and requests are attached, so
        // initEvent can rely on both.
        initView(view);
        initData();
        initEvent(view);
    }

    private void setBase() {
    }

    public void showToast(String msg) {//首先创建一个变量，判断当前是否存在Toast，有：则修改内容，没有：创建
        if(mToast==null){
            mToast = Toast.makeText(mContext,msg,Toast.LENGTH_SHORT);
        }else{
            mToast.setText(msg);
        }
        if("main".equals(Thread.currentThread().getName())){//判断当前是不是在主线程，如果是，则在主线程直接显示，
            // 如果不是,则跳转到主线程！
            mToast.show();
        }else{
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mToast.show();
                }
            });
        }
    }

    public void showProgress(String msg) {
        showProgress(msg,true);
    }

    public void showProgress(String msg,boolean isCanceled) {
        // One dialog is created lazily and reused, so repeated calls only change its message and
        // cancelability instead of stacking dialogs.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext, 0);
        // A null or empty message falls back to the R.string.loading text.
        if (TextUtils.isEmpty(msg))
            msg = getString(R.string.loading);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(isCanceled);
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    public void hideProgress() {
        // Creating a dialog when none exists lets the isShowing check run without a null test. A
        // new dialog is not showing, so nothing is dismissed.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext, 0);
        // Dismissing is skipped while the activity is finishing.
        if (mProgressDialog.isShowing() && !mContext.isFinishing())
            mProgressDialog.dismiss();
    }

    public void onSuccess() {
        hideProgress();
    }

    public void onError(String result) {
        hideProgress();
        showToast(result);
    }

    public void parseIP(String url){
        RequestParams params = new RequestParams(url);
        // A cache age of 0 keeps a cached reply from standing in for a live answer. The 3000 ms
        // connect timeout decides how fast an unreachable URL counts as failed.
        params.setCacheMaxAge(0);
        params.setConnectTimeout(3000);//设置网络请求超时时间。
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //使用标志来区分用哪个IP
                SpUtils.getInstance().putValue("whichHost",true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SpUtils.getInstance().putValue("whichHost",false);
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
    public void onClick(View view) {
        // Every view given this fragment as its click listener ends up in the subclass's
        // viewClick.
        viewClick(view);
    }

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent(View view);

    protected abstract void viewClick(View view);
}
