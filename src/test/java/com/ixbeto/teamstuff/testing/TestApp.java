/*
 * Resets the app's statics and queued work before each test and starts a fresh BackendServer whose
 * URL goes into the HttpService.BASE_URL_PROPERTY system property. after() drains threads still
 * blocked on Volley requests, then stops the server and clears the property. The static helpers
 * drive the app the way a device would: they pump the Robolectric main looper until a condition
 * holds, consume started-activity intents, walk view trees, and run the JobIntentService work that
 * ShadowWorkScheduler captured.
 */
package com.ixbeto.teamstuff.testing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.RequestFuture;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.DrawerActivity;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.backend.BackendServer;
import com.ixbeto.teamstuff.dialogs.MarketingCardHelper;
import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.SessionManager;
import com.ixbeto.teamstuff.service.volley.VolleyService;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared test support: as a JUnit @Rule it starts the stand-in backend in-process, points
 * the app at it and gives each test a fresh install (the app's singletons hold the previous
 * test's preferences, session and request queue). signIn() signs in through SigninActivity.
 */
public final class TestApp extends ExternalResource {

    public static final String PASSWORD = "secret-password";
    /**
     * Upper bound for every idleUntil wait, so a condition that never comes true fails the test
     * instead of hanging it.
     */
    private static final long TIMEOUT_MS = 45_000;

    public BackendServer backend;

    @Override
    protected void before() throws Throwable {
        // The previous test's singletons, including its Volley queue, are dropped before the new
        // server exists.
        resetApp();
        backend = new BackendServer();
        backend.start();
        System.setProperty(HttpService.BASE_URL_PROPERTY, backend.url());
    }

    @Override
    protected void after() {
        // Loads still blocked on a request (answered through the main looper) would hold the shared
        // executors' threads into the next test: let them finish, then interrupt the rest (the
        // service layer and the loaders turn that into an error response).
        long end = System.currentTimeMillis() + 10_000;
        // The loop ends once no thread is inside RequestFuture or 10 s have passed. For the first
        // 5 s it only pumps the main looper so blocked loads can get their answers. After that it
        // also interrupts every thread still waiting, on each pass; for example, a load still
        // blocked at 6 s is interrupted and pumped until it is gone or 10 s are up.
        for (List<Thread> waiting; !(waiting = threadsWaitingForRequests()).isEmpty() && System.currentTimeMillis() < end; ) {
            if (System.currentTimeMillis() > end - 5_000) {
                waiting.forEach(Thread::interrupt);
            }
            try {
                // Delivers the responses posted to the main looper, which is what releases the
                // blocked threads.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException afterTheTest) {
                // a callback for a screen the test has left (Robolectric drops these otherwise)
            }
            Thread.yield();
        }
        // Stopped last, because the threads drained above still need it to answer.
        backend.stop();
        System.clearProperty(HttpService.BASE_URL_PROPERTY);
    }

    /**
     * A thread counts as waiting when RequestFuture appears anywhere in its current stack. The
     * result is a snapshot, so a listed thread may finish right after.
     */
    private static List<Thread> threadsWaitingForRequests() {
        List<Thread> threads = new ArrayList<>();
        Thread.getAllStackTraces().forEach((thread, trace) -> {
            if (Arrays.stream(trace).anyMatch(f -> f.getClassName().equals(RequestFuture.class.getName()))) {
                threads.add(thread);
            }
        });
        return threads;
    }

    /** Signs in a new member (nickname "Sam"); returns the backend's member (id, email, ...). */
    public ObjectNode signIn() {
        return signIn("sam@teamstuff.test", "Sam");
    }

    /**
     * Adds the member to the backend, then types the e-mail and password into SigninActivity and
     * clicks sign in; returns once the app opened its next screen (the intent is consumed).
     */
    public ObjectNode signIn(String email, String nickname) {
        // The member must exist on the backend before the form is submitted. The node returned is
        // the backend's record, not anything the app stored.
        ObjectNode member = backend.addMember(email, PASSWORD, nickname);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        type(signin, R.id.signinEmailInput, email);
        type(signin, R.id.signinPasswordInput, PASSWORD);
        signin.findViewById(R.id.signinButton).performClick();
        // Consumes the intent of the screen opened after sign-in, so a later nextActivity in the
        // test sees only what comes after it.
        nextActivity();
        return member;
    }

    public static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** Runs the main looper (Volley and loaders deliver there) until the condition holds; fails after 45 s (a request the app gave up on waits out its 30 s). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Each pass pumps the main looper, checks the condition, then sleeps 10 ms so other
        // threads can progress, which means even a condition that is already true gets one idle
        // pass first. A timeout fails through fail(), and an interrupt during the sleep becomes an
        // AssertionError.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time (for checking that nothing happens). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Pumps every 10 ms until the clock passes end. A value above TIMEOUT_MS fails with "timed
        // out waiting for idle" before that.
        idleUntil("idle", () -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the work enqueued since the last call (JobIntentService.enqueueWork, e.g.
     * BackgroundSyncJobIntentService) through the service's own onHandleWork, off the main thread
     * as Android does, and returns how many items ran.
     */
    public static int runEnqueuedWork() throws Exception {
        // Empties the captured list, so each enqueued item runs at most once across calls.
        List<Object[]> work = ShadowWorkScheduler.take();
        for (Object[] item : work) {
            Class<? extends Service> type = Class.forName((String) item[0]).asSubclass(Service.class);
            // Built and created by Robolectric, so onHandleWork runs on a service that has been
            // through onCreate.
            Service service = Robolectric.buildService(type).create().get();
            // onHandleWork is declared protected in JobIntentService; invoking it on the subclass
            // instance reaches the override.
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            Throwable[] failure = new Throwable[1];
            // The work runs on its own thread while this one keeps pumping the main looper, so
            // work that blocks on answers delivered there can finish. A failure travels out
            // through failure[0].
            Thread thread = new Thread(() -> {
                try {
                    onHandleWork.invoke(service, item[1]);
                } catch (ReflectiveOperationException e) {
                    // invoke wraps the work's exception in InvocationTargetException, so this
                    // unwraps it to keep the real cause.
                    failure[0] = e.getCause() == null ? e : e.getCause();
                }
            });
            thread.start();
            idleUntil("the work of " + type.getSimpleName(), () -> !thread.isAlive());
            if (failure[0] != null) {
                throw new AssertionError("the work failed", failure[0]);
            }
        }
        return work.size();
    }

    /** Waits for the next activity the app starts and returns (and consumes) its intent. */
    public static Intent nextActivity() {
        // Peeks so that waiting consumes nothing; the intent is taken only once one exists.
        idleUntil("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Waits for the next started activity and launches it as Android would (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = nextActivity();
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but the app opened " + next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The first view under root (depth first) showing this text (case and surrounding spaces aside), or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equalsIgnoreCase(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Forgets the app's singletons so that the test starts as a fresh install on a new backend. */
    private static void resetApp() throws ReflectiveOperationException {
        // Read before it is cleared so the old queue can be stopped and its threads do not serve
        // requests into the next test.
        Field volley = VolleyService.class.getDeclaredField("instance");
        volley.setAccessible(true);
        VolleyService queue = (VolleyService) volley.get(null);
        if (queue != null) {
            queue.getRequestQueue().stop();
        }
        clear(volley);
        clear(Preferences.class.getDeclaredField("instance"));
        clear(SessionManager.class.getDeclaredField("mInstance"));
        clear(TranslationManager.class.getDeclaredField("instance"));
        SessionManager.setRequestingAuth(false);
        ShadowWorkScheduler.take();
        Field waiting = SessionManager.class.getDeclaredField("waitingForLogin");
        waiting.setAccessible(true);
        ((List<?>) waiting.get(null)).clear();
        // State kept in statics across screens: the one-error-dialog latch, the fetched marketing
        // cards, the sponsor banner positions and the local broadcast receivers.
        Field dialogShowing = NetworkErrorHandler.class.getDeclaredField("dialogShowing");
        dialogShowing.setAccessible(true);
        dialogShowing.setBoolean(null, false);
        MarketingCardHelper.setCards(null);
        Field sponsors = DrawerActivity.class.getDeclaredField("sponsorBannerIndexes");
        sponsors.setAccessible(true);
        sponsors.set(null, new HashMap<String, Integer>());
        clear(LocalBroadcastManager.class.getDeclaredField("mInstance"));
        // FileProvider keeps the roots of the first test's data directory; each test has its own.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    private static void clear(Field field) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(null, null);
    }
}
