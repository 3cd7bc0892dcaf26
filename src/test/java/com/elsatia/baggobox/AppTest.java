package com.elsatia.baggobox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: fresh singletons and WorkManager for each test, as a new process would have them,
 * and the backend stand-in that Maven starts on the address of api_base_url.
 */
public abstract class AppTest {

    protected Context app;
    protected SharedPreferencesManager prefs;

    @Before
    public void setUpApp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{SharedPreferencesManager.class, ApiClient.class, WithdrawalRequestManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        SynchronousExecutor executor = new SynchronousExecutor();
        // Workers run on their own thread, as on a device, and wait there for answers on the main looper.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app,
                new Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build(), new WorkManagerTaskExecutor(executor), true));
        prefs = SharedPreferencesManager.getInstance(app);
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 18089)) {
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Answers still on their way belong to this test's screens: they are dropped, not delivered to the next test. */
    @After
    public void tearDownApp() throws Exception {
        java.lang.reflect.Field queue = ApiClient.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue requests = (RequestQueue) queue.get(ApiClient.getInstance(app));
        requests.cancelAll(request -> true);
        requests.stop();
        WorkManagerImpl.getInstance(app).getWorkDatabase().close();
    }

    /** Runs the main looper until the condition holds, while the stand-in answers. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers one call of ApiClient, delivered on the main looper. */
    protected static String call(java.util.function.Consumer<ApiClient.ApiResponseListener> request) {
        String[] answer = new String[1];
        request.accept(new ApiClient.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(String errorMessage) {
                answer[0] = "error: " + errorMessage;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** A new user registered on the stand-in and logged in on the device, with this wallet. */
    protected String loggedInUser(int wallet) {
        String id = "BAGGO_" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        ApiClient api = ApiClient.getInstance(app);
        call(l -> api.registerUser(id, "user_" + id, "", "secret1", "", l));
        call(l -> api.updateWalletBalanceOnServer(id, wallet, l));
        prefs.setUserAppId(id);
        prefs.setUserName("user_" + id);
        prefs.setWalletBalance(wallet);
        return id;
    }

    /** Points ApiClient at a closed port, so that every request fails. */
    protected void serverDown() throws Exception {
        java.lang.reflect.Field baseUrl = ApiClient.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        baseUrl.set(ApiClient.getInstance(app), "http://127.0.0.1:1/");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog of the dialog fragment shown under this tag, or null. */
    protected static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** Lays out a list so that its rows exist, and gives row i. */
    protected static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }
}
