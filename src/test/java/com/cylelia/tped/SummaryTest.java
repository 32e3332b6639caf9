/*
 * Opens PlistActivity from the main screen's 集計 button and reads its adapter's ListRow entries as
 * "name best" strings. The daily view shows first; menu items 6, 7 and 8 switch to monthly, yearly
 * and back to daily, as the assertions show. Only records with plusd 1 enter the sums, from every
 * aid.
 */
package com.cylelia.tped;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 集計: daily, monthly and yearly sums of the records that count toward the route. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    private static PlistActivity openSummaries() {
        return Screens.openFrom(Screens.startMain(), "集計", PlistActivity.class);
    }

    private static List<String> lines(PlistActivity summaries) {
        ListAdapter adapter = summaries.listView.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListRow row = (ListRow) adapter.getItem(i);
            lines.add(row.name + " " + row.best);
        }
        return lines;
    }

    @Test
    public void dailyMonthlyAndYearlySumsWithEmptyPeriodsAsZero() {
        // The day with two records sums both aids: 2500 + 1000 = 3500, shown as 3.5km. The plusd 0
        // day shows 0.0km.
        Screens.insertRecord(0, "2026/12/03 08:10", 2500, 2500, 1, "");
        Screens.insertRecord(1, "2026/12/03", 1000, 1000, 1, "");
        Screens.insertRecord(0, "2026/12/01", 1234, 1234, 1, "");
        Screens.insertRecord(0, "2026/12/02", 9000, 9000, 0, "not on the route");
        Screens.insertRecord(0, "2025/11/15", 500, 500, 1, "");
        PlistActivity summaries = openSummaries();

        List<String> daily = lines(summaries);
        // The daily list holds 50 rows, counting back one day at a time from the newest record,
        // with empty days at 0.0km.
        assertEquals(50, daily.size());
        assertEquals(List.of("2026/12/03(Thu) 3.5km", "2026/12/02(Wed) 0.0km", "2026/12/01(Tue) 1.2km",
                "2026/11/30(Mon) 0.0km"), daily.subList(0, 4));

        shadowOf(summaries).clickMenuItem(6);
        List<String> monthly = lines(summaries);
        // Fourteen months from the newest record's month back to the oldest one's, inclusive, with
        // empty months at 0.0km.
        assertEquals(14, monthly.size());
        // 2500 + 1000 + 1234 = 4734, shown as 4.7km.
        assertEquals("2026年12月 4.7km", monthly.get(0));
        assertEquals("2026年11月 0.0km", monthly.get(1));
        assertEquals("2025年11月 0.5km", monthly.get(13));

        shadowOf(summaries).clickMenuItem(7);
        assertEquals(List.of("2026年 4.7km", "2025年 0.5km"), lines(summaries));

        shadowOf(summaries).clickMenuItem(8);
        assertEquals("2026/12/03(Thu) 3.5km", lines(summaries).get(0));
    }

    @Test
    public void noRecordsShowsNoData() {
        // With no records the list holds one placeholder row whose best is empty.
        assertEquals(List.of("データなし "), lines(openSummaries()));
    }
}
