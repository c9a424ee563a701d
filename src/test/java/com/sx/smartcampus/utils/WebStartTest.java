/*
 * Checks under Robolectric, on the StandInTestBase setup, how WebStart.startAppWebByUrlParams
 * turns an ampersand-separated parameter string into a started NativeWebActivity. Input without a
 * usable page value only shows a toast and starts nothing. A page value yields a host URL naming
 * that page and an extra map holding the caller's pairs plus the logged-in user's values. The
 * activity's web view then loads that URL with the pairs appended.
 */
package com.sx.smartcampus.utils;

import android.content.Intent;
import android.webkit.WebView;

import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.ui.activity.NativeWebActivity;
import com.lorbera.framework.ui.activity.WebActivity;
import com.sx.smartcampus.R;
import com.sx.smartcampus.StandInTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H5 pages opened with the app's parameters (#32, #33). */
@RunWith(RobolectricTestRunner.class)
public class WebStartTest extends StandInTestBase {

    @Test
    public void emptyParamsOrNoPageOnlyToast() {
        WebStart.startAppWebByUrlParams(app(), "");
        assertEquals("参数为空", ShadowToast.getTextOfLatestToast());
        // A page key with no '=' and no value counts as no page at all.
        WebStart.startAppWebByUrlParams(app(), "a=1&page");
        assertEquals("未配置页面参数", ShadowToast.getTextOfLatestToast());
        // One check covers both calls, since either call starting an activity would leave it
        // queued here.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPageOpensWithTheUserStudentAndCallerParams() {
        loginAs("13800000001", "abc123");
        // The pairs are split at the first '=' only, so k gets "v=w", and "bad", which has no '=',
        // is dropped.
        WebStart.startAppWebByUrlParams(app(), "page=food-menu&k=v=w&token=t2&bad");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(BaseRequestConst.HOST_SERVER + "/h5?page=food-menu", intent.getStringExtra(WebActivity.EXTRA_URL));
        Map<String, String> params = (Map<String, String>) intent.getSerializableExtra(NativeWebActivity.EXTRA_PARAMS);
        assertEquals("v=w", params.get("k"));
        assertEquals("t2", params.get("token"));
        // These expected values come from the account that loginAs sets up in the test base.
        assertEquals("2001", params.get("userId"));
        assertEquals("2", params.get("appType"));
        assertEquals("1001", params.get("studentId"));
        assertEquals("android", params.get("platform"));
        assertTrue(!params.containsKey("bad"));

        // setup() runs the activity through create, start and resume, so the web view has been
        // given its URL by then.
        NativeWebActivity web = Robolectric.buildActivity(NativeWebActivity.class, intent).setup().get();
        String loaded = shadowOf((WebView) web.findViewById(R.id.framework_web_view)).getLastLoadedUrl();
        // The '=' inside a caller value must reach the loaded URL encoded as %3D; the URL itself
        // is the failure message.
        assertTrue(loaded, loaded.startsWith(BaseRequestConst.HOST_SERVER + "/h5?page=food-menu&") && loaded.contains("k=v%3Dw"));
    }
}
