/*
 * Tests the card-entry screens. submitCard opens a card screen, types the number, presses next and
 * returns the intent the screen then started, so each test can check where a card leads and with
 * which extras. The cases cover an empty card, an unknown card, a free card that leads to the
 * child form and a bound card that leads to verification. They also cover verification binding the
 * student, a card change, a school transfer and a stage change.
 */
package com.lorbera.user.ui.activity.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.StudentInfoAboutCardModel;
import com.lorbera.user.ui.activity.StudentBindActivity;
import com.lorbera.user.ui.activity.regist.FamilyNumEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Entering a school card (after registration, to add a child, to change card / school / stage) and verifying a bound student. */
public class CardBindActivityTest extends UserFlowTestBase {

    private Intent submitCard(Class<? extends Activity> screen, String card) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        type(a, R.id.et_card_num, card);
        click(a, R.id.btn_next);
        return waitStarted(a);
    }

    @Test
    public void aFreeCardLeadsToTheChildFormABoundOneToVerifying() {
        loginAs("13800000003", "abc123");
        Activity a = Robolectric.buildActivity(CardBindWhenRegistActivity.class).setup().get();
        // An empty field is refused locally with a toast. The unknown card is refused only after
        // the server answers, in a dialog.
        click(a, R.id.btn_next);
        assertEquals("请输入卡号", toast());
        type(a, R.id.et_card_num, "20239999");
        click(a, R.id.btn_next);
        waitFor(() -> "卡号不存在，请核对后重新输入".equals(dialogMsg()));

        Intent form = submitCard(CardBindWhenRegistActivity.class, "20230005");
        assertEquals(StudentBindActivity.class.getName(), form.getComponent().getClassName());
        // For the free card, the card model handed to the child form has ifEmpty 1.
        assertEquals(1, ((StudentInfoAboutCardModel) form.getSerializableExtra("cardCheckModel")).getIfEmpty());
        Intent verify = submitCard(CardBindWhenAddChildActivity.class, "20230001");
        assertEquals(CardValidaStudentActivity.class.getName(), verify.getComponent().getClassName());
        // The add-child screen passes bindType 1 to verification.
        assertEquals(1, verify.getIntExtra("bindType", -1));
    }

    @Test
    public void verifyingTheStudentBindsItAndOpensTheFamily() {
        loginAs("13800000003", "abc123");
        Intent intent = new Intent(app(), CardValidaStudentActivity.class).putExtra("cardNum", "20230001").putExtra("bindType", 0);
        CardValidaStudentActivity a = Robolectric.buildActivity(CardValidaStudentActivity.class, intent).setup().get();
        click(a, R.id.btn_submit);
        assertEquals("姓名不能为空", toast());
        type(a, R.id.et_name, "李小明");
        click(a, R.id.btn_submit);
        assertEquals("请选择关系", toast());
        click(a, R.id.rl_guanxi);
        ((NumberPicker) a.findViewById(R.id.framework_picker_wheel)).setValue(2);
        click(a, R.id.framework_picker_ok);
        assertEquals("爷爷", ((TextView) a.findViewById(R.id.tv_guanxi)).getText().toString());
        click(a, R.id.btn_submit);
        Intent family = waitStarted(a);
        assertEquals(FamilyNumEditActivity.class.getName(), family.getComponent().getClassName());
        assertTrue(family.getBooleanExtra("isFromRegist", false));
        // Binding through verification makes 1001 the current student.
        assertEquals("1001", UserPreferences.getCurrentStudentId());
    }

    @Test
    public void cardExplainReplaceAndTransferCards() {
        loginAs("13800000001", "abc123");
        Activity a = Robolectric.buildActivity(CardBindWhenCardChangeActivity.class).setup().get();
        // The test waits for the old card number to load, because the same-number check compares
        // against it.
        waitFor(() -> "原卡号：20230001".equals(((TextView) a.findViewById(R.id.tv_old_card_num)).getText().toString()));
        click(a, R.id.framework_title_right);
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.iv_dialog_card_explain) != null;
        });
        type(a, R.id.et_card_num, "20230001");
        click(a, R.id.btn_next);
        // The same-number check is local and shows a toast, with no request sent.
        assertEquals("新卡号不能与原卡号相同，请重新输入", toast());
        type(a, R.id.et_card_num, "20239001");
        click(a, R.id.btn_next);
        waitFor(a::isFinishing);
        assertEquals("换卡成功", toast());
        assertEquals("20239001", server.find("students", "studentId", "1001").get("card").getAsString());

        Intent transfer = submitCard(CardBindWhenSchoolChangeActivity.class, "20239002");
        // The transfer intent carries bindType 3 and the school name from the server's card check.
        assertEquals(3, transfer.getIntExtra("bindType", -1));
        assertEquals("育才中学", ((StudentInfoAboutCardModel) transfer.getSerializableExtra("cardCheckModel")).getSchoolName());
        Activity stage = Robolectric.buildActivity(CardBindWhenStageChangeActivity.class).setup().get();
        waitFor(() -> ((TextView) stage.findViewById(R.id.tv_old_card_num)).getText().toString().contains("20239001"));
        // An empty new number on the stage screen still goes on. The old card number is passed in
        // cardNum, with bindType 4.
        type(stage, R.id.et_card_num, "");
        click(stage, R.id.btn_next);
        Intent promotion = waitStarted(stage);
        assertEquals(4, promotion.getIntExtra("bindType", -1));
        assertEquals("20239001", promotion.getStringExtra("cardNum"));
        assertEquals(StudentBindActivity.class.getName(), promotion.getComponent().getClassName());
    }
}
