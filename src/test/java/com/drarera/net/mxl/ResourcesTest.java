/*
 * Checks the app's layout resources under Robolectric by inflating them and reading them. Every
 * layout file not listed in CUSTOM_VIEW_LAYOUTS is inflated into a throwaway parent. A second test
 * checks that the is_large_screen flag and the grid variant of news_category change together when
 * the large qualifier is added. That test reads the compiled news_category layout through an XML
 * pull parser rather than inflating it.
 */
package com.drarera.net.mxl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    /** Layouts that name the app's own views or the maps fragment; they inflate with those classes. */
    private static final List<String> CUSTOM_VIEW_LAYOUTS = Arrays.asList("home_map_activity",
            "music_viewpager", "news_category", "radios_browse_activity", "radios_viewpager");

    @Test
    public void layoutsOfFrameworkViewsInflate() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The path is relative to the working directory, so the test expects to run from the
        // module root.
        for (String file : new File("src/main/res/layout").list()) {
            // Strips the extension so that news_category.xml becomes news_category, the name of
            // the R.layout field whose id is read by reflection below.
            String name = file.replace(".xml", "");
            if (!CUSTOM_VIEW_LAYOUTS.contains(name)) {
                // Attached, so that the <merge> layouts have their parent.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true);
            }
        }
    }

    /** The news fragments cast newsPreviousArticleHolder to the grid exactly when is_large_screen is true. */
    @Test
    public void largeScreenFlagGoesWithTheGridVariantOfNewsCategory() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertFalse(resources.getBoolean(R.bool.is_large_screen));
        assertFalse(hasGrid(resources));
        // After the qualifier changes, the Resources object is fetched again before the flag and
        // layout are read for the large configuration.
        RuntimeEnvironment.setQualifiers("+large");
        resources = RuntimeEnvironment.getApplication().getResources();
        assertTrue(resources.getBoolean(R.bool.is_large_screen));
        assertTrue(hasGrid(resources));
    }

    private static boolean hasGrid(Resources resources) throws Exception {
        XmlResourceParser parser = resources.getLayout(R.layout.news_category);
        // Scans tags until END_DOCUMENT. The first ExpandableHeightGridView start tag answers
        // true, so a layout with no such tag gives false.
        for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlResourceParser.START_TAG
                    && parser.getName().equals("com.drarera.net.mxl.extend.view.ExpandableHeightGridView")) {
                return true;
            }
        }
        return false;
    }
}
