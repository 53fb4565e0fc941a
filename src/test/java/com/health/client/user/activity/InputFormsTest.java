/*
 * Robolectric tests that open each health-record input form from the home screen through its menu
 * path, fill fields and save. Each test either waits until the backend sees the record request and
 * the form is finishing, or checks that the form refuses with a given toast and stays open. setUp
 * starts a new backend and a main activity logged in with one phone number before every test, and
 * tearDown stops that backend. The helpers openForm, text, save, shown and startMain come from the
 * static import of HomeTest.
 */
package com.health.client.user.activity;

import static com.health.client.user.TestBackend.until;
import static com.health.client.user.activity.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.health.client.common.view.flowlayout.TagFlowLayout;
import com.health.client.common.engine.BaseEngine;
import com.health.client.user.R;
import com.health.client.user.TestBackend;
import com.health.client.user.engine.PTEngine;
import com.health.core.domain.record.Record;
import com.health.server.BackendServer;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputFormsTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown, so every test begins
     * against a fresh backend.
     */
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Every form in these tests is opened from this main activity, which is logged in with
        // this phone number.
        main = startMain(server, "13800000002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Saves and expects the form to refuse with {@code message}, sending nothing. */
    private static void refused(Activity form, int message) {
        save(form);
        // Idling runs the work that save posted to the main looper, so the toast exists before the
        // latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
        // A form that is not finishing has stayed open after the refusal.
        assertFalse(form.isFinishing());
    }

    /**
     * Clicks the item at index in the newest alert dialog, which is the list dialog the field just
     * opened. Index 4 is the fifth entry.
     */
    private static void pickItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /**
     * Opens the form through the menu labels, lets the caller fill it, saves, and then blocks
     * until the backend receives /record/set/add. The form's simple name is the assertion message,
     * so a form that does not close after saving is named in the failure.
     */
    private void record(Class<? extends Activity> form, int[] menu, Consumer<Activity> fill) {
        Activity a = openForm(main, form, menu);
        fill.accept(a);
        save(a);
        TestBackend.await("/record/set/add");
        assertTrue(form.getSimpleName(), a.isFinishing());
    }

    @Test
    public void everyFormSavesToTheServerAndShowsOnHome() {
        // The eight forms are saved one after another. Each record call waits for its own add
        // request before the next form is opened.
        record(PatientInfoInputBGActivity.class, new int[] {R.string.str_more, R.string.str_blood_sugar},
                a -> text(a, R.id.et_info_blood_fbg_value, "5.6"));
        record(PatientInfoInputBFActivity.class, new int[] {R.string.str_lipid}, a -> text(a, R.id.et_info_blood_tc_value, "4.2"));
        record(PatientInfoInputHPRActivity.class, new int[] {R.string.str_more, R.string.str_hpr}, a -> text(a, R.id.et_info_pr_value, "72"));
        record(PatientInfoInputBasicActivity.class, new int[] {R.string.str_more, R.string.str_hw}, a -> {
            text(a, R.id.et_info_height_value, "160");
            text(a, R.id.et_info_weight_value, "64");
            text(a, R.id.et_info_waist_value, "80");
            text(a, R.id.et_info_hip_value, "100");
            // The form derives these values as the fields are typed. BMI is 64 / (1.60 × 1.60) =
            // 64 / 2.56 = 25.0, and the waist-to-hip ratio is 80 / 100 = 0.8.
            assertEquals("25.0", ((TextView) a.findViewById(R.id.tv_info_item_bmi_value)).getText().toString());
            assertEquals("0.8", ((TextView) a.findViewById(R.id.tv_info_item_whr_value)).getText().toString());
        });
        record(InfoInputDataActivity.class, new int[] {R.string.str_bbt}, a -> {
            ListView list = a.findViewById(R.id.list);
            // The data form fills its list asynchronously, so the test waits for the labelled row
            // before typing a value.
            until(() -> shown(list, "基础体温") != null);
            text(a, R.id.et_data, "36.5");
        });
        record(InfoInputSymptomActivity.class, new int[] {R.string.str_symptom}, a -> {
            TagFlowLayout tags = a.findViewById(R.id.id_flowlayout);
            // The tags load asynchronously. Once there is at least one child, the second tag
            // (index 1) is clicked.
            until(() -> tags.getChildCount() > 0);
            tags.getChildAt(1).performClick();
        });
        record(InfoInputMenstruationActivity.class, new int[] {R.string.str_menstruation}, a -> {
            // Tapping the days field opens a list dialog instead of a keyboard, and the fifth item
            // is picked from it.
            a.findViewById(R.id.et_menstruation_days).performClick();
            pickItem(4);
        });
        record(InfoInputSleepActivity.class, new int[] {R.string.str_sleep}, a -> {
            a.findViewById(R.id.et_sleep_time).performClick();
            pickItem(4);
        });
        ListView list = main.findViewById(R.id.list);
        // One newest entry exists per saved form, so waiting for eight ensures all eight records
        // have reached the home data before the list is searched.
        until(() -> PTEngine.singleton().getRecordMgr().getNewestDatas().size() == 8); // Home reloads after each
        for (String value : new String[] {"5.6", "4.2", "72", "160", "36.5", "盗汗"}) assertNotNull(value, shown(list, value));
        // These titles cover forms whose entered values are not searched for on the line above.
        for (String title : new String[] {"心率脉搏", "身高体重", "症状", "月经", "睡眠"}) assertNotNull(title, shown(list, title));
    }

    @Test
    public void editingBodyMeasuresDropsAClearedValue() {
        // Only height and weight are entered, so the saved set holds both values plus whatever the
        // form derives from them.
        record(PatientInfoInputBasicActivity.class, new int[] {R.string.str_more, R.string.str_hw}, a -> {
            text(a, R.id.et_info_height_value, "160");
            text(a, R.id.et_info_weight_value, "64");
        });
        // The details screen for type HW is started directly by intent instead of through the home
        // menu.
        Intent in = new Intent(main, InfoDetailsActivity.class).putExtra("type", "HW");
        InfoDetailsActivity details = Robolectric.buildActivity(InfoDetailsActivity.class, in).setup().get();
        ListView list = details.findViewById(R.id.list);
        until(() -> shown(list, "160") != null);
        // The edit button starts the form for a result. Robolectric does not launch it, so the
        // form is built from the captured intent.
        list.findViewById(R.id.tv_edit).performClick();
        Activity form = Robolectric.buildActivity(PatientInfoInputBasicActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        // Clearing the height and saving an existing record sends an update instead of an add, and
        // the awaited result's arg1 must be 0.
        text(form, R.id.et_info_height_value, "");
        save(form);
        assertEquals(0, TestBackend.await("/record/set/update").arg1);

        // The set list for HW is fetched again and the test waits for the list request, so the
        // codes read below come from the server after the update.
        BaseEngine.singleton().getBloodChartNewMgr().getRecordSetList("HW");
        TestBackend.await("/record/set/list/get");
        StringBuilder codes = new StringBuilder();
        for (Record r : BaseEngine.singleton().getBloodChartNewMgr().getDupRecordDatas().get(0).getList()) {
            codes.append(r.getCode()).append(" ");
        }
        assertEquals("1090101002 ", codes.toString()); // the weight, without the height and the BMI made from it
    }

    @Test
    public void bloodPressureChecksRangesOrderAndDate() {
        // The checks run in this order: empty fields, then the systolic range (40/30 is refused
        // for the systolic value), then the diastolic range (120/210), then the order of the two
        // values (120/130 is within both ranges but diastolic exceeds systolic).
        Activity bp = openForm(main, PatientInfoInputBPActivity.class, R.string.str_more, R.string.blood_pressure);
        refused(bp, R.string.str_bp_null);
        text(bp, R.id.et_info_blood_sbp_value, "40");
        text(bp, R.id.et_info_blood_dbp_value, "30");
        refused(bp, R.string.str_sbp_out_of_range);
        text(bp, R.id.et_info_blood_sbp_value, "120");
        text(bp, R.id.et_info_blood_dbp_value, "210");
        refused(bp, R.string.str_dbp_out_of_range);
        text(bp, R.id.et_info_blood_dbp_value, "130");
        refused(bp, R.string.str_dbp_compare_sbp);
        // the measuring time cannot lie ahead
        bp.findViewById(R.id.tv_info_blood_pressure_date).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each pair holds a picker id and the highest value it is set to, which moves the chosen
        // time to the last minute of the year shown.
        int[][] later = {{R.id.npMonth, 12}, {R.id.npDay, 31}, {R.id.npHour, 23}, {R.id.npMinute, 59}};
        for (int[] p : later) {
            NumberPicker picker = dialog.findViewById(p[0]);
            int old = picker.getValue();
            picker.setValue(p[1]);
            // NumberPicker.setValue does not notify the change listener, so the test calls the
            // listener itself to let the dialog see each new value.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, p[1]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming a measuring time that lies ahead is refused with this toast.
        assertEquals(bp.getString(R.string.please_choose_before_date), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bloodGlucoseChecksRanges() {
        Activity bg = openForm(main, PatientInfoInputBGActivity.class, R.string.str_more, R.string.str_blood_sugar);
        // The checks run in this order: empty fasting value, then its range (1.5 is refused), then
        // the HbA1c range (31 is refused once the fasting value is 6).
        refused(bg, R.string.str_rgb_null);
        text(bg, R.id.et_info_blood_fbg_value, "1.5");
        refused(bg, R.string.str_rgb_out_of_range);
        text(bg, R.id.et_info_blood_fbg_value, "6");
        text(bg, R.id.et_info_blood_hba1c_value, "31");
        refused(bg, R.string.str_hba1c_out_of_range);
    }

    @Test
    public void bloodLipidChecksEachRange() {
        Activity bf = openForm(main, PatientInfoInputBFActivity.class, R.string.str_lipid);
        int[][] fields = {{R.id.et_info_blood_tc_value, R.string.str_tc_out_of_range},
                {R.id.et_info_blood_tg_value, R.string.str_tg_out_of_range},
                {R.id.et_info_blood_ldl_value, R.string.str_ldl_out_of_range},
                {R.id.et_info_blood_hdl_value, R.string.str_hdl_out_of_range}};
        // Text that is not a number is refused with the same message as a total cholesterol value
        // that is out of range.
        text(bf, R.id.et_info_blood_tc_value, "."); // not a number
        refused(bf, R.string.str_tc_out_of_range);
        // Each field in turn gets 15.5, which must be refused with that field's own message and
        // cleared. The field is then set to 2, so the next save reaches the check on the following
        // field.
        for (int[] f : fields) {
            text(bf, f[0], "15.5");
            refused(bf, f[1]);
            assertEquals("", ((TextView) bf.findViewById(f[0])).getText().toString()); // the wrong value is cleared
            text(bf, f[0], "2");
        }
    }

    @Test
    public void formsWithRequiredInputRefuseEmptyOnes() {
        // Each call opens a new form and saves it with nothing entered.
        refused(openForm(main, PatientInfoInputHPRActivity.class, R.string.str_more, R.string.str_hpr), R.string.str_pr_null);
        refused(openForm(main, PatientInfoInputBasicActivity.class, R.string.str_more, R.string.str_hw), R.string.str_bmi_null);
        refused(openForm(main, InfoInputSymptomActivity.class, R.string.str_symptom), R.string.str_symptom_null);
        Activity report = openForm(main, InfoInputReportActivity.class, R.string.str_health_report);
        refused(report, R.string.str_please_input_report_purpose);
        // Once the purpose is filled in, the report form moves on to requiring an image.
        text(report, R.id.et_report_purpose, "体检");
        refused(report, R.string.str_please_upload_report_image);
    }
}
