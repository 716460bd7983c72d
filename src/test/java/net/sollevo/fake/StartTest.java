/*
 * Resolves the launcher activity the way Android does and starts it under Robolectric. It then
 * checks the left-to-right home screen: the action-bar title, three tabs in the order Chats,
 * Status, Calls, and the pager on its first page. The class has no locale qualifier, so it runs in
 * Robolectric's default locale.
 */
package net.sollevo.fake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, from the manifest's launcher activity, and writes a picture of
 * its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeWithTitleAndTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        // get(0) takes the first match; if the manifest has no launcher activity, the list is
        // empty and this throws IndexOutOfBoundsException.
        ResolveInfo info = ApplicationProvider.getApplicationContext().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // Makes the intent explicit, so the activity receives the same intent a launcher would
        // pass it.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Runs the work the activity posted to the main looper during setup, so the tabs and pager
        // are settled before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Fake Chat", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.ltrTabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", tabs.getTabAt(0).getText());
        assertEquals("Status", tabs.getTabAt(1).getText());
        assertEquals("Calls", tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // 320 by 470 pixels matches Robolectric's default screen of 320 by 470 dp at mdpi.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
        // FileOutputStream throws if the target directory does not exist; the quality of 100 is
        // ignored for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
