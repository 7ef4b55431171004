package community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenmevio.app.R;
import com.zenmevio.app.activities.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Android's part in starting the app, played by Robolectric (the host here): launches the manifest's launcher
 * activity with the community server's stand-in running, lets the main looper run until the public navbar has its
 * logo, writes a screenshot of the window and prints where it is and the URL the WebView was sent to.
 * Not a test: run it with `mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Activity activity = AppDriver.launch(null).get();
        final ImageView logo = activity.findViewById(R.id.public_page_logo);
        AppDriver.waitFor(() -> logo.getDrawable() != null);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screenshot = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebView webView = activity.findViewById(R.id.mainWebView);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        System.out.println("WebView sent to: " + shadowOf(webView).getLastLoadedUrl());
    }
}
