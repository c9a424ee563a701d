/*
 * Exercises the child form in each mode, and the mode is chosen by how the form is opened. It can
 * be opened through a card screen's next step with a card number (registration, adding a child,
 * school transfer), directly with bindType 5 for editing, or with a hand-built card model. formFor
 * opens the form with the intent the card screen itself started, so the form sees exactly the
 * extras that screen chose. The tests fill fields in the order the form checks them and assert
 * each prompt. They then check the next screen and the records held by the test server.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.ui.activity.card.CardBindWhenAddChildActivity;
import com.lorbera.user.ui.activity.card.CardBindWhenRegistActivity;
import com.lorbera.user.ui.activity.card.CardBindWhenSchoolChangeActivity;
import com.lorbera.user.ui.activity.regist.FamilyNumEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child form: binding after registration (with the head photo), adding a child, transfer, editing. */
public class StudentBindActivityTest extends UserFlowTestBase {

    /** The child form as the card screen opens it for that card. */
    private StudentBindActivity formFor(Class<? extends Activity> cardScreen, String card) {
        Activity a = Robolectric.buildActivity(cardScreen).setup().get();
        type(a, R.id.et_card_num, card);
        click(a, R.id.btn_next);
        // The form is built from the card screen's own started intent, so the card model and
        // bindType come from the card check rather than from test-made extras.
        return Robolectric.buildActivity(StudentBindActivity.class, waitStarted(a)).setup().get();
    }

