/*
 * Abstract base activity that fixes the startup order for every screen and adds shared helpers for
 * dialogs, toasts, login and update prompts. onCreate sets up the window, lets the subclass set
 * its layout, then reads screen metrics, checks the network, fetches the pushed announcement and
 * registers with ActivityCollector, and only then calls the subclass view, data and event hooks.
 * The announcement request leads into the version check, either at once when there is no
 * announcement or after the user confirms it. SpUtils flags isClickHome, isShowedAboutInfo and
 * isShowedUpdateInfo are shared state: each is read and then cleared, so its action runs once per
 * time the flag is set. Home-key and connectivity receivers are registered in onResume and
 * released in onPause.
 */
package com.evnoto.broadband.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnoto.broadband.R;
import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.customview.NetErrorDialog;
import com.evnoto.broadband.customview.PushInfoSelfDialog;
import com.evnoto.broadband.customview.SelfDialog;
import com.evnoto.broadband.manager.ActivityCollector;
import com.evnoto.broadband.manager.UpdateManager;
import com.evnoto.broadband.receiver.HomeWatcherReceiver;
import com.evnoto.broadband.receiver.InternetBroadcastReceiver;
import com.evnoto.broadband.receiver.NetBroadcastReceiver;
import com.evnoto.broadband.receiver.NetBroadcastReceiver.NetListener;
import com.evnoto.broadband.utils.AppUtils;
import com.evnoto.broadband.utils.CommonUtil;
import com.evnoto.broadband.utils.LogUtil;
import com.evnoto.broadband.utils.NetUtil;
import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 基类Activity
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements
		OnClickListener {
	private final static String TAG = BaseActivity.class.getSimpleName();
	protected int mScreenWidth;
	protected int mScreenHeight;
	protected Context mContext;
	private NetErrorDialog mNetDialog;
	/**
	 * Result of NetUtil.getNetWorkState, stored by inspectNet; it holds -2 only until the first
	 * check during onCreate.
	 */
	private int netMobile = -2;// 网络接入方式
	private HomeWatcherReceiver mHomeKeyReceiver = null;
	protected ProgressDialog mProgressDialog;
	private SelfDialog updateDialog;
	protected Toast mToast;
	private BroadcastReceiver receiver;
	private boolean isUpdate;
	/**
	 * Set only by a successful checkGengXin response; downloadAPK does nothing while it is still
	 * empty.
	 */
	private String apkPath;// 更新版本的地址
	private String aboutInfo;//推送的公告信息

	/**
	 * 初始化各控件
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化监听事件
	 */
	protected abstract void initEvents();

	/**
	 * 设置Layout布局
	 */
	protected abstract void setContentView();

	protected abstract void processClick(View v);
	/**
	 * Kept in a field so onDestroy can dismiss an announcement dialog that is still open.
	 */
	private PushInfoSelfDialog pushInfoDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBase();
		setContentView();
		initCommonData();
		initCommonEvent();
		initViews();
		initData();
		initEvents();

	}

	/**
	 * Only refreshes netMobile; it does not show anything when there is no connection.
	 */
	public void inspectNet() {
		this.netMobile = NetUtil.getNetWorkState(this);
	}

	private void setBase() {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setStatusBarTranslucent();
	}
	/**
	 * 设置状态栏透明
	 */
	protected void setStatusBarTranslucent() {
		// On Lollipop and later the layout extends behind the status bar, and the bar is painted
		// fully transparent. On KitKat only the translucent-status flag is added. On older
		// versions nothing changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the activity comes back to the foreground, it retries the host switch. This only
		// does work if the isClickHome flag was set while the app was away.
		resetIPOne(UrlAPI.getInstance().RESET_IP_ONE);
	}

	private void initCommonEvent() {
		inspectNet();
		getPushInfo();
		ActivityCollector.addActivity(this);
	}

	/**
	 * 切换主机
	 */
	public void resetIPOne(final String targetUrl) {
		// Both outcomes clear isClickHome, so one set flag gives at most one probe. whichHost
		// records whether the probe of targetUrl succeeded (true) or failed (false). A cancelled
		// request leaves both flags as they were. setCacheMaxAge(0) keeps a cached reply from
		// standing in for a real probe.
		if (SpUtils.getInstance().getBoolValue("isClickHome")) {
			RequestParams params = new RequestParams(targetUrl);
			params.setCacheMaxAge(0);
			x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {

						@Override
						public void onCancelled(CancelledException cex) {

						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							SpUtils.getInstance().putValue("whichHost", false);
							SpUtils.getInstance().putValue("isClickHome", false);
						}

						@Override
						public void onFinished() {
						}

						@Override
						public void onSuccess(String json) {
							SpUtils.getInstance().putValue("whichHost", true);
							SpUtils.getInstance().putValue("isClickHome", false);
						}
					});
		}
	}

	/**
	 * 注册广播
	 * 
	 */

	private void registerBroadrecevicer() {
		// A fresh receiver is created on every onResume. onPause unregisters it and nulls the
		// field, which keeps each registration paired with one unregistration.
		receiver = new InternetBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 注册home键监听 */
		registerHomeKeyReceiver(this);
		registerBroadrecevicer();
		// Each resume installs a listener that only reacts to NetUtil.NETWORK_NONE, showing the
		// two-second error dialog. Other state changes are ignored.
		NetBroadcastReceiver.setNetListener(new NetListener() {
			@Override
			public void onNetChange(int netWorkState) {
				if (netWorkState == NetUtil.NETWORK_NONE) {
					showThenDismissNetErrorDialog();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		/** 解除注册HOME监听广播 */
		unregisterHomeKeyReceiver(this);
		// The null check and the reset prevent a second unregister of the same receiver, which
		// Android rejects with an exception.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onPause();
	}

	/** 注册home键广播 */
	private void registerHomeKeyReceiver(Context context) {
		// Called from onResume, so a new HomeWatcherReceiver instance is registered on every
		// resume.
		Log.i("TAG", "registerHomeKeyReceiver");
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/** 解除注册HOME监听广播 */
	private void unregisterHomeKeyReceiver(Context context) {
		Log.i("TAG", "unregisterHomeKeyReceiver");
		// The guard covers the case where no home-key receiver has been created yet.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	/**
	 * Posts platform=0 to the update endpoint. Errors and cancellations are silently ignored. A
	 * success with a zero return code stores apkPath whether or not a dialog follows. The dialog
	 * appears only when the top activity is not WelcomeActivity, the version names differ and
	 * isShowedUpdateInfo is still true. That flag is then cleared, so later checks stay quiet
	 * until it is set again.
	 */
	public void checkGengXin() {
		RequestParams params = new RequestParams(UrlAPI.getInstance().getHost()+UrlAPI.getInstance().CHECK_UPDATE);
		params.addBodyParameter("platform", "0");
		params.setCacheMaxAge(0);
		x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String json) {
				LogUtil.printLOG(json);
				if (ParseJsonUtil.getReturnCodeForZero(json)) {
					String currentVersion = AppUtils.getAppVersionName();
					String version = ParseJsonUtil.getAppVersion(json);
					apkPath = ParseJsonUtil.getApkPath(json);
					if (!getTopActivity(mContext).contains(
							"WelcomeActivity")) {
						// This is plain string inequality, not an ordering. For example, local
						// "1.10" against server "1.9" still counts as different and triggers the
						// prompt.
						if (!currentVersion.equals(version)) {
							if (SpUtils.getInstance().getBoolValue("isShowedUpdateInfo")) {
								SpUtils.getInstance().putValue("isShowedUpdateInfo",false);
								showDialogUpdate();
							}
						}
					}
				}
			}
		});
	}

	private void initCommonData() {
		// Screen size is read once at creation. Subclasses reading mScreenWidth or mScreenHeight
		// get the values from that moment.
		mContext = this;
		// 获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
	}

	/**
	 * 显示然后消失的网络错误提醒
	 */
	protected void showThenDismissNetErrorDialog() {
		// Each call builds a new dialog. The local copy pins the timer to this dialog, so a later
		// call that replaces mNetDialog cannot change which dialog this timer closes. After 2000
		// ms the task dismisses it and cancels its own Timer, ending that Timer's thread.
		mNetDialog = new NetErrorDialog(mContext);
		mNetDialog.show();
		final NetErrorDialog shownDialog = mNetDialog;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				shownDialog.dismiss();
				timer.cancel();
			}
		}, 2 * 1000);
	}

	public void showProgress(String msg) {
		showProgress(msg, true);
	}

	/**
	 * One dialog is created lazily and reused. A null or empty msg falls back to R.string.loading.
	 * Calling this again while the dialog is showing only updates its message and cancelability.
	 */
	public void showProgress(String msg, boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, 0);
		}
		msg = TextUtils.isEmpty(msg) ? getString(R.string.loading) : msg;
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Creates the dialog when absent so the isShowing check never dereferences null. Dismissal is
	 * skipped while the activity is finishing.
	 */
	public void hideProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, 0);
		}
		if (mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.dismiss();
		}
	}

	public void onSuccess() {
		hideProgress();
	}

	public void onError(String errorMsg) {
		hideProgress();
		showToast(errorMsg);
	}

	/**
	 * A single Toast is reused, so rapid calls replace the visible text instead of queueing
	 * several toasts. The thread is detected by its name. Any thread not named "main" has show
	 * posted to the UI thread.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}

		if ("main".equals(Thread.currentThread().getName())) {
			mToast.show();
		} else {// 用于子线程直接调用
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mToast.show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Subclasses register this activity as the click listener and handle clicks in
		// processClick.
		processClick(v);
	}

	private static long lastClickTime;

	private long DELAY_TIME = 2000l;

	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < DELAY_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 3 dip at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
	 */
	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any open update or announcement dialog so it does not outlive its window.
		// Removing the activity from ActivityCollector balances the add in initCommonEvent.
		super.onDestroy();
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
		if(pushInfoDialog !=null){
			pushInfoDialog.dismiss();
		}
		ActivityCollector.removeActivity(this);
	}

	/**
	 * 监听一个EditText内容的变化使得 Button字体颜色改变
	 * 
	 * @param editText
	 * @param button
	 * @param grayColor
	 * @param normalColor
	 * @param imageView
	 */
	protected void watchTextContentChange(final EditText editText,
			final Button button, final int grayColor, final int normalColor,
			final ImageView imageView) {
		// The button uses grayColor while the field is empty and normalColor otherwise. The
		// optional icon follows count, the number of characters this edit inserted, so a pure
		// deletion hides it even when text remains. afterTextChanged then shows it again if the
		// field is non-empty. Net effect: the icon is visible exactly when the field has text.
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(editText.getText().toString())) {
					button.setTextColor(grayColor);
				} else {
					button.setTextColor(normalColor);
				}
				if (imageView != null) {
					if (count == 0) {
						imageView.setVisibility(View.INVISIBLE);
					} else {
						imageView.setVisibility(View.VISIBLE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This reads the text before the edit is applied. Its color is provisional, and
				// onTextChanged overwrites it with the result for the new text.
				if (TextUtils.isEmpty(editText.getText().toString())) {
					button.setTextColor(grayColor);
				} else {
					button.setTextColor(normalColor);
				}
			}

			public void afterTextChanged(Editable s) {
				if (imageView != null
						&& !"".equals(editText.getText().toString())) {
					imageView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 为两个EditText 注册内容
	 * 
	 * @param editText1
	 * @param editText2
	 * @param button
	 * @param grayColor
	 */
	protected void watchTextContentChange(final EditText editText1,
			final EditText editText2, final Button button,
			final int grayColor, final int normalColor) {
		// The button turns normalColor only when both fields are non-empty. The same check is
		// attached to each field, so editing either one re-evaluates both. beforeTextChanged grays
		// the button first, and onTextChanged restores the color when the condition still holds.
		editText1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			public void afterTextChanged(Editable s) {

			}
		});
		editText2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 为3个esitText 注册内容变化。并且通过一个按钮的字体颜色变化来提示
	 * 
	 * @param editText1
	 * @param editText2
	 * @param editText3
	 * @param button
	 * @param grayColor
	 */
	protected void watchTextContentChange(final EditText editText1,
			final EditText editText2, final EditText editText3,
			final Button button, final int grayColor, final int normalColor) {
		// Same rule extended to three fields: any empty field leaves the button gray.
		editText1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())
						&& !"".equals(editText3.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			public void afterTextChanged(Editable s) {

			}
		});
		editText2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())
						&& !"".equals(editText3.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			public void afterTextChanged(Editable s) {

			}
		});
		editText3.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())
						&& !"".equals(editText3.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 注册4个内容变化来显示第五个按钮颜色
	 * 
	 * @param editText1
	 * @param editText2
	 * @param editText3
	 * @param editText4
	 * @param button
	 * @param grayColor
	 */
	protected void watchTextContentChange(final EditText editText1,
			final EditText editText2, final EditText editText3,
			final EditText editText4, final Button button,
			final int grayColor, final int normalColor) {
		// Same rule for four fields. Every field gets an identical watcher, so the button color
		// always reflects all four after any edit.
		editText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())
						&& !"".equals(editText3.getText().toString())
						&& !"".equals(editText4.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())
						&& !"".equals(editText3.getText().toString())
						&& !"".equals(editText4.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())
						&& !"".equals(editText3.getText().toString())
						&& !"".equals(editText4.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(editText1.getText().toString())
						&& !"".equals(editText2.getText().toString())
						&& !"".equals(editText3.getText().toString())
						&& !"".equals(editText4.getText().toString())) {
					button.setTextColor(normalColor);
				} else {
					button.setTextColor(grayColor);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				button.setTextColor(grayColor);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 登录
	 * 
	 * @param usernm
	 * @param passwd
	 */
	public void commonLogin(final String usernm, final String passwd) {
		// Shows a progress dialog the user cannot cancel, which stays up until a callback hides
		// it. The request sends the MD5 of the trimmed password and uses a 3-second connect
		// timeout. Success requires a zero return code. It then stores usernm, the returned userId
		// and the passwd argument, hides progress and calls the successLogin hook. Any other reply
		// shows the server's error message.
		showProgress("正在登录", false);
		RequestParams params = new RequestParams(UrlAPI.getInstance().getHost()+UrlAPI.getInstance().USER_LOGIN);
		params.addBodyParameter("usernm", usernm);
		params.addBodyParameter("passwd",CommonUtil.md5(passwd.trim()));
		params.setConnectTimeout(3 * 1000);
		params.setCacheMaxAge(0);
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("有错误！");
				hideProgress();
			}

			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String json) {
				LogUtil.printLOG(json);
				if (ParseJsonUtil.getReturnCodeForZero(json)) {
					String userId = ParseJsonUtil.parseJsongetUserID(json);
					// 写入Sp
					SpUtils.getInstance().putValue("usernm", usernm);
					SpUtils.getInstance().putValue("userId", userId);
					SpUtils.getInstance().putValue("passwd", passwd);
					hideProgress();
					successLogin();
				} else {
					showToast(ParseJsonUtil.getErrorMsg(json));
					hideProgress();
				}
			}
		});
	}
	/**
	 * 获取Token
	 */
	public void commonRequestToken(final String usernm,final String passwd,final String userId){
		// Unlike commonLogin, the password is hashed without trimming, and success is signalled by
		// status "1" instead of a zero return code. On success the token and the three credentials
		// are stored before successLogin runs. Every outcome except cancellation hides the
		// progress dialog.
		RequestParams params = new RequestParams(UrlAPI.getInstance().getHost()+UrlAPI.getInstance().GET_TOKEN);
		params.addBodyParameter("usernm", usernm);
		params.addBodyParameter("passwd",CommonUtil.md5(passwd));
		params.addBodyParameter("userId", userId);
		params.setCacheMaxAge(0);
		params.setConnectTimeout(3 * 1000);
		x.http().post(params,new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("登录失败！");
				hideProgress();
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String json) {
				// 响应中含有token，不写入日志
				String status = ParseJsonUtil.getStatus(json);
				if("1".equals(status)){
					SpUtils.getInstance().putValue("token", ParseJsonUtil.getToken(json));
					// 写入Sp
					SpUtils.getInstance().putValue("usernm", usernm);
					SpUtils.getInstance().putValue("userId", userId);
					SpUtils.getInstance().putValue("passwd", passwd);
					hideProgress();
					successLogin();
				} else {
					hideProgress();
					showToast(ParseJsonUtil.getDesc(json));
				}
			}
		});
	}
	/**
	 * 登录成功后重写方法
	 */
	public void successLogin() {
	}

	/**
	 * The dialog is stored in a field so onDestroy can dismiss it. Both buttons close it first.
	 */
	public void showDialogUpdate() {
		updateDialog = new SelfDialog(this);
		updateDialog.setTitle("");
		updateDialog.setMessage("有版本需要更新，确定更新吗？");
		updateDialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {//6.0后权限申请
				updateDialog.dismiss();
				// Request code 1 must match the case in onRequestPermissionsResult. If permission
				// is granted there, that handler starts the same downloadAPK call as this else
				// branch.
				if (ContextCompat.checkSelfPermission(mContext,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					// 申请WRITE_EXTERNAL_STORAGE权限
					ActivityCompat.requestPermissions(BaseActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							1);
				}else{
					downloadAPK();
				}
			}
		});
		updateDialog.setNoOnclickListener("取消", new SelfDialog.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				updateDialog.dismiss();
			}
		});
		updateDialog.show();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// A cancelled request arrives with an empty grantResults and is treated as a refusal.
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
					downloadAPK();
				} else {//拒绝
					showToast("你拒绝了权限！");
				}
				break;
			default:
		}
	}
	

	/**
	 * Does nothing until a successful update check has stored apkPath.
	 */
	public void downloadAPK() {
		if(!TextUtils.isEmpty(apkPath)){
			UpdateManager mUpdateManager = new UpdateManager(mContext);
			mUpdateManager.downloadFile(apkPath);
		}
	}

	/**
	 * Runs from initCommonEvent on every onCreate. Its errors and cancellations are ignored, so on
	 * failure neither the announcement nor the update check happens on this path.
	 */
	public void getPushInfo() {
		RequestParams params = new RequestParams(UrlAPI.getInstance().getHost()+UrlAPI.getInstance().GET_PUSH_INFO);
		params.setCacheMaxAge(0);
		x.http().get(params,new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onSuccess(String json) {
				LogUtil.printLOG(json);
				if (ParseJsonUtil.getReturnCodeForZero(json)) {
					String about = ParseJsonUtil.getAbout(json);
					// With no announcement, the update check runs at once. With one, the check
					// waits until the user confirms the announcement dialog. If that dialog is not
					// allowed (the top activity is WelcomeActivity or isShowedAboutInfo is false),
					// no update check starts from here.
					if (!TextUtils.isEmpty(about)) {
						if (!getTopActivity(mContext).contains("WelcomeActivity")) {
							if (SpUtils.getInstance().getBoolValue("isShowedAboutInfo")) {
								SpUtils.getInstance().putValue("isShowedAboutInfo", false);
								showDialogAboutInfo(about);
							}
						}
					}else{
						checkGengXin();
					}
				}
			}
		});
	}
	/**
	 * Returns the ComponentName string of the top task's activity, which contains the class name,
	 * so callers can match it with contains. Returns null when the system gives no task list.
	 */
	public String getTopActivity(Context mContext){
        String topActivity = null;
        ActivityManager am = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if(runningTaskInfos != null){
            topActivity = runningTaskInfos.get(0).topActivity.toString(); 
        }
        return topActivity;
    }
	/**
	 * Confirming the announcement both closes it and starts the version check, continuing the
	 * chain from getPushInfo.
	 */
	public void showDialogAboutInfo(String message){
		pushInfoDialog = new PushInfoSelfDialog(BaseActivity.this);
		pushInfoDialog.setMessage(message);
		pushInfoDialog.setYesOnclickListener("确定", new PushInfoSelfDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				pushInfoDialog.dismiss();
				checkGengXin();
			}
		});
		pushInfoDialog.show();
		
	}
	
}
