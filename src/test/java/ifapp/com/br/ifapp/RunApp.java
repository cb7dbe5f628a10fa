package ifapp.com.br.ifapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.Predicate;

/**
 * Runs the app as a user opens it, with Robolectric as the host and the school server stand-in as
 * its server: mvn test -Dtest=RunApp [-Difapp.class=ID to start as a user who chose that class].
 * Writes the screen to target/ifapp-screen.png and prints its texts. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // Integer.getInteger reads the property as a number, so a value that is not numeric gives
        // null and the unboxing in putInt throws.
        if (System.getProperty("ifapp.class") != null) {
            app.getSharedPreferences("IFAppConfiguracoes", Context.MODE_PRIVATE).edit()
                    .putInt("class", Integer.getInteger("ifapp.class")).apply();
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by its name from the launch intent, so the run follows the
        // manifest rather than a fixed screen; asSubclass throws if that class is not an Activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                java.lang.Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        Host.settle();
        // A returning user: the screen is resumed once, and the synced data shows.
        controller.pause().resume();
        Host.settle();
        View screen = controller.get().getWindow().getDecorView();
        // Holds off until no shown ImageView is still empty, so that loaded images appear in the
        // picture; an image that never arrives makes idleUntil fail after ten seconds.
        Host.idleUntil(() -> !any(screen, view -> view instanceof ImageView && ((ImageView) view).getDrawable() == null));

        // Sized from the decor view, which setup has already laid out; ARGB_8888 keeps the alpha
        // channel for the PNG.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        System.out.println("== " + controller.get().getClass().getSimpleName());
        any(screen, RunApp::print);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen picture: for a 1080 by 1920 screen and a 900 by 600
            // dialog, it is drawn at 90, 660.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("== dialog");
            any(window, RunApp::print);
        }
        try (OutputStream out = new FileOutputStream("target/ifapp-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/ifapp-screen.png");
    }

    private static boolean print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Always false, so any never stops early and visits every shown view.
        return false;
    }

    /** Whether a view that is shown, in this tree, matches. */
    private static boolean any(View view, Predicate<View> match) {
        // A hidden view is skipped together with its whole subtree, because isShown is false under
        // any hidden parent.
        if (!view.isShown()) {
            return false;
        }
        if (match.test(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (any(((ViewGroup) view).getChildAt(i), match)) {
                    return true;
                }
            }
        }
        return false;
    }
}
