package com.dalvotix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.dalvotix.bean.LoginResponse;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.service.WorkDownloadService;
import com.dalvotix.ui.SplashActivity;
import com.dalvotix.uploads.LocalRecordUploadService;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.EditTextWithDel;
import com.karaoke.boomsing.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.LocalServer;

/**
 * The device part that Robolectric leaves to its tests, done as a device would: the server
 * replacement runs, the manifest's content providers are made before the first screen, the
 * services the app binds to hand over their binders, the services it starts are started, the
 * launcher opens the splash screen, and each screen that the app starts is opened in its turn
 * (created, started, resumed and focused). Network answers come on other threads and reach the
 * app through its main looper, which await() runs until they have arrived. A screen that
 * finishes is closed (paused, stopped and destroyed) as the system closes it.
 */
public final class AppHost {

    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The device's shared storage, one folder for the run: the app keeps paths in it in static
     * fields (SongConst) that outlive a test in this JVM, so each boot deletes its files instead
     * (the folders stay, as those paths need them).
     */
    private static Path storage;
    private static long lastTap;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static UnpaidBillingService billing;

    private AppHost() {
    }

    /**
     * The server replacement runs and the app's content providers are made, as at a process start;
     * the user has allowed the permissions the app asks for.
     */
    public static Application boot() throws Exception {
        LocalServer.start();
        screens.clear();
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> clear(storage, true)));
        }
        clear(storage, false);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The package manager names the app's process after its package, as the manifest names
        // none.
        app.getApplicationInfo().processName = app.getPackageName();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        // The services the app binds to: binding creates them and hands over their binders.
        for (Class<? extends Service> type : Arrays.asList(IjkMediaService.class, WorkDownloadService.class,
                LocalRecordUploadService.class)) {
            Intent intent = new Intent(app, type);
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            services.put(type, service);
            IBinder binder = service.get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
        // The Play Store's billing service, which answers unpaid.
        billing = new UnpaidBillingService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return app;
    }

    private static void clear(Path folder, boolean withFolders) {
        try (Stream<Path> files = Files.walk(folder)) {
            files.sorted(Comparator.reverseOrder()).filter(file -> withFolders || Files.isRegularFile(file))
                    .forEach(file -> file.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The user leaves the app: its open screens are destroyed, which ends what they still run
     * (a recording), as the end of its process would.
     */
    public static void quit() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException finished) {
                // the screen had gone already
            }
        }
        screens.clear();
    }

    /**
     * The running service of the type, one of those that boot() created.
     */
    public static <S extends Service> S service(Class<S> type) {
        return type.cast(services.get(type).get());
    }

    /**
     * The Play Store's billing service of this device.
     */
    public static UnpaidBillingService billing() {
        return billing;
    }

    /**
     * Taps the launcher icon: the splash screen opens, and the screen it leaves for after its
     * three seconds is opened and returned.
     */
    public static Activity launch() {
        return launch(launcher());
    }

    /**
     * The intent of the launcher icon.
     */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
    }

    /**
     * Opens the splash screen with the intent that starts it (the launcher's, a link's, a
     * notification's), and the screen it leaves for after its three seconds.
     */
    public static Activity launch(Intent intent) {
        open(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next();
    }

    /**
     * The user presses Home: the open screens are paused and stopped, and the system counts the
     * app's process as one in the background (which the host leaves to its tests), for the rest
     * of the test.
     */
    public static void home() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Signs a user in with the calls the phone sign-in makes once the login SDK has taken the
     * number: the server's login (whose session cookie the app keeps), the profile completed with
     * the nickname, and the app's session set to the user. Returns the user's id.
     */
    public static String signIn(String mobile, String nickname) {
        ApiService api = ServiceManager.INS.getMideNixService();
        LoginResponse.DataBean login = api.loginTudc("234", mobile, "secret" + mobile, "ticket" + mobile)
                .blockingFirst().getData();
        api.completeUserInfo(null, nickname).blockingFirst();
        MyPreference.INS.setSpUserSystem(4112);
        MyPreference.INS.setTudcOpenId(login.getTudcOpenid());
        UserSession.getInstance().setCurrentUser(login.getUserId());
        return login.getUserId();
    }

    /**
     * From now on in the test, frames come only as the clock goes, as on a device, so that an
     * animation takes its time; otherwise Robolectric draws all the frames of one begun at the
     * next idle, moving the clock on by its length (a cover that turns as long as its track plays
     * would end the track at once). Changes are then drawn at the next await.
     */
    public static void framesWithTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The device's microphone and speaker, at the given multiple of real time: the microphone
     * hears a 220 Hz tone, and the speaker takes what the app plays as long as playing it takes.
     */
    public static void audio(double speed) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size / 2; i++, frame++) {
                    short s = (short) Math.round(16000 * Math.sin(2 * Math.PI * 220 * frame / 44100));
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                sleep(size / 2 / 44.1 / speed);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) ->
                sleep(data.length / 2.0 / format.getChannelCount() / format.getSampleRate() * 1000 / speed));
    }

    private static void sleep(double millis) {
        try {
            Thread.sleep((long) Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Opens the screen of the intent, as the system does when an app starts it. Its first frame
     * is laid out, with the fragments that makes, before the main looper takes in answers from
     * the network, as a device draws it long before they come.
     */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create().start()
                    .postCreate(null).resume();
            if (!screen.get().isFinishing()) {
                View frame = screen.get().getWindow().getDecorView();
                ReflectionHelpers.setField(Activity.class, screen.get(), "mDecor", frame);
                ReflectionHelpers.callInstanceMethod(Activity.class, screen.get(), "makeVisible");
                ReflectionHelpers.callInstanceMethod(frame.getParent(), "doTraversal");
            }
            if (screen.get() instanceof FragmentActivity) {
                ((FragmentActivity) screen.get()).getSupportFragmentManager().executePendingTransactions();
            }
            screen.visible().topActivityResumed(true);
            screen.windowFocusChanged(true);
            screens.add(screen);
            shadowOf(Looper.getMainLooper()).idle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the screen that the app started last; fails if it started none.
     */
    public static Activity next() {
        Intent started = started();
        if (started.getComponent() == null) {
            throw new AssertionError("the app started another app's screen: " + started);
        }
        return open(started);
    }

    /**
     * The intent of the screen that the app started last, left unopened: a screen of another app,
     * or of a library that the host cannot run, whose result reply() then hands back.
     */
    public static Intent started() {
        Intent[] started = new Intent[1];
        await("a screen to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Hands the screen the result of the screen it started for a result with the request, as the
     * system does when that screen finishes.
     */
    public static void reply(Activity caller, Intent request, int resultCode, Intent data) {
        shadowOf(caller).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the result that a screen finished with back to the screen that started it.
     */
    public static void returnTo(Activity caller, Activity finished) {
        reply(caller, finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Brings back a screen that others covered, once they are gone: it pauses, stops, restarts
     * and resumes, as on a device.
     */
    public static void back(Activity screen) {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the screens the app starts until one of the given class opens.
     */
    public static <A extends Activity> A nextOf(Class<A> type) {
        for (int i = 0; i < 10; i++) {
            Activity screen = next();
            if (type.isInstance(screen)) {
                return type.cast(screen);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " was started");
    }

    /**
     * Hands the result that the finished screen set to the screen that started it for one, as the
     * system does.
     */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app's services that it asked for, as the system does: a running one (bound) gets
     * the start command, another is created first.
     */
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // another app's service, which this device does not have
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper, and the services the app starts, until the condition holds, as
     * answers from the network arrive.
     */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            startServices();
            closeFinished();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void tap(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id) + " on " + screen.getClass().getSimpleName(), view);
        click(view);
        shadowOf(Looper.getMainLooper()).idle();
        closeFinished();
    }

    /**
     * Clicks the view as a user's finger does: at least half a second after the last tap (the
     * app drops taps that come faster).
     */
    private static void click(View view) {
        sleep(lastTap + 500 - System.currentTimeMillis());
        view.performClick();
        lastTap = System.currentTimeMillis();
    }

    /**
     * Slides a finger across the view, from its left edge to its right one, as across a switch.
     */
    public static void swipe(View view) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], view.getWidth() * i / 2f, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        closeFinished();
    }

    /**
     * Slides a finger up the view until its content has scrolled to its end, and once more there,
     * as a user pulls a list for more.
     */
    public static void scrollToEnd(View view) {
        boolean atEnd;
        do {
            atEnd = !view.canScrollVertically(1);
            long now = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < actions.length; i++) {
                float y = view.getHeight() * (0.9f - 0.4f * Math.min(i, 2));
                MotionEvent event = MotionEvent.obtain(now, now + i * 500, actions[i], view.getWidth() / 2f, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!atEnd);
        closeFinished();
    }

    /**
     * Types into a text field of the dialog shown last, once the app shows it.
     */
    public static void typeInDialog(int id, String text) {
        await("a dialog to type in", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the screens that have finished, from whatever state they are in.
     */
    private static void closeFinished() {
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                screen.close();
            }
        }
    }

    /**
     * Taps a view of the dialog that shows the text (the one shown last of those that do), once
     * the app shows it.
     */
    public static void tapInDialog(String shown, int id) {
        Dialog[] dialog = new Dialog[1];
        await("a dialog that says " + shown, () -> {
            for (Dialog each : ShadowDialog.getShownDialogs()) {
                dialog[0] = each.isShowing() && says(each.getWindow().getDecorView(), shown) ? each : dialog[0];
            }
            return dialog[0] != null;
        });
        click(dialog[0].findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the item that shows the text in the list of the dialog shown last (an action sheet).
     */
    public static void tapItem(String item) {
        await("a dialog with a list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && list(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        ListView list = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + item);
    }

    /**
     * The item of the screen's list that shows the text, once the list shows it.
     */
    public static View item(Activity screen, int list, String shown) {
        ViewGroup items = screen.findViewById(list);
        View[] found = new View[1];
        await("an item that says " + shown, () -> {
            for (int i = 0; i < items.getChildCount() && found[0] == null; i++) {
                found[0] = says(items.getChildAt(i), shown) ? items.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The row of the list that shows the text, once it does, scrolled to as a finger scrolls the
     * list to it.
     */
    public static View row(RecyclerView list, String shown) {
        View[] found = new View[1];
        await("a row that says " + shown, () -> {
            for (int i = 0; i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                found[0] = row != null && says(row.itemView, shown) ? row.itemView : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Taps the tab of the index on the tab strip of a tabbed view (a screen's or a tab's) and
     * returns its page once the page is made.
     */
    public static View page(View tabs, int index) {
        ((ViewGroup) tabs.findViewById(R.id.nts)).getChildAt(index).performClick();
        ViewPager pager = child(tabs, ViewPager.class);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        await("the page", () -> page.getView() != null);
        return page.getView();
    }

    /**
     * The view of the id within a view, once a screen's later switch has put it there.
     */
    public static <V extends View> V within(View view, int id) {
        await("the view " + id, () -> view.findViewById(id) != null);
        return view.findViewById(id);
    }

    private static ListView list(View view) {
        return child(view, ListView.class);
    }

    /**
     * The view, or the first of its children, of the type; or null.
     */
    private static <V extends View> V child(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = child(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Whether the view or one of its children shows the text.
     */
    public static boolean says(View view, String shown) {
        return find(view, shown) != null;
    }

    /**
     * The view or child of it that shows the text, or null.
     */
    public static TextView find(View view, String shown) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(shown)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps what shows the text on the screen (the first shown view that says just it, in view
     * order): the text itself, or the nearest of its parents that takes taps (a list's row).
     */
    public static void tapText(Activity screen, String shown) {
        await("something that says " + shown, () -> shows(screen.getWindow().getDecorView(), shown) != null);
        View view = shows(screen.getWindow().getDecorView(), shown);
        while (!view.hasOnClickListeners() && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
        shadowOf(Looper.getMainLooper()).idle();
        closeFinished();
    }

    /**
     * The first shown view that says just the text, else the first that says it among more.
     */
    private static View shows(View root, String shown) {
        View exact = exactly(root, shown);
        return exact != null ? exact : find(root, shown);
    }

    private static View exactly(View view, String shown) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(shown) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = exactly(((ViewGroup) view).getChildAt(i), shown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Types into a text field, or into the field of one of the app's input boxes.
     */
    public static void type(Activity screen, int id, String text) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + screen.getResources().getResourceEntryName(id), view);
        field(view).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity screen, int id) {
        return field(screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return field(view.findViewById(id)).getText().toString();
    }

    private static TextView field(View view) {
        return view instanceof EditTextWithDel ? ((EditTextWithDel) view).getEdit() : (TextView) view;
    }
}
