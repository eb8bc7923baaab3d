/*
 * Drives MainActivity through Robolectric against a fake package list and fake usage stats, then
 * checks what reaches the provider's APPS table, shared preferences, the toolbar, the tabs and
 * each page's list. setUp installs four packages: a launchable system app, two launchable
 * third-party apps and one app with no launcher entry. Tests add usage stats before starting when
 * they need them, since the activity reads them as it starts. Helpers start the activity and drain
 * the main looper, read stored rows as name|package|type|lastused strings, and read visible list
 * rows as name|time strings.
 */
package com.daltadex.apphistory;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltadex.apphistory.database.AppHistoryContract.AppsImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of MainActivity, started as Robolectric starts it, with the device's packages and usage
 * stats given through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fixed epoch-millisecond times, so the install and open labels the tests compute are stable.
     */
    private static final long INSTALLED = 1_600_000_000_000L;
    private static final long OPENED = 1_700_000_000_000L;

    private Context context;
    private ShadowPackageManager packages;
    private ShadowUsageStatsManager usage;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        packages = shadowOf(context.getPackageManager());
        usage = shadowOf(context.getSystemService(UsageStatsManager.class));
        // The system flag shows up as APPTYPE 1 and no flag as 2 in stored rows. The service
        // package has no launcher entry, so it is never expected among the rows.
        install("com.example.camera", "Camera", true, true);
        install("com.example.zebra", "Zebra", false, true);
        install("com.example.alpha", "alpha", false, true);
        install("com.example.service", "Service", false, false);
    }

    @Test
    public void startShowsToolbarMenuAndTabs() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertEquals("App History", activity.getSupportActionBar().getTitle());
        assertEquals("App History", toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        assertEquals(Arrays.asList("Sort by Time", "Sort by Name", "Refresh"), Arrays.asList(
                menu.findItem(R.id.item1).getTitle().toString(), menu.findItem(R.id.item2).getTitle().toString(),
                menu.findItem(R.id.refresh).getTitle().toString()));
        assertEquals(Arrays.asList("THIRD PARTY", "SYSTEM", "UNUSED"), tabTitles(activity));
    }

    @Test
    public void startStoresLaunchableAppsOnceAndKeepsTheirTimes() {
        start();
        // Rows come back ordered by package name. Every time is 0 because no usage stats were
        // added.
        assertEquals(Arrays.asList("alpha|com.example.alpha|2|0", "Camera|com.example.camera|1|0",
                "Zebra|com.example.zebra|2|0"), storedRows());
        ContentValues opened = new ContentValues();
        opened.put("LASTUSEDTIME", OPENED);
        // Simulates a recorded open. The second start must keep this value and add no duplicate
        // rows.
        context.getContentResolver().update(AppsImpl.CONTENT_URI, opened, "PACKAGENAME = ?", new String[]{"com.example.zebra"});

        start();
        assertEquals(Arrays.asList("alpha|com.example.alpha|2|0", "Camera|com.example.camera|1|0",
                "Zebra|com.example.zebra|2|" + OPENED), storedRows());
    }

    @Test
    public void startDeletesRowsOfUninstalledPackages() {
        start();
        // Once alpha is gone from the package manager, the next start is expected to drop its row.
        packages.deletePackage("com.example.alpha");
        start();
        assertEquals(Arrays.asList("Camera|com.example.camera|1|0", "Zebra|com.example.zebra|2|0"), storedRows());
    }

    @Test
    public void startRecordsUsageAndShowsLastOpened() {
        addUsage("com.example.zebra", OPENED);
        MainActivity activity = start();
        // Index 2 is zebra because storedRows orders by package name: alpha, camera, zebra.
        assertEquals("Zebra|com.example.zebra|2|" + OPENED, storedRows().get(2));
        assertTrue(prefs().getBoolean("verification", false));
        assertNull(ShadowDialog.getLatestDialog());
        // The third-party page orders by last-used time, newest first. Zebra with a real time
        // comes first; alpha, never opened, shows its install time instead.
        assertEquals(Arrays.asList("Zebra|Last Opened @ " + opened(OPENED), "alpha|" + installed()), rows(activity, 0));
    }

    @Test
    public void emptyUsageStatsAskForUsageAccess() {
        MainActivity activity = start();
        // The lookup default is true, so reading false proves the activity wrote false rather than
        // leaving the key unset.
        assertFalse(prefs().getBoolean("verification", true));
        // With no usage data the pager is expected to land on the unused page, position 2.
        assertEquals(2, activity.pager.getCurrentItem());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Requires Permission", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        // The negative button must only dismiss the dialog; nothing may be launched.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Stats are still empty, so a fresh start is expected to show the dialog again.
        activity = start();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started.intent.getAction());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void tabsListTheirAppsInTheStoredSort() {
        addUsage("com.example.zebra", OPENED);
        MainActivity activity = start();
        assertEquals(Arrays.asList("Zebra|Last Opened @ " + opened(OPENED), "alpha|" + installed()), rows(activity, 0));
        assertEquals(Arrays.asList("Camera|" + installed()), rows(activity, 1));
        // The unused page lists rows with LASTUSEDTIME 0 ordered by name, ignoring case. Lowercase
        // alpha therefore precedes Camera, and the system app appears there too.
        assertEquals(Arrays.asList("alpha|" + installed(), "Camera|" + installed()), rows(activity, 2));
    }

    @Test
    public void sortMenuReordersAndHoldsAtNextStart() {
        addUsage("com.example.alpha", OPENED);
        // Zebra is opened a minute after alpha, so time order puts Zebra first while
        // case-insensitive name order puts alpha first.
        addUsage("com.example.zebra", OPENED + 60_000);
        MainActivity activity = start();
        assertEquals(Arrays.asList("Zebra", "alpha"), names(rows(activity, 0)));

        select(activity, R.id.item2);
        // The sort choice is stored as "currentsort": 2 for name and 1 for time, the same meaning
        // AppHistoryUtil gives sortBy.
        assertEquals(2, prefs().getInt("currentsort", 0));
        assertEquals(Arrays.asList("alpha", "Zebra"), names(rows(activity, 0)));
        // A new activity must read the stored sort back.
        assertEquals(Arrays.asList("alpha", "Zebra"), names(rows(start(), 0)));

        select(activity, R.id.item1);
        assertEquals(1, prefs().getInt("currentsort", 0));
        assertEquals(Arrays.asList("Zebra", "alpha"), names(rows(activity, 0)));

        // recreate() brings back restored fragments. Sorting must still reach the fragments on
        // screen, which ViewPagerAdapter.instantiateItem swaps into items.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        select(recreated, R.id.item2);
        assertEquals(Arrays.asList("alpha", "Zebra"), names(rows(recreated, 0)));
    }

    @Test
    public void usageAccessResultAndRefreshReadTheStatsAgain() {
        // With empty stats the permission dialog appears; pressing its positive button starts
        // settings for a result, which is kept so it can be answered below.
        MainActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        addUsage("com.example.alpha", OPENED);
        // Even a cancelled result is expected to re-read the stats, so alpha's newly added usage
        // shows up.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("alpha|Last Opened @ " + opened(OPENED), rows(activity, 0).get(0));

        addUsage("com.example.zebra", OPENED + 60_000);
        // The refresh item must also re-read the stats, so zebra's later time moves it to the top.
        select(activity, R.id.refresh);
        assertEquals("Zebra|Last Opened @ " + opened(OPENED + 60_000), rows(activity, 0).get(0));
    }

    @Test
    public void tabStripSelectsPagesAndMovesTheIndicator() {
        MainActivity activity = start();
        ViewGroup strip = (ViewGroup) activity.tabs.getChildAt(0);
        // Each of the three titles should take about a third of the strip width, within 1 px to
        // allow for rounding.
        assertEquals(strip.getWidth() / 3.0, strip.getChildAt(0).getWidth(), 1);
        assertEquals(strip.getWidth() / 3.0, strip.getChildAt(2).getWidth(), 1);

        strip.getChildAt(1).performClick();
        idle();
        assertEquals(1, activity.pager.getCurrentItem());
        // After the pager settles, the offset is 0, so the bar's left edge matches the selected
        // title exactly.
        assertEquals(strip.getChildAt(1).getLeft(), indicatorLeft(strip));

        activity.pager.setCurrentItem(0);
        idle();
        assertEquals(strip.getChildAt(0).getLeft(), indicatorLeft(strip));
        // The adapter must hand back the same fragment instances the activity keeps in items.
        assertSame(activity.items.get(0), activity.adapter.getItem(0));
    }

    private int indicatorLeft(ViewGroup strip) {
        // Draws the strip into an offscreen bitmap; ShadowCanvas records every drawRect, and the
        // last one recorded is taken as the indicator.
        Canvas canvas = new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888));
        strip.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        ShadowCanvas.RectPaintHistoryEvent rect = shadow.getDrawnRect(shadow.getRectPaintHistoryCount() - 1);
        // The activity's colorizer is expected to return white, and the bar must end at the
        // strip's bottom edge.
        assertEquals(Color.WHITE, rect.paint.getColor());
        assertEquals(strip.getHeight(), (int) rect.bottom);
        return (int) rect.left;
    }

    /**
     * A launcher ResolveInfo for ACTION_MAIN with CATEGORY_LAUNCHER gives the package a launch
     * intent, which checkForLaunchIntent needs in order to keep it.
     */
    private void install(String packageName, String label, boolean system, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = INSTALLED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packages.installPackage(info);
        if (launchable) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = packageName;
            launcher.activityInfo.name = packageName + ".Main";
            packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
        }
    }

    private void addUsage(String packageName, long lastUsed) {
        // A yearly bucket covering the last day falls inside getUsageStatsList's one-year window;
        // lastUsed becomes the time the app shows.
        usage.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(System.currentTimeMillis() - 86_400_000L)
                .setLastTimeStamp(System.currentTimeMillis()).setLastTimeUsed(lastUsed).build());
    }

    private MainActivity start() {
        // setup() moves the activity through creation to resume and makes it visible; idle then
        // runs work it posted, such as fragment transactions and the dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private void select(MainActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        // Dispatches the menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static void idle() {
        // Runs queued main-looper tasks so posted UI work finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.content.SharedPreferences prefs() {
        // The file name and mode must match what the activity writes.
        return context.getSharedPreferences("APP_HISTORY", Context.MODE_PRIVATE);
    }

    private List<String> storedRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(AppsImpl.CONTENT_URI,
                new String[]{"NAME || '|' || PACKAGENAME || '|' || APPTYPE || '|' || LASTUSEDTIME"}, null, null, "PACKAGENAME")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    private static List<String> tabTitles(MainActivity activity) {
        ViewGroup strip = (ViewGroup) activity.tabs.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * "name|time" of each row shown on the page at the given position.
     */
    private static List<String> rows(MainActivity activity, int page) {
        View pageView = activity.items.get(page).getView();
        // Fails fast if the pager has not yet created this page's view.
        assertNotNull(pageView);
        RecyclerView list = pageView.findViewById(R.id.RecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every visible row must carry an icon.
            assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.app_time)).getText());
        }
        return rows;
    }

    private static List<String> names(List<String> rows) {
        List<String> names = new ArrayList<>();
        for (String row : rows) {
            // The name is the text before the first '|'.
            names.add(row.substring(0, row.indexOf('|')));
        }
        return names;
    }

    private static String opened(long time) {
        // Formats in the default locale and time zone. Open times use a month abbreviation (MMM),
        // while install times use a numeric month (MM).
        return new SimpleDateFormat("hh:mm a dd-MMM-yyyy").format(time);
    }

    private static String installed() {
        return "Installed @ " + new SimpleDateFormat("hh:mm a dd-MM-yyyy").format(INSTALLED);
    }
}
