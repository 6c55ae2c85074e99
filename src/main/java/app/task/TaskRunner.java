/*
 * Runs one of many unrelated deferred jobs, chosen by the int passed to the constructor: values 0
 * to 17 each select a branch of run, and any other value takes the final branch. Each branch casts
 * target and payload to the types it expects, so the caller must pair the type code with matching
 * objects or run throws ClassCastException. Several branches hand results between shared objects
 * under those objects' own locks, and the sign-in branches leave state that a later branch of the
 * same kind reads. Only the dispatcher branch changes target after construction, and the progress
 * branch reposts the same instance.
 */
package app.task;

import D.b_2;
import D.h_2;

import D2.x_2;

import app.glasses.GlassesDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.A;

import ble.glasses.BleBroadcaster;
import ble.glasses.DeviceManager;

import c1.C_2;
import c1.H_2;
import c1.I_2;
import c1.J_2;
import c1.p;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.auth.TransferIo;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import d1.F_2;
import d1.q;
import d1.u_2;

import collections.MapUtils;

import core.NamedValue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import m.t_2;

import operation.BleOperation;

import refs.CountRef;

/**
 * Runnable that performs one of several deferred tasks, selected by {@link #taskType}.
 */
public final class TaskRunner implements Runnable {
    /**
     * Fixed selector for the branch in run; no range check is made, so an unexpected value falls
     * into the final branch.
     */
    public final int taskType;
    /**
     * Not final because the dispatcher branch replaces it with each next queued Runnable while it
     * drains the queue.
     */
    public Object target;
    public final Object payload;

