/*
 * Runs an Android app inside a JVM and steers it from text commands. main runs Run as a JUnit test
 * under Robolectric; Run.run starts a thread that queues standard input, fakes the device,
 * launches the first activity and enters loop. Each tick of loop advances the app's clock, runs
 * main-thread tasks one by one, and after each one follow tracks activities and services started
 * or finished, and report prints whatever on screen changed; only then is one queued command
 * carried out. The activity stack, the last printed texts, the pending permission request and the
 * outside intent are kept across ticks in Run's fields.
 */
package com.ghlm.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.net.*;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;

import org.junit.Test;
import org.junit.runner.*;
import org.junit.runner.notification.Failure;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric from the manifest's launcher activity (or the activity class named
 * as the first argument) and drives it from commands on standard input: click TEXT|ID, back,
 * type TEXT, touch X Y, wait MS, shot FILE.png, call CLASS METHOD [ARGS], allow, deny, answer [FILE],
 * network on|off, battery PERCENT, quit.
 */
public class Start {
    /**
     * JUnit builds Run itself and hands it no arguments, so the optional activity name travels as
     * a system property.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("start.activity", args[0]);
        // Autoflushing UTF-8 output, so each printed line reaches a reading process at once and
        // non-ASCII screen texts survive.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            // Each failure's trace is cut where the harness's own frames begin, leaving the app's
            // part; a trace without them prints whole.
            String trace = failure.getTrace(), runner = "\tat com.ghlm.aligames.Start";
            System.out.println("crash: " + (trace.contains(runner) ? trace.substring(0, trace.indexOf(runner)) : trace));
        }
        // quit returns normally from run, so it exits 0; a crash that reaches JUnit exits 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics so shot draws real pixels, a paused looper so loop decides when main-thread
     * tasks run, and a 640x360 dp landscape screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    @Config(qualifiers = "w640dp-h360dp-land")
    public static class Run {
        /**
         * One argument of a call line: a quoted run without inner quotes (group 1), else a run of
         * non-spaces (group 2).
         */
        private static final Pattern ARG = Pattern.compile("'([^']*)'|(\\S+)");
        /**
         * Filled by the reader thread and polled by loop, so an empty queue never blocks the
         * looper.
         */
        private final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<String>();
        /**
         * Activities started by the harness, bottom first; the last one is the top that takes
         * input, reports and screenshots.
         */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
        private Application app;
        /**
         * The texts printed last, so report prints a screen or dialog only when it changes.
         */
        private String lastScreen = "", lastDialog = "";
        private int toasts;
        /**
         * Notifications already printed, by object identity: the same object is printed once, a
         * new object with equal content is printed again.
         */
        private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
        /**
         * asked is the request still waiting for allow or deny; seen is the last one announced, so
         * a request is announced once, even after it is answered.
         */
        private ShadowActivity.PermissionsRequest asked, seen;
        /**
         * askedBy gets the permission result; answerTo gets the result for outside.
         */
        private Activity askedBy, answerTo;
        /**
         * The intent last started that nothing in the app handles, kept until answer replies to
         * it.
         */
        private Intent outside;

