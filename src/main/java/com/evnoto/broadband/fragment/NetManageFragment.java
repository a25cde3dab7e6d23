/*
 * Runs the network screen: it shows live upload and download speeds, shows the user's satellite
 * connection state as reported by the server, and lets the user go online or offline. initEvent
 * starts a state request, an optional local IP probe and a one-second traffic timer, and it
 * registers a refresh hook with MainActivity. Clicks flow from viewClick through getNetStrategy
 * (only when no access rule ID is stored) to surf. surf then calls requestIPForUpLine and
 * requestUpLine, or requestDownLine. Each online or offline request ends by refreshing the state
 * after a delay. The button's label text acts as the shared online flag, and resultIP feeds the IP
 * mismatch check.
 */
package com.evnoto.broadband.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnoto.broadband.MainActivity;
import com.evnoto.broadband.R;
import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.application.YuChuanApplication;
import com.evnoto.broadband.base.BaseFragment;
import com.evnoto.broadband.utils.CommonUtil;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The text of mClickSurf_tv doubles as the online state: surf reads it to choose a direction, and
 * every server response rewrites it.
 */
public class NetManageFragment extends BaseFragment {
    private TextView mUpV_tv,
            mDownV_tv,
            mClickSurf_tv,
            weixing_name_tv;
    private ImageView mWifiAnimation_iv, weixing_conn_iv;
    private TextView weixingName;
    /**
     * Local IP parsed from the redirect in requestIP; it stays null unless whichHost is set and
     * the parse succeeds, and while null the IP comparison in requestUserCurrentState is skipped.
     */
    private String resultIP;
    /**
     * Kept apart from resultIP so an online attempt never changes the address used for the
     * mismatch check; it is null when the redirected URL has fewer than six '&' parts.
     */
    private String upLineResultIP;
    private TextView connState; // 连接状态
    /**
     * Byte deltas from the last timer tick, written on the Timer thread and read by runnables
     * posted to the UI thread.
     */
    private int mDown;
    private int mUp;

    // 定时器
    private Timer mTimer;
    /**
     * Each tick subtracts the previous totals from the current ones and then rolls the current
     * totals into the previous ones.
     */
    private Long mPreUpTotalData = 0L;
    private Long mNowDownTotalData = 0L;
    private Long mNowUpTotalData = 0L;
    private Long mPreDownTotalData = 0L;

