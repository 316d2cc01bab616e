/*
 * Boots MainActivity under Robolectric with native graphics on a fixed 400dp by 720dp xhdpi
 * screen. It draws the window's decor view into a bitmap and saves it as a PNG, so the layout can
 * be looked at without a device.
 */
package id.my.knetwork.ztecfg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android does and writes its screen to target/screen.png: mvn test -Dtest=AppLauncher */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class AppLauncher {
    @Test public void launch() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // setup() takes the activity through resume and makes it visible, so the decor view has
        // been laid out and has a real size here.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's screen: target/screen.png");
    }
}
