/*
 * Drives MainActivity against the backend that SignedInBase provides. It switches the bottom tabs,
 * checks which fragment is visible and which label is coloured, and confirms that a tab fetches
 * again after the backend's data changes. The bill fragment is added by hand into the activity's
 * container, and bill reads each of its rows as one line of text cells followed by the progress
 * value. assertTab and fragment read the activity's FragmentManager directly, so they see every
 * fragment added so far, whether hidden or not.
 */
package com.evnoto.broadband;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnoto.broadband.fragment.MyBillFragment;
import com.evnoto.broadband.fragment.MyInformationFragment;
import com.evnoto.broadband.fragment.MyMealFragment;
import com.evnoto.broadband.fragment.NetManageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tabs and the double back; MyBillFragment placed in MainActivity's container. */
public class MainActivityTest extends SignedInBase {

    /**
     * Waits until an instance of the shown class is attached and visible. It then requires that
     * fragment to be the only one not hidden, so tabs are switched by show and hide and earlier
     * fragments stay added. Only the selected label may carry colorPrimary; the other two must be
     * Color.GRAY.
     */
    private static void assertTab(MainActivity main, Class<? extends Fragment> shown, int selectedText) {
        idleUntil(() -> {
            Fragment f = fragment(main, shown);
            return f != null && f.isVisible();
        });
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), shown.isInstance(f), !f.isHidden());
        }
        int primary = main.getResources().getColor(R.color.colorPrimary);
        for (int id : new int[]{R.id.net_manage_tv, R.id.my_meal_tv, R.id.my_information_tv}) {
            assertEquals(id == selectedText ? primary : Color.GRAY, ((TextView) main.findViewById(id)).getCurrentTextColor());
        }
    }

    /**
     * Returns the first fragment of the given type, or null until the transaction that adds it has
     * run, which is why assertTab tests for null inside its wait.
     */
    private static Fragment fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /**
     * Reads the eight text cells in order, each followed by a space, then appends the progress
     * bar's value. Row 0 of the bill test ends "30 天 剩余数量 9 天 70", where 70 matches the used share
     * (30 - 9) / 30.
     */
    private static String bill(ListView list, int position) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.bill_taocan_tv, R.id.taocan_time, R.id.total_data_tv, R.id.total_data_number_tv,
                R.id.danwei_dir, R.id.noUserNums_dir, R.id.remain_data_number_tv, R.id.remain_m}) {
            b.append(cell(list, position, id)).append(' ');
        }
        return b.append(((ProgressBar) row(list, position, R.id.progressBar)).getProgress()).toString();
    }

    @Test
    public void tabsSwitchFragmentsAndColoursAndBackTwiceFinishesEveryActivity() throws Exception {
        MainActivity main = openMain("13800000002", "10002", "abc12345");
        assertTab(main, NetManageFragment.class, R.id.net_manage_tv);
        click(main, R.id.my_meal_layout);
        assertTab(main, MyMealFragment.class, R.id.my_meal_tv);
        click(main, R.id.my_infor_layout);
        assertTab(main, MyInformationFragment.class, R.id.my_information_tv);

        // The backend is changed only after the tab first loaded, so waiting for the new satellite
        // name shows that returning to the tab fetches again instead of reusing the first answer.
        backend.user("13800000002").getJSONObject("line").put("stateName", "中星16号");
        click(main, R.id.netManage_layout);
        assertTab(main, NetManageFragment.class, R.id.net_manage_tv);
        idleUntil(() -> "中星16号".equals(text(main, R.id.weixing_satellite_tv)));
        // The same check for the packages tab: the first package's new name must appear in row 0.
        backend.user("13800000002").getJSONArray("packages").getJSONObject(0).put("proName", "新套餐");
        click(main, R.id.my_meal_layout);
        assertTab(main, MyMealFragment.class, R.id.my_meal_tv);
        ListView meals = main.findViewById(R.id.meal_listview_lv);
        idleUntil(() -> meals.getAdapter().getCount() > 0 && "新套餐".equals(cell(meals, 0, R.id.meal_taocan_name_tv)));

        // A second activity is built before the back presses; the assertion on it shows that the
        // second press also finishes activities other than MainActivity.
        AboutUsActivity other = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows this toast and leaves the activity running.
        assertEquals("再按一次退出系统！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    /**
     * Adds MyBillFragment to container_fram directly, then waits for the list and its adapter,
     * because commit runs later on the main looper.
     */
    private static ListView openBills(MainActivity main) {
        main.getSupportFragmentManager().beginTransaction().add(R.id.container_fram, new MyBillFragment()).commit();
        idleUntil(() -> main.findViewById(R.id.listview_lv) != null
                && ((ListView) main.findViewById(R.id.listview_lv)).getAdapter() != null);
        return main.findViewById(R.id.listview_lv);
    }

    @Test
    public void recreatedMainShowsOneNetworkTab() {
        openMain("13800000002", "10002", "abc12345");
        MainActivity again = recreateMain();
        // A recreated MainActivity must not add a second NetManageFragment beside the one restored
        // from saved state; exactly one fragment is expected.
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
        assertTab(again, NetManageFragment.class, R.id.net_manage_tv);
    }

    @Test
    public void billFragmentShowsOrdersInMOrDaysWithProgressAndSpinnerOff() throws Exception {
        MainActivity main = openMain("13800000002", "10002", "abc12345");
        ListView bills = openBills(main);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefreshlayout);
        // The swipe spinner must be off once the list is filled.
        assertFalse(swipe.isRefreshing());
        assertEquals(3, bills.getCount());
        assertEquals("卫星宽带月卡 2024-10 购买总数量 30 天 剩余数量 9 天 70", bill(bills, 0));
        // Traffic is shown in M with one decimal. Here 34 matches (10240 - 6740) / 10240 = 34.2%
        // with the fraction dropped.
        assertEquals("省内流量包 2024-11 购买总流量 10240.0 M 剩余流量 6740.0 M 34", bill(bills, 1));
    }

    @Test
    public void billFragmentStopsTheSpinnerOnAnErrorAnswer() {
        // With 99999 as openMain's second argument the backend answers with an error; the spinner
        // must still be stopped after the toast.
        MainActivity main = openMain("13800000002", "99999", "abc12345");
        main.getSupportFragmentManager().beginTransaction().add(R.id.container_fram, new MyBillFragment()).commit();
        idleUntil(() -> "登录信息已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swiperefreshlayout)).isRefreshing());
    }

    /** Traffic in M is formatted and read back the same way where the decimal separator is a comma. */
    @Test
    @Config(qualifiers = "de")
    public void trafficRowsShowInACommaLocale() {
        MainActivity main = openMain("13800000002", "10002", "abc12345");
        // Under the de qualifier both the bill row and the packages list must still show a dot, so
        // the formatting must not follow the locale's comma.
        assertEquals("省内流量包 2024-11 购买总流量 10240.0 M 剩余流量 6740.0 M 34", bill(openBills(main), 1));
        assertEquals("10240.0M", cell(openPackages(main), 0, R.id.taocan_total_data));
    }
}
