package reflex.just.scale.smartchef;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The host's part of a start, run by the README's start command: Robolectric starts the app as
 * Android would (MyApplication from the manifest, then MainActivity with its permissions granted),
 * on a device held in landscape as the screen asks, then this prints what the scale screen shows and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Reading:  " + text(activity, R.id.tvWeightReading_right_justscale));
        System.out.println("Unit:     " + text(activity, R.id.tv_unit_right_mode_justscale));
        System.out.println("Top line: " + text(activity, R.id.tv_Top_right_justscale));
        System.out.println("Buttons:  " + text(activity, R.id.btn_bright_display_justscale) + " | "
                + text(activity, R.id.btnTare_Landscape_justscale) + " | " + text(activity, R.id.tvBuyScale));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:  target/screen.png");
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
