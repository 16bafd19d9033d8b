/*
 * Checks the splash layer the app lays over its game view. The tests cover how the layer fills
 * that view, how PluginsManager's setters change its text, colours and visibility, and that hiding
 * it removes it.
 */
package com.brirenex.sdks.splash;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirenex.sdks.base.AppTestCase;
import com.brirenex.sdks.base.PluginsManager;

import org.junit.Test;

public class SplashTest extends AppTestCase {

    private ViewGroup gameView() {
        // The game view is the first child of the Activity's content frame, and the splash is the
        // game view's first child.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashCoversGameViewAndShowsWhatManagerSets() {
        ViewGroup splash = (ViewGroup) gameView().getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        TextView text = (TextView) splash.getChildAt(0);
        PluginsManager manager = PluginsManager.getInstance();

        manager.setSplashTips(new String[]{"Tip one", "Tip two"});
        manager.setSplashLoading(40);
        // The tips are joined with spaces, and the loading percent follows with a % sign.
        assertEquals("Tip one Tip two 40%", text.getText().toString());
        manager.setSplashFontColor(0xFFFF0000);
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        manager.setSplashBgColor(0xFF0000FF);
        assertEquals(0xFF0000FF, ((ColorDrawable) splash.getBackground()).getColor());
        manager.showSplashTextInfo(false);
        assertEquals(View.GONE, text.getVisibility());
        manager.showSplashTextInfo(true);
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void hideSplashRemovesIt() {
        PluginsManager.getInstance().hideSplash();
        assertEquals(0, gameView().getChildCount());
        // After the splash is gone, a loading call from script still answers success.
        assertEquals("{\"success\":true}", invoke("local", "loading", "{\"percent\":5}"));
    }
}
