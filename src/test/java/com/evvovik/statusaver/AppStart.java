/*
 * Robolectric test that runs the real app start-up and reports what the user would end up seeing.
 * It reinitialises Fresco for the JVM, prepares the device, starts a local server and launches the
 * chosen activity with optional string extras, and it can also open a push notification. It then
 * repeatedly advances the main looper and launches each activity that the previous one started.
 * When nothing new starts for 60 rounds (about six seconds of looper time), or after 600 rounds,
 * it prints the visible texts of the top screen and of any showing dialog, and renders the screen
 * to a PNG.
 */
package com.evvovik.statusaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.evvovik.statusaver.stub.LocalServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (see README): boots the app in Robolectric from its launcher, with the stand-ins running, on a
 * device stand-in, follows the activities it starts until the screen settles, prints the texts of the screen on top
 * and writes a PNG of it. Run it with {@code mvn -q test -Dtest=AppStart}; options are system properties:
 * {@code start} (an activity class, instead of the launcher), {@code extras} ({@code key=value;key=value}),
 * {@code whatsapp=false}, {@code maintenance=true}, {@code notification} (the JSON data of a push notification
 * the user opens), {@code png} (the picture's path).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Fresco's native code does not load on the JVM: decode in Java memory with the platform decoder.
        Fresco.shutDown();
        ImagePipelineConfig.Builder jvm = ImagePipelineConfig.newBuilder(Device.app())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        jvm.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(Device.app(), jvm.build(), null, false);
        // Any value of this property other than "false", including none, sets up the full seeded
        // device from Device.standard(). With "false", only the permissions are granted and no
        // statuses exist.
        if (!"false".equals(System.getProperty("whatsapp"))) {
            Device.standard();
        } else {
            Device.grantStorage();
        }
        LocalServer server = LocalServer.start();
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        server.settings().put("maintenance_mode_flag", Boolean.getBoolean("maintenance"));
        String notification = System.getProperty("notification");
        String start = System.getProperty("start", "activity.SplashActivity");
        // A name that starts with "com." is taken as fully qualified. Any other name is relative
        // to the app package, so "activity.MainActivity" resolves inside com.evvovik.statusaver.
        Class<?> first = Class.forName(start.startsWith("com.") ? start : "com.evvovik.statusaver." + start);
        Intent intent = new Intent(Device.app(), first);
        String extras = System.getProperty("extras", "");
        // Each pair is split at its first '=', so a value may itself contain '='. Pairs without
        // '=', including the empty default, are skipped, and every extra is put as a String.
        for (String pair : extras.split(";")) {
            if (pair.contains("=")) intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        Activity top = launch(first, intent);
        if (notification != null) {
            OneSignal.openNotification(new JSONObject(notification));
        }
        // quiet returns to 0 whenever a new activity launches, so the loop ends 60 idle rounds
        // after the last launch, with a cap of 600 rounds in total.
        for (int quiet = 0, rounds = 0; quiet < 60 && rounds < 600; rounds++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background threads time to finish work whose results the looper
            // then handles.
            Thread.sleep(20);
            Intent next = shadowOf(Device.app()).getNextStartedActivity();
            if (next == null) {
                quiet++;
            } else if (next.getComponent() != null) {
                top = launch(Class.forName(next.getComponent().getClassName()), next);
                quiet = 0;
            } else {
                System.out.println("intent: " + next);
            }
        }
        View screen = top.getWindow().getDecorView();
        System.out.println("screen: " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finishing)" : ""));
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            screen = dialog.getWindow().getDecorView();
            printTexts(screen);
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        // Math.max keeps createBitmap from receiving a zero width or height when the view was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap)); // the first draw starts the images' fade-in
        // Advancing the looper by a second lets that fade-in run to its end, so the second draw
        // captures the images fully shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity launch(Class<?> type, Intent intent) {
        System.out.println("started: " + type.getSimpleName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