    /**
     * Type code comes first here; the other constructor sets the same three fields from a
     * different argument order.
     */
    public TaskRunner(int type, Object target, Object payload) {
        this.taskType = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Argument order differs from the other constructor, and the boolean is not stored in any
     * field.
     */
    public TaskRunner(Object payload, Object target, int type, boolean flag) {
        this.taskType = type;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public void run() {
        // Shared scratch flag: the loader branch clears it when a value is already waiting to be
        // posted, and the availability branch clears it when the reported code is 1000 or higher.
        boolean write = true;
        switch (this.taskType) {
            case 0: {
                m.k_2 fontHolder = (m.k_2) this.target;
                Typeface typeface = (Typeface) this.payload;
                // The callback field may be null, in which case the typeface is dropped without
                // notice.
                t_2 fontCallback = (t_2) fontHolder.e;
                if (fontCallback != null) {
                    fontCallback.b(typeface);
                }
                return;
            }
            case 1:
                ((h_2) this.target).accept(this.payload);
                return;
            case 2: {
                CountRef progress = (CountRef) this.target;
                // Adds 10 per tick, capped at 100. If value starts at 0, that takes ten runs with nine
                // 300 ms delays (2.7 s) before mediaCount is sent, and it is sent once.
                progress.value = Math.min(100, progress.value + 10);
                // The emitted map carries a fixed file name and speed; only pct changes from tick
                // to tick.
                GlassesDevice plugin = (GlassesDevice) this.payload;
                plugin.emit(MapUtils.mapOf(new NamedValue("file", "IMG_20260705_001.jpg"), new NamedValue("pct", progress.value), new NamedValue("speedKbps", 420.0d)), "syncProgress");
                if (progress.value < 100) {
                    // Reposts this same runner, so each tick reads the updated value.
                    plugin.handler.postDelayed(this, 300);
                } else {
                    plugin.emit(MapUtils.mapOf(new NamedValue("img", 0), new NamedValue("vid", 0), new NamedValue("rec", 0)), "mediaCount");
                }
                return;
            }
            case 3: {
                DeviceManager bleManager = (DeviceManager) this.payload;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.target;
                // The reflective refresh call only runs when the connect-permission check passes;
                // close is gated separately below.
                if (TransferIo.hasConnectPermission(bleManager.context)) {
                    try {
                        // refresh is not part of the public BluetoothGatt API, so it is looked up
                        // by reflection, and any lookup or invoke failure is only logged.
                        Method method = BluetoothGatt.class.getMethod("refresh");
                        if (method != null) {
                            boolean refreshed = (Boolean) method.invoke(bluetoothGatt);
                            Log.i("GLASSES_LOG", "Refreshing result: " + refreshed);
                        }
                    } catch (Exception e) {
                        Log.i("GLASSES_LOG", "An exception occured while refreshing device " + e.toString());
                    }
                }
                // From API 31, close needs BLUETOOTH_CONNECT at runtime. Unless it is granted, the
                // GATT is left open.
                if (Build.VERSION.SDK_INT < 31 || k1.a_2.h(bleManager.context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                    bluetoothGatt.close();
                }
                return;
            }
            case 4: {
                // Holds the broadcaster's lock for the whole operation so the flag reset, the
                // execute call and the wait below cannot interleave with a completion signal.
                synchronized (((BleBroadcaster) this.payload).lock) {
                    try {
                        DeviceManager bleManager = DeviceManager.instance;
                        BleOperation operation = (BleOperation) this.target;
                        BluetoothGattCharacteristic characteristic = bleManager.getCharacteristic(operation.serviceUuid, operation.characteristicUuid);
                        if (characteristic != null) {
                            ((BleBroadcaster) this.payload).operationDone = false;
                            boolean executed = operation.execute(bleManager.getGatt(bleManager.currentDevice), characteristic);
                            // When execute reports failure no completion will follow, so
                            // notifyIdle is called straight away.
                            if (!executed) {
                                ((BleBroadcaster) this.payload).notifyIdle();
                            }
                            if (DeviceManager.instance.waitForCompletion) {
                                BleBroadcaster operateManager = (BleBroadcaster) this.payload;
                                try {
                                    // Loops on the flag rather than waiting once, so a spurious
                                    // wakeup does not end the wait early; lock.wait releases the
                                    // lock while blocked.
                                    while (!operateManager.operationDone) {
                                        operateManager.lock.wait();
                                    }
                                } catch (Exception e) {
                                    Log.e("DeviceOperateManager", "Sleeping interrupted", e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 5: {
                // The device address travels as the ADDRESS extra of this broadcast action.
                Intent intent = new Intent("com.swatchdevice.pro.sdk.ble.service_discovered");
                intent.putExtra("ADDRESS", (String) this.target);
                BleBroadcaster operateManager = (BleBroadcaster) this.payload;
                operateManager.send(intent);
                return;
            }
            case 6: {
                I2.g_2 limitedDispatcher = (I2.g_2) this.payload;
                D2.s_2 parentDispatcher = limitedDispatcher.g;
                // Counts tasks run in this pass; the parent check below is only reached once it
                // hits 16.
                int runCount = 0;
                do {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable th) {
                        // A throwing task is passed to the handler instead of stopping the loop,
                        // so the remaining queued tasks still run.
                        x_2.f(th, k2.i_2.d);
                    }
                    // When the queue is empty the worker simply returns without going back to the
                    // parent.
                    Runnable next = limitedDispatcher.C();
                    if (next == null) {
                        return;
                    }
                    this.target = next;
                    // after 16 tasks, hand the worker back to the parent dispatcher if it needs dispatching
                } while (++runCount < 16 || !parentDispatcher.A(limitedDispatcher));
                // Reposts this same runner, with target already set to the next task, on the
                // parent dispatcher. For example, with 20 tasks queued and A returning true after
                // the 16th, four tasks remain for the reposted run.
                parentDispatcher.z(limitedDispatcher, this);
                return;
            }
            case 7: {
                V.a_2 loadTask = (V.a_2) this.payload;
                Object result = this.target;
                // A set flag in f sends the task down the same path as a task that is no longer
                // the loader's current one: it is cleared from h and b is called, and the result
                // is never delivered.
                if (loadTask.f.get()) {
                    Z0.d_2 loader = loadTask.h;
                    if (loader.h == loadTask) {
                        SystemClock.uptimeMillis();
                        loader.h = null;
                        loader.b();
                    }
                } else {
                    Z0.d_2 loader = loadTask.h;
                    // Only the task stored in g may deliver its result; a task that is neither g
                    // nor h changes nothing.
                    if (loader.g != loadTask) {
                        if (loader.h == loadTask) {
                            SystemClock.uptimeMillis();
                            loader.h = null;
                            loader.b();
                        }
                    } else if (!loader.c) {
                        SystemClock.uptimeMillis();
                        loader.g = null;
                        U.b_2 liveData = loader.a;
                        if (liveData != null) {
                            // On the main thread the value is handed straight to h; from any other
                            // thread it is stored and a runnable is posted to the main looper.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                liveData.h(result);
                            } else {
                                synchronized (liveData.a) {
                                    // If f already holds something other than A.k, a runnable is
                                    // already queued; only the stored value is replaced, so that
                                    // runnable picks up the newest result.
                                    if (liveData.f != A.k) {
                                        write = false;
                                    }
                                    liveData.f = result;
                                }
                                if (write) {
                                    n.a_2 taskExecutor = n.a_2.M();
                                    b_2 postValueRunnable = liveData.j;
                                    n.c_2 delegate = taskExecutor.d;
                                    // Double-checked creation of the main-thread handler: the null
                                    // test is repeated under the lock so two threads cannot each
                                    // create one.
                                    if (delegate.f == null) {
                                        synchronized (delegate.d) {
                                            if (delegate.f == null) {
                                                delegate.f = n.c_2.M(Looper.getMainLooper());
                                            }
                                        }
                                    }
                                    delegate.f.post(postValueRunnable);
                                }
                            }
                        }
                    }
                }
                // Set on every path, including the cancelled and discarded ones.
                loadTask.e = 3;
                return;
            }
            case 8: {
                a1.b_2 connectionResult = (a1.b_2) this.target;
                c1.u_2 serviceCallbacks = (c1.u_2) this.payload;
                b1.c_2 client = serviceCallbacks.a;
                // Looked up by key b in a shared map; if no entry exists the result is ignored.
                c1.s_2 apiRunner = (c1.s_2) serviceCallbacks.f.j.get(serviceCallbacks.b);
                if (apiRunner != null) {
                    // A code of 0 means success; any other code is forwarded to o unchanged.
                    if (connectionResult.e == 0) {
                        serviceCallbacks.e = true;
                        // When l is true the call to j waits for an account accessor in c, which
                        // the sign-in branch fills in. If c is still null here, the sign-in branch
                        // makes the call later because e is now true.
                        if (client.l()) {
                            if (serviceCallbacks.e) {
                                d1.f_2 accountAccessor = serviceCallbacks.c;
                                if (accountAccessor != null) {
                                    client.j(accountAccessor, serviceCallbacks.d);
                                }
                            }
                        } else {
                            // Otherwise j is called at once with no accessor and the client's own
                            // c set.
                            try {
                                client.j(null, client.c());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                client.d("Failed to get service from broker.");
                                // A broker SecurityException is turned into a new failure with
                                // code 10 and passed to o.
                                apiRunner.o(new a1.b_2(10), null);
                            }
                        }
                    } else {
                        apiRunner.o(connectionResult, null);
                    }
                }
                return;
            }
            case 9: {
                c1.k_2 listenerHolder = (c1.k_2) this.target;
                m.k_2 notifier = (m.k_2) this.payload;
                Object listener = listenerHolder.b;
                // With no listener in the holder the notification is dropped.
                if (listener != null) {
                    // The notifier's d field selects the payload type: 4 carries a LocationResult,
                    // 5 carries LocationAvailability, and any other value takes the default
                    // branch.
                    switch (notifier.d) {
                        case 4: {
                            z0.c_2 locationCallback = (z0.c_2) listener;
                            LocationResult locationResult = (LocationResult) notifier.e;
                            synchronized (locationCallback) {
                                // With no callback registered in h, the update is reported as
                                // error 2 and e is called with b on the location client.
                                if (locationCallback.c.h == null) {
                                    Log.e("FlutterGeolocator", "LocationCallback was called with empty locationResult or no positionChangedCallback was registered.");
                                    z0.d_2 locationClient = locationCallback.c;
                                    locationClient.c.e(locationClient.b);
                                    y0.a_2 errorCallback = locationCallback.c.g;
                                    if (errorCallback != null) {
                                        errorCallback.onError(2);
                                    }
                                } else {
                                    List list = locationResult.d;
                                    // Takes the last entry of the result list; an empty list gives
                                    // null and nothing is forwarded.
                                    Location location = list.size() == 0 ? null : (Location) list.get(list.size() - 1);
                                    if (location != null) {
                                        if (location.getExtras() == null) {
                                            location.setExtras(Bundle.EMPTY);
                                        }
                                        // The extra is only added when a is set, and it copies
                                        // a.d.
                                        if (locationCallback.a != null) {
                                            location.getExtras().putBoolean("geolocator_use_mslAltitude", locationCallback.a.d);
                                        }
                                        // The location goes to d before the callback in h.
                                        locationCallback.c.d.a(location);
                                        locationCallback.c.h.a(location);
                                    }
                                }
                            }
                            return;
                        }
                        case 5: {
                            z0.c_2 locationCallback = (z0.c_2) listener;
                            LocationAvailability locationAvailability = (LocationAvailability) notifier.e;
                            synchronized (locationCallback) {
                                // At 1000 or above the flag is cleared, marking the location as
                                // unavailable.
                                if (locationAvailability.g >= 1000) {
                                    write = false;
                                }
                                // Error 3 is raised only when availability is lost and the check
                                // on b also returns false.
                                if (!write && !z0.g_2.c(locationCallback.b)) {
                                    y0.a_2 errorCallback = locationCallback.c.g;
                                    if (errorCallback != null) {
                                        errorCallback.onError(3);
                                    }
                                }
                            }
                            return;
                        }
                        default: {
                            // Clears d and reads the key under the client's lock, then makes the
                            // call to b outside the lock.
                            q1.a_2 locationClient = ((q1.h_2) notifier.e).d;
                            c1.j_2 listenerKey;
                            synchronized (locationClient) {
                                locationClient.d = false;
                                listenerKey = ((c1.k_2) locationClient.e).c;
                            }
                            // With no registered key, nothing further is done.
                            if (listenerKey != null) {
                                ((q1.b_2) locationClient.f).b(listenerKey, 2441);
                                return;
                            }
                            return;
                        }
                    }
                }
                return;
            }
            case 10: {
                C_2 signInCoordinator = (C_2) this.payload;
                u1.f_2 signInResponse = (u1.f_2) this.target;
                a1.b_2 connectionResult = signInResponse.e;
                // A non-zero code on the outer result skips account resolution and goes straight
                // to b on the callbacks.
                if (connectionResult.e == 0) {
                    q resolveResponse = signInResponse.f;
                    u_2.g(resolveResponse);
                    a1.b_2 resolveResult = resolveResponse.f;
                    // Even when sign-in succeeds, a failed resolve step is reported through b, and
                    // a is still called on i before returning.
                    if (resolveResult.e != 0) {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: " + resolveResult, new Exception());
                        signInCoordinator.j.b(resolveResult);
                        signInCoordinator.i.a();
                        return;
                    }
                    c1.u_2 serviceCallbacks = signInCoordinator.j;
                    IBinder iBinder = resolveResponse.e;
                    d1.f_2 accountAccessor = null;
                    // A null binder leaves the accessor null, which is reported below as failure
                    // code 4.
                    if (iBinder != null) {
                        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        // Uses the binder's local interface when it already has the right type;
                        // otherwise it wraps the binder in F_2.
                        accountAccessor = queryLocalInterface instanceof d1.f_2 ? (d1.f_2) queryLocalInterface : new F_2(iBinder);
                    }
                    Set set = signInCoordinator.g;
                    if (accountAccessor == null || set == null) {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        serviceCallbacks.b(new a1.b_2(4));
                    } else {
                        serviceCallbacks.c = accountAccessor;
                        serviceCallbacks.d = set;
                        // Stores the accessor and set first, so the success branch above can find
                        // them if it runs later; the call to j is made here only if e was already
                        // set there.
                        if (serviceCallbacks.e) {
                            serviceCallbacks.a.j(accountAccessor, set);
                        }
                    }
                } else {
                    signInCoordinator.j.b(connectionResult);
                }
                // Reached after both the failure and the stored-accessor paths, so a is called on
                // i once per response.
                signInCoordinator.i.a();
                return;
            }
            case 11: {
                // When e on the helper is false the result is dropped.
                if (!((p) this.payload).e) {
                    return;
                }
                a1.b_2 connectionResult = ((H_2) this.target).b;
                // A failure that carries a PendingIntent is resolved by starting the resolution
                // activity, with request code 1.
                if (connectionResult.e != 0 && connectionResult.f != null) {
                    LifecycleCallback callback = (p) this.payload;
                    Object lifecycleFragment = callback.d;
                    Activity activity = callback.a();
                    PendingIntent pendingIntent = connectionResult.f;
                    u_2.g(pendingIntent);
                    int clientId = ((H_2) this.target).a;
                    Intent intent = new Intent(activity, GoogleApiActivity.class);
                    intent.putExtra("pending_intent", pendingIntent);
                    intent.putExtra("failing_client_id", clientId);
                    // notify_manager is false for this resolution.
                    intent.putExtra("notify_manager", false);
                    ((c1.i_2) lifecycleFragment).startActivityForResult(intent, 1);
                    return;
                }
                p lifecycleHelper = (p) this.payload;
                Activity helperActivity = lifecycleHelper.a();
                // A non-null result from a means an error dialog can be built for this code, so g
                // is asked to show it with the helper as the listener.
                if (lifecycleHelper.h.a(helperActivity, connectionResult.e, null) != null) {
                    p dialogHelper = (p) this.payload;
                    Activity dialogActivity = dialogHelper.a();
                    Object lifecycleFragment = dialogHelper.d;
                    int errorCode = connectionResult.e;
                    dialogHelper.h.g(dialogActivity, (c1.i_2) lifecycleFragment, errorCode, (p) this.payload);
                    return;
                }
                // Any other code has no resolution: f is cleared and the failure goes to h along
                // with the client id.
                if (connectionResult.e != 18) {
                    p failedHelper = (p) this.payload;
                    int clientId = ((H_2) this.target).a;
                    failedHelper.f.set(null);
                    failedHelper.j.h(connectionResult, clientId);
                    return;
                }
                // error 18: Google Play services is being updated, show a progress dialog until it finishes
                p updatingHelper = (p) this.payload;
                a1.f_2 apiAvailability = updatingHelper.h;
                Activity updatingActivity = updatingHelper.a();
                ProgressBar progressBar = new ProgressBar(updatingActivity, null, android.R.attr.progressBarStyleLarge);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(updatingActivity);
                builder.setView(progressBar);
                builder.setMessage(d1.m_2.b(updatingActivity, 18));
                builder.setPositiveButton("", null);
                AlertDialog dialog = builder.create();
                // The dialog is shown under a fixed tag with the helper attached.
                a1.f_2.e(updatingActivity, dialog, "GooglePlayServicesUpdatingDialog", updatingHelper);
                Context applicationContext = ((p) this.payload).a().getApplicationContext();
                H0.c_2 updateCallback = new H0.c_2(this, dialog, 14, false);
                IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                filter.addDataScheme("package");
                E0.e_2 packageReceiver = new E0.e_2(updateCallback);
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 33 the registration uses the overload that takes an export flag;
                // earlier levels use the two-argument form.
                if (sdkInt >= 33) {
                    applicationContext.registerReceiver(packageReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    applicationContext.registerReceiver(packageReceiver, filter);
                }
                // The context is stored after registration so that it can be used to unregister; b
                // set to null means the receiver is already unregistered.
                packageReceiver.b = applicationContext;
                // When the check on the application context returns false, the pending state is
                // cleared at once: message 3 is sent, the dialog is dismissed and the receiver is
                // unregistered.
                if (!a1.j_2.b(applicationContext)) {
                    p finishedHelper = (p) this.payload;
                    finishedHelper.f.set(null);
                    Handler handler = finishedHelper.j.n;
                    handler.sendMessage(handler.obtainMessage(3));
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The receiver's own lock guards b, so b is only set to null after
                    // unregistering.
                    synchronized (packageReceiver) {
                        Context receiverContext = packageReceiver.b;
                        if (receiverContext != null) {
                            receiverContext.unregisterReceiver(packageReceiver);
                        }
                        packageReceiver.b = null;
                    }
                }
                return;
            }
            case 12: {
                p lifecycleHelper = (p) this.target;
                I_2 lifecycleFragment = (I_2) this.payload;
                // Replays lifecycle callbacks up to the stage stored in e: above 0 runs c with the
                // saved bundle, 2 adds f, 3 adds d and 4 adds g. For example, e equal to 3 runs c,
                // f and d but not g.
                if (lifecycleFragment.e > 0) {
                    Bundle bundle = null;
                    if (lifecycleFragment.f != null) {
                        bundle = lifecycleFragment.f.getBundle("ConnectionlessLifecycleHelper");
                    }
                    lifecycleHelper.c(bundle);
                }
                if (lifecycleFragment.e >= 2) {
                    lifecycleHelper.f();
                }
                if (lifecycleFragment.e >= 3) {
                    lifecycleHelper.d();
                }
                if (lifecycleFragment.e >= 4) {
                    lifecycleHelper.g();
                }
                return;
            }
            case 13: {
                p lifecycleHelper = (p) this.target;
                // Same replay as the previous branch, driven by the other fragment type with the
                // same fields.
                J_2 lifecycleFragment = (J_2) this.payload;
                if (lifecycleFragment.e > 0) {
                    Bundle bundle = null;
                    if (lifecycleFragment.f != null) {
                        bundle = lifecycleFragment.f.getBundle("ConnectionlessLifecycleHelper");
                    }
                    lifecycleHelper.c(bundle);
                }
                if (lifecycleFragment.e >= 2) {
                    lifecycleHelper.f();
                }
                if (lifecycleFragment.e >= 3) {
                    lifecycleHelper.d();
                }
                if (lifecycleFragment.e >= 4) {
                    lifecycleHelper.g();
                }
                return;
            }
            case 14: {
                m.e_2 popup = (m.e_2) this.target;
                m.h_2 menuView = (m.h_2) this.payload;
                View view = menuView.j;
                // Only acts while the view is attached to a window; without a window token the
                // popup is neither shown nor recorded.
                if (view != null && view.getWindowToken() != null) {
                    // When b returns false the popup is shown with d and recorded in u, but only
                    // if its e field is set; when b returns true it is recorded directly.
                    if (!popup.b()) {
                        if (popup.e != null) {
                            popup.d(0, 0, false, false);
                            menuView.u = popup;
                        }
                    } else {
                        menuView.u = popup;
                    }
                }
                // Cleared on every path, so this pending runnable counts as consumed even when
                // nothing was shown.
                menuView.w = null;
                return;
            }
            case 15: {
                // When d is set on the target, the task behind the payload is completed through
                // the once-only flag in c.
                if (((v1.l_2) this.target).d) {
                    v1.l_2 task = ((v1.h_2) this.payload).a;
                    // Testing and setting c under the task's lock makes a second completion return
                    // early; c on b runs outside the lock.
                    synchronized (task.a) {
                        if (task.c) {
                            return;
                        }
                        task.c = true;
                        task.d = true;
                    }
                    task.b.c(task);
                    return;
                }
                v1.h_2 continuation;
                // Any exception caught here is reported through g, with the cause of a wrapped
                // execution exception unwrapped when it is itself an Exception.
                try {
                    continuation = (v1.h_2) this.payload;
                } catch (v1.d_2 executionException) {
                    if (executionException.getCause() instanceof Exception) {
                        ((v1.h_2) this.payload).a.g((Exception) executionException.getCause());
                        return;
                    }
                    ((v1.h_2) this.payload).a.g(executionException);
                    return;
                } catch (Exception e) {
                    ((v1.h_2) this.payload).a.g(e);
                    return;
                }
                // The normal path completes with a null result through h.
                continuation.a.h(null);
                return;
            }
            case 16:
                // Each listener branch calls its listener under the payload's lock c.
                synchronized (((v1.i_2) this.payload).c) {
                    ((v1.a_2) ((v1.i_2) this.payload).d).f((v1.e_2) this.target);
                }
                return;
            case 17:
                synchronized (((v1.i_2) this.payload).c) {
                    v1.b_2 failureListener = (v1.b_2) ((v1.i_2) this.payload).d;
                    // The exception must be non-null for the u_2.g call before it goes to the
                    // failure listener.
                    Exception exception = ((v1.e_2) this.target).b();
                    u_2.g(exception);
                    failureListener.b(exception);
                }
                return;
            // Taken by every type code not listed above; it passes c of the target to the
            // listener's a.
            default:
                synchronized (((v1.i_2) this.payload).c) {
                    ((v1.c_2) ((v1.i_2) this.payload).d).a(((v1.e_2) this.target).c());
                }
                return;
        }
    }
}
