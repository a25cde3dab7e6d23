/*
 * Covers the profile tab of MainActivity and the screens reached from it: changing the password,
 * the access-rule list with its details screen, About and the help page. opened clicks a row and
 * takes the started intent, so each call sees only the screen that click opened. Exit is checked
 * through SpUtils: the session keys are cleared while the number under usernm is kept.
 * changePassword builds ChangePassWordActivity on its own and submits one set of fields per call.
 */
package com.evnoto.broadband;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab and the screens its rows open. */
public class ProfileScreensTest extends SignedInBase {

    private MainActivity openProfile() {
        MainActivity main = openMain("13800000002", "10002", "abc12345");
        click(main, R.id.my_infor_layout);
        // The name check waits for the profile answer, since the view exists before its text
        // arrives.
        idleUntil(() -> main.findViewById(R.id.my_info_name_tv) != null && "李明".equals(text(main, R.id.my_info_name_tv)));
        return main;
    }

    private static String opened(MainActivity main, int row) {
        click(main, row);
        // getNextStartedActivity removes the intent it returns, so the next call cannot see this
        // one.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileShowsTheUserAndEachRowOpensItsScreen() {
        MainActivity main = openProfile();
        assertEquals("13800000002", text(main, R.id.phone_number_tv));
        assertEquals(ChangePassWordActivity.class.getName(), opened(main, R.id.my_info_changePassword_rl));
        assertEquals(AboutUsActivity.class.getName(), opened(main, R.id.my_info_aboutUs_rl));
        assertEquals(WebActivity.class.getName(), opened(main, R.id.userHelp_rl));
        assertEquals(NetSettingsActivity.class.getName(), opened(main, R.id.net_settings_rl));
    }

    @Test
    public void exitAsksThenClearsTheSessionAndOpensFirstLogin() {
        SpUtils sp = SpUtils.getInstance();
        // These values are set beforehand so the test can see exit clear them.
        sp.putValue("AccessRuleID", "3");
        sp.putValue("selectPos", 2);
        MainActivity main = openProfile();
        click(main, R.id.my_info_exitSystem_rl);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the dialog alone must leave the session in place.
        assertEquals("10002", sp.getStringValue("userId"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(main::isFinishing);
        assertEquals("", sp.getStringValue("userId"));
        assertEquals("", sp.getStringValue("AccessRuleID"));
        // Once cleared, selectPos reads -1 and AccessRuleID an empty string, while usernm keeps
        // the number.
        assertEquals(-1, sp.getIntegerValue("selectPos"));
        assertEquals("13800000002", sp.getStringValue("usernm"));
        assertEquals(FirstLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private ChangePassWordActivity changePassword(String old, String pw, String again) {
        // The activity is built without MainActivity, so the number is put under usernm first.
        SpUtils.getInstance().putValue("usernm", "13800000002");
        ChangePassWordActivity a = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
        type(a, R.id.old_password_et, old);
        type(a, R.id.new_password_et, pw);
        type(a, R.id.affirm_password_et, again);
        click(a, R.id.changePassword_affirm_btn);
        return a;
    }

    @Test
    public void changePasswordSendsOldAndNewMd5() {
        ChangePassWordActivity a = changePassword("abc12345", "new12345", "new12345");
        idleUntil(a::isFinishing);
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        // The backend stores the MD5 of the new password, while SpUtils keeps the plain text under
        // passwd.
        assertEquals(BackendServer.md5("new12345"), backend.passwordMd5("13800000002"));
        assertEquals("new12345", SpUtils.getInstance().getStringValue("passwd"));
    }

    @Test
    public void changePasswordChecksItsFieldsAndShowsTheServersError() {
        // Each row holds the old, new and confirm fields and the toast expected before any
        // request; 12345678 fails for having no letters.
        String[][] cases = {
                {"", "new12345", "new12345", "旧密码不能为空！"},
                {"abc12345", "", "new12345", "新密码不能为空！"},
                {"abc12345", "new12345", "", "确认密码不能为空！"},
                {"abc12345", "new12345", "new12346", "新密码和确认密码不同！"},
                {"abc12345", "12345678", "12345678", "新密码必须是8~16位字母和数字的组合！"}};
        for (String[] c : cases) {
            changePassword(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password passes the local checks and gets the server's error; the stored
        // hash stays that of abc12345.
        changePassword("wrong1234", "new12345", "new12345");
        idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(BackendServer.md5("abc12345"), backend.passwordMd5("13800000002"));
    }

    @Test
    public void netSettingsListsTheRulesStoresThePickAndShowsItsSummary() {
        NetSettingsActivity a = Robolectric.buildActivity(NetSettingsActivity.class).setup().get();
        ListView rules = a.findViewById(R.id.net_settings_listview);
        // The backend lists three rules; with nothing stored, rule 2 is picked on load.
        idleUntil(() -> rules.getAdapter() != null && rules.getChildCount() == 3);
        assertEquals("2", SpUtils.getInstance().getStringValue("AccessRuleID"));

        // Clicking row 0 stores that rule's id 1 and its position 0.
        rules.performItemClick(rules.getChildAt(0), 0, 0);
        assertEquals("1", SpUtils.getInstance().getStringValue("AccessRuleID"));
        assertEquals(0, SpUtils.getInstance().getIntegerValue("selectPos"));

        // The details icon starts its own intent, which is fed to DetailsNetActivity to read the
        // rule's text.
        rules.getChildAt(2).findViewById(R.id.details_iv).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        DetailsNetActivity d = Robolectric.buildActivity(DetailsNetActivity.class, details).setup().get();
        assertEquals("每日 23:00-07:00 可用，流量减半计费", text(d, R.id.strategyDetails_tv));

        // Confirming shows the reminder toast and closes the screen.
        click(a, R.id.net_settins_confirm_btn);
        assertEquals("注意：网络设置需下线后重新“点击上网”才能生效!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutUsShowsTheVersionAndHelpLoadsTheHostsPage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("版本号：1.0", text(about, R.id.about_us_version_tv));
        WebActivity help = Robolectric.buildActivity(WebActivity.class).setup().get();
        // The help page comes from the backend on backend.port, under /fisher/APP.html.
        assertEquals("http://127.0.0.1:" + Integer.getInteger("backend.port") + "/fisher/APP.html",
                shadowOf((WebView) help.findViewById(R.id.web_wv)).getLastLoadedUrl());
    }
}
