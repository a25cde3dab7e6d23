/*
 * Downloads an APK from a given URL into a fixed file on external storage, shows the progress in a
 * horizontal dialog, and starts the system installer only when the file carries this app's package
 * name and the same signing certificates. downloadFile first calls checkSDCard, which sets
 * savePath and saveFilePath only when storage is mounted with more than 10 MB usable. Both the
 * request and the success callback read saveFilePath, so that check must run first. A package that
 * does not match is deleted and reported with a failure toast.
 */
package com.evnoto.broadband.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.evnoto.broadband.utils.AppUtils;
import com.evnoto.broadband.utils.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//app版本更新管理类

public class UpdateManager {
    private Context context;
    /**
     * 默认下载到sd卡中的包名
     */
    private String saveFilePath;
    private String savePath;
    /**
     * A new dialog is created on every download that passes the storage check.
     */
    private ProgressDialog progressDialog;

    /**
     * 判断sd卡是否存在如果存在设置
     */
    public boolean checkSDCard() {
        boolean flag = false;
        // On failure the paths keep their earlier values and only a toast is shown.
        if (isSdAvailable()) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuchuan/";
            // 保存的确切位置
            saveFilePath = savePath + "yuchuan.apk";
            flag = true;
        } else {
            ToastUtil.showShortToast("下载失败,存储空间不足!");
        }
        return flag;
    }

    /**
     * 带参数的构造函数
     */
    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 判断是否有SD卡，并且容量大于10M
     */
    public boolean isSdAvailable() {
        if (isSdMounted()) {
            File externalDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Strict comparison against 10,485,760 bytes, so exactly 10 MB free still counts as
            // unavailable.
            if (externalDir.getUsableSpace() > 1024 * 1024 * 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断sd卡是否存在
     */
    public boolean isSdMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 下载APP文件 联网下载
     */
    public void downloadFile(String url) {
        // When the check fails, nothing is requested and no dialog is created.
        if (checkSDCard()) {
            progressDialog = new ProgressDialog(context);
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(saveFilePath);

            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage("下载中...");
                    progressDialog.show();
                    // Byte counts are narrowed to int for the dialog; a total of 5,242,880 with
                    // current 2,621,440 shows the bar half full.
                    progressDialog.setMax((int) total);
                    progressDialog.setProgress((int) current);
                }

                @Override
                public void onSuccess(File file) {
                    ToastUtil.showShortToast("下载成功!");
                    // If nothing exists at the path, neither the install nor the failure toast
                    // happens, and only the success toast remains.
                    File myfile = new File(saveFilePath);
                    if (myfile.exists()) {
                        // ToastUtil reuses one toast, so the failure text replaces the success
                        // text already on screen.
                        if (isSignedAsInstalledApp(myfile)) {
                            AppUtils.installApk(context, myfile);
                        } else {
                            myfile.delete();
                            ToastUtil.showShortToast("下载失败，请检查网络和SD卡!");
                        }
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    throwable.printStackTrace();
                    ToastUtil.showShortToast("下载失败，请检查网络和SD卡!");
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 校验下载的apk与当前应用包名及签名一致
     */
    private boolean isSignedAsInstalledApp(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // Null when the file can't be parsed as a package, which leads to false.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !packageName.equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archiveInfo.signatures;
            Signature[] installedSigs = installedInfo.signatures;
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0 || installedSigs.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