    /**
     * Kept in fields so the request callbacks stop the same drawable that was started before the
     * request.
     */
    private AnimationDrawable upLineAnimation, downLineAnimation;
    private long lastClickTime;
    /**
     * Window in milliseconds within which a second click on the online/offline controls is
     * ignored.
     */
    private long DELAY_TIME = 2000; //防止重复点击控制时间


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_net_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View contentView) {
        mUpV_tv = contentView.findViewById(R.id.netMange_up_v_tv);
        mDownV_tv = contentView.findViewById(R.id.netManage_down_v_tv);
        mClickSurf_tv = contentView.findViewById(R.id.netSettings_click_surf_tv);
        weixing_name_tv = contentView.findViewById(R.id.weixing_name_tv);
        mWifiAnimation_iv = contentView.findViewById(R.id.wifi_animation_iv);
        weixing_conn_iv = contentView.findViewById(R.id.weixing_conn_iv);
        connState = contentView.findViewById(R.id.weixing_unconn_tv);  // 连接状态
        weixingName = contentView.findViewById(R.id.weixing_satellite_tv);
    }

    /**
     * Network work must stay off the UI thread, so the probe runs through executeInBackground and
     * posts any view work back with runOnUiThread.
     */
    private void requestIP() {
        // 从重定向后的地址中取出本机IP
        YuChuanApplication.executeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.sina.com.cn/");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setInstanceFollowRedirects(true);
                    conn.setUseCaches(false);
                    // 设置请求方法（GET/POST）
                    conn.setRequestMethod("GET");
                    // 发送请求
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 判断请求是否成功
                        resultIP = conn.getURL().toString().split("&")[5].split("=")[1];

                        // State is requested again once the IP is known, because the first request
                        // from initEvent may have run while resultIP was still null.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestUserCurrentState();
                            }
                        });
                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    // 关闭连接，释放资源
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 请求ip用于上线
     */
    private void requestIPForUpLine() {
        // Uses the same redirect probe as requestIP, but here the result decides whether going
        // online is allowed at all.
        YuChuanApplication.executeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("http://www.sina.com.cn/");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setInstanceFollowRedirects(true);
                    conn.setUseCaches(false);
                    // 设置请求方法（GET/POST）
                    conn.setRequestMethod("GET");
                    // 发送请求
                    conn.connect();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 判断请求是否成功
                        String[] subStr = conn.getURL().toString().split("&");
                        // The length check turns a short URL into null, which leads to the
                        // not-on-satellite toast. A sixth part without '=' still throws and is
                        // caught, so no toast appears.
                        upLineResultIP = subStr.length > 5 ? subStr[5].split("=")[1] : null;

                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty IP means the redirect carried no address, and
                                // the code treats that as not being on the satellite network.
                                if (!TextUtils.isEmpty(upLineResultIP)) {
                                    requestUpLine(upLineResultIP);
                                } else {
                                    showToast("未在卫星网络下，无法上线操作");
                                }
                            }
                        });

                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("未在卫星网络下，无法上线操作");
                            }
                        });
                    }
                    // 关闭连接，释放资源
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initEvent(View contentView) {
        // The probe runs only when the stored whichHost flag is true. Otherwise resultIP stays
        // null and the mismatch dialog never appears.
        if (SpUtils.getInstance().getBoolValue("whichHost")) {
            requestIP();
        }
        // 一进来先请求用户的当前状态，再访问速率及流量的相关信息
        requestUserCurrentState();
        // The baselines are taken before the timer starts, so the first tick (delay 0) shows
        // roughly 0 B/s rather than the totals since boot.
        mPreUpTotalData = getNetworkUpBytes();
        mPreDownTotalData = getNetworkDownBytes();
        mClickSurf_tv.setOnClickListener(this);
        mWifiAnimation_iv.setOnClickListener(this);
        // Runs every 1000 ms on the Timer's own thread, so each delta is bytes per second. Views
        // may only be touched on the UI thread, which is why every update is posted through
        // runOnUiThread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 获取上传流量
                mNowUpTotalData = getNetworkUpBytes();
                // If TrafficStats reports unsupported (-1), both totals are -1 and the delta is 0.
                mUp = (int) (mNowUpTotalData - mPreUpTotalData);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setV(mUp, mUpV_tv);
                    }
                });

                // 获取下载流量
                mNowDownTotalData = getNetworkDownBytes();
                mDown = (int) (mNowDownTotalData - mPreDownTotalData);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setV(mDown, mDownV_tv);
                    }
                });

                // Rolling the totals forward makes the next tick measure only the following
                // second.
                mPreUpTotalData = mNowUpTotalData;
                mPreDownTotalData = mNowDownTotalData;
            }
        }, 0, 1000);

        ((MainActivity) getActivity()).setRefreshCurrentListener(new MainActivity.RefreshCurrentStateListener() {
            @Override
            public void setRefreshCurrentStateListener() {
                requestUserCurrentState();
            }
        });
    }

    /**
     * The thresholds are strict and integer division truncates. For example, 1024 shows "1024B/s",
     * 1536 shows "1KB/s", and 3,000,000 divided by 1,048,576 shows "2M/s".
     */
    private void setV(int i, TextView mV_tv) {
        if (i > 1024) {
            if (i > 1024 * 1024) {
                mV_tv.setText(i / (1024 * 1024) + "M/s");
            } else {
                mV_tv.setText(i / 1024 + "KB/s");
            }
        } else {
            mV_tv.setText(i + "B/s");
        }
    }

    /**
     * Device-wide received bytes since boot across all interfaces, not only this app's traffic.
     */
    public long getNetworkDownBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * Device-wide transmitted bytes since boot across all interfaces.
     */
    public long getNetworkUpBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void viewClick(View view) {
        // The wifi icon and the button share one path, so both obey the same double-click window.
        switch (view.getId()) {
            case R.id.wifi_animation_iv: // wifi信号图标
            case R.id.netSettings_click_surf_tv: // 上网，断开按钮
                // 访问资格ID获取
                String AccessRuleID = SpUtils.getInstance().getStringValue("AccessRuleID");
                // Without a stored rule ID, getNetStrategy fetches one and then calls surf itself,
                // so the first click waits on that request.
                if (TextUtils.isEmpty(AccessRuleID)) {
                    getNetStrategy();
                } else {
                    surf();
                }
                break;
        }
    }

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        // Example: an accepted click at 10000 is followed by one at 11500, giving 1500, which is
        // rejected. A click at 12100 gives 2100, which is accepted. A rejected click does not move
        // lastClickTime, and a zero or negative gap counts as a new click.
        if (0 < timeD && timeD < DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 上线下线——共用
     */
    private void surf() {
        if (!isFastDoubleClick()) {
            // Label text that matches neither string makes the click do nothing.
            if ("点击上网".equals(mClickSurf_tv.getText().toString())) {
                requestIPForUpLine();
            } else if ("点击断开".equals(mClickSurf_tv.getText().toString())) {
                requestDownLine();
            }
        }
    }


    /**
     * 加载网络资费
     */
    private void getNetStrategy() {
        // Loads the tariff list from the server.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().FIND_ALL_NET_STRATEGY);
        params.addHeader("token", SpUtils.getInstance().getStringValue("token"));
        //设置缓存的保留时间
        params.setCacheMaxAge(0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                LogUtil.printLOG(json);
                if (ParseJsonUtil.getReturnCodeForZero(json)) {
                    // Picks the second entry (index 1) as the default rule and stores selectPos 1
                    // with it. The retried surf call then finds the stored ID and goes on to the
                    // online or offline step.
                    List<Map<String, String>> mStrategyData = ParseJsonUtil.parseJsonGetStrategy(json);
                    SpUtils.getInstance().putValue("AccessRuleID", mStrategyData.get(1).get("AccessRuleID"));
                    SpUtils.getInstance().putValue("selectPos", 1);
                    surf();
                } else {
                    showToast(ParseJsonUtil.getErrorMsg(json));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast("获取网络策略失败！");
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the per-second ticks, which would otherwise keep posting updates to this
        // fragment's views. It relies on initEvent having created the timer.
        mTimer.cancel();

    }


    /**
     * 请求上线
     */
    private void requestUpLine(final String resultIP) {
        // 开始动画
        mWifiAnimation_iv.setImageResource(R.drawable.wifi_animation);
        // The cast holds because the wifi_animation resource was set just above; the handle is
        // kept so the callbacks can stop it.
        upLineAnimation = (AnimationDrawable) mWifiAnimation_iv.getDrawable();
        upLineAnimation.start();
        // The body carries the stored username, the stored password passed through CommonUtil.md5,
        // the IP from the redirect, and the stored access rule ID.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().UPLOAD_LINE);
        LogUtil.printLOG("上线ip：" + UrlAPI.getInstance().getHost() + UrlAPI.getInstance().UPLOAD_LINE);
        params.addBodyParameter("UserName", SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("Password", CommonUtil.md5(SpUtils.getInstance().getStringValue("passwd")));
        params.addBodyParameter("Ip", resultIP);
        params.addBodyParameter("AccessRuleID", SpUtils.getInstance().getStringValue("AccessRuleID"));
        // 设置缓存的保留时间
        params.setCacheMaxAge(0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String json) {
                LogUtil.printLOG(json);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.printLOG(json);
                        // On success the label switches to the disconnect text and the icon to
                        // pressed; on failure the normal icon returns and the server's detail is
                        // shown.
                        if (ParseJsonUtil.getCode(json)) {
                            mClickSurf_tv.setText("点击断开");

                            upLineAnimation.stop();
                            mWifiAnimation_iv.setImageResource(R.drawable.wifi_pressed);
                            showToast("上线成功！");
                        } else {
                            upLineAnimation.stop();
                            mWifiAnimation_iv.setImageResource(R.drawable.wifi_normal);
                            showToast(ParseJsonUtil.getResultDetail(json));
                        }

                        // State is refreshed with a delay value of 2000 whatever the outcome, so
                        // the server's view finally decides the label and icons.
                        YuChuanApplication.executeInUiThreadAfterSeconds(new Runnable() {
                            @Override
                            public void run() {
                                requestUserCurrentState();
                            }
                        }, 2000);
                    }
                });

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("上线失败！");
                        // A transport error resets the icon to normal, which marks the offline
                        // state.
                        upLineAnimation.stop();
                        mWifiAnimation_iv.setImageResource(R.drawable.wifi_normal);
                        YuChuanApplication.executeInUiThreadAfterSeconds(new Runnable() {
                            @Override
                            public void run() {
                                requestUserCurrentState();
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Mirrors requestUpLine but sends only the credentials; no IP or access rule ID goes with the
     * request.
     */
    private void requestDownLine() {
        // 开始动画
        mWifiAnimation_iv.setImageResource(R.drawable.wifi_animation);
        downLineAnimation = (AnimationDrawable) mWifiAnimation_iv.getDrawable();
        downLineAnimation.start();
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().DOWN_LINE);
        LogUtil.printLOG("上线ip：" + UrlAPI.getInstance().getHost() + UrlAPI.getInstance().DOWN_LINE);
        params.addBodyParameter("UserName", SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("Password", CommonUtil.md5(SpUtils.getInstance().getStringValue("passwd")));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String json) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.printLOG(json);
                        if (ParseJsonUtil.getCode(json)) {
                            mClickSurf_tv.setText("点击上网");
                            downLineAnimation.stop();
                            mWifiAnimation_iv.setImageResource(R.drawable.wifi_normal);
                            showToast("下线成功！");
                            // Set at once for feedback; the delayed state refresh below overwrites
                            // it with the server's value.
                            connState.setText("未连接");
                        } else {
                            downLineAnimation.stop();
                            // On failure the pressed icon, which marks the online state, is
                            // restored.
                            mWifiAnimation_iv.setImageResource(R.drawable.wifi_pressed);
                            showToast(ParseJsonUtil.getResultDetail(json));
                        }

                        YuChuanApplication.executeInUiThreadAfterSeconds(new Runnable() {
                            @Override
                            public void run() {
                                requestUserCurrentState();
                            }
                        }, 2000);
                    }
                });

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("下线失败！");
                        downLineAnimation.stop();
                        // A transport error also restores the pressed icon, and the delayed
                        // refresh follows as in the success path.
                        mWifiAnimation_iv.setImageResource(R.drawable.wifi_pressed);
                        YuChuanApplication.executeInUiThreadAfterSeconds(new Runnable() {
                            @Override
                            public void run() {
                                requestUserCurrentState();
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * 请求用户当前状态
     */
    private void requestUserCurrentState() {
        // Also used as the refresh hook for MainActivity and after every online or offline
        // attempt, so it is the single place where the labels get their server-confirmed values.
        RequestParams params = new RequestParams(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().GET_USER_CURRENT_STATE);
        params.addBodyParameter("usernm", SpUtils.getInstance().getStringValue("usernm"));
        params.addBodyParameter("userId", SpUtils.getInstance().getStringValue("userId"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                // Only a zero return code updates the views, and only the first entry of the
                // parsed list is read; other codes are ignored without a message.
                if (ParseJsonUtil.getReturnCodeForZero(json)) {
                    LogUtil.printLOG(json);
                    // 请求用户状态
                    List<Map<String, String>> mUserStateData = ParseJsonUtil.parseJsonUserState(json);
                    // 设置状态
                    // 读取用户状态，进行UI处理
                    if ("0".equals(mUserStateData.get(0).get("state"))) {
                        connState.setText("已连接");
                        weixing_conn_iv.setImageResource(R.drawable.weixingconn_);
                    } else {
                        connState.setText("未连接");
                        weixing_conn_iv.setImageResource(R.drawable.weixingconn_no);
                    }
                    // An isbras value of "0" sets the online label and pressed icon, overriding
                    // whatever the online or offline callbacks set earlier.
                    if ("0".equals(mUserStateData.get(0).get("isbras"))) {
                        // 上线
                        mClickSurf_tv.setText("点击断开");
                        mWifiAnimation_iv.setImageResource(R.drawable.wifi_pressed);
                    } else {
                        // 下线
                        mClickSurf_tv.setText("点击上网");
                        mWifiAnimation_iv.setImageResource(R.drawable.wifi_normal);
                    }
                    // 卫星名称
                    weixingName.setText(mUserStateData.get(0).get("stateName"));
                    // 信号状态,信号强弱
                    weixing_name_tv.setText(mUserStateData.get(0).get("signalState"));

                    String ip = mUserStateData.get(0).get("IP");
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(resultIP) && !resultIP.equals(ip)) {
                        //提示强制下线
                        showDialog();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast("更新用户信息失败！");
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 显示询问是否下线的对话框
     */
    private void showDialog() {
        // Confirm sends requestDownLine, while cancel only closes the dialog, so the next
        // mismatching refresh asks again.
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("确定下线吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDownLine();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


}
