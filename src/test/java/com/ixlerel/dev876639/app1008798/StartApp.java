/*
 * Finds the launcher activity from the package manager's launch intent, loads that class by name
 * and runs it through full setup. It then idles the main looper so that posted work, such as
 * laying out the list, is done before drawing. The decor view is drawn into an ARGB bitmap of its
 * laid-out size and written as a PNG. The text of each attached card in the recycler is then
 * printed.
 */
package com.ixlerel.dev876639.app1008798;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): runs the manifest's launcher activity under Robolectric,
 * draws its screen to target/start.png and prints the card titles shown.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the decor view to have been
        // laid out.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + ", screen in target/start.png");
        RecyclerView cards = activity.findViewById(R.id.recycler);
        // Only the children currently attached, meaning the cards laid out on screen, are printed,
        // not every adapter item.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = (TextView) cards.getChildAt(i).findViewById(R.id.text_view);
            System.out.println("Card: " + title.getText());
        }
    }
}
