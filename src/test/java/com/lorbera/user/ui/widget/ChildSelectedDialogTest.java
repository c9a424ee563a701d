/*
 * Logs in a parent with several children and shows the picker in a plain activity starting at
 * index 1. It checks that the name and class shown, and the student handed to the confirm
 * listener, change when the pager moves.
 */
package com.lorbera.user.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.dorrinor.android.DorriNor;
import com.lorbera.user.R;
import com.lorbera.user.model.StudentModel;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The child picker: opens on the given child, follows the pager, confirms the shown child. */
public class ChildSelectedDialogTest extends StandInTestBase {

    @Test
    public void pickerShowsThePagedChildAndConfirmsIt() {
        List<StudentModel> students = loginAs("13800000002", "abc123").getStudents();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda record the confirmed student, because a captured local
        // must be effectively final.
        final StudentModel[] picked = new StudentModel[1];
        // Index 1 opens on the second student, which is why the first child shown is student 1003.
        ChildSelectedDialog dialog = new ChildSelectedDialog(activity, students, 1);
        dialog.setOnConfirmClickListener((d, student) -> picked[0] = student);
        dialog.show();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        TextView name = shown.findViewById(R.id.tv_dialog_child_name);
        assertEquals("王小刚", name.getText().toString());
        assertEquals("七年级1班", ((TextView) shown.findViewById(R.id.tv_dialog_grade)).getText().toString());
        shown.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("1003", picked[0].getStudentId());

        ((DorriNor) shown.findViewById(R.id.dorrinor)).setSelection(0, false);
        // Moving the pager to page 0 without animation updates the shown name at once, and confirm
        // then hands over student 1002.
        assertEquals("王小红", name.getText().toString());
        shown.findViewById(R.id.btn_dialog_confirm).performClick();
        assertEquals("1002", picked[0].getStudentId());
        shown.findViewById(R.id.iv_dialog_close).performClick();
        assertFalse(shown.isShowing());
    }
}