        @Test
        public void run() throws Exception {
            // Reading standard input blocks, so it runs on its own daemon thread, which does not
            // keep the JVM alive.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                    for (String line; (line = in.readLine()) != null; ) input.add(line);
                } catch (IOException endOfInput) { }
                // End of input or a read error both queue quit, so a closed input ends the run.
                input.add("quit");
            });
            reader.setDaemon(true);
            reader.start();
            app = RuntimeEnvironment.getApplication();
            // The device is faked before the first activity starts, so its onCreate already sees
            // network, battery and storage.
            device();
            String name = System.getProperty("start.activity");
            launch(new Intent(Intent.ACTION_MAIN).setClassName(app, name != null ? name : launcher()));
            try {
                loop();
            } catch (RuntimeException | Error crash) { // the app's own crash: to its handler, as on a device
                if (Thread.getDefaultUncaughtExceptionHandler() != null)
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
                throw crash;
            }
        }

        private void loop() throws Exception {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            long now = System.nanoTime(), waitUntil = 0;
            while (true) {
                // The app's clock follows real time, but skips stalls of the main thread over 100 ms
                // (Robolectric loading classes), so that "wait" measures the app's own time.
                Thread.sleep(25);
                // Whole milliseconds since the last tick; now moves only by those, so the leftover
                // fraction carries into the next tick.
                long elapsed = (System.nanoTime() - now) / 1000000;
                now += elapsed * 1000000;
                // For example a 2300 ms stall advances the app's clock by only 100 ms.
                ShadowSystemClock.advanceBy(Math.min(elapsed, 100), TimeUnit.MILLISECONDS);
                // The body runs at least once per tick, so follow and report also run while the
                // looper is idle.
                for (boolean more = true; more; ) {
                    // one main-thread task at a time, so that each screen it leaves is seen
                    if (more = !main.isIdle()) main.runOneTask();
                    follow();
                    report();
                }
                // While a wait is pending no command is taken, yet tasks keep running; the wait
                // counts on the app's clock, which skips stalls.
                String line = SystemClock.uptimeMillis() < waitUntil ? null : input.poll();
                if (line == null || line.trim().isEmpty()) continue;
                // Split into the command word and the rest, which keeps its inner spaces for click
                // and type.
                String[] words = line.trim().split("\\s+", 2);
                String rest = words.length > 1 ? words[1] : "";
                try {
                    switch (words[0]) {
                        case "quit": return;
                        // A later command stays queued until the wait ends.
                        case "wait": waitUntil = SystemClock.uptimeMillis() + Long.parseLong(rest); break;
                        case "click": click(rest); break;
                        case "back":
                            // A down and an up, so handlers acting on either one see the key.
                            send(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                            send(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                            break;
                        case "type": type(rest); break;
                        case "touch":
                            String[] xy = rest.split("\\s+");
                            // One timestamp for both events, so the touch has no duration.
                            long time = SystemClock.uptimeMillis();
                            send(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                            send(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                            break;
                        case "shot": shot(rest); break;
                        case "call": call(rest); break;
                        case "allow": permit(true); break;
                        case "deny": permit(false); break;
                        case "answer": answer(rest); break;
                        // Any word other than on turns the network off.
                        case "network": network(rest.equals("on")); break;
                        case "battery": battery(Integer.parseInt(rest)); break;
                        default: System.out.println("? commands: click TEXT|ID, back, type TEXT, touch X Y, wait MS, shot FILE, call CLASS METHOD [ARGS], allow, deny, answer [FILE], network on|off, battery PERCENT, quit");
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException | ReflectiveOperationException | IOException e) {
                    System.out.println("bad command: " + line + " (" + e + ")");
                }
            }
        }

        /**
         * What a phone has and Robolectric leaves out: Wi-Fi, a charged battery, free memory and storage, a
         * microphone that hears a steady tone, media that plays, alarms that fire, shared pictures.
         */
        private void device() {
            network(true);
            battery(80);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            // 1.5 GiB free of 4 GiB: shifting by 20 turns mebibytes into bytes, so 1536 << 20 =
            // 1610612736.
            memory.availMem = 1536L << 20;
            memory.totalMem = 4096L << 20;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                // Sample counter kept across reads, so the sine continues without a jump from one
                // buffer to the next.
                private int t;

                @Override public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                    try {
                        // For example 800 samples sleep 100 ms.
                        Thread.sleep(size / 8); // 8000 samples a second
                    } catch (InterruptedException stopped) {
                        // An interrupted read returns no samples and leaves the buffer untouched.
                        return 0;
                    }
                    // A 440 Hz sine of amplitude 3000 out of the 32767 a short can hold.
                    for (int i = 0; i < size; i++) buffer[offset + i] = (short) (3000 * Math.sin(2 * Math.PI * 440 * t++ / 8000));
                    return size;
                }
            });
            // Every media source reports a 60000 ms duration and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            // Scheduled alarms fire once the app's clock, which loop advances, reaches them.
            ShadowAlarmManager.setAutoSchedule(true);
            // External storage is the public directory, reported mounted, so apps that check the
            // state go on to use it.
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // 4,000,000 blocks of 4096 bytes make about 16.4 GB in all, with 2,000,000 blocks,
            // about 8.2 GB, free and available.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 2000000, 2000000); // 4096-byte blocks
        }

        /** Wi-Fi connected, or no network, and the broadcast that tells the app. */
        private void network(boolean on) {
            // Off sets no active network at all rather than a disconnected one.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // which Robolectric leaves out
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
            // Sent for both on and off, so registered receivers check connectivity again.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        private void battery(int percent) {
            // Sticky, so a receiver registered later still gets it; 80 on a scale of 100 reads as
            // 80 percent.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", percent).putExtra("scale", 100));
        }

        /** The first activity of the manifest with a MAIN/LAUNCHER intent filter. */
        private String launcher() throws Exception {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<String> names = new ArrayList<String>();
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) names.add(info.activityInfo.name);
            // With several launcher activities the manifest's declared order decides, first one
            // wins.
            for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
                if (names.contains(info.name)) return info.name;
            // Reached only when no declared activity matches; with no launcher at all get(0)
            // throws and the run fails before loop.
            return names.get(0);
        }

        private Activity top() {
            // follow never leaves the stack empty, as it ends the process when the last activity
            // finishes.
            return stack.get(stack.size() - 1).get();
        }

        /** Starts the app's activity an intent names, pausing and then stopping the one below it. */
        private void launch(Intent intent) throws Exception {
            // An explicit component is used as is; otherwise the intent is resolved, and the
            // result kept only when it lies in the app's own package.
            String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            ResolveInfo info = cls == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) cls = info.activityInfo.name;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return; // the phone's question: see permit
            System.out.println(cls == null ? "started outside the app: " + intent : "activity: " + cls);
            if (cls == null) {
                // A second such intent replaces the first; the current top is the activity that
                // will get its result.
                outside = intent;
                answerTo = stack.isEmpty() ? null : top();
                return;
            }
            // The old top is paused before the new activity is set up and stopped after, the order
            // a device uses when switching activities.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent).setup();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
            stack.add(controller);
        }

        /** Follows the activities and services the app started and the activities it finished. */
        private void follow() throws Exception {
            ShadowApplication shadowApp = shadowOf(app);
            // Each started activity is launched in turn, the last one ending on top.
            for (Intent next; (next = shadowApp.getNextStartedActivity()) != null; ) launch(next);
            for (Intent next; (next = shadowApp.getNextStartedService()) != null; ) {
                System.out.println("service: " + next.getComponent().getClassName());
                // A new instance each time, even for a service started before, given one start
                // command with start id 1 and then left as it is.
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
                        .create().startCommand(0, 1);
            }
            boolean topGone = false;
            // Scanned from the top down, so removing index i does not shift the indices still to
            // visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (!stack.get(i).get().isFinishing()) continue;
                ActivityController<? extends Activity> gone = stack.remove(i);
                // After the removal i equals the new size only when the removed one was the top,
                // e.g. size 3 and i = 2; only that one was resumed, so only it is paused and
                // stopped first.
                if (i == stack.size()) {
                    gone.pause().stop();
                    topGone = true;
                }
                gone.destroy();
                System.out.println("finished: " + gone.get().getClass().getName());
            }
            if (stack.isEmpty()) {
                System.out.println("no activity left");
                // With no activity left the process ends with status 0 here, since run would never
                // return.
                System.exit(0);
            }
            // The activity now on top comes back through restart and then resume.
            if (topGone) stack.get(stack.size() - 1).restart().resume();
        }

        private Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The latest dialog still showing; dismissed ones stay in Robolectric's list, hence
            // the isShowing check.
            for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
            return null;
        }

        /** The window that takes clicks and typing: the dialog's when one shows, else the top activity's. */
        private View window() {
            return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        }

        /** Prints the screen's texts, the dialog's and the latest toast when they change. */
        private void report() {
            // Any change in any shown text reprints the whole screen line.
            String screen = "screen " + top().getClass().getSimpleName() + ":" + texts(top().getWindow().getDecorView());
            if (!screen.equals(lastScreen)) System.out.println(lastScreen = screen);
            String text = dialog() != null ? "dialog:" + texts(dialog().getWindow().getDecorView()) : "";
            // An empty text means no dialog, printed once as dialog closed when one goes away.
            if (!text.equals(lastDialog)) System.out.println(text.isEmpty() ? "dialog closed" : text);
            lastDialog = text;
            // Only the latest toast is printed; several toasts between two reports print the last
            // one's text once.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (StatusBarNotification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
                if (notified.add(posted.getNotification()))
                    System.out.println("notification: " + posted.getId() + " " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            // Only the top activity's last request is checked, so a request from an activity below
            // is not seen.
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && request != seen) {
                asked = seen = request;
                // Fixed now, so the answer goes to the asker even if another activity is on top by
                // then.
                askedBy = top();
                System.out.println("permissions asked: " + String.join(", ", request.requestedPermissions));
            }
        }

        /** Grants or denies the permissions asked for last, and answers the activity that asked. */
        private void permit(boolean allow) {
            if (asked == null) {
                System.out.println("no permission asked");
                return;
            }
            // Every requested permission gets the same answer.
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // The app's granted state changes before the callback, so checks made inside
            // onRequestPermissionsResult already see it.
            if (allow) shadowOf(app).grantPermissions(asked.requestedPermissions);
            else shadowOf(app).denyPermissions(asked.requestedPermissions);
            askedBy.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            // Cleared, so a second allow or deny prints no permission asked; seen stops the same
            // request from being announced again.
            asked = null;
        }

        /**
         * Another app's answer to the intent started last for a result: FILE written to the intent's
         * EXTRA_OUTPUT, or handed back as the picked file; no FILE cancels.
         */
        private void answer(String file) throws IOException {
            if (outside == null) {
                System.out.println("nothing to answer");
                return;
            }
            // With EXTRA_OUTPUT, as a camera capture intent carries, the file is copied there and
            // no data intent comes back; without it the file's Uri is returned as the data.
            Uri output = outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Resolved against the working directory; unused when no file is given.
            File picture = new File(file).getAbsoluteFile();
            Intent data = null;
            if (!file.isEmpty()) {
                if (output == null) data = new Intent().setData(Uri.fromFile(picture));
                else try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    java.nio.file.Files.copy(picture.toPath(), out);
                }
            }
            Intent request = outside;
            // Cleared before delivery, so a result handler that starts another outside intent
            // leaves that new one in place.
            outside = null;
            // An empty FILE gives RESULT_CANCELED with null data, any other RESULT_OK.
            shadowOf(answerTo).receiveResult(request, file.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }

        /** Shown texts as [text], and the app's own views (not android.*) as <Class>. */
        private static String texts(View root) {
            StringBuilder out = new StringBuilder();
            // find serves only as a walk here: the predicate always returns false, so every shown
            // view is visited.
            find(root, view -> {
                String cls = view.getClass().getName();
                // For example a Button showing OK adds " [OK]" and an app view class GameView adds
                // " <GameView>"; empty TextViews and framework views add nothing.
                if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                    out.append(" [").append(((TextView) view).getText()).append(']');
                else if (!(view instanceof TextView) && !cls.startsWith("android.") && !cls.startsWith("com.android."))
                    out.append(" <").append(view.getClass().getSimpleName()).append('>');
                return false;
            });
            return out.toString();
        }

        /** The first shown view under view that matches. */
        private static View find(View view, Predicate<View> match) {
            // A hidden view drops its whole subtree, so texts, clicks and typing never reach views
            // under a hidden parent.
            if (view.getVisibility() != View.VISIBLE) return null;
            // Depth first, a parent before its children, children in index order.
            if (match.test(view)) return view;
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
            return null;
        }

        private static boolean named(View view, String key) {
            // A key matches by exact shown text, or by the id's resource entry name, e.g.
            // ok_button for a view with id R.id.ok_button.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(key)) return true;
            try {
                // Ids made in code have no resource name and throw, which counts as no match.
                return view.getId() != View.NO_ID && view.getResources().getResourceEntryName(view.getId()).equals(key);
            } catch (RuntimeException noName) {
                return false;
            }
        }

        private void click(String key) {
            View view = find(window(), v -> v.isClickable() && named(v, key)); // a button before a title of the same text
            // Fallback to any matching view; performClick on it runs its click listener if one is
            // set.
            if (view == null) view = find(window(), v -> named(v, key));
            if (view == null) System.out.println("nothing to click: " + key);
            else view.performClick();
        }

        /** A key or touch event to the dialog when one shows, else to the top activity. */
        private void send(InputEvent event) {
            Dialog d = dialog();
            // The dialog goes first because it covers the activity; touch coordinates reach
            // whichever window gets them unchanged.
            if (event instanceof KeyEvent && d != null) d.dispatchKeyEvent((KeyEvent) event);
            else if (event instanceof KeyEvent) top().dispatchKeyEvent((KeyEvent) event);
            else if (d != null) d.dispatchTouchEvent((MotionEvent) event);
            else top().dispatchTouchEvent((MotionEvent) event);
        }

        private void type(String text) {
            // The window's focused EditText gets the text, otherwise the first shown one.
            View focus = window().findFocus();
            EditText edit = (EditText) (focus instanceof EditText ? focus : find(window(), v -> v instanceof EditText));
            if (edit == null) {
                System.out.println("nothing to type into");
                return;
            }
            // Selection ends may come reversed, or as -1 when there is no cursor; min and max put
            // them in order.
            int start = Math.min(edit.getSelectionStart(), edit.getSelectionEnd()), end = Math.max(edit.getSelectionStart(), edit.getSelectionEnd());
            // With no selection both are -1, so the whole text is replaced: replace(0, length).
            // With a cursor, start equals end and the text is inserted there.
            edit.getText().replace(Math.max(0, start), end < 0 ? edit.getText().length() : end, text);
        }

        /** Draws the top activity's window, and the dialog centred over it, on black into a PNG file. */
        private void shot(String file) throws IOException {
            View decor = top().getWindow().getDecorView();
            // At least 1x1, as createBitmap rejects a zero size from a window not laid out yet.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK); // shows through where the game's GL surface is, which draws nothing here
            // Drawn into a layer over the black fill; the restore below also undoes the dialog's
            // translate.
            canvas.saveLayer(null, null);
            decor.draw(canvas);
            if (dialog() != null) {
                View over = dialog().getWindow().getDecorView();
                // For example a 400x200 dialog on a 1280x720 window is drawn at (440, 260).
                canvas.translate((bitmap.getWidth() - over.getWidth()) / 2f, (bitmap.getHeight() - over.getHeight()) / 2f);
                over.draw(canvas);
            }
            canvas.restore();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("shot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        /**
         * Calls a static method as the engine does through JNI, or, when CLASS has none of that name and
         * argument count, its instance method on the top activity; 'quoted words' make one argument.
         */
        private void call(String line) throws ReflectiveOperationException {
            List<String> words = new ArrayList<String>();
            // For example foo.Bar greet 'hello world' 3 gives foo.Bar, greet, hello world, 3 and a
            // count of 2.
            for (Matcher m = ARG.matcher(line); m.find(); ) words.add(m.group(1) != null ? m.group(1) : m.group(2));
            // Too few words end in an IndexOutOfBoundsException or ClassNotFoundException, which
            // loop prints as a bad command.
            int count = words.size() - 2;
            Class<?> cls = Class.forName(words.get(0));
            Method method = null;
            // A static match always replaces an earlier pick, while an instance one is taken only
            // when nothing was picked yet and the top activity is a CLASS; so a static method
            // wins. Only declared methods are searched, not inherited ones.
            for (Method each : cls.getDeclaredMethods())
                if (each.getName().equals(words.get(1)) && each.getParameterCount() == count
                        && (Modifier.isStatic(each.getModifiers()) || method == null && cls.isInstance(top()))) method = each;
            if (method == null) {
                System.out.println("call: no static " + words.get(1) + " with " + count + " arguments in " + words.get(0));
                return;
            }
            Object[] args = new Object[count];
            // Parameters other than the number and boolean types receive the word as a String.
            for (int i = 0; i < count; i++) args[i] = convert(words.get(i + 2), method.getParameterTypes()[i]);
            // Lets private methods be called too.
            method.setAccessible(true);
            try {
                // A static method gets null as receiver, an instance one the top activity.
                Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : top(), args);
                System.out.println("call: " + method.getName() + " -> " + (method.getReturnType() == void.class ? "void" : result));
            } catch (InvocationTargetException e) {
                // An exception thrown by the method itself is printed with its cause, and loop
                // goes on.
                System.out.println("call: " + method.getName() + " threw " + e.getCause());
            }
        }

        private static Object convert(String text, Class<?> type) {
            // Number parse errors throw NumberFormatException, printed by loop as a bad command;
            // booleans never fail, any word but true (case ignored) gives false.
            if (type == int.class || type == Integer.class) return Integer.parseInt(text);
            if (type == long.class || type == Long.class) return Long.parseLong(text);
            if (type == float.class || type == Float.class) return Float.parseFloat(text);
            if (type == double.class || type == Double.class) return Double.parseDouble(text);
            if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
            return text;
        }
    }
}
