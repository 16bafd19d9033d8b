/*
 * Builds a full-screen splash layer over the parent view during init, then changes it in response
 * to script calls. invoke only checks the function name and posts the work to the UI thread, so it
 * returns {"success":true} before anything is applied. apply then makes the change on the UI
 * thread. The tips and percent are kept as fields, so an update to either one redraws the whole
 * line through showText. After hideSplash, splashView is null and every later call does nothing.
 */
package com.brirenex.sdks.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The splash view over the game view: a background colour and one line of tips and loading
 * percent, driven by PluginsManager's splash calls.
 */
public class Plugins extends com.brirenex.sdks.base.Plugins {
    private static final String TAG = "local";

    private RelativeLayout splashView = null;
    private TextView textView = null;
    private String tips = "";
    private int percent = 0;

    public Plugins() {
        super(TAG, 1024);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        RelativeLayout parent = getParentView();
        // Without a parent, splashView and textView stay null, and apply then ignores every call
        // because splashView is null.
        if (parent == null) {
            return;
        }
        splashView = new RelativeLayout(context);
        splashView.setBackgroundColor(Color.BLACK);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text sits centred along the bottom edge, over the background colour.
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        splashView.addView(textView, textParams);
        parent.addView(splashView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first text is "0%", because tips is empty and percent is 0.
        showText();
    }

    @Override
    public String invoke(final String functionName, final JSONObject params) {
        boolean success = true;
        switch (functionName) {
            case "hideSplash":
            case "setFontColor":
            case "bgColor":
            case "setTips":
            case "loading":
            case "showTextInfo":
                // Views may only be touched on the UI thread, so the change runs later; the
                // returned success reflects only that the name is known.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apply(functionName, params);
                    }
                });
                break;
            default:
                success = false;
                break;
        }
        // Gives {"success":true} for the six known names and {"success":false} for any other.
        return String.format("{\"%s\":%s}", "success", success ? "true" : "false");
    }

    private void apply(String functionName, JSONObject params) {
        // Once the splash is gone, later calls change nothing. Unparseable params change nothing.
        if (splashView == null || params == null) {
            return;
        }
        switch (functionName) {
            case "hideSplash":
                ((ViewGroup) splashView.getParent()).removeView(splashView);
                splashView = null;
                break;
            case "setFontColor":
                // A missing "color" reads as 0, which is a fully transparent ARGB colour, so the
                // text disappears.
                textView.setTextColor(params.optInt("color"));
                break;
            case "bgColor":
                splashView.setBackgroundColor(params.optInt("color"));
                break;
            case "setTips":
                JSONArray list = params.optJSONArray("tips");
                // A missing "tips" array gives zero items, so tips becomes "" and only the percent
                // shows.
                String[] items = new String[list == null ? 0 : list.length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = list.optString(i);
                }
                // For ["Tip", "two"] the tips are "Tip two", and with percent 40 the line reads
                // "Tip two 40%".
                tips = TextUtils.join(" ", items);
                showText();
                break;
            case "loading":
                percent = params.optInt("percent");
                showText();
                break;
            case "showTextInfo":
                // A missing "show" reads as false and hides the text.
                textView.setVisibility(params.optBoolean("show") ? View.VISIBLE : View.GONE);
                break;
        }
    }

    private void showText() {
        // trim drops the leading space when tips is empty, so the line reads "0%" rather than "
        // 0%".
        textView.setText((tips + " " + percent + "%").trim());
    }
}
