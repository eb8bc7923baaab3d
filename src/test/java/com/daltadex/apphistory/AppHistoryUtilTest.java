/*
 * Checks that getUsageStatsList merges usage buckets from every interval into one entry per
 * package. It keeps the latest last-used time and leaves out packages whose buckets lie outside
 * the one-year window. The stats come from Robolectric's usage-stats shadow.
 */
package com.daltadex.apphistory;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHistoryUtilTest {

    private static final long DAY = 86_400_000L;

    @Test
    public void usageStatsKeepTheLatestBucketOfEachPackageInTheLastYearOverAllIntervals() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowUsageStatsManager usage = shadowOf(context.getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        // Zebra gets a daily bucket used a second ago and a yearly bucket used 150 days ago; the
        // daily one must win even though it is found under a different interval.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats("com.example.zebra", now - DAY, now, now - 1000));
        usage.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, stats("com.example.zebra", now - 200 * DAY, now - 100 * DAY, now - 150 * DAY));
        // This bucket ends 400 days ago, before the year-long query window starts, so the test
        // expects the time range to exclude it.
        usage.addUsageStats(UsageStatsManager.INTERVAL_YEARLY, stats("com.example.old", now - 800 * DAY, now - 400 * DAY, now - 500 * DAY));

        List<UsageStats> list = AppHistoryUtil.getUsageStatsList(context);
        assertEquals(1, list.size());
        assertEquals("com.example.zebra", list.get(0).getPackageName());
        // Proves the later zebra bucket was kept, not whichever one was found first.
        assertEquals(now - 1000, list.get(0).getLastTimeUsed());
    }

    private static UsageStats stats(String packageName, long first, long last, long used) {
        return UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(first)
                .setLastTimeStamp(last).setLastTimeUsed(used).build();
    }
}
