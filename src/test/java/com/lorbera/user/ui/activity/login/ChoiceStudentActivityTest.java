/*
 * Logs in as the account with two students, opens the student chooser, clicks the second row and
 * checks three results: the main page named by the framework's listener is started, the local
 * preferences hold the chosen id, and the server's parent record for that phone stores it as
 * currentStudentId.
 */
package com.lorbera.user.ui.activity.login;

import android.support.v7.widget.RecyclerView;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.user.R;
import com.lorbera.user.UserFlowTestBase;
import com.lorbera.user.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ChoiceStudentActivityTest extends UserFlowTestBase {

    @Test
    public void choosingAStudentMakesItCurrentAndOpensTheMainPage() {
        loginAs("13800000002", "abc123");
        ChoiceStudentActivity a = Robolectric.buildActivity(ChoiceStudentActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // The adapter must list exactly two rows for this account, and position 1 is the row whose
        // id the later asserts expect to be "1003".
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(FrameworkLibManager.getLibListener().getMainPage().getName(), waitStarted(a).getComponent().getClassName());
        assertEquals("1003", UserPreferences.getCurrentStudentId());
        assertEquals("1003", server.find("parents", "phone", "13800000002").get("currentStudentId").getAsString());
    }
}
