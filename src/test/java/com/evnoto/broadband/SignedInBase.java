package com.evnoto.broadband;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoto.broadband.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A subscriber stored the way a login stores it, and MainActivity opened for them. */
abstract class SignedInBase extends AppTestBase {
    private ActivityController<MainActivity> main;

    protected MainActivity openMain(String usernm, String userId, String passwd) {
        SpUtils sp = SpUtils.getInstance();
        sp.putValue("usernm", usernm);
        sp.putValue("userId", userId);
        sp.putValue("passwd", passwd);
        sp.putValue("isShowedAboutInfo", false); // no announcement dialog over the screens
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Recreates MainActivity as a configuration change (a rotation) does. */
    protected MainActivity recreateMain() {
        return main.recreate().get();
    }

    /** Opens the packages tab and waits for its list's adapter. */
    protected static ListView openPackages(MainActivity main) {
        click(main, R.id.my_meal_layout);
        idleUntil(() -> main.findViewById(R.id.meal_listview_lv) != null
                && ((ListView) main.findViewById(R.id.meal_listview_lv)).getAdapter() != null);
        return main.findViewById(R.id.meal_listview_lv);
    }

    /** A view of the list's row as its adapter makes it. */
    protected static View row(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    protected static String cell(ListView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }
}
