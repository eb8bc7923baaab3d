package com.daltadex.apphistory;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import com.daltadex.apphistory.database.CursorUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.daltadex.apphistory.database.AppHistoryContract.PATH_APPS;

/**
 * Reads the installed packages and usage stats, and gives the cursors the three tabs show.
 */
public class AppHistoryUtil {

    private static final long ONE_YEAR = 365L * 24 * 60 * 60 * 1000;
    private static final int[] INTERVALS = {UsageStatsManager.INTERVAL_DAILY, UsageStatsManager.INTERVAL_WEEKLY,
            UsageStatsManager.INTERVAL_MONTHLY, UsageStatsManager.INTERVAL_YEARLY};
    private static final String BY_NAME = "NAME COLLATE NOCASE";

    /**
     * Keeps the apps that can be opened from a launcher.
     */
    public static List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list, PackageManager packageManager) {
        List<ApplicationInfo> applist = new ArrayList<>();
        for (ApplicationInfo info : list) {
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                applist.add(info);
            }
        }
        return applist;
    }

    public static boolean isAppUnInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * One entry per package used in the last year, with its latest last-used time. The list is
     * empty when usage access has not been granted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static List<UsageStats> getUsageStatsList(Context context) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long endTime = System.currentTimeMillis();
        // Each interval keeps its own buckets, and a year's window can span several of one package;
        // the one with the latest last-used time is kept.
        Map<String, UsageStats> latest = new HashMap<>();
        for (int interval : INTERVALS) {
            for (UsageStats stats : usageStatsManager.queryUsageStats(interval, endTime - ONE_YEAR, endTime)) {
                UsageStats known = latest.get(stats.getPackageName());
                if (known == null || stats.getLastTimeUsed() > known.getLastTimeUsed()) {
                    latest.put(stats.getPackageName(), stats);
                }
            }
        }
        return new ArrayList<>(latest.values());
    }

    /**
     * sortBy 2 orders by name, A to Z; any other value by last-used time, most recent first.
     */
    public static Cursor getCursorThirdParty(int sortBy) {
        return getCursorOfType(2, sortBy);
    }

    public static Cursor getCursorSystem(int sortBy) {
        return getCursorOfType(1, sortBy);
    }

    public static Cursor getCursorNotUsed() {
        return CursorUtility.INSTANCE.executeQuery(PATH_APPS, null, "LASTUSEDTIME = ?", new String[]{"0"},
                null, null, BY_NAME, null);
    }

    private static Cursor getCursorOfType(int appType, int sortBy) {
        String sortOrder = sortBy == 2 ? BY_NAME : "LASTUSEDTIME DESC";
        return CursorUtility.INSTANCE.executeQuery(PATH_APPS, null, "APPTYPE = ?", new String[]{String.valueOf(appType)},
                null, null, sortOrder, null);
    }
}
