/*
 * Checks the network tab against the backend. It covers the line's signal, connection and
 * satellite texts, a download speed taken from TrafficStats, and the button that takes the line
 * online or offline. Going online is confirmed both in SpUtils and in the backend's record for the
 * number. Two tests change the environment around the app, one starting a second server on
 * backend.portOne and one pointing http.proxyPort at a bare local server, and each undoes its
 * change in finally.
 */
package com.evnoto.broadband;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evnoto.broadband.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network tab shows the line's state and speed and takes the line on and off. */
public class NetManageFragmentTest extends SignedInBase {

    @Test
    public void showsStateAndSpeedAndGoesOnlineWithRuleOneAtThePortalIp() throws Exception {
        // A starting byte count is set before the activity opens, so the speed is measured from
        // this value.
        ShadowTrafficStats.setTotalRxBytes(1000);
        MainActivity main = openMain("13800000002", "10002", "abc12345");
        idleUntil(() -> "信号良好".equals(text(main, R.id.weixing_name_tv)));
        assertEquals("已连接", text(main, R.id.weixing_unconn_tv));
        assertEquals("亚太6D", text(main, R.id.weixing_satellite_tv));
        assertEquals("点击上网", text(main, R.id.netSettings_click_surf_tv));
        // A rise of 5 * 1024 = 5120 received bytes must show as 5KB/s.
        ShadowTrafficStats.setTotalRxBytes(1000 + 5 * 1024);
        idleUntil(() -> "5KB/s".equals(text(main, R.id.netManage_down_v_tv)));

        click(main, R.id.netSettings_click_surf_tv);
        idleUntil(() -> "点击断开".equals(text(main, R.id.netSettings_click_surf_tv)));
        assertEquals("上线成功！", ShadowToast.getTextOfLatestToast());
        // Going online stores AccessRuleID 2 and selectPos 1, and the backend records the number
        // as online from 127.0.0.1.
        assertEquals("2", SpUtils.getInstance().getStringValue("AccessRuleID"));
        assertEquals(1, SpUtils.getInstance().getIntegerValue("selectPos"));
        assertTrue(backend.online("13800000002"));
        assertEquals("127.0.0.1", backend.ip("13800000002"));

        backend.user("13800000002").getJSONObject("line").put("signalState", "信号弱");
        // Advancing the main looper by two seconds lets a delayed state request run, which brings
        // the weaker signal into the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> "信号弱".equals(text(main, R.id.weixing_name_tv)));
    }

    @Test
    public void clickWhileOnlineGoesOffline() throws Exception {
        // The line starts with state 1 and a stored rule, so the button opens already offering to
        // disconnect.
        backend.user("13800000003").getJSONObject("line").put("state", "1");
        SpUtils.getInstance().putValue("AccessRuleID", "1");
        MainActivity main = openMain("13800000003", "10003", "old12345");
        idleUntil(() -> "点击断开".equals(text(main, R.id.netSettings_click_surf_tv)));
        assertEquals("未连接", text(main, R.id.weixing_unconn_tv));

        click(main, R.id.netSettings_click_surf_tv);
        idleUntil(() -> "点击上网".equals(text(main, R.id.netSettings_click_surf_tv)));
        assertEquals("下线成功！", ShadowToast.getTextOfLatestToast());
        // The click must take the number offline at the backend.
        assertFalse(backend.online("13800000003"));
    }

    /** On HOST_ONE (whichHost) the fragment compares the state's IP with the portal's and offers to go offline. */
    @Test
    public void aStateIpUnlikeThePortalsAsksToGoOffline() {
        // A second backend on the port in backend.portOne serves as HOST_ONE. It is stopped in
        // finally so the port is free for later tests.
        BackendServer hostOne = BackendServer.start(Integer.getInteger("backend.portOne"));
        try {
            SpUtils.getInstance().putValue("whichHost", true);
            MainActivity main = openMain("13800000003", "10003", "old12345");
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            idleUntilAnswered(); // the state answer after the portal's IP may ask again
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // Accepting the dialog must end with the button offering to go online again. The
            // asserts then require the number offline on hostOne while the main backend still has
            // it online.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> "点击上网".equals(text(main, R.id.netSettings_click_surf_tv)));
            assertFalse(hostOne.online("13800000003"));
            assertTrue(backend.online("13800000003"));
        } finally {
            hostOne.stop();
        }
    }

    /** Off the satellite network the page comes back unredirected, with no line IP in its address. */
    @Test
    public void connectWithoutThePortalRedirectSaysSo() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers 200 with no body to every
        // path.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        plain.start();
        // The old proxy port is saved so that finally can put it back for later tests.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(plain.getAddress().getPort()));
        try {
            SpUtils.getInstance().putValue("AccessRuleID", "1");
            MainActivity main = openMain("13800000002", "10002", "abc12345");
            idleUntil(() -> "信号良好".equals(text(main, R.id.weixing_name_tv)));
            click(main, R.id.netSettings_click_surf_tv);
            // With the plain server answering, the click ends in this toast and the number stays
            // offline.
            idleUntil(() -> "未在卫星网络下，无法上线操作".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(backend.online("13800000002"));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
            plain.stop(0);
        }
    }
}
