/*
 * Runs three screens reached from the home menu under Robolectric against the server's data and
 * checks what each one shows. The food-menu and source-list cases log in first, because both load
 * records for the parent's school. The student-circle case opens without a login and checks only
 * its fixed title and empty text. Results that arrive after setup are awaited with waitFor before
 * they are read.
 */
package com.sx.smartcampus.ui.activity;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbera.kyd_schoollife_lib.ui.SchoolCircleActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.StandInTestBase;
import com.sx.smartcampus.ui.activity.foodmenu.FoodMenuActivity;
import com.sx.smartcampus.ui.activity.source.SourceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens the home menu opens: canteen menu, food sources, student circle. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuScreensTest extends StandInTestBase {

    @Test
    public void foodMenuShowsTheMonthsMenuAndStepsMonths() {
        loginAs("13800000001", "abc123");
        // The month key uses the same yyyy-MM pattern the screen is expected to show, so the
        // record matches the current month and the title assertion compares equal strings.
        String month = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(new Date());
        JsonObject menu = new JsonObject();
        menu.addProperty("schoolId", "1");
        menu.addProperty("month", month);
        menu.addProperty("content", "周三：饺子");
        server.list("canteenMenus").add(menu);
        FoodMenuActivity a = Robolectric.setupActivity(FoodMenuActivity.class);
        final TextView content = (TextView) a.findViewById(R.id.tv_menu_content);
        assertEquals(month, ((TextView) a.findViewById(R.id.tv_month)).getText().toString());
        waitFor(() -> "周三：饺子".equals(content.getText().toString()));
        a.findViewById(R.id.tv_month_next).performClick();
        // No record exists for the following month, so stepping forward must replace the loaded
        // content with the no-data text.
        waitFor(() -> "暂无数据".equals(content.getText().toString()));
    }

    @Test
    public void sourceListShowsTheSchoolsSourcesAndATappedDetail() {
        loginAs("13800000001", "abc123");
        SourceListActivity a = Robolectric.setupActivity(SourceListActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list in a 1080 by 1920 frame makes it create child views;
        // without this getChildAt(1) has no row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "鸡蛋".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("产地：本地农场", shadowOf(detail).getMessage().toString());
    }

    @Test
    public void schoolCircleOpens() {
        SchoolCircleActivity a = Robolectric.setupActivity(SchoolCircleActivity.class);
        assertEquals("学生圈", ((TextView) a.findViewById(R.id.framework_title_text)).getText().toString());
        assertEquals("学生圈暂无动态", ((TextView) a.findViewById(R.id.tv_empty)).getText().toString());
    }
}
