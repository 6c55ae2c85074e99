/*
 * Exercises TaskRunner, whose first constructor argument picks which case run() carries out on the
 * two objects that follow. Each test is headed by the case numbers it covers, builds the objects
 * that case works on, and checks their state or the entries recorded in the shared calls list. The
 * cases span font and value callbacks, a queue worker, a loader posting to the main thread,
 * connection and sign-in callbacks, location delivery, resolving a failed connection, lifecycle
 * replay, popup display and task continuations. Robolectric supplies the main looper, activities,
 * dialogs and the package installer, and idle() drains the main looper so posted work runs before
 * the assertions.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every callback and override appends here, so the order of entries is the order things
     * happened.
     */
    private final List<Object> calls = new ArrayList<>();

    private static void idle() {
        // Runs everything posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // (a) 0 and 1
    @Test
    public void fontCallbackAndConsumerGetTheirValue() {
        // The second run has no consumer and adds nothing, so exactly two values arrive.
        new TaskRunner(0, new m.k_2(0, (m.t_2) calls::add), Typeface.DEFAULT_BOLD).run();
        new TaskRunner(0, new m.k_2(0, null), Typeface.DEFAULT).run();
        new TaskRunner(1, (D.h_2) calls::add, "value").run();
        assertEquals(List.of(Typeface.DEFAULT_BOLD, "value"), calls);
    }

    // (b) 6
    @Test
    public void dispatcherWorkerRunsAllTasksReportsFailuresAndHandsItselfBackAfter16() {
        List<Runnable> dispatched = new ArrayList<>();
        int[] asked = {0};
        // The override answers false on its first call and true from then on, counting calls in
        // asked.
        I2.g_2 limited = new I2.g_2(new D2.s_2(dispatched::add) {
            @Override
            public boolean A(Object context) { return ++asked[0] > 1; }
        });
        for (int i = 1; i <= 20; i++) {
            int n = i;
            limited.queue.add(() -> calls.add(n));
        }
        RuntimeException failure = new RuntimeException("task failed");
        // The failing runnable runs ahead of the twenty queued tasks, as the failure lands first
        // in calls.
        TaskRunner worker = new TaskRunner(6, (Runnable) () -> { throw failure; }, limited);
        // The thrown failure reaches this handler and is recorded, and the worker goes on to the
        // queued tasks; the finally block restores the handler so later tests on this thread are
        // unaffected.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> calls.add(e));
        try {
            worker.run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // 16 counted tasks, one refusal, then handed back after the 17th with the next task kept
        assertEquals(17, calls.size());
        // Index 0 is the failure and indices 1 to 16 are tasks 1 to 16; running the handed-back
        // worker resumes at task 17, so entries from 16 on read 16 to 20.
        assertSame(failure, calls.get(0));
        assertEquals(2, asked[0]);
        assertEquals(List.of(worker), dispatched);
        dispatched.get(0).run();
        assertEquals(Arrays.asList(16, 17, 18, 19, 20), calls.subList(16, calls.size()));
    }

    // (c) 7
    @Test
    public void loaderResultIsSetOnMainPostedOnceOffItAndSkippedWhenCancelledOrStale() throws Exception {
        U.b_2 live = new U.b_2() {
            @Override
            public void h(Object value) { calls.add(value); super.h(value); }
        };
        int[] next = {0};
        Z0.d_2 loader = new Z0.d_2(live) {
            @Override
            public void b() { next[0]++; }
        };
        V.a_2 task = new V.a_2(loader);
        loader.g = task;
        // Run on the main thread with its task stored in g, the value is recorded at once without
        // idling.
        new TaskRunner(7, "main", task).run();
        V.a_2 first = new V.a_2(loader);
        V.a_2 second = new V.a_2(loader);
        // From another thread neither value is recorded directly; both wait for the main looper.
        Thread worker = new Thread(() -> {
            loader.g = first;
            new TaskRunner(7, "first", first).run();
            loader.g = second;
            new TaskRunner(7, "second", second).run();
        });
        worker.start();
        worker.join();
        assertEquals(List.of("main"), calls);
        idle();
        // one post, the last value wins (a second post would deliver the NOT_SET marker)
        assertEquals(List.of("main", "second"), calls);

        V.a_2 cancelled = new V.a_2(loader);
        // Neither this run nor the stale one, whose task was never stored, reaches the live target
        // after idling; the visible effects are h cleared and a single call to b.
        cancelled.f.set(true);
        loader.h = cancelled;
        new TaskRunner(7, "cancelled", cancelled).run();
        new TaskRunner(7, "stale", new V.a_2(loader)).run();
        idle();
        assertEquals(List.of("main", "second"), calls);
        assertNull(loader.h);
        assertEquals(1, next[0]);
        assertEquals(3, task.e);
        assertEquals(3, cancelled.e);
    }

    // (d) 8 and 10
    @Test
    public void connectionAndSignInGiveSuccessToClientAndFailureToRunner() {
        b1.c_2 client = new b1.c_2() {
            // The client records the scopes and the reason it is given, so their order in calls
            // shows what each run did.
            public boolean l() { return true; }
            public void j(d1.f_2 accountAccessor, Set scopes) { calls.add(scopes); }
            public Set c() { return Set.of(); }
            public void d(String reason) { calls.add(reason); }
        };
        c1.e_2 manager = new c1.e_2(new Handler(Looper.getMainLooper()));
        // Registered under the same "api" key as the callbacks below, so a code reported through
        // them is recorded here.
        manager.j.put("api", (c1.s_2) (result, e) -> calls.add(result.e));
        c1.u_2 callbacks = new c1.u_2(manager, client, "api");
        Set<String> scopes = Set.of("profile");
        c1.C_2 coordinator = new c1.C_2(scopes, () -> calls.add("signed out"), callbacks);
        Binder binder = new Binder();
        // sign-in first: accessor and scopes are kept until the connection succeeds
        new TaskRunner(10, new u1.f_2(new a1.b_2(0), new d1.q(binder, new a1.b_2(0))), coordinator).run();
        assertSame(binder, callbacks.c.asBinder());
        // The success run with code 0 passes the kept scopes to the client; the code 7 run below
        // shows up as 7 instead.
        new TaskRunner(8, new a1.b_2(0), callbacks).run();
        new TaskRunner(8, new a1.b_2(7), callbacks).run();
        // The last two entries, 4 and the second "signed out", come from this failed sign-in.
        new TaskRunner(10, new u1.f_2(new a1.b_2(4), null), coordinator).run();
        assertEquals(List.of("signed out", scopes, 7, 4, "signed out"), calls);
    }

    // (e) 9
    @Test
    public void locationCallbackDeliversLastLocationOrReportsErrors() {
        z0.d_2 client = new z0.d_2();
        z0.c_2 callback = new z0.c_2(new z0.a_2(true), context, client);
        // Wiring the callback into the client and pointing three hooks at calls lets the
        // assertions see every delivery and code.
        client.b = callback;
        client.c.a.add(callback);
        client.d = calls::add;
        client.h = calls::add;
        client.g = calls::add;
        c1.k_2 holder = new c1.k_2(callback, new c1.j_2());
        Location first = new Location("fused");
        Location last = new Location("fused");
        // Of two locations, only the last is used; it shows up twice in calls and gains the
        // mslAltitude extra.
        new TaskRunner(9, holder, new m.k_2(4, new LocationResult(List.of(first, last)))).run();
        assertEquals(List.of(last, last), calls);
        assertTrue(last.getExtras().getBoolean("geolocator_use_mslAltitude"));

        LocationManager locations = context.getSystemService(LocationManager.class);
        shadowOf(locations).setLocationEnabled(true);
        // Across these three availability runs and the final result sent after h is cleared, calls
        // gains only 3 and then 2, and the client's callback list ends empty.
        new TaskRunner(9, holder, new m.k_2(5, new LocationAvailability(1000))).run();
        shadowOf(locations).setLocationEnabled(false);
        new TaskRunner(9, holder, new m.k_2(5, new LocationAvailability(999))).run();
        new TaskRunner(9, holder, new m.k_2(5, new LocationAvailability(1000))).run();
        client.h = null;
        new TaskRunner(9, holder, new m.k_2(4, new LocationResult(List.of(first)))).run();
        assertEquals(List.of(last, last, 3, 2), calls);
        assertTrue(client.c.a.isEmpty());
    }

    // (f) 11
    @Test
    public void failedConnectionIsResolvedShownOrWaitsForTheUpdate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The handler's callback records each message's what, so calls shows which messages the
        // manager posts.
        c1.e_2 manager = new c1.e_2(new Handler(Looper.getMainLooper(), msg -> calls.add(msg.what)));
        c1.p helper = new c1.p(new c1.i_2(activity), manager, new a1.f_2());
        a1.b_2 resolvable = new a1.b_2(4);
        resolvable.f = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // After case 13 with 4 the failure starts nothing; only after case 12 with 2 does the same
        // failure start an activity.
        new TaskRunner(13, helper, new c1.J_2(4, null)).run();
        new TaskRunner(11, new c1.H_2(7, resolvable), helper).run();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        new TaskRunner(12, helper, new c1.I_2(2, null)).run();
        new TaskRunner(11, new c1.H_2(7, resolvable), helper).run();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started activity is GoogleApiActivity, with request code 1 and client id 7.
        assertEquals(GoogleApiActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(7, started.intent.getIntExtra("failing_client_id", 0));

        // A code-2 failure with no pending intent shows a dialog instead.
        new TaskRunner(11, new c1.H_2(7, new a1.b_2(2)), helper).run();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // error 18 while an update is installing: the dialog stays until the package is added
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName("com.google.android.gms");
        int session = installer.createSession(params);
        new TaskRunner(11, new c1.H_2(7, new a1.b_2(18)), helper).run();
        AlertDialog updating = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        assertTrue(updating.isShowing());
        assertEquals(List.of(), calls);
        // The package-added broadcast closes the dialog and makes the manager post message 3.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.gms")));
        idle();
        assertFalse(updating.isShowing());
        assertEquals(List.of(3), calls);

        // With the session abandoned, code 18 no longer waits: the dialog is gone after idling,
        // another 3 is posted, and no receiver stays registered.
        installer.abandonSession(session);
        new TaskRunner(11, new c1.H_2(7, new a1.b_2(18)), helper).run();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(List.of(3, 3), calls);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    // (g) 12 and 13
    @Test
    public void lifecycleReplayRunsEachStepUpToTheLevel() {
        c1.p helper = new c1.p(null, null, null) {
            @Override
            public void c(Bundle state) { calls.add(state); }
            @Override
            public void f() { calls.add("start"); }
            @Override
            public void d() { calls.add("resume"); }
            @Override
            public void g() { calls.add("stop"); }
        };
        Bundle saved = new Bundle();
        Bundle state = new Bundle();
        saved.putBundle("ConnectionlessLifecycleHelper", state);
        // c receives the nested bundle stored under the ConnectionlessLifecycleHelper key, not the
        // outer saved bundle.
        new TaskRunner(12, helper, new c1.I_2(4, saved)).run();
        new TaskRunner(13, helper, new c1.J_2(2, null)).run();
        new TaskRunner(12, helper, new c1.I_2(0, saved)).run();
        assertEquals(Arrays.asList(state, "start", "resume", "stop", null, "start"), calls);
    }

    // (h) 14
    @Test
    public void popupIsShownOnlyWithAnAttachedAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        m.e_2 popup = new m.e_2(new PopupWindow(new View(activity), 10, 10), anchor);
        m.h_2 detached = new m.h_2(anchor);
        // A value preset in w is cleared while the anchor is detached, and nothing is shown.
        detached.w = "posted";
        new TaskRunner(14, popup, detached).run();
        assertFalse(popup.b());
        assertNull(detached.u);
        assertNull(detached.w);
        // Attaching the anchor and idling lets the same case show the popup and store it in u.
        activity.setContentView(anchor);
        idle();
        m.h_2 attached = new m.h_2(anchor);
        new TaskRunner(14, popup, attached).run();
        assertTrue(popup.b());
        assertSame(popup, attached.u);
    }

    // (i) 15 to 18
    @Test
    public void continuationCompletesOrCancelsOnceAndListenersRunUnderTheirLocks() {
        v1.l_2 result = new v1.l_2();
        v1.i_2[] listeners = new v1.i_2[3];
        // Each listener records whether its lock c is held while it runs; Runnable::run executes
        // it on the calling thread.
        listeners[0] = new v1.i_2(Runnable::run, 16, (v1.a_2) t -> calls.add("complete " + Thread.holdsLock(listeners[0].c)));
        listeners[1] = new v1.i_2(Runnable::run, 17, (v1.b_2) calls::add);
        listeners[2] = new v1.i_2(Runnable::run, 18, (v1.c_2) r -> calls.add("success " + Thread.holdsLock(listeners[2].c)));
        result.b.a.addAll(List.of(listeners));
        // Completing reaches the case-16 and case-18 listeners; the case-17 one records nothing.
        new TaskRunner(15, new v1.l_2(), new v1.h_2(result)).run();
        assertEquals(List.of("complete true", "success true"), calls);

        v1.l_2 source = new v1.l_2();
        source.d = true;
        new TaskRunner(15, source, new v1.h_2(result)).run();
        // This second run leaves result.d false, and no listener records anything more.
        assertFalse(result.d);
        v1.l_2 cancelled = new v1.l_2();
        TaskRunner cancel = new TaskRunner(15, source, new v1.h_2(cancelled));
        cancel.run();
        cancelled.b.a.add(new v1.i_2(Runnable::run, 16, (v1.a_2) t -> calls.add("again")));
        // The second run adds nothing: "again" never appears in the final list.
        cancel.run();
        assertTrue(cancelled.c && cancelled.d);

        v1.l_2 failed = new v1.l_2();
        Exception failure = new Exception("failed");
        failed.b.a.add(new v1.i_2(Runnable::run, 17, (v1.b_2) e -> calls.add(e)));
        failed.b.a.add(new v1.i_2(Runnable::run, 18, (v1.c_2) calls::add));
        // Failing directly through g reaches the case-17 listener with the exception, while the
        // case-18 one stays silent.
        failed.g(failure);
        assertEquals(List.of("complete true", "success true", failure), calls);
    }
}
