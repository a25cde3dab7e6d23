/*
 * Checks the packages list against the backend: the first page holds ten rows, reaching the last
 * row fetches the next page, and a pull on the refresh layout reloads page one. pull fakes the
 * drag with raw MotionEvents, and scrollTo waits for the list to lay out the wanted row. Setting
 * whichHost makes requests fail, so the test can see that the rows are kept and that a failed page
 * is fetched again.
 */
package com.evnoto.broadband;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evnoto.broadband.utils.ParseJsonUtil;
import com.evnoto.broadband.utils.SpUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The packages tab pages ten at a time, reloads on a pull and loads more at the end. */
public class MyMealFragmentTest extends SignedInBase {

    /** 13800000002 with eleven packages: a page of ten and one more. */
    private MainActivity openWithElevenPackages() throws Exception {
        // Index 12 is removed before index 11, so the first removal does not shift the second.
        JSONArray packages = backend.user("13800000002").getJSONArray("packages");
        packages.remove(12);
        packages.remove(11);
        return openMain("13800000002", "10002", "abc12345");
    }

    private static void scrollTo(ListView list, int row) {
        list.setSelection(row);
        // setSelection only takes effect after layout, so the wait is on the visible range
        // covering the row.
        idleUntil(() -> list.getLastVisiblePosition() >= row && list.getFirstVisiblePosition() <= row);
    }

    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // One straight downward drag at x 50, from y 10 through 60 to 200, then a release; every
        // event uses the same time t.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], 50, step[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void pagesTenAtATimeLoadsTheRestAndPullReloadsPageOne() throws Exception {
        MainActivity main = openWithElevenPackages();
        ListView list = openPackages(main);
        assertEquals(10, list.getCount());
        assertEquals("省内流量包", cell(list, 0, R.id.meal_taocan_name_tv));
        // Row 0 shows remaining and then total traffic in M; row 2 is counted in days, 6 of 30.
        assertEquals("9216.0M", cell(list, 0, R.id.taocan_no_use));
        assertEquals("10240.0M", cell(list, 0, R.id.taocan_total_data));
        assertEquals("6天", cell(list, 2, R.id.taocan_no_use));
        assertEquals("30天", cell(list, 2, R.id.taocan_total_data));

        scrollTo(list, 9);
        // Reaching row 9, the last row of the first page, asks for the next page, which brings the
        // eleventh row.
        idleUntil(() -> list.getCount() == 11);
        assertEquals("办公流量包", cell(list, 10, R.id.meal_taocan_name_tv));
        // Scrolling onto the last row afterwards must not add rows, since no further page exists.
        scrollTo(list, 10);
        assertEquals(11, list.getCount());

        // lastnum is given in bytes: 1024 * 1024 * 100 = 104857600 bytes, which the reloaded row
        // must show as 100.0M.
        backend.user("13800000002").getJSONArray("packages").getJSONObject(0).put("lastnum", String.valueOf(1024L * 1024 * 100));
        scrollTo(list, 0);
        pull(main.findViewById(R.id.refreshLayout));
        // After the pull the list is back to a single page of ten.
        idleUntil(() -> list.getCount() == 10 && "100.0M".equals(cell(list, 0, R.id.taocan_no_use)));
    }

    @Test
    public void anErrorAnswerIsShownAsAToast() {
        MainActivity main = openMain("13800000002", "99999", "abc12345");
        click(main, R.id.my_meal_layout);
        idleUntil(() -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A refresh or a load-more that cannot reach the host (whichHost names HOST_ONE, which is closed) keeps the rows. */
    @Test
    public void failedRefreshKeepsTheRowsAndAFailedPageIsAskedForAgain() throws Exception {
        MainActivity main = openWithElevenPackages();
        ListView list = openPackages(main);
        SpUtils.getInstance().putValue("whichHost", true);
        pull(main.findViewById(R.id.refreshLayout));
        idleUntil(() -> "获取套餐失败！".equals(ShadowToast.getTextOfLatestToast()));
        // Also waits for idleUntilAnswered before counting, so the count is taken after the failed
        // reload is handled.
        idleUntilAnswered();
        assertEquals(10, list.getAdapter().getCount());

        SpUtils.getInstance().putValue("whichHost", true);
        // Clearing toasts keeps the earlier failure toast from satisfying the next wait.
        ShadowToast.reset();
        scrollTo(list, 9);
        idleUntil(() -> "获取套餐失败！".equals(ShadowToast.getTextOfLatestToast()));
        idleUntilAnswered();
        // Scrolling away and back to row 9 triggers the load-more again; the page that failed must
        // now be fetched and appended.
        scrollTo(list, 0);
        scrollTo(list, 9);
        idleUntil(() -> list.getCount() == 11);
        assertEquals("办公流量包", cell(list, 10, R.id.meal_taocan_name_tv));
    }

    @Test
    public void aMissingTotalityCountsAsZero() {
        // A data object without a total field must yield 0.
        assertEquals(0, ParseJsonUtil.parseJsonTotalPage("{\"returnCode\":0,\"data\":{}}"));
    }
}
