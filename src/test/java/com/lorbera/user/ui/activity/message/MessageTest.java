/*
 * Opens the message screens and checks both sides of each action: rows, counts and dialogs on
 * screen, and the readBy and deletedBy arrays of the server's message records. The open helper
 * builds the list screen from a type and name, waits for its state view to settle and lays the
 * list out by hand so rows exist as child views. Read counts are tracked in two places,
 * hasReadCount on the list screen and the unread count kept by MessageHelper.
 */
package com.lorbera.user.ui.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorbera.user.R;
import com.lorbera.user.UserPreferences;
import com.lorbera.user.model.MsgTypeModel;
import com.lorbera.user.model.NoticeAndMsgModel;
import com.lorbera.user.utils.MessageHelper;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message list of one type (J19) and the message centre, whose type names a pushed list takes. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends StandInTestBase {

    /**
     * The model is built from JSON so that type and typeName are filled as the screen reads them.
     * After the wait, the RecyclerView is measured and laid out at 1080x1920, because it creates
     * no child rows until layout runs and getChildAt would return null.
     */
    private MsgListActivity open(int type, String name) {
        MsgTypeModel model = new Gson().fromJson("{\"type\":" + type + ",\"typeName\":\"" + name + "\"}", MsgTypeModel.class);
        Intent intent = new Intent(app(), MsgListActivity.class).putExtra(BaseMsgListActivity.MSG_MODEL, model);
        final MsgListActivity activity = Robolectric.buildActivity(MsgListActivity.class, intent).setup().get();
        waitFor(() -> activity.multiStateView.getViewState() == 0 || activity.multiStateView.getViewState() == 2);
        activity.mRecyclerview.measure(0, 0);
        activity.mRecyclerview.layout(0, 0, 1080, 1920);
        return activity;
    }

    /**
     * True only when the record has a readBy array whose JSON text contains uid.
     */
    private static boolean readBy(String id, String uid) {
        JsonObject m = StandInTestBase.server.find("messages", "id", id);
        return m.has("readBy") && m.getAsJsonArray("readBy").toString().contains(uid);
    }

    @Test
    public void centreShowsUnreadCountsPerTypeAndOpensTheTypesList() {
        loginAs("13800000001", "abc123");
        NewMsgActivityActivity activity = Robolectric.setupActivity(NewMsgActivityActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Waits for three type rows, then lays the list out so getChildAt(1) returns the type-16
        // row with one unread message.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View canteen = list.getChildAt(1);
        assertEquals("食堂消息", ((TextView) canteen.findViewById(R.id.tv_msg_type_name)).getText().toString());
        assertEquals("1", ((TextView) canteen.findViewById(R.id.tv_msg_type_count)).getText().toString());
        canteen.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(16, ((MsgTypeModel) next.getSerializableExtra("msg_model")).getType());
        MsgListActivity pushed = open(1, "通知公告");
        // An intent carrying only MSG_TYPE 16, sent to a screen opened for type 1, must retitle it
        // with the name the centre row showed for type 16.
        pushed.onNewIntent(new Intent().putExtra(BaseMsgListActivity.MSG_TYPE, 16));
        assertEquals("食堂消息", ((TextView) pushed.findViewById(R.id.framework_title_text)).getText().toString());
    }

    @Test
    public void openingAnUnreadMessageShowsItAndMarksItReadOnce() {
        loginAs("13800000001", "abc123");
        // The stored unread count is set to 3 so that one read shows as a drop to 2.
        MessageHelper.setRightMessageUnreadCount(3);
        final MsgListActivity activity = open(1, "通知公告");
        View row = activity.mRecyclerview.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_msg_unread).getVisibility());
        row.findViewById(R.id.ll_msg_content).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageCommonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("放假通知", ((NoticeAndMsgModel) next.getSerializableExtra("noticeAndMsgModel")).getTitle());
        // The detail screen starts at once, but marking read finishes later, so the test waits for
        // both the server record and the local count.
        waitFor(() -> readBy("701", "p2001") && MessageHelper.getRightMessageUnreadCount() == 2);
        // A second click on the row, now read, must not count again: hasReadCount stays 1, and
        // pressing back returns it with RESULT_OK.
        row.findViewById(R.id.ll_msg_content).performClick();
        assertEquals(1, activity.hasReadCount);
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("hasReadCount", 0));
    }

    @Test
    public void markAllReadAndDeleteChangeTheServerAndTheList() {
        loginAs("13800000001", "abc123");
        final MsgListActivity activity = open(16, "食堂消息");
        final List<NoticeAndMsgModel> list = activity.mAdapter.getList();
        // Row 0 is unread message 703 and row 1 is already read. Deleting the unread row leaves
        // one item and adds this parent to its deletedBy. It also raises hasReadCount to 1.
        assertEquals("703", list.get(0).getId());
        assertEquals(0, list.get(0).getIf_read());
        assertEquals(1, list.get(1).getIf_read());

        activity.findViewById(R.id.tv_msg_delete).performClick();
        waitFor(() -> list.size() == 1);
        assertTrue(server.find("messages", "id", "703").getAsJsonArray("deletedBy").toString().contains("p2001"));
        assertEquals(1, activity.hasReadCount);

        // Mark-all asks for confirmation first. After the positive button, hasReadCount becomes
        // COUNT_TAG_ALL_READED rather than a count, and message 702 lists this parent in readBy.
        activity.findViewById(R.id.iv_set_readed).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("食堂消息都会变成已读文件", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.hasReadCount == BaseMsgListActivity.COUNT_TAG_ALL_READED);
        assertTrue(readBy("702", "p2001"));
    }

    @Test
    public void aMessageOfAnotherStudentAsksToSwitchFirst() {
        loginAs("13800000002", "abc123");
        final MsgListActivity activity = open(16, "食堂消息");
        // For the 0002 account the first canteen row belongs to another student. Confirming the
        // switch dialog sets the current student to "1003" and starts the next screen with
        // message_woher 1 and "{}" params, while 704 is not marked read for p2002.
        activity.mRecyclerview.getChildAt(0).findViewById(R.id.ll_msg_content).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要切换到【王小刚】才能查看消息具体内容，确认切换并查看吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1003".equals(UserPreferences.getCurrentStudentId()));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, main.getIntExtra("message_woher", 0));
        assertEquals("{}", main.getStringExtra("message_params"));
        assertTrue(!readBy("704", "p2002"));
    }
}
