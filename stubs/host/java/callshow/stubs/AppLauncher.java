// The start command's launcher, the host's part and no more: runs the app in Robolectric with the
// video-list server replacement and the media store stand-in, the storage permissions given as a
// user would, and prints what the main screen shows (PNG of it in target/main-screen.png).
package callshow.stubs;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrator.call.show.R;
import com.norrator.call.show.activity.MainActivity;
import com.norrator.call.show.adapter.CallShowAdapter;
import com.norrator.call.show.entity.CallShowEntity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's launcher is run by main, which runs the Host test through JUnit, prints each
 * failure's trace and exits with 0 only when the test passed.
 */
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            System.setProperty("call.show.url", VideoListServer.start(0));
            MediaStoreProvider.install();
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recommendRecycler);
            // Polls for up to 30 seconds, sleeping 50 ms and then running queued main-looper work
            // each time, until the recommended grid has rows. If none arrive, the loop simply ends
            // and the run goes on with an empty list.
            for (long end = System.currentTimeMillis() + 30000; grid.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            StringBuilder tabs = new StringBuilder();
            collectTexts(activity.findViewById(R.id.magic_indicator), tabs);
            // Also gathers the texts of the second child of the activity's root layout, so the
            // layout's root must be a ViewGroup with at least two children.
            collectTexts(((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1), tabs);
            System.out.println("tabs:" + tabs);
            StringBuilder titles = new StringBuilder();
            for (CallShowEntity entity : ((CallShowAdapter) grid.getAdapter()).getData()) {
                titles.append(" ").append(entity.getVideoTitle());
            }
            System.out.println("recommended:" + titles);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        private static void collectTexts(View view, StringBuilder texts) {
            if (view instanceof TextView) {
                texts.append(" ").append(((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
