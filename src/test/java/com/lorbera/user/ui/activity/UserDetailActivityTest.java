/*
 * Tests the profile screen and the editors it starts for result. openProfile logs in and opens the
 * profile before each test, and waits for the address row so the loaded data is present. edit
 * opens an editor from a row, keeps the request in editorIntent and confirms a value. Tests then
 * pass the editor's result back to the profile with receiveResult, because separately built
 * Robolectric activities do not deliver results to each other. white finds this user's visibility
 * record of a given type in the server's userWhites list, which is how the visibility switches are
 * checked.
 */
package com.lorbera.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (J7), its visibility switch and editors (J8–J10) and the phone change (J11). */
public class UserDetailActivityTest extends StandInTestBase {
    /**
     * Rebuilt before each test by openProfile.
     */
    private UserDetailActivity detail;
    /**
     * The latest editor start, kept so the editor's result can be delivered to the profile against
     * the same request.
     */
    private Intent editorIntent;

    @Before
    public void openProfile() {
        loginAs("13800000001", "abc123");
        detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        // Waiting for the address text ensures the profile data has arrived before any test reads
        // the other rows.
        waitFor(() -> "幸福路8号".equals(text(detail, R.id.tv_user_address)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when p2001 has no userWhites record of the given type.
     */
    private JsonObject white(int type) {
        for (com.google.gson.JsonElement e : server.list("userWhites")) {
            JsonObject w = e.getAsJsonObject();
            // Type 1 is the switch on the profile screen, and type 2 is the one toggled from the
            // unit editor.
            if ("p2001".equals(w.get("userId").getAsString()) && w.get("type").getAsInt() == type) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void profileShowsFieldsAndVisibilityAndTheSwitchIsStored() {
        assertEquals("13800000001", text(detail, R.id.tv_user_phone));
        assertEquals("阳光科技公司", text(detail, R.id.tv_user_company));
        assertEquals("热爱运动", text(detail, R.id.tv_user_desc));
        waitFor(() -> "不公开".equals(text(detail, R.id.tv_user_company_state)) && "公开".equals(text(detail, R.id.tv_user_address_state)));
        waitFor(() -> detail.findViewById(R.id.ll_user_visible).getVisibility() == View.VISIBLE);

        View visible = detail.findViewById(R.id.ll_user_visible);
        // The second click comes while the first change is still pending, and it is refused with
        // the wait toast. The view's tag marks a pending change and is back to null once the
        // change ends.
        visible.performClick();
        visible.performClick();
        assertEquals("正在修改中，请稍后", ShadowToast.getTextOfLatestToast());
        // After the first toggle the record's state is 0. The third click, made once the tag is
        // cleared, sets it back to 1.
        waitFor(() -> white(1).get("state").getAsInt() == 0 && visible.getTag() == null);
        visible.performClick();
        waitFor(() -> white(1).get("state").getAsInt() == 1);
    }

    /** Opens the editor that a row starts, types the value and confirms it. */
    private Activity edit(int row, String value) {
        detail.findViewById(row).performClick();
        editorIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Maps the row to its editor: the company row to the unit editor, the description row to
        // the introduction editor, and any other row to the address editor. All three editors are
        // driven through et_user_introduction and the title's right button.
        Class<? extends Activity> type = row == R.id.ll_user_company ? UserDetailUnitActivity.class
                : row == R.id.ll_user_desc ? UserDetailIntroduceActivity.class : UserDetailAddressActivity.class;
        assertEquals(type.getName(), editorIntent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(type, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.et_user_introduction)).setText(value);
        editor.findViewById(R.id.framework_title_right).performClick();
        return editor;
    }

    @Test
    public void unitEditorSavesAndRefreshesTheProfileAndTogglesItsVisibility() {
        // A value of only spaces counts as empty for the unit name.
        Activity editor = edit(R.id.ll_user_company, "  ");
        assertEquals("请填写单位名称", ShadowToast.getTextOfLatestToast());

        // The state toggle is pressed only after iv_visible shows.
        waitFor(() -> editor.findViewById(R.id.iv_visible).getVisibility() == View.VISIBLE);
        editor.findViewById(R.id.ll_state).performClick();
        waitFor(() -> white(2).get("state").getAsInt() == 1);

        ((EditText) editor.findViewById(R.id.et_user_introduction)).setText("新单位");
        editor.findViewById(R.id.framework_title_right).performClick();
        waitFor(editor::isFinishing);
        assertEquals("新单位", server.find("profiles", "userId", "p2001").get("workUnit").getAsString());
        // The profile changes only from the result intent, which the test delivers itself.
        shadowOf(detail).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("新单位", text(detail, R.id.tv_user_company));
    }

    @Test
    public void addressAndIntroductionEditorsCheckEmptyInputAndSave() {
        // After the empty-value toast that editor stays open. The next edit call starts a fresh
        // editor from the same row.
        edit(R.id.ll_user_detail_address, "");
        assertEquals("请填写家庭住址", ShadowToast.getTextOfLatestToast());
        Activity address = edit(R.id.ll_user_detail_address, "新地址");
        waitFor(address::isFinishing);
        // The result code is taken from the editor rather than assumed to be OK.
        shadowOf(detail).receiveResult(editorIntent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

        edit(R.id.ll_user_desc, "");
        assertEquals("请填写个人简介", ShadowToast.getTextOfLatestToast());
        Activity intro = edit(R.id.ll_user_desc, "喜欢读书");
        waitFor(intro::isFinishing);
        JsonObject profile = server.find("profiles", "userId", "p2001");
        assertEquals("新地址", profile.get("familyAddress").getAsString());
        assertEquals("喜欢读书", profile.get("introduce").getAsString());
        // The work unit is unchanged, so saving one field leaves the other fields of the profile
        // record as they were.
        assertEquals("阳光科技公司", profile.get("workUnit").getAsString());
        shadowOf(detail).receiveResult(editorIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        assertEquals("喜欢读书", text(detail, R.id.tv_user_desc));
        // Going back from the profile must leave RESULT_OK as its result.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void phoneChangeNeedsCaptchaAndSmsCodeAndStoresTheNewNumber() throws Exception {
        detail.findViewById(R.id.ll_user_phone).performClick();
        Activity modify = Robolectric.buildActivity(UserDetailPhoneModifyActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        EditText phone = modify.findViewById(R.id.et_user_phone);
        EditText code = modify.findViewById(R.id.et_user_auth_code);
        // A seven-digit number fails the phone format check before any captcha is asked for.
        phone.setText("1390000");
        modify.findViewById(R.id.tv_user_send_auth_code).performClick();
        assertEquals(modify.getString(R.string.shoujigeshicuowu), ShadowToast.getTextOfLatestToast());

        phone.setText("13900000009");
        modify.findViewById(R.id.tv_user_send_auth_code).performClick();
        // After a valid send the server keeps exactly one captcha. Its value is read from server
        // state and typed into the captcha dialog.
        waitFor(() -> server.state().has("captchas") && server.state().getAsJsonObject("captchas").size() == 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_captcha) != null);
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        Map.Entry<String, com.google.gson.JsonElement> kept = server.state().getAsJsonObject("captchas").entrySet().iterator().next();
        ((EditText) captcha.findViewById(R.id.et_captcha)).setText(kept.getValue().getAsString());
        captcha.findViewById(R.id.btn_captcha_confirm).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // A two-digit code is rejected locally with the code-error toast.
        code.setText("12");
        modify.findViewById(R.id.btn_user_save).performClick();
        assertEquals(modify.getString(R.string.error_auth_code), ShadowToast.getTextOfLatestToast());
        // The real code comes from the server's sendSms for the new number.
        code.setText(server.sendSms("13900000009", 4));
        modify.findViewById(R.id.btn_user_save).performClick();
        waitFor(modify::isFinishing);
        // The new number is stored both locally, as the account number, and in the server's parent
        // record.
        assertEquals("13900000009", UserPreferences.getUserInfo().getAccountNo());
        assertEquals("13900000009", server.find("parents", "userId", "p2001").get("phone").getAsString());
        // The change screen's own intent is the request the profile started for result, so it is
        // used to deliver the result.
        shadowOf(detail).receiveResult(modify.getIntent(), Activity.RESULT_OK, null);
        assertEquals("13900000009", text(detail, R.id.tv_user_phone));

        // A profile that did not load still shows the new number.
        serverDown();
        UserDetailActivity unloaded = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        unloaded.findViewById(R.id.ll_user_phone).performClick();
        // A RESULT_OK with no data must still make the unloaded profile show the stored new
        // number.
        shadowOf(unloaded).receiveResult(shadowOf(unloaded).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("13900000009", text(unloaded, R.id.tv_user_phone));
    }

    @Test
    public void headPhotoFromTheAlbumIsCroppedUploadedAndStored() throws Exception {
        // Only storage permission is granted, since the album path is used instead of the camera.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.ll_user_head).performClick();
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_photo).performClick();
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("head", ".png");
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copies the picked PNG to the crop's output file, as the cropper would, before reporting
        // success.
        Files.copy(photo.toPath(), new File(output.getPath()).toPath());
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload is complete only when both the server's parent record and the locally stored
        // user have a non-empty imageUrl.
        waitFor(() -> !"".equals(server.find("parents", "userId", "p2001").get("imageUrl").getAsString())
                && UserPreferences.getUserInfo().getImageUrl() != null && !UserPreferences.getUserInfo().getImageUrl().isEmpty());
        assertTrue(UserPreferences.getUserInfo().getImageUrl().contains("head/p2001/"));
    }
}
