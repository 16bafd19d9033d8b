/*
 * Checks the bugly plugin's calls against CrashReport's own state. It covers the app id read at
 * init, the user id and its "unknow" default, the scene tag, and adding to and replacing the
 * user-data map. It also counts posted exceptions in Bugly's database and checks the success JSON
 * for known and unknown names.
 */
package com.brirenex.sdks.bugly;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.brirenex.sdks.base.AppTestCase;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collections;

import org.junit.Test;

public class BuglyTest extends AppTestCase {

    @Test
    public void initReadsAppId() {
        assertEquals("bugly-app-id", CrashReport.getAppID());
    }

    @Test
    public void setBuglyIdSetsUserOrUnknow() {
        invoke("bugly", "setBuglyId", "{\"userId\":\"player-1\"}");
        assertEquals("player-1", CrashReport.getUserId());
        invoke("bugly", "setBuglyId", "{}");
        // Params without a userId set the id to "unknow".
        assertEquals("unknow", CrashReport.getUserId());
    }

    @Test
    public void setBuglyTagSetsSceneTag() {
        invoke("bugly", "setBuglyTag", "{\"tag\":42}");
        assertEquals(42, CrashReport.getUserSceneTagId(activity));
    }

    @Test
    public void addBuglyMapAddsKeys() {
        invoke("bugly", "addBuglyMap", "{\"level\":3}");
        invoke("bugly", "addBuglyMap", "{\"stage\":\"boss\"}");
        // The number 3 is stored as the string "3", since user data holds strings.
        assertEquals("3", CrashReport.getUserData(activity, "level"));
        assertEquals("boss", CrashReport.getUserData(activity, "stage"));
    }

    @Test
    public void setBuglyMapReplacesAllKeys() {
        invoke("bugly", "addBuglyMap", "{\"old\":\"1\",\"older\":\"2\"}");
        assertEquals("{\"success\":true}", invoke("bugly", "setBuglyMap", "{\"fresh\":\"3\"}"));
        // setBuglyMap drops "old" and "older" and leaves only the keys it was given.
        assertEquals(Collections.singleton("fresh"), CrashReport.getAllUserDataKeys(activity));
    }

    @Test
    public void buglyExportPostsCaughtException() throws Exception {
        long before = crashReports();
        invoke("bugly", "buglyExport", "{\"message\":\"boom\"}");
        // The report is written asynchronously, so this polls for up to 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && crashReports() == before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before + 1, crashReports());
    }

    /** Bugly keeps its reports in its own database, made on its own thread where it first started. */
    private static long crashReports() throws Exception {
        // The database file appears only once Bugly's own thread has made it, so this also waits
        // up to 5 s.
        for (int i = 0; i < 50 && !buglyDatabase.exists(); i++) {
            Thread.sleep(100);
        }
        // Opened read-only, so the count never writes to Bugly's data.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(buglyDatabase.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The t_cr table holds one row per crash report.
            return DatabaseUtils.queryNumEntries(db, "t_cr");
        } finally {
            db.close();
        }
    }

    @Test
    public void testBuglyAndUnknownNames() {
        assertEquals("{\"success\":true}", invoke("bugly", "testBugly", ""));
        assertEquals("{\"success\":false}", invoke("bugly", "nosuch", "{}"));
    }
}
