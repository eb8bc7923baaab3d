/*
 * Hosts three list tabs (third party, system and unused apps) in a ViewPager and keeps the app
 * database in step with the device. On creation it scans the launchable installed apps, writing
 * each name and type through CursorUtility and collecting their icons into the shared Icons table,
 * then deletes rows for packages that are no longer installed. On Lollipop and later it copies
 * each app's last-used time from the usage stats into the database. It records in preferences
 * whether any stats came back, and offers the usage access settings when none did. Sort choices
 * are saved under currentsort and pushed to the tabs through BaseFragment.refreshView.
 */
package com.daltadex.apphistory;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.daltadex.apphistory.database.AppHistoryContract;
import com.daltadex.apphistory.database.CursorUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private PackageManager packageManager = null;

    /**
     * APP_HISTORY preferences: currentsort holds the chosen sort (1 or 2, default 1), and
     * verification holds whether usage stats could be read.
     */
    SharedPreferences preferences = null;

    SlidingTabLayout tabs;
    ViewPagerAdapter adapter;
    ViewPager pager;
    ArrayList<Fragment> items;

    @Override
    protected void onResume() {
        super.onResume();
        if (preferences != null) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        preferences = getSharedPreferences("APP_HISTORY", Context.MODE_PRIVATE);


        // The order of this list fixes the pager positions, 0 third party, 1 system and 2 unused,
        // which the titles below must match.
        items = new ArrayList<Fragment>();

        ThirdPartyAppsFragment thirdPartyAppsFragment = new ThirdPartyAppsFragment();
        SystemAppsFragment systemAppsFragment = new SystemAppsFragment();
        UnusedAppsFragment unusedAppsFragment = new UnusedAppsFragment();
        items.add(thirdPartyAppsFragment);
        items.add(systemAppsFragment);
        items.add(unusedAppsFragment);

        String[] titles = new String[]{
                "THIRD PARTY",
                "SYSTEM",
                "UNUSED"
        };

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), titles, items.size(), items);

        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of 3 keeps every tab's fragment alive off screen, so their views and cursors are
        // not torn down while the user switches tabs.
        pager.setOffscreenPageLimit(3);

        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);

        tabs.setViewPager(pager);

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }
        });

        // The icons must be stored before the fragments build their adapters, because each adapter
        // keeps the table it was given. Syncing inserts or updates every current app first, and
        // clearUninstalled then drops rows whose package has gone.
        packageManager = getPackageManager();
        Icons.getInstance().setAppicons(manageAppInfo(packageManager));
        clearUninstalled();

        // Fragments that have not created their views yet ignore this call, because their
        // refreshView checks for an adapter first.
        refreshView(preferences.getInt("currentsort", 1));

        // UsageStats is available only from Lollipop on, so older devices skip the import and keep
        // whatever verification value was saved earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            List<UsageStats> usageStatsList = AppHistoryUtil.getUsageStatsList(getApplicationContext());

            saveUsageStats(usageStatsList);

            // An empty list means usage access has not been granted
            if (usageStatsList.isEmpty()) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("verification", false);
                editor.commit();
                showPermissionDialog();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("verification", true);
                editor.commit();
            }
        }

        if (preferences.getBoolean("verification", false) == false) {
            pager.setCurrentItem(3);
        }

    }

    /**
     * Walks every row of APPS and deletes each row whose package AppHistoryUtil reports as
     * uninstalled, through the content resolver. Any exception, a null cursor included, is printed
     * and ends the scan early, and finally closes the cursor either way.
     */
    private void clearUninstalled() {
        String query = "SELECT * FROM APPS";
        Cursor cursor = null;
        try {
            cursor = CursorUtility.INSTANCE.executeRawQuery(query);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                String packagename = cursor.getString(cursor.getColumnIndex("PACKAGENAME"));
                if (AppHistoryUtil.isAppUnInstalled(packagename, getPackageManager())) {
                    CursorUtility.INSTANCE.delete(getContentResolver(), AppHistoryContract.AppsImpl.CONTENT_URI, "PACKAGENAME =?", new String[]{packagename});
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds the icon table from the installed apps that AppHistoryUtil keeps as having a launch
     * intent, and records each app's label and type in the database through syncNames. Labels and
     * icons for every such app are loaded here on the calling thread.
     */
    private Hashtable<String, Drawable> manageAppInfo(PackageManager packageManager) {
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        List<ApplicationInfo> applist = AppHistoryUtil.checkForLaunchIntent(apps, packageManager);

        Hashtable<String, Drawable> appicons = new Hashtable<>();

        // System apps are stored as type 1, third party apps as type 2; this app itself is skipped
        for (int i = 0; i < applist.size(); i++) {
            ApplicationInfo applicationInfo = applist.get(i);
            String name = (String) applicationInfo.loadLabel(packageManager);
            String packagename = applicationInfo.packageName;

            // This app's own package also enters this branch and is skipped there, so it gets no icon
            // and no row.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || applicationInfo.packageName.equals(getPackageName())) {
                if (!applicationInfo.packageName.equals(getPackageName())) {
                    appicons.put(packagename, applicationInfo.loadIcon(packageManager));
                    CursorUtility.INSTANCE.syncNames(getContentResolver(), name, packagename, 1);
                }
            } else {
                appicons.put(packagename, applicationInfo.loadIcon(packageManager));
                CursorUtility.INSTANCE.syncNames(getContentResolver(), name, packagename, 2);
            }
        }

        return appicons;
    }

    /**
     * Offers the usage access settings screen. Request code 1 is what onActivityResult matches to
     * reload the stats when the user returns. Cancel just closes the dialog, and the lists stay
     * without usage times.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Requires Permission")
                .setMessage("This app requires permission to access the apps usage. Please allow to continue the functionality")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        startActivityForResult(intent, 1);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // item1 and item2 select sorts 1 and 2 and save them, so the tabs start in the same order
        // next time. refresh re-reads the usage stats without changing the sort.
        int id = item.getItemId();
        if (id == R.id.item1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("currentsort", 1);
            editor.commit();
            refreshView(1);
            return true;
        } else if (id == R.id.item2) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("currentsort", 2);
            editor.commit();
            refreshView(2);
            return true;
        } else if (id == R.id.refresh) {
            saveUsageStats(AppHistoryUtil.getUsageStatsList(getApplicationContext()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Usage stats are reloaded whenever request code 1 comes back: the usage access settings
        // give no result, so coming back from them is always RESULT_CANCELED.
        if (requestCode == 1) {
            saveUsageStats(AppHistoryUtil.getUsageStatsList(getApplicationContext()));
        }
    }

    /**
     * Writes each package's last-used time to the database, then reloads the tabs with the saved
     * sort. The annotation marks the UsageStats calls as API 21 and up, and onCreate guards its
     * own call with a version check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void saveUsageStats(List<UsageStats> usageStatsList) {
        for (UsageStats u : usageStatsList) {
            Log.d("usage status", "Pkg: " + u.getPackageName() + "\tForegroundTime: "
                    + u.getLastTimeUsed());
            CursorUtility.INSTANCE.updateLastUsedTime(getContentResolver(), u.getLastTimeUsed(), u.getPackageName());

            // Runs once per stats entry, so an empty list triggers no reload at all.
            refreshView(preferences.getInt("currentsort", 1));
        }
    }

    /**
     * Does nothing until onCreate has set both pager and adapter. The cast relies on every pager
     * item extending BaseFragment.
     */
    private void refreshView(int sortBy) {
        if (pager != null && adapter != null) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ((BaseFragment) adapter.getItem(i)).refreshView(sortBy);
            }
        }
    }
}
