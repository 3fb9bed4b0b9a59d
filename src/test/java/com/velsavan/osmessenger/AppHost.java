/*
 * Runs the app as a launcher would: it prints the stub server's address and the Application class,
 * then resolves the manifest's MAIN/LAUNCHER activity for this package. That activity is built and
 * resumed, and the main looper is drained. The visible texts of the window are printed
 * depth-first, and the window is drawn into a PNG. Native graphics mode is set so drawing produces
 * real pixels.
 */
package com.velsavan.osmessenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host for a try of the app (README, "Start the app"): starts the replacement server,
 * then the manifest's MAIN/LAUNCHER activity inside the app's own Application, prints the texts
 * its screen shows and draws the screen to target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void startTheApp() throws Exception {
        System.out.println("[app-host] server " + TestSupport.server().baseUrl());
        System.out.println("[app-host] application " + RuntimeEnvironment.getApplication().getClass().getName());
        // setPackage limits resolution to this app's own activities, so another package's launcher
        // entry can't be picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The intent is made explicit with the resolved class, so the activity receives the same
        // MAIN/LAUNCHER intent a launcher would send.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        System.out.println("[app-host] launcher " + launcher.activityInfo.name);

        // The activity class is loaded by the resolved name, so no launcher class is fixed in this
        // code; setup runs create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // Work posted to the main thread during start-up runs before the screen is read and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File("target", "app-screen.png");
        // mkdirs creates "target" when it is missing; its result is not checked, and a failure
        // surfaces when the stream opens.
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[app-host] screen " + screen.getWidth() + "x" + screen.getHeight() + " drawn to " + out);
    }

    /** Every shown TextView (buttons, fields, toolbar title) with its text, or a field's hint. */
    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A non-empty text is printed; an empty field prints its hint instead, and an empty
            // TextView that is not an EditText prints nothing.
            if (text.length() > 0) {
                System.out.println("[app-host]   " + view.getClass().getSimpleName() + ": " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("[app-host]   " + view.getClass().getSimpleName() + " (hint): " + text.getHint());
            }
        }
        // Children are visited in index order, so the output follows the layout from top of the
        // tree downwards.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
