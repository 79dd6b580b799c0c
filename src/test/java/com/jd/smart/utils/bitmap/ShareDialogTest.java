package com.jd.smart.utils.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.HealthTimelineActivity;
import com.jd.smart.activity.share.WXEntryActivity;
import com.jd.smart.stub.BackendServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing the health timeline to WeChat: the message reaches WeChat, WeChat's answer the share page. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void weChatShareSendsTheMessageAndTheAnswerReachesTheSharePage() throws Exception {
        DeviceTestSupport.signIn();
        WXAPIFactory.received.clear();
        HealthTimelineActivity timeline = Robolectric.buildActivity(HealthTimelineActivity.class).setup().get();

        timeline.findViewById(R.id.timeline_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no share dialog", dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_weixin).performClick();

        assertEquals(1, WXAPIFactory.received.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.received.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.mediaObject instanceof WXWebpageObject);
        assertTrue("no text shared", req.message.description != null && req.message.description.length() > 0);
        assertTrue("no thumbnail", req.message.thumbData != null && req.message.thumbData.length > 0);
        assertFalse("the dialog stays open", dialog.isShowing());

        // WeChat answers at the app's wxapi entry, which hands a share's answer to the share page
        Intent answer = shadowOf(timeline).getNextStartedActivity();
        assertEquals("com.jd.smart.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        com.jd.smart.wxapi.WXEntryActivity entry = Robolectric.buildActivity(
                com.jd.smart.wxapi.WXEntryActivity.class, answer).create().get();
        Intent forwarded = shadowOf(entry).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), forwarded.getComponent().getClassName());

        WXEntryActivity sharePage = Robolectric.buildActivity(WXEntryActivity.class, forwarded).create().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sharePage.isFinishing());
    }
}