    /**
     * Confirms the picker's current selection. The latest dialog is taken to be the picker this
     * row opened, so nothing else may open a dialog between the click and the confirm.
     */
    private static void pick(Activity a, int row) {
        click(a, row);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.picker_submit).performClick();
    }

    /** Answers the camera and the crop with the file each was told to write. */
    private static void takePhoto(Activity a, byte[] photo) throws Exception {
        // Two rounds: the first answers the camera request and the second the crop request the
        // form starts after it. Each round writes the photo bytes to the file named by that
        // request's EXTRA_OUTPUT, as a real camera or cropper would, and then reports RESULT_OK
        // with an empty intent.
        for (int i = 0; i < 2; i++) {
            Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
            // The same start is also taken off the plain started-activity queue. A later
            // started-screen check then does not return this camera or crop request.
            started(a);
            Files.write(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
            shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
        }
    }

    @Test
    public void registrationFormWithHeadPhotoBindsTheChild() throws Exception {
        loginAs("13800000003", "abc123");
        // Both permissions are granted before the form opens, so the camera path below can run
        // without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StudentBindActivity a = formFor(CardBindWhenRegistActivity.class, "20230005");
        // An empty name is typed explicitly, so the first check fails on the name whatever the
        // form prefilled.
        type(a, R.id.et_student_name, "");
        click(a, R.id.btn_next);
        assertEquals("请填写学生姓名", toast());
        type(a, R.id.et_student_name, "孙川");
        click(a, R.id.btn_next);
        assertEquals("请选择学生关系", toast());
        pick(a, R.id.ll_student_relation);
        click(a, R.id.btn_next);
        assertEquals("请选择是否住校", toast());
        click(a, R.id.rb_dorm_on);

        click(a, R.id.iv_head_portrait);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_popup_camara).performClick();
        // Peek keeps the camera request queued for takePhoto and records the URI of the shot,
        // which later crop requests are compared against.
        Uri shot = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = {1, 2, 3, 4, 5};
        takePhoto(a, photo);
        // The upload counts as done once the server state holds ossTokens and the latest alert
        // dialog is no longer showing.
        waitFor(() -> server.state().has("ossTokens") && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A later album pick crops the picked image, not the earlier shot.
        click(a, R.id.iv_head_portrait);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_photo).performClick();
        File picked = File.createTempFile("picked", ".png");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        // The album result lists the PNG's path under SELECTED_PHOTOS, the key this screen's album
        // results are given under.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(picked.getPath()))));
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Drains every queued crop request and checks that none of them crops the earlier camera
        // shot.
        for (ShadowActivity.IntentForResult crop; (crop = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(shot, crop.intent.getData());
        }
        // Emptying the plain started queue here makes the next waitStarted return the family
        // screen rather than the album or crop start.
        while (started(a) != null) {
            // the album and the crop, not answered here
        }

        click(a, R.id.btn_next);
        Intent family = waitStarted(a);
        assertEquals(FamilyNumEditActivity.class.getName(), family.getComponent().getClassName());
        assertTrue(family.getBooleanExtra("isFromRegist", false));
        // The family screen receives the id of the newly bound student, the same id the server
        // record 1005 is looked up by below.
        assertEquals("1005", family.getStringExtra("studentId"));
        assertEquals("爸爸", server.find("parents", "phone", "13800000003").getAsJsonArray("students").get(0).getAsJsonObject().get("relation").getAsString());
        // The URL is read from the iamgeUrl field and fetched. One read into a 16-byte buffer must
        // return exactly the five photo bytes.
        String url = server.find("students", "studentId", "1005").get("iamgeUrl").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(photo.length, in.read(new byte[16]));
        }
    }

    @Test
    public void addingAChildOfDividedParentsMakesThisAccountPrimary() {
        loginAs("13800000001", "abc123");
        // Card 20230004 leads to the child form for adding a child. Once relation and dorm are
        // chosen, submitting shows the success dialog, and its confirm opens the family screen.
        StudentBindActivity a = formFor(CardBindWhenAddChildActivity.class, "20230004");
        pick(a, R.id.ll_student_relation);
        click(a, R.id.rb_dorm_off);
        click(a, R.id.btn_next);
        waitFor(() -> "添加成功，您的账号已被默认设置为孩子的主账号，观看视频时免费".equals(dialogMsg()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent family = waitStarted(a);
        assertTrue(family.getBooleanExtra("isAddStudent", false));
        // ifDivide 1 on the family intent and primaryUserId p2001 on the server both show this
        // account became the child's primary one.
        assertEquals(1, family.getIntExtra("ifDivide", 0));
        assertEquals("p2001", server.find("studentFamilies", "studentId", "1004").get("primaryUserId").getAsString());
    }

    @Test
    public void transferMovesTheChildToTheNewSchool() {
        loginAs("13800000001", "abc123");
        StudentBindActivity a = formFor(CardBindWhenSchoolChangeActivity.class, "20239002");
        // For a transfer, the first check that fails is the grade and class one.
        click(a, R.id.btn_next);
        assertEquals("请选择年级班级", toast());
        pick(a, R.id.ll_student_grade);
        click(a, R.id.btn_next);
        waitFor(a::isFinishing);
        assertEquals("转校成功", toast());
        // After the transfer, the student's clazzId is 211, the class chosen by confirming the
        // grade picker's default selection.
        assertEquals("211", server.find("students", "studentId", "1001").get("clazzId").getAsString());
    }

    @Test
    public void editLoadsTheChildAndSavesTheChange() {
        loginAs("13800000001", "abc123");
        // bindType 5 opens the form for editing an existing child without a card. The form loads
        // the child itself, so the test waits for the name field to fill before changing it.
        Intent intent = new Intent(app(), StudentBindActivity.class).putExtra("bindType", 5);
        StudentBindActivity a = Robolectric.buildActivity(StudentBindActivity.class, intent).setup().get();
        waitFor(() -> "李小明".equals(((android.widget.EditText) a.findViewById(R.id.et_student_name)).getText().toString()));
        type(a, R.id.et_student_name, "李明");
        click(a, R.id.rb_dorm_off);
        // In edit mode the save is done by the title's right button, not by btn_next.
        click(a, R.id.framework_title_right);
        waitFor(a::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("李明", server.find("students", "studentId", "1001").get("studentName").getAsString());
    }

    @Test
    public void aGradeWithoutClassesShowsADataError() {
        // The only grade in the model has no class list. Opening the form with it must raise the
        // data-error toast during setup.
        StudentInfoAboutCardModel model = new Gson().fromJson("{schoolName:'s',clazzId:'0',gradeList:[{id:'1',name:'一年级'}]}", StudentInfoAboutCardModel.class);
        Intent intent = new Intent(app(), StudentBindActivity.class).putExtra("cardCheckModel", model).putExtra("cardNum", "1").putExtra("bindType", 0);
        Robolectric.buildActivity(StudentBindActivity.class, intent).setup();
        assertEquals("数据异常，请稍后再试", toast());
    }
}
