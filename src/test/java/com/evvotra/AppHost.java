/*
 * Runs the app under Robolectric as a device would. launch resets per-process state, counts
 * requests on both Volley queues, opens the first activity and hands over to settle. settle pumps
 * the main looper, opening activities the app starts and tearing down finished ones, until twenty
 * idle rounds pass without a screen change. stack holds one controller per open screen, with the
 * top one last, and forResult marks the screens whose result must go back down. texts and
 * screenshot read top(), so they need at least one screen still open.
 */
package com.evvotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evvotra.appdata.AppController;
import com.evvotra.backend.Backend;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.evvotra.helpers.RequestManager;
import com.evvotra.core.Splashscreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as Android would play it under Robolectric: starts the backend stand-in, launches
 * activities from the intents the app sends, moves them through their lifecycle, and runs the main
 * looper until the app settles. Run alone (mvn test -Dtest=AppHost) it is the start: it launches
 * Splashscreen, prints the texts of the screen it reaches and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * One controller per open screen, in launch order, with the current top at the end.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The last intent sent to another app's screen (a chooser, the browser, maps). */
    public static Intent outside;
    /**
     * Counts Volley requests that are queued but not yet finished, across the app queue and the
     * RequestManager queue. settle treats the app as busy while this count is above zero.
     */
    private static final AtomicInteger inFlight = new AtomicInteger();
    /**
     * An identity set, so each receiver object is called once even if it overrides equals. Nothing
     * clears it, so a receiver object already called is not called again.
     */
    private static final Set<BroadcastReceiver> connectivityDelivered = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void start() throws IOException {
        // Splashscreen is opened with an explicit ACTION_MAIN intent, as a launcher would open it.
        // launch returns the screen that settle ends on.
        Activity screen = launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Splashscreen.class));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts())
            System.out.println("  " + text);
        System.out.println("PNG: " + screenshot(screen.getClass().getSimpleName()));
    }

    /** Starts the backend stand-in; the JDK's HTTP client is let send PATCH, as Android's does. */
    public static void startBackend() {
        Backend.start();
        try {
            // HttpURLConnection keeps its allowed request methods in a private static array, and
            // setRequestMethod rejects any name not found in it.
            Field field = HttpURLConnection.class.getDeclaredField("methods");
            field.setAccessible(true);
            String[] methods = (String[]) field.get(null);
            methods[methods.length - 1] = "PATCH"; // in place of TRACE, which the app never sends
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the activity the intent names and runs the app until it settles on a screen. */
    public static Activity launch(Intent intent) {
        // Must run first. It notices a new Application instance and ends the timer threads the
        // previous test left behind, before this test starts any of its own.
        endLastProcess();
        startBackend();
        FacebookSdk.setExecutor(Executors.newCachedThreadPool()); // the SDK's own background work is not the app's
        installProviders();
        // A connected Wi-Fi network is set before any screen is created, so connectivity checks
        // made in onCreate already see it.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // the device is on Wi-Fi
        stack.clear();
        // Each request the app queue starts or finishes moves inFlight by one. For example, two
        // queued and one finished leaves 1, which keeps settle waiting.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                inFlight.incrementAndGet();
            else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                inFlight.decrementAndGet();
        });
        watchRequestManager();
        // No Google Play services here: the Facebook SDK's advertising-id lookup finds no service to bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // open only builds the first screen. settle then runs its posted work and opens any
        // activities that screen starts.
        open(intent);
        return settle();
    }

    /** Runs the main looper, opening the activities the app starts and closing those it finishes. */
    public static Activity settle() {
        // quiet is reset only when a screen opens or finishes, so twenty idle rounds of at least
        // 25 ms each (500 ms or more) end the loop. busy is never reset, so its cap eventually
        // stops a stuck AsyncTask from holding the loop open.
        for (int quiet = 0, busy = 0; quiet < 20; ) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStickyConnectivity();
            // Started activities are taken off Robolectric's queue one per round. A screen that
            // starts two activities therefore has both opened over later rounds.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
                quiet = 0;
            } else if (!stack.isEmpty() && top().isFinishing()) {
                // The finished screen is paused, stopped, destroyed and removed before the screen
                // below is touched, so top() then names that lower screen.
                Activity done = stack.remove(stack.size() - 1).pause().stop().destroy().get();
                if (!stack.isEmpty())
                    deliverResult(done);
                if (!stack.isEmpty())
                    stack.get(stack.size() - 1).restart().resume();
                quiet = 0;
            } else {
                sleep();
                // A round counts as idle only when no Volley request is open and the AsyncTask
                // pool is empty, unless busy has passed its cap.
                if (inFlight.get() == 0 && (asyncTasksIdle() || ++busy > 400)) // a task blocked for 10 s waits for the system
                    quiet++;
            }
        }
        return stack.isEmpty() ? null : top();
    }

    /** The system's sticky connectivity broadcast reaches each receiver of it once, in the screen that registers it. */
    private static void deliverStickyConnectivity() {
        // Checked every round, so receivers registered later by any screen are found. The
        // broadcast is delivered with top() as its context.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) && connectivityDelivered.add(wrapper.broadcastReceiver))
                wrapper.broadcastReceiver.onReceive(top(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private static void open(Intent intent) {
        // Resolving through the package manager lets implicit intents reach the activity the
        // manifest declares. An intent that matches nothing, or that resolves to another package,
        // ends up in outside.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside = intent; // another app's screen (share, browser, maps): nothing to run here
            return;
        }
        Class<? extends Activity> type;
        try {
            // The class is loaded by its manifest name, so a declared activity whose class cannot
            // be found fails the test at once.
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // FLAG_ACTIVITY_CLEAR_TASK destroys every open screen first. With three screens open, for
        // example, all three go and the new screen becomes the only entry.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
            while (!stack.isEmpty())
                stack.remove(stack.size() - 1).pause().stop().destroy();
        // Checked before the current top is paused, because startedForResult reads that top
        // screen's record of the activities it started.
        boolean result = !stack.isEmpty() && startedForResult(intent);
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause().stop();
        // setup runs create, start and resume, so the new screen's onCreate runs here and may
        // already queue requests or start further activities.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (result)
            forResult.add(top());
    }

    /** The texts a person sees: the top screen's, a dialog's and the last toast's. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Texts come in depth-first child order: the screen's first, then the open dialog's, then
        // the toast's.
        collect(top().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), texts);
        if (ShadowToast.getLatestToast() != null)
            texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so a hidden layout's labels are
        // skipped.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit texts are TextView subclasses, so their labels and typed text are
        // included. Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the top screen into target/screens/NAME.png. */
    public static File screenshot(String name) throws IOException {
        View root = top().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw render
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final Set<Activity> forResult = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Whether the top screen started this intent for a result (startActivityForResult with a request code). */
    private static boolean startedForResult(Intent intent) {
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        // The match requires the same Intent instance and a requestCode of at least 0, because
        // startActivityForResult with a negative code acts as a plain start.
        return started != null && started.intent == intent && started.requestCode >= 0;
    }

    /** A screen started for a result hands its result to the screen below, as Android does when it finishes. */
    private static void deliverResult(Activity done) {
        if (forResult.remove(done))
            shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Uploads go through RequestManager's own Volley queue: its requests are waited for as well (once per queue). */
    private static void watchRequestManager() {
        try {
            Field field = RequestManager.class.getDeclaredField("requestQueue");
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(RequestManager.getInstance(RuntimeEnvironment.getApplication()));
            // watched keeps a second listener off the same queue. A second listener would count
            // every request twice and keep inFlight from ever reaching zero.
            if (watched.add(queue))
                queue.addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                        inFlight.incrementAndGet();
                    else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                        inFlight.decrementAndGet();
                });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No AsyncTask of the app's is running its background part (it posts its result to the main looper). */
    private static boolean asyncTasksIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The active count covers background parts that are running, and the queue covers those
        // submitted but not yet started. Both must be empty.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    private static final Set<RequestQueue> watched = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Android creates the content providers the manifest declares when the app's process starts. */
    private static void installProviders() {
        try {
            // Every provider in the manifest is created and attached to its authority before any
            // screen opens, so queries made in onCreate find it.
            for (android.content.pm.ProviderInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers)
                Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(android.content.ContentProvider.class), info.authority);
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Facebook SDK's Graph connection as the host's HTTP client can send it: the SDK asks for
     * chunked streaming on every connection, which Android ignores for a GET and the JDK rejects
     * (it would need a request body), so none is asked for here.
     */
    @Implements(GraphRequest.class)
    public static class JdkGraphConnection {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            // Only the connection and the Accept-Language header are set. The header value is the
            // JVM's default locale, for example en_US.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }

    private static Object lastApplication;

    /**
     * Each test is a new process of the app: the timers that the last one left running (a location
     * timeout, say) end with it, as on a device, instead of firing into the next one.
     */
    private static void endLastProcess() {
        // The same Application instance means the same test, whose own timers must keep running.
        if (lastApplication == RuntimeEnvironment.getApplication())
            return;
        lastApplication = RuntimeEnvironment.getApplication();
        // Live java.util.Timer threads are found by their class name.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                try {
                    Field queue = thread.getClass().getDeclaredField("queue");
                    Field open = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
                    queue.setAccessible(true);
                    open.setAccessible(true);
                    Object tasks = queue.get(thread);
                    // This runs under the queue's lock, which the timer thread also waits on. New
                    // scheduling is refused and pending tasks are cleared, then notify wakes the
                    // thread so it finds the queue empty and closed and exits.
                    synchronized (tasks) {
                        open.setBoolean(thread, false);
                        java.lang.reflect.Method clear = tasks.getClass().getDeclaredMethod("clear");
                        clear.setAccessible(true);
                        clear.invoke(tasks);
                        tasks.notify();
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
    }
}
