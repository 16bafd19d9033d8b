/*
 * Creates the root RelativeLayout, hands it to the PluginsManager singleton, starts the plugins
 * and then starts JavaExport with the launch URI. Each lifecycle callback first calls super and
 * then the manager method of the same name, so plugins see the callbacks in Activity order. The
 * back press is the one exception: the manager decides first whether the Activity's default
 * handling runs.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.brirenex.sdks.base.PluginsManager;

/**
 * The start: hands the game view to the plugins, starts them and forwards every Activity callback
 * to the manager.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout gameView = new RelativeLayout(this);
        setContentView(gameView);

        // The view is set before init, so plugins that attach views during their init, such as the
        // splash, find a parent.
        PluginsManager.getInstance().setGameView(gameView);
        PluginsManager.getInstance().init(this);
        // The launch parameters are the data of the intent that opened the app.
        String data = getIntent().getDataString();
        // JavaExport always receives a non-null string: an intent without data gives "".
        JavaExport.init(this, data == null ? "" : data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginsManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginsManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginsManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginsManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginsManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginsManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // opened the Activity.
        setIntent(intent);
        PluginsManager.getInstance().onNewIntent(intent);
        // Only an intent that carries data calls JavaExport.init again; one without data leaves it
        // alone.
        if (intent.getDataString() != null) {
            JavaExport.init(this, intent.getDataString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginsManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginsManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PluginsManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PluginsManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // A true result means a plugin consumed the press; otherwise the default handling runs and
        // the Activity finishes.
        if (!PluginsManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
