package com.evnoto.broadband;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evnoto.broadband.application.YuChuanApplication;
import com.evnoto.broadband.manager.ActivityCollector;
import com.evnoto.broadband.utils.SpUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the app against the backend stand-in, which listens on the port that
 * surefire's broadband.hostTwo names (HOST_ONE stays unanswered unless a test opens it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(Integer.getInteger("backend.port"));
        }
    }

    /** Screens created and not yet destroyed: the test's end destroys them, as a device does, so their timers stop. */
    private final List<Activity> alive = new ArrayList<>();

    @Before
    public void resetBackend() {
        backend.reset();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { alive.add(activity); }
            @Override public void onActivityDestroyed(Activity activity) { alive.remove(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    /**
     * The app keeps its activities and its SharedPreferences in statics, as a process would. Its
     * requests still on its threads answer first, and its screens' timers stop: later, they would
     * reach the next test's looper before that test's application exists.
     */
    @After
    public void endProcess() throws Exception {
        idleUntilAnswered();
        for (Activity activity : new ArrayList<>(alive)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
        idleUntilAnswered();
        ActivityCollector.finishAll();
        Field instance = SpUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until xUtils' and the application's threads, and the looper, stay quiet. */
    protected static void idleUntilAnswered() {
        ThreadPoolExecutor requests = ((PriorityExecutor) staticField(HttpTask.class, "HTTP_EXECUTOR")).getThreadPoolExecutor();
        ThreadPoolExecutor background = (ThreadPoolExecutor) staticField(YuChuanApplication.class, "mExecutor");
        boolean[] quietBefore = {false};
        idleUntil(() -> {
            boolean quiet = requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                    && background.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            boolean stays = quiet && quietBefore[0];
            quietBefore[0] = quiet;
            return stays;
        });
    }

    private static Object staticField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds: xUtils answers arrive on it from its threads. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting on the main looper");
    }

    /** Reports the app's task with this screen in front, as ActivityManager.getRunningTasks does on a device. */
    protected static void inFront(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
