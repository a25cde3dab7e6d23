/*
 * Drives FirstLoginActivity through the update flow against the backend. First comes the
 * announcement dialog (PushInfoSelfDialog) with the seed's about text, then the version dialog
 * (SelfDialog), the storage permission and the download to yuchuan/yuchuan.apk. The flow ends in
 * either an install intent or the file's deletion. signers() makes the shadow package manager
 * report the installed app's signer and the downloaded archive's signer. Equal signers lead to the
 * install; other cases lead to deletion. The tests edit the backend's live seed to steer which
 * dialogs appear.
 */
package com.evnoto.broadband;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.customview.PushInfoSelfDialog;
import com.evnoto.broadband.customview.SelfDialog;
import com.evnoto.broadband.manager.UpdateManager;
import com.evnoto.broadband.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The announcement, then the version check, permission, download and install or delete. */
public class UpdateTest extends AppTestBase {
    private Application app;
    private File apk;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Reported as mounted so the external storage directory is in use; apk is where the
        // install intent must point and whose size or absence the tests check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk = new File(Environment.getExternalStorageDirectory(), "yuchuan/yuchuan.apk");
    }

    /** The first screen after the splash, in front of its task as Android reports it. */
    private FirstLoginActivity firstScreen() {
        inFront(FirstLoginActivity.class);
        return Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Idles until the latest dialog is both of the given type and showing, then returns it; a
        // later dialog of another type keeps it waiting.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Another first screen, given time for the stand-in's answers, shows no dialog. */
    private void nextScreenShowsNothing() {
        int dialogs = ShadowDialog.getShownDialogs().size();
        firstScreen();
        // Idles for 1.5 s of real time so the backend's answers to the new screen arrive; any
        // dialog they caused would raise the count.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** The installed app's signer, and what Android reads from the archive at the download path. */
    private void signers(String installed, String archive) {
        // Equal strings here and in archive make the downloaded file match the installed app;
        // different strings make it fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(installed)};
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{new Signature(archive)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
    }

    /** The download succeeds, then the file is deleted with its toast. */
    private void downloadedThenDeleted(Runnable download) {
        int toasts = ShadowToast.shownToastCount();
        download.run();
        idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("下载失败，请检查网络和SD卡!", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
    }

    @Test
    public void announcementThenUpdateInstallsTheSameSignedApk() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        signers("0a0b0c", "0a0b0c");
        firstScreen();
        Dialog about = shown(PushInfoSelfDialog.class);
        // The message is exactly the seed's about text, which internet/getPushInfo returns.
        assertEquals(backend.seed().getString("about"), ((TextView) about.findViewById(R.id.dialog_message_tv)).getText().toString());
        about.findViewById(R.id.dialog_yes_btn).performClick();
        shown(SelfDialog.class).findViewById(R.id.dialog_yes_btn).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 32 KB is what apkBytes generates when no package file lies next to the seed, so the
        // whole body was written.
        assertEquals(32 * 1024, apk.length());
        // The download's progress dialog was shown and is dismissed before the install starts.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
        // once a launch: the next screen shows neither dialog again
        nextScreenShowsNothing();
    }

    @Test
    public void noAnnouncementGoesToTheVersionAndTheManifestVersionAsksNothing() throws Exception {
        backend.seed().put("about", "");
        firstScreen();
        shown(SelfDialog.class).findViewById(R.id.dialog_no_btn).performClick();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PushInfoSelfDialog));
        // a new launch whose version the stand-in also names
        SpUtils.getInstance().putValue("isShowedUpdateInfo", true);
        // internet/getAppVersion answers this version; with the update also marked as shown, the
        // next screen must ask nothing.
        backend.seed().getJSONObject("app").put("version", "1.0");
        nextScreenShowsNothing();
    }

    @Test
    public void refusedPermissionToastsAndAnyOtherFileIsDeleted() throws Exception {
        backend.seed().put("about", "");
        FirstLoginActivity activity = firstScreen();
        shown(SelfDialog.class).findViewById(R.id.dialog_yes_btn).performClick();
        // Confirming without the permission makes the activity request it, which Robolectric
        // records and also reports as a started permission activity.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // Robolectric does not answer the request, so the result is delivered by hand; a denial
        // gives the refusal toast.
        activity.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_DENIED});
        assertEquals("你拒绝了权限！", ShadowToast.getTextOfLatestToast());
        // granted: the stand-in's file is no APK
        downloadedThenDeleted(() -> activity.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED}));
        // an APK of this package from another signer
        signers("0a0b0c", "0d0e0f");
        // Calls downloadFile directly with the backend's package URL, skipping the dialogs and the
        // permission request.
        downloadedThenDeleted(() -> new UpdateManager(activity).downloadFile(UrlAPI.getInstance().getHost() + "/fisher/download/app.apk"));
        // Neither download started an install; the permission intent was already taken at the
        // earlier check.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
