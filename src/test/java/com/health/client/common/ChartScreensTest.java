/*
 * Checks the trend-chart activities against a local BackendServer. Each test stores record sets
 * through the engine, opens the record list for a type, clicks a row and builds the chart from the
 * intent that click started. The chart's LineData is then read back per data set, showing which
 * readings the screen leaves out and what it averages. Left out are zero values, a second reading
 * in the same 4-hour slot, and a blood-pressure reading within 4 hours of a kept one. open keeps
 * one chart screen alive at a time, and untilSettled drives the main looper because engine replies
 * arrive asynchronously.
 */
package com.health.client.common;

import static com.health.client.user.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.health.client.common.engine.BaseEngine;
import com.health.client.common.utils.CommonAPI;
import com.health.client.user.TestBackend;
import com.health.client.user.activity.InfoDetailsActivity;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.record.Record;
import com.health.core.domain.record.RecordSet;
import com.health.server.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The trend-chart screens, opened as the home screens open them, on records the user stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class ChartScreensTest {

    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * The chart screen opened last, so open can pause, stop and destroy it before building the
     * next one; it is null until the first open.
     */
    private ActivityController<? extends Activity> shown;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login(server, "13800000051");
        // Requests the exam-code list and waits for its reply, so that list is already in the
        // engine before any screen is opened.
        PTEngine.singleton().getParamCodeMgr().requestExamCodeList(null);
        TestBackend.await(CommonAPI.API_PARAM_CODE_SHOW);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bloodPressureChartShowsStoredReadingsAndAveragesDroppingOnesWithin4Hours() {
        // Systolic and diastolic go in together as one set per time; each pair of arguments after
        // the time is a code and its result.
        store("BP", "2024-05-01 08:00:00", "1090101011", "130", "1090101010", "80");
        store("BP", "2024-05-01 12:00:00", "1090101011", "170", "1090101010", "100"); // 4 h after: dropped
        store("BP", "2024-05-01 22:00:00", "1090101011", "120", "1090101010", "70");
        store("BP", "2024-05-02 01:00:00", "1090101011", "125", "1090101010", "75");  // 3 h, but another day: kept
        // Clicks row 1 of the BP list; open then checks that the started intent targets the
        // expected chart activity.
        recordListRow("BP", 1).performClick();
        Activity a = open(PatientHistoryLineChartNewActivity.class, TestBackend.nextStarted());

        LineData data = chartData(a, R.id.linechart);
        assertEquals("[130.0, 120.0, 125.0]", vals(data, 0));
        assertEquals("[80.0, 70.0, 75.0]", vals(data, 1));
        // Averages use only the kept readings: (130+120+125)/3 = 125.0 systolic and (80+70+75)/3 =
        // 75.0 diastolic. The dropped 170/100 pair would have raised both.
        assertEquals("SBP 125.0 DBP 75.0", averages(a, 2));
        // Drawing into a bitmap runs the chart's render path on the loaded entries, so an
        // exception while drawing fails the test; the chart is drawn again after the yearly button
        // is clicked.
        draw(a.findViewById(R.id.linechart));
        a.findViewById(R.id.btn_yearly).performClick();
        draw(a.findViewById(R.id.linechart));
    }

    @Test
    public void lipidAndGlucoseChartsNeitherPlotNorAverageAZeroReading() {
        // Four lipid codes per set. The second set has a 0 for the code whose line is data set 2,
        // and that point is left out of both the line and its average.
        store("BF", "2024-05-01 08:00:00", "11010602001", "5.2", "11010602002", "1.6", "11010602004", "1.3", "11010602005", "3.1");
        store("BF", "2024-06-01 08:00:00", "11010602001", "4.8", "11010602002", "0", "11010602004", "1.5", "11010602005", "2.9");
        recordListRow("BF", 1).performClick();
        Activity a = open(PatientHistoryLineChartNewActivity.class, TestBackend.nextStarted());
        assertEquals(View.GONE, a.findViewById(R.id.btn_daily).getVisibility());
        LineData data = chartData(a, R.id.linechart);
        assertEquals("[1.3, 1.5]", vals(data, 0));  // HDL
        assertEquals("[3.1, 2.9]", vals(data, 1));  // LDL
        assertEquals("[1.6]", vals(data, 2));       // TG
        assertEquals("[5.2, 4.8]", vals(data, 3));  // TC
        // Each average is over non-zero readings only: LDL (3.1+2.9)/2 = 3.0, HDL (1.3+1.5)/2 =
        // 1.4, TC (5.2+4.8)/2 = 5.0, and TG 1.6 alone rather than (1.6+0)/2 = 0.8. The averages
        // row uses a different order from the data sets.
        assertEquals("LDL-C 3.0 HDL-C 1.4 TC 5.0 TG 1.6", averages(a, 4));

        // Applies the same zero rule to glucose in a second chart screen; open destroys the lipid
        // screen before building this one.
        store("BG", "2024-05-01 08:00:00", "11010601001", "5.6", "11010601007", "6.1");
        store("BG", "2024-05-03 08:00:00", "11010601001", "6.2", "11010601007", "0");
        recordListRow("BG", 1).performClick();
        a = open(PatientHistoryLineChartNewActivity.class, TestBackend.nextStarted());
        data = chartData(a, R.id.linechart);
        assertEquals("[5.6, 6.2]", vals(data, 0));  // FBG
        assertEquals("[6.1]", vals(data, 1));       // HbA1c
        // FBG is (5.6+6.2)/2 = 5.9, while HbA1c stays 6.1 because its 0 reading is skipped.
        assertEquals("HbA1c 6.1 FBG 5.9", averages(a, 2));
        draw(a.findViewById(R.id.linechart));
    }

    @Test
    public void lipidChartLabelsEachSlotPutsASymptomOnTheHighestLineAndALaterLoadOnEachOwnLine() {
        store("BF", "2024-06-01 08:00:00", "11010602005", "3.1", "11010602004", "1.3"); // LDL the highest, no TC
        // The symptom is stored an hour after the lipid reading on the same day, so its icon
        // appears on that day's part of the chart.
        store("Symptom", "2024-06-01 09:00:00", "1", "头晕");
        recordListRow("BF", 1).performClick();
        Activity a = open(PatientHistoryLineChartNewActivity.class, TestBackend.nextStarted());
        LineData data = chartData(a, R.id.linechart);
        assertEquals("[3.1]", vals(data, 5)); // the symptom icon, on LDL
        StringBuilder days = new StringBuilder(); // 4-hour slots from the day before to the day after
        for (String day : new String[] {"05/31", "06/01"}) {
            days.append(String.join(",", java.util.Collections.nCopies(6, day))).append(",");
        }
        // There are six labels each for the day before and the reading's day, then one for the day
        // after: 13 x labels, matching the string built above.
        assertEquals(days + "06/02", String.join(",", data.getXVals()));

        // the list loaded again with an older reading: it goes before the loaded ones, each on its own line
        store("BF", "2024-05-01 08:00:00", "11010602001", "5.2", "11010602002", "1.6", "11010602005", "3.0", "11010602004", "1.2");
        // Reloads the BF list straight through the engine, waits for the reply and idles the
        // looper. The already-read data object is then expected to hold the new values in place.
        BaseEngine.singleton().getBloodChartNewMgr().getRecordSetList("BF");
        TestBackend.await(CommonAPI.API_RECORD_SET_LIST_GET);
        shadowOf(Looper.getMainLooper()).idle();
        // After the reload, the older values come first in each line. TC had no value in the later
        // set, so it holds only 5.2.
        assertEquals("[1.2, 1.3]", vals(data, 0)); // HDL
        assertEquals("[3.0, 3.1]", vals(data, 1)); // LDL
        assertEquals("[5.2]", vals(data, 3));      // TC
        LineDataSet hdl = (LineDataSet) data.getDataSetByIndex(0), advice = (LineDataSet) data.getDataSetByIndex(4);
        // Entry x indexes map back to day labels: HDL's first point sits on the older day and its
        // second on the later one, and the symptom stays on its day after the reload.
        assertEquals("05/01", data.getXVals().get(hdl.getEntryForIndex(0).getXIndex()));
        assertEquals("06/01", data.getXVals().get(hdl.getEntryForIndex(1).getXIndex()));
        assertEquals("06/01", data.getXVals().get(((LineDataSet) data.getDataSetByIndex(5)).getEntryForIndex(0).getXIndex()));
        // The last point of the advice set (data set 4) sits on the final x label.
        assertEquals(data.getXValCount() - 1, advice.getEntryForIndex(advice.getEntryCount() - 1).getXIndex());
    }

    @Test
    public void weightAndWaistHipChartsShowStoredValuesWithHeightAndAverages() {
        // Height is stored only in the first set; the second set carries the other five codes.
        store("HW", "2024-05-01 08:00:00", "1090101001", "170", "1090101002", "60", "1090101003", "20.8",
                "1090101004", "80", "1090101005", "96", "1090101006", "0.83");
        store("HW", "2024-05-04 08:00:00", "1090101002", "63", "1090101003", "21.8",
                "1090101004", "84", "1090101005", "98", "1090101006", "0.86");
        recordListRow("HW", 1).performClick();
        Activity a = open(PatientHistoryLineChartBasicActivity.class, TestBackend.nextStarted());

        assertEquals("身高 170cm", text(a, R.id.tv_bmi_height));
        LineData bmi = chartData(a, R.id.linechart_bmi);
        assertEquals("[60.0, 63.0]", vals(bmi, 0));
        assertEquals("[20.8, 21.8]", vals(bmi, 1));
        assertEquals("Weight", text(a, R.id.tv_av11_name));
        // Averages over the two sets: weight (60+63)/2 = 61.5, BMI (20.8+21.8)/2 = 21.3, waist
        // (80+84)/2 = 82.0, hip (96+98)/2 = 97.0, and ratio (0.83+0.86)/2 = 0.845, shown as 0.8.
        assertEquals("61.5", text(a, R.id.tv_av11_value));
        assertEquals("21.3", text(a, R.id.tv_av12_value));
        assertEquals("82.0", text(a, R.id.tv_av1_value));
        assertEquals("97.0", text(a, R.id.tv_av2_value));
        assertEquals("0.8", text(a, R.id.tv_av3_value));

        // The waist-hip chart has data only after its button is clicked, so the test waits for
        // non-null data before reading it.
        a.findViewById(R.id.btn_whr).performClick();
        final BarLineChartBase<?> whr = a.findViewById(R.id.linechart_whr);
        untilSettled(() -> whr.getData() != null);
        LineData data = (LineData) whr.getData();
        assertEquals("[80.0, 84.0]", vals(data, 0));
        assertEquals("[96.0, 98.0]", vals(data, 1));
        // Unlike the averages row, the plotted ratios keep two decimals.
        assertEquals("[0.83, 0.86]", vals(data, 2));
    }

    @Test
    public void singleIndicatorChartKeepsOnePointA4HourSlotButAveragesAll() {
        // The first two readings are an hour apart on the same morning; the third is on the next
        // day in the evening.
        store("Pulse", "2024-05-01 08:00:00", "1090405002", "70");
        store("Pulse", "2024-05-01 09:00:00", "1090405002", "80");
        store("Pulse", "2024-05-02 20:00:00", "1090405002", "90");
        // Clicks row 3 of the list through its rl_left child, which starts the single-indicator
        // chart for this code.
        recordListRow("Pulse", 3).findViewById(R.id.rl_left).performClick();
        Activity a = open(PatientHistoryLineChartSingleActivity.class, TestBackend.nextStarted());

        // Only one point per 4-hour slot is plotted: the 09:00 reading of 80 shares the 08:00 slot
        // and is left out, while 70 is kept.
        assertEquals("[70.0, 90.0]", vals(chartData(a, R.id.linechart), 0));
        assertEquals("心率", text(a, R.id.tv_av1_name));
        // The average still counts all three readings: (70+80+90)/3 = 80.0.
        assertEquals("80.0", text(a, R.id.tv_av1_value));

        store("Pulse", "2024-04-20 08:00:00", "1090405002", "60"); // loaded again: the older one goes first
        // Requests the records by code while the chart stays open; untilSettled then polls until
        // the plotted line has the older value in front.
        BaseEngine.singleton().getBloodChartNewMgr().requestRecordShowByCode("1090405002");
        untilSettled(() -> vals(chartData(a, R.id.linechart), 0).equals("[60.0, 70.0, 90.0]"));
    }

    @Test
    public void anEmptyHistoryShowsNoEntriesAndNoAverage() {
        // With nothing stored, a BG chart opened from a bare intent still gets LineData with empty
        // sets and a blank average name.
        Activity a = open(PatientHistoryLineChartNewActivity.class, new Intent().putExtra("type", "BG"));
        LineData data = chartData(a, R.id.linechart);
        assertEquals("[]", vals(data, 0));
        assertEquals("[]", vals(data, 1));
        assertEquals("", text(a, R.id.tv_av1_name));

        // The single-indicator chart instead has no data object at all when nothing is stored, and
        // its average value is blank.
        a = open(PatientHistoryLineChartSingleActivity.class, new Intent().putExtra("id", "1090405002"));
        assertNull(chartData(a, R.id.linechart));
        assertEquals("", text(a, R.id.tv_av1_value));
    }

    /**
     * Stores one record set: codeValues alternate code and result, so an odd count throws at the
     * last pair. It then blocks until the add reply arrives and requires arg1 to be 0, which these
     * tests treat as success.
     */
    private static void store(String type, String time, String... codeValues) {
        RecordSet set = new RecordSet();
        set.setType(type);
        set.setHappenTime(time);
        List<Record> list = new ArrayList<>();
        for (int i = 0; i < codeValues.length; i += 2) {
            Record r = new Record();
            r.setCode(codeValues[i]);
            r.setResult(codeValues[i + 1]);
            list.add(r);
        }
        set.setList(list);
        PTEngine.singleton().getRecordMgr().requestAddRecord(set);
        assertEquals(0, TestBackend.await("/record/set/add").arg1);
    }

    /** Closes the chart screen shown before, starts this one and runs the main looper until its chart is done. */
    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // Intents taken from a click already name a component, while a bare intent, as in the
        // empty-history test, is pointed at the screen here.
        if (intent.getComponent() == null) {
            intent.setClass(RuntimeEnvironment.getApplication(), screen);
        }
        // Fails when the click started some activity other than the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(screen, intent).setup();
        Activity a = shown.get();
        // Taken right after setup; the screen counts as loaded once this dialog is no longer
        // showing.
        final Dialog wait = ShadowDialog.getLatestDialog();
        untilSettled(() -> !wait.isShowing());
        return a;
    }

    /** Runs the main looper until {@code done} holds, then once more for what a chart posts after it is done. */
    private static void untilSettled(BooleanSupplier done) {
        // TestBackend.until fails with this message if done never holds; the idle afterwards runs
        // work posted after it became true.
        TestBackend.until("chart not done", done);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row {@code row} of the loaded record list of a type (InfoDetailsActivity, as the home screen opens it). */
    private static View recordListRow(String type, int row) {
        // Builds a new list activity on each call. The row index counts the list's child views,
        // and the wait lasts until there are more than row of them.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), InfoDetailsActivity.class).putExtra("type", type);
        final ListView list = Robolectric.buildActivity(InfoDetailsActivity.class, in).setup().get().findViewById(R.id.list);
        untilSettled(() -> list.getChildCount() > row);
        return list.getChildAt(row);
    }

    private static void draw(View chart) {
        // A fixed 480 by 600 ARGB bitmap gives the chart a real canvas, so its draw runs over the
        // loaded entries.
        chart.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)));
    }

    private static LineData chartData(Activity a, int id) {
        // Returns null when the chart has no data, as with the single-indicator chart with no
        // records.
        return (LineData) ((BarLineChartBase<?>) a.findViewById(id)).getData();
    }

    private static String vals(LineData data, int set) {
        List<Float> l = new ArrayList<>();
        // Collects one data set's y values in entry order; List.toString gives the "[a, b]" form
        // the assertions compare against.
        for (Entry e : ((LineDataSet) data.getDataSetByIndex(set)).getYVals()) {
            l.add(e.getVal());
        }
        return l.toString();
    }

    /** "name value" of the first {@code n} averages */
    private static String averages(Activity a, int n) {
        // Name and value ids interleaved for four averages, so n may be at most 4.
        int[] ids = {R.id.tv_av1_name, R.id.tv_av1_value, R.id.tv_av2_name, R.id.tv_av2_value,
                R.id.tv_av3_name, R.id.tv_av3_value, R.id.tv_av4_name, R.id.tv_av4_value};
        StringBuilder b = new StringBuilder();
        // Reads 2n views and joins their texts with single spaces; for example, n = 2 gives "SBP
        // 125.0 DBP 75.0".
        for (int i = 0; i < n * 2; i++) {
            b.append(i > 0 ? " " : "").append(text(a, ids[i]));
        }
        return b.toString();
    }
}
