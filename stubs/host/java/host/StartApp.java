// The start of the app on its host: scans the library, starts MainActivity through the host glue, prints what
// the main screen shows and saves a screenshot. Run by `mvn -q test-compile exec:java`.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorex.music_cube.R;
import com.cynorex.music_cube.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Glide's threads keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.install();
        MainActivity activity = Host.startMain();
        Host.run(2000);

        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.container)).getAdapter();
        StringBuilder titles = new StringBuilder("Pages:");
        for (int i = 0; i < pages.getCount(); i++) {
            titles.append(" [").append(pages.getPageTitle(i)).append("]");
        }
        System.out.println(titles);

        ListView list = (ListView) activity.findViewById(R.id.fragment_songs_listview);
        ListAdapter rows = list.getAdapter();
        System.out.println("Songs page: " + text(activity.findViewById(R.id.fragment_songs_counter)));
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            System.out.println("  row " + (i + 1) + ":" + text(rows.getView(i, null, list)));
        }
        System.out.println("Player bar:" + text(activity.findViewById(R.id.player_song_title))
                + " /" + text(activity.findViewById(R.id.player_artist)));

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        png.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * The texts of a view and its children, each after a space.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return " " + ((TextView) view).getText();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
