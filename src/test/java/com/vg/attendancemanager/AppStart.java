package com.vg.attendancemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as its host would. GlobalClass is created, MainActivity
 * is launched and every activity it starts is followed; the visible text of the screen reached is
 * printed; with -Drobolectric.graphicsMode=NATIVE (its native library exists for x86_64 only) the
 * screen is also saved as target/start.png. -Dtaps=Skip,NEXT taps the views with those texts in
 * turn; -Drestart=true then launches MainActivity once more, as a second start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private Activity mactivity;

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        follow(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) continue;
            System.out.println("> tap " + tap);
            find(mactivity.getWindow().getDecorView(), tap).performClick();
            next();
        }
        if (Boolean.getBoolean("restart"))
            follow(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) return;
        View root = mactivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void follow(Intent intent) throws Exception {
        mactivity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        next();
    }

    /** Follows the activity the current one started, if any, else prints the screen. */
    private void next() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            follow(started);
            return;
        }
        System.out.println("== " + mactivity.getClass().getSimpleName());
        print(mactivity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
