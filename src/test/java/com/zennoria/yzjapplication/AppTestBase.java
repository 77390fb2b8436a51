package com.zennoria.yzjapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennoria.yzjapplication.bean.UserConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubApiServer;

/** Runs the app under Robolectric against the stub API server, reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubApiServer server;
    protected Application app;

    @Before
    public void resetServerAndSession() {
        app = RuntimeEnvironment.getApplication();
        server = StubApiServer.startOnce();
        server.reset();
        UserConfig.clearUserConfig(app);
    }

    /** Ends no test while a request it started is unanswered, so that no reply reaches the next test. */
    @After
    public void answerRequestsInFlight() throws ReflectiveOperationException {
        Field client = OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The saved session a login leaves: a token the server knows for this user. */
    protected void loginAs(int uid) {
        UserConfig config = UserConfig.instance();
        config.token = "test-token-" + uid;
        server.tokens.put(config.token, uid);
        config.phone = server.users.get(uid).mobile;
        config.isLogin = true;
        config.saveUserConfig(app);
    }

    protected <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the server. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rows of the list with this id; -1 while it is not shown yet. */
    protected static int rows(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        return list == null ? -1 : list.getCount();
    }

    /** Scrolls the list to its last row, where it comes to rest as often as stops, as a user does to load more. */
    protected static void scrollToEnd(Activity activity, int id, int stops) {
        ListView list = activity.findViewById(id);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < stops; i++) {
            ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /** Waits for the list to hold n rows, then checks that no further page arrives. */
    protected void expectRows(Activity activity, int id, int n) {
        waitFor(() -> rows(activity, id) >= n);
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(n, rows(activity, id));
    }

    /** Whether the loading dialog, the last dialog shown, is still up. */
    protected static boolean loadingShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
