package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.PacketProcessor;
import com.jd.mobiledd.sdk.core.net.PacketListener;
import com.jd.mobiledd.sdk.core.task.AuthManager;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.activity.ActivityCameraPreview;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatList;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityHistory;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.ui.activity.ActivityImageSelect;
import com.jd.mobiledd.sdk.ui.activity.ActivityMyOrder;
import com.jd.mobiledd.sdk.ui.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.ui.audio.AudioRecorder;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.SmileyManager;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.chat.ChatServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The online chat as the app opens it: the app sends the chat intent with the user's pin and the
 * entrance (OnlineServiceActivity.startOnlineChat), the SDK's entry (ShadowActivity) starts the
 * chat service and opens the chat; the service finds the chat stand-in through the tracker,
 * connects and authenticates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTest {

    private ServiceController<NotificationService> service;
    private Application app;

    @BeforeClass
    public static void startServers() {
        BackendServer.start();
    }

    /**
     * The host's part: Robolectric makes a new Application for each test while the SDK keeps
     * process-wide state (its context, preferences, database, session), as one process would;
     * each test starts as a new process.
     */
    @Before
    public void newProcess() throws Exception {
        for (String[] f : new String[][]{{"com.jd.mobiledd.sdk.JdImSdkWrapper", "appContext"},
                {"com.jd.mobiledd.sdk.utils.PreferenceStore", "instance"},
                {"com.jd.mobiledd.sdk.UserSession", "instance"},
                {"com.jd.mobiledd.sdk.db.DBHelper", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.ChatMessageDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.LastMessageDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.UserDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.DomainNameDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.ServiceHostDao", "inst"},
                {"com.jd.mobiledd.sdk.ui.MessageSettings", "instance"},
                {"com.jd.mobiledd.sdk.utils.SmileyManager", "instance"},
                {"com.jd.mobiledd.sdk.util.album.AlbumManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AuthManager.resetAuthStatus();
        app = RuntimeEnvironment.getApplication();
        JdImSdkWrapper.init(app);
    }

    /** The host's part: hands the intents the SDK starts its service with to the service. */
    private void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(NotificationService.class, next).create();
            }
            service.withIntent(next).startCommand(0, 1);
        }
    }

    private interface Check {
        boolean done();
    }

    private void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.done(); i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The intent OnlineServiceActivity.startOnlineChat sends. */
    private Intent chatIntent(String pin) {
        Intent intent = new Intent("android.intent.action.im.weilian");
        IpcTransferObject tranObj = new IpcTransferObject();
        tranObj.unifiedEntry = new IpcTransferObject.UnifiedEntry();
        tranObj.pin = pin;
        tranObj.from = "com.jd.start.dd.entryask";
        tranObj.unifiedEntry.content = "您好，智能管家很高兴为您服务";
        tranObj.unifiedEntry.entry = "jdwl_app_bzyzc";
        tranObj.unifiedEntry.venderId = "1";
        intent.putExtra("action", JsonParser.toJson(tranObj));
        return intent;
    }

    private ActivityChatting openChat(String pin) throws Exception {
        return enter(chatIntent(pin)).get();
    }

    /** The SDK's entry (ShadowActivity) given an intent; returns the chat page it opens. */
    private ActivityController<ActivityChatting> enter(Intent intent) throws Exception {
        Robolectric.buildActivity(ShadowActivity.class, intent).setup();
        Intent chatting = shadowOf(app).getNextStartedActivity();
        assertNotNull("the chat opens", chatting);
        assertEquals(ActivityChatting.class.getName(), chatting.getComponent().getClassName());
        ActivityController<ActivityChatting> chat = Robolectric.buildActivity(ActivityChatting.class, chatting).setup();
        waitFor(new Check() {
            public boolean done() {
                return AuthManager.getAuthStatus() == 113;
            }
        });
        assertEquals("connected and authenticated", 113, AuthManager.getAuthStatus());
        return chat;
    }

    private void send(ActivityChatting activity, String text) {
        ((EditText) activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_et)).setText(text);
        activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).performClick();
    }

    private static String rowText(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).getText().toString();
    }

    @Test
    public void questionReachesServerAndAnswerShows() throws Exception {
        ActivityChatting activity = openChat("chatuser");
        send(activity, "我的空调离线了");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        final TextView status = (TextView) activity.findViewById(R.id.jd_dongdong_sdk_title_online_status);
        // the waiter's status, asked for when the page opened, may come after the answer
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2 && "在线".equals(status.getText().toString());
            }
        });

        boolean asked = false;
        for (JSONObject e : ChatServer.start().exchanges()) {
            asked |= "chatuser".equals(e.optString("pin")) && "我的空调离线了".equals(e.optString("content"))
                    && !e.optBoolean("servicesend");
        }
        assertTrue("the stand-in received the question", asked);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("我的空调离线了", rowText(list, 0));
        assertTrue("the answer shows", rowText(list, 1).contains("我的空调离线了"));
        assertEquals("在线", status.getText().toString());

        // the smiley panel opens with its first page of smileys
        activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jd_dongdong_sdk_ll_chat_smiley).getVisibility());
        ViewPager smileys = (ViewPager) activity.findViewById(R.id.jd_dongdong_sdk_smiley_vp);
        shadowOf(Looper.getMainLooper()).idle();
        if (smileys.getChildCount() == 0) {
            smileys.getAdapter().instantiateItem(smileys, 0);
        }
        assertNotNull(((ImageView) smileys.findViewById(R.id.jd_dongdong_sdk_iv_smiley_icon)).getDrawable());
    }

    /** A phone refuses the network on the main thread: the question is written to the chat server off it. */
    @Test
    public void questionIsWrittenOffTheMainThread() throws Exception {
        ActivityChatting activity = openChat("threaduser");
        final List<Boolean> onMain = new CopyOnWriteArrayList<Boolean>();
        service.get().getConnectionManager().getConnection().addSendListener(new PacketListener() {
            public void onPacketSent(String packet) {
                if (packet.contains("线程问题")) {
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }
            }
        });
        send(activity, "线程问题");
        waitFor(new Check() {
            public boolean done() {
                return !onMain.isEmpty();
            }
        });
        assertEquals(Arrays.asList(false), onMain);
    }

    @Test
    public void historyListsTheExchange() throws Exception {
        ActivityChatting activity = openChat("historyuser");
        send(activity, "滤网多久换一次");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        String answer = rowText(list, 1);

        activity.findViewById(R.id.check_history_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHistory.class.getName(), next.getComponent().getClassName());
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class, next).setup().get();
        ListView historyList = (ListView) history.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(2, historyList.getAdapter().getCount());
        assertEquals("滤网多久换一次", rowText(historyList, 0));
        assertEquals(answer, rowText(historyList, 1));
    }

    @Test
    public void historyOfALongChatEndsWithTheNewest() throws Exception {
        ActivityChatting activity = openChat("osdhistuser");
        send(activity, "osd问题");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        // a long chat kept on the phone: 500 more questions after the first exchange
        ChatMessage asked = (ChatMessage) ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin,
                MessageSettings.getInstance().chatId, 0, 1, false).get(0);
        for (int i = 1; i <= 500; i++) {
            asked.id = "osd-" + i;
            asked.body.content = "osd问题" + i;
            ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, asked);
        }

        activity.findViewById(R.id.check_history_layout).performClick();
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView historyList = (ListView) history.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(500, historyList.getAdapter().getCount());
        assertEquals("osd问题1", rowText(historyList, 0));
        assertEquals("osd问题500", rowText(historyList, 499));
    }

    @Test
    public void reopenedChatShowsTheNewestPage() throws Exception {
        ActivityChatting activity = openChat("longuser");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        for (int i = 1; i <= 26; i++) {
            send(activity, "问题" + i);
            final int rows = 2 * i;
            waitFor(new Check() {
                public boolean done() {
                    return list.getAdapter().getCount() >= rows;
                }
            });
        }
        ActivityChatting again = Robolectric.buildActivity(ActivityChatting.class, activity.getIntent()).setup().get();
        ListView reopened = (ListView) again.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(50, reopened.getAdapter().getCount());
        assertEquals("问题2", rowText(reopened, 0));
        assertTrue(rowText(reopened, 49), rowText(reopened, 49).contains("问题26"));
    }

    @Test
    public void aSmileySentShowsAsItsPictureInTheChatAndItsHistory() throws Exception {
        ActivityChatting activity = openChat("smileyuser");
        activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn).performClick();
        ViewPager smileys = (ViewPager) activity.findViewById(R.id.jd_dongdong_sdk_smiley_vp);
        shadowOf(Looper.getMainLooper()).idle();
        if (smileys.getChildCount() == 0) {
            smileys.getAdapter().instantiateItem(smileys, 0);
        }
        ((ViewGroup) smileys.findViewById(R.id.jd_dongdong_sdk_gv_smiley)).getChildAt(0).performClick();
        activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        assertEquals(1, smileysShown(list, R.id.jd_dongdong_sdk_iv_chat_text));

        activity.findViewById(R.id.check_history_layout).performClick();
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(1, smileysShown((ListView) history.findViewById(R.id.jd_dongdong_sdk_lv_chat), R.id.jd_dongdong_sdk_iv_chat_text));
    }

    /** The pictures in the first row's text (the view of that id). */
    private static int smileysShown(ListView list, int id) {
        CharSequence text = ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText();
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length : 0;
    }

    /** The default smileys are the head of the set: all of the five the chat has. */
    @Test
    public void defaultSmileysAreTheHeadOfTheSet() {
        assertEquals(SmileyManager.getInstance().getSmileys(), SmileyManager.getInstance().getDefaultSmileys());
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        ActivityChatting activity = openChat("emptyuser");
        send(activity, "   ");
        // Gives a sent message time to reach the stand-in.
        waitFor(new Check() {
            int rounds = 0;

            public boolean done() {
                return ++rounds > 10;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        for (JSONObject e : ChatServer.start().exchanges()) {
            assertTrue("nothing reached the stand-in", !"emptyuser".equals(e.optString("pin")));
        }
    }

    @Test
    public void ratingReachesServer() throws Exception {
        ActivityChatting activity = openChat("rateuser");
        activity.findViewById(R.id.jd_dongdong_sdk_tool_comment_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the rating dialog shows", dialog.isShowing());
        dialog.findViewById(R.id.eva_checkbox_four).performClick();
        ((EditText) dialog.findViewById(R.id.eva_edit)).setText("回复很及时");
        dialog.findViewById(R.id.eva_button).performClick();
        waitFor(new Check() {
            public boolean done() {
                return "感谢您的评价".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject rating = null;
        for (JSONObject r : ChatServer.start().ratings()) {
            rating = "rateuser".equals(r.optString("pin")) ? r : rating;
        }
        assertNotNull("the stand-in received the rating", rating);
        assertEquals(4, rating.getInt("score"));
        assertEquals("回复很及时", rating.getString("remark"));
        assertEquals("1", rating.getString("venderId"));
        assertTrue("the dialog closes", !dialog.isShowing());
    }

    /** The host's part: the phone's album (the media store) with one picture. */
    public static class Album extends ContentProvider {
        static String picture;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture, "Camera"});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        /** A file scanned in, as Android 10+ does with a camera's file:// output for an app of the manifest's target: its address. */
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    /** The host's part: two pictures in folders of the same name, on the phone and on its SD card. */
    public static class TwoCameraFolders extends Album {
        static String[] pictures;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : pictures) {
                cursor.addRow(new Object[]{path, "Camera"});
            }
            return cursor;
        }
    }

    @Test
    public void twoAlbumsOfTheSameNameAreListedApart() throws Exception {
        File phone = new File(app.getFilesDir(), "DCIM/Camera/IMG_1.png");
        File card = new File(app.getCacheDir(), "sdcard1/DCIM/Camera/IMG_2.png");
        for (File f : new File[]{phone, card}) {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
            out.close();
        }
        TwoCameraFolders.pictures = new String[]{phone.getAbsolutePath(), card.getAbsolutePath()};
        Robolectric.buildContentProvider(TwoCameraFolders.class).create(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());

        ActivityChatting activity = openChat("twofoldersuser");
        activity.findViewById(R.id.jd_dongdong_sdk_tool_picture_btn).performClick();
        ActivityPictureGallery gallery = Robolectric.buildActivity(ActivityPictureGallery.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        gallery.findViewById(R.id.picture_Thumbnails_switch_button).performClick();
        ListView albums = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_menu_listview);
        // all pictures, then each folder apart
        assertEquals(3, albums.getAdapter().getCount());
        albums.performItemClick(null, 2, 0);
        GridView grid = (GridView) gallery.findViewById(R.id.picture_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(card.getAbsolutePath(), grid.getAdapter().getItem(0));
    }

    @Test
    public void pickedImageIsPreviewedSentAndShownBig() throws Exception {
        File picture = new File(app.getCacheDir(), "photo1.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        out.close();
        Album.picture = picture.getAbsolutePath();
        Robolectric.buildContentProvider(Album.class).create(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());

        ActivityChatting activity = openChat("imageuser");
        activity.findViewById(R.id.jd_dongdong_sdk_tool_picture_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPictureGallery.class.getName(), pick.getComponent().getClassName());
        ActivityPictureGallery gallery = Robolectric.buildActivity(ActivityPictureGallery.class, pick).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.picture_grid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        // the send button counts the picture, drawn apart from its title bar
        TextView send = (TextView) gallery.findViewById(R.id.firstRightText);
        assertEquals("发送(1)", send.getText().toString());
        int bar = ((android.graphics.drawable.ColorDrawable) ((View) send.getParent()).getBackground()).getColor();
        assertNotEquals("the send button is not drawn in its bar's own colour", bar, send.getCurrentTextColor());

        // preview the chosen picture, then send it from the preview
        gallery.findViewById(R.id.picture_preview).performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ActivityImageSelect.class.getName(), preview.getComponent().getClassName());
        ActivityImageSelect select = Robolectric.buildActivity(ActivityImageSelect.class, preview).setup().get();
        assertEquals(1, ((ViewPager) select.findViewById(R.id.select_viewpager)).getAdapter().getCount());
        assertEquals("1/1", ((TextView) select.findViewById(R.id.centerText)).getText().toString());
        select.findViewById(R.id.firstRightText).performClick();
        shadowOf(gallery).receiveResult(preview, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(gallery.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("image", ((com.jd.mobiledd.sdk.db.bean.ChatMessage) list.getAdapter().getItem(0)).body.type);
        String sent = null;
        for (JSONObject e : ChatServer.start().exchanges()) {
            sent = "imageuser".equals(e.optString("pin")) && !e.optBoolean("servicesend") ? e.optString("content") : sent;
        }
        assertTrue("the stand-in received the uploaded picture", sent != null && sent.startsWith("jfs/"));

        // the big picture of the image sent
        list.getAdapter().getView(0, null, list).findViewById(R.id.jd_dongdong_sdk_iv_chatimage).performClick();
        Intent big = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityImagePreview.class.getName(), big.getComponent().getClassName());
        final ActivityImagePreview bigPicture = Robolectric.buildActivity(ActivityImagePreview.class, big).setup().get();
        waitFor(new Check() {
            public boolean done() {
                return ((ImageView) bigPicture.findViewById(R.id.layout_image_preview_image)).getDrawable() != null;
            }
        });
        assertNotNull("the picture shows", ((ImageView) bigPicture.findViewById(R.id.layout_image_preview_image)).getDrawable());
    }

    @Test
    public void aPhotoTakenWithTheCameraIsPreviewedAndSent() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(Album.class).create(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());
        ActivityChatting activity = openChat("camerauser");
        activity.findViewById(R.id.jd_dongdong_sdk_tool_camera_btn).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // the camera writes its photo where the chat asked
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra("output")).getPath());
        out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        out.close();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCameraPreview.class.getName(), preview.getComponent().getClassName());
        ActivityCameraPreview page = Robolectric.buildActivity(ActivityCameraPreview.class, preview).setup().get();
        page.findViewById(com.jd.smart.R.id.jd_dongdong_sdk_title_send_image_tv).performClick();
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, shadowOf(page).getResultIntent());

        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        assertEquals("image", ((ChatMessage) list.getAdapter().getItem(0)).body.type);
    }

    /**
     * On a phone set to Arabic, a picture sent earlier and since deleted from the phone shows from
     * the image host: its small copy in the chat and the big picture. (The app, whose start sets up
     * the image loader the chat shows addresses with.)
     */
    @Test
    @Config(application = com.jd.smart.JDApplication.class)
    public void aSentPictureGoneFromAnArabicPhoneShowsFromTheImageHost() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            final byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
            File picture = new File(app.getCacheDir(), "photo2.png");
            FileOutputStream out = new FileOutputStream(picture);
            out.write(png);
            out.close();
            Album.picture = picture.getAbsolutePath();
            Robolectric.buildContentProvider(Album.class).create(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority());

            ActivityChatting activity = openChat("arabicuser");
            activity.findViewById(R.id.jd_dongdong_sdk_tool_picture_btn).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            ActivityPictureGallery gallery = Robolectric.buildActivity(ActivityPictureGallery.class, pick).setup().get();
            GridView grid = (GridView) gallery.findViewById(R.id.picture_grid);
            grid.getAdapter().getView(0, null, grid).performClick();
            gallery.findViewById(R.id.firstRightText).performClick();
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
            final String[] sent = {null};
            waitFor(() -> {
                for (JSONObject e : ChatServer.start().exchanges()) {
                    sent[0] = "arabicuser".equals(e.optString("pin")) && !e.optBoolean("servicesend") ? e.optString("content") : sent[0];
                }
                return sent[0] != null;
            });
            assertNotNull("the picture was sent", sent[0]);
            assertTrue(picture.delete());

            // the image host's copies of the picture: 200x200 for the chat, and the big one (at the
            // quality asked on a phone on neither Wi-Fi nor a known mobile network)
            BackendServer server = BackendServer.start();
            for (String copy : new String[]{"s200x200_", ""}) {
                server.on("/ee/" + copy + sent[0] + "!q100.jpg", request -> new Reply(200, "image/png", png));
            }
            ActivityChatting again = Robolectric.buildActivity(ActivityChatting.class, activity.getIntent()).setup().get();
            ListView list = (ListView) again.findViewById(R.id.jd_dongdong_sdk_lv_chat);
            final ImageView small = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            Check smallShows = () -> small.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth() == 1;
            waitFor(smallShows);
            assertTrue("the picture shows in the chat", smallShows.done());

            small.performClick();
            final ImageView big = (ImageView) Robolectric.buildActivity(ActivityImagePreview.class,
                    shadowOf(again).getNextStartedActivity()).setup().get().findViewById(R.id.layout_image_preview_image);
            Check bigShows = () -> big.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 1;
            waitFor(bigShows);
            assertTrue("the big picture shows", bigShows.done());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    /** The host's part: the phone's microphone, in real time. */
    private static void speakIntoMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 8)); // 8 kHz
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, t++) {
                    audioData[offset + i] = (short) ((t / 20 % 2 == 0 ? 40 : -40) << 8);
                }
                return size;
            }
        });
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void recordedVoiceReachesServerShowsAndPlays() throws Exception {
        speakIntoMicrophone();
        final ActivityChatting activity = openChat("voiceuser");

        // the tool panel's voice entry turns the text field into the audio button
        activity.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn).performClick();
        View audioButton = activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        assertEquals(View.VISIBLE, audioButton.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_et).getVisibility());

        // hold it for two seconds and a half while speaking, then let go
        touch(audioButton, MotionEvent.ACTION_DOWN, 10);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jd_dongdong_sdk_audio_record_rl).getVisibility());
        touch(audioButton, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.jd_dongdong_sdk_audio_record_rl).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // the Speex file went to the file upload, the voice message with its path to the chat
        JSONArray uploads = BackendServer.start().store().list("chat_voices");
        JSONObject upload = uploads.getJSONObject(uploads.length() - 1);
        assertTrue("the upload is a Speex file", upload.getBoolean("speex"));
        JSONObject sent = null;
        for (JSONObject e : ChatServer.start().exchanges()) {
            sent = "voiceuser".equals(e.optString("pin")) && !e.optBoolean("servicesend") ? e : sent;
        }
        assertNotNull("the stand-in received the voice message", sent);
        assertEquals(upload.getString("path"), sent.getString("content"));
        assertTrue(sent.getInt("duration") >= 1);

        // the chat list: the voice message with its length, then the answer
        ChatMessage voice = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals("voice", voice.body.type);
        assertTrue(new File(voice.file_path).length() > 8000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(sent.getInt("duration") + "\"",
                ((TextView) row.findViewById(R.id.jd_dongdong_sdk_audio_play_time)).getText().toString());
        View answer = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) answer.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).getText().toString().contains("语音"));

        // a tap plays it: the icon runs its animation while the file plays, and stops at the end
        final ImageView icon = (ImageView) row.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        icon.performClick();
        Thread.sleep(300);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !(icon.getDrawable() instanceof AnimationDrawable); i++) {
            if (looper.isIdle()) {
                Thread.sleep(50);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue("playing", icon.getDrawable() instanceof AnimationDrawable);
        waitFor(new Check() {
            public boolean done() {
                return !(icon.getDrawable() instanceof AnimationDrawable);
            }
        });
        assertTrue("played to the end", !(icon.getDrawable() instanceof AnimationDrawable));
        assertNotEquals("语音播放失败", ShadowToast.getTextOfLatestToast());

        // the history names it
        activity.findViewById(R.id.check_history_layout).performClick();
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("[语音]", rowText((ListView) history.findViewById(R.id.jd_dongdong_sdk_lv_chat), 0));
        ShadowAudioRecord.clearSource();
    }

    /** The host's part: the phone's speaker, playing in real time; counts the samples played. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        static final AtomicInteger played = new AtomicInteger();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            played.addAndGet(size);
            try {
                Thread.sleep(Math.max(1, size / 8)); // 8 kHz
            } catch (InterruptedException e) {
                return 0;
            }
            return size;
        }
    }

    @Test
    @Config(shadows = Speaker.class)
    public void aVoiceMessagePlayingStopsWhenTheChatIsLeft() throws Exception {
        speakIntoMicrophone();
        ActivityController<ActivityChatting> chat = enter(chatIntent("voiceleaver"));
        chat.get().findViewById(R.id.jd_dongdong_sdk_tool_mic_btn).performClick();
        View audioButton = chat.get().findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        touch(audioButton, MotionEvent.ACTION_DOWN, 10);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        touch(audioButton, MotionEvent.ACTION_UP, 10);
        final ListView list = (ListView) chat.get().findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 1;
            }
        });
        ShadowAudioRecord.clearSource();

        // while it plays, the user goes back: the speaker falls silent
        final ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        icon.performClick();
        waitFor(new Check() {
            public boolean done() {
                return icon.getDrawable() instanceof AnimationDrawable;
            }
        });
        chat.pause().stop().destroy();
        int atLeave = Speaker.played.get();
        waitFor(new Check() {
            public boolean done() {
                return !(icon.getDrawable() instanceof AnimationDrawable);
            }
        });
        assertTrue("the message played on after the chat was left", Speaker.played.get() - atLeave < 8000);
    }

    /** The host's part: a phone whose microphone the app may not use; its recorder is not initialized. */
    @Implements(AudioRecord.class)
    public static class MicrophoneDenied {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 2 * channelCount;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                int audioFormat, int bufferSize, int[] sessionId, Parcel attributionSource, long nativeRecord,
                int maxSharedAudioHistoryMs, int halInputFlags) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = MicrophoneDenied.class)
    public void aRecordingThatCannotStartEndsWhileTheButtonIsHeld() throws Exception {
        ActivityChatting activity = openChat("nomicuser");
        activity.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn).performClick();
        View audioButton = activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        final View recording = activity.findViewById(R.id.jd_dongdong_sdk_audio_record_rl);
        touch(audioButton, MotionEvent.ACTION_DOWN, 10);
        waitFor(() -> recording.getVisibility() == View.GONE);
        assertEquals("the recording shows as ended", View.GONE, recording.getVisibility());
        touch(audioButton, MotionEvent.ACTION_UP, 10);
    }

    /** The button is let go before the recorder's thread has started recording: the recording still ends. */
    @Test
    public void aRecordingStoppedBeforeItsThreadStartsEnds() throws Exception {
        speakIntoMicrophone();
        final CountDownLatch threadMayGoOn = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        AudioRecorder recorder = new AudioRecorder();
        recorder.setListener(new AudioRecorder.RecordListener() {
            public void onStarted() {
                try {
                    threadMayGoOn.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            public void onFinished(int duration, String outputPath) {
                finished.countDown();
            }

            public void onError(Exception e) {
            }
        });
        recorder.toggleRecording();
        recorder.toggleRecording();
        threadMayGoOn.countDown();
        boolean ended = finished.await(5, TimeUnit.SECONDS);
        AudioRecorder.clearRecording();
        ShadowAudioRecord.clearSource();
        assertTrue("the recording ended when it was stopped", ended);
    }

    /** The connection is lost with no chat page open; the network comes back: the service connects again. */
    @Test
    public void theServiceConnectsAgainWhenTheNetworkComesBack() throws Exception {
        JdImSdkWrapper.launcher("netback");
        Check authenticated = () -> AuthManager.getAuthStatus() == 113;
        waitFor(authenticated);
        service.get().getConnectionManager().disconnect();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(authenticated);
        assertEquals("connected and authenticated again", 113, AuthManager.getAuthStatus());
    }

    @Test
    public void messageWhileChatClosedNotifiesAndOpensChatList() throws Exception {
        // the chat page is opened, then closed
        enter(chatIntent("listuser")).pause().stop().destroy();

        // the waiter writes while the chat page is closed
        ChatServer.start().say("listuser", "1", "您的空调已恢复在线[微笑]");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Check() {
            public boolean done() {
                return shadowOf(manager).getNotification(1028) != null;
            }
        });
        Notification notification = shadowOf(manager).getNotification(1028);
        assertNotNull("the notification shows", notification);
        assertEquals("京东客服", shadowOf(notification).getContentTitle().toString());
        // on a channel the phone has (Android 8 and later drop one without), with an intent of stated mutability (12 and later)
        assertNotNull("on a channel the phone has", manager.getNotificationChannel(String.valueOf(notification.getChannelId())));
        assertTrue("its intent says it is immutable", shadowOf(notification.contentIntent).isImmutable());
        assertEquals("收到1条新消息", shadowOf(notification).getContentText().toString());

        // its intent opens the chat list: the conversation with its latest message
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityChatList.class.getName(), open.getComponent().getClassName());
        ActivityController<ActivityChatList> listPage = Robolectric.buildActivity(ActivityChatList.class, open).setup();
        ActivityChatList chatList = listPage.get();
        assertTrue("opening it clears the notification", shadowOf(manager).getNotification(1028) == null);
        ListView list = (ListView) chatList.findViewById(R.id.jd_dongdong_sdk_recent_list);
        assertEquals(View.GONE, chatList.findViewById(R.id.jd_dongdong_sdk_empty).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.jd_dongdong_sdk_chat_friend_name_vendername)).getText().toString());
        assertEquals("您的空调已恢复在线[微笑]", ((TextView) row.findViewById(R.id.jd_dongdong_sdk_chat_list_msg)).getText().toString());
        assertEquals(1, smileysShown(list, R.id.jd_dongdong_sdk_chat_list_msg));

        // a tap opens that chat, which shows the message
        list.performItemClick(row, 0, 0);
        Intent again = shadowOf(chatList).getNextStartedActivity();
        assertEquals("android.intent.action.im.weilian", again.getAction());
        listPage.pause().stop();
        ActivityController<ActivityChatting> chatPage = enter(again);
        ListView messages = (ListView) chatPage.get().findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("您的空调已恢复在线[微笑]", ((ChatMessage) messages.getAdapter().getItem(0)).body.content);

        // the user types an answer, leaves without sending it and is back on the list: it is a draft
        ((EditText) chatPage.get().findViewById(R.id.jd_dongdong_sdk_bottom_bar_et)).setText("好的");
        chatPage.pause().stop().destroy();
        waitFor(new Check() {
            public boolean done() {
                return ChatMessageDao.getInst().getRecentChatMsgDraft(UserSession.getInstance().pin, "1", 3) != null;
            }
        });
        listPage.restart().start().resume();
        assertEquals("[草稿]好的", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.jd_dongdong_sdk_chat_list_msg)).getText().toString());
    }

    @Test
    public void openingTheChatClearsTheNotificationOfWhatItShows() throws Exception {
        enter(chatIntent("流聊notice")).pause().stop().destroy();
        ChatServer.start().say("流聊notice", "1", "您的滤网该换了");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Check() {
            public boolean done() {
                return shadowOf(manager).getNotification(1028) != null;
            }
        });
        assertEquals("收到1条新消息", shadowOf(shadowOf(manager).getNotification(1028)).getContentText().toString());

        // the user opens the chat from the app's entry instead, and reads the message there
        ActivityChatting chat = openChat("流聊notice");
        assertEquals("您的滤网该换了", rowText((ListView) chat.findViewById(R.id.jd_dongdong_sdk_lv_chat), 0));
        assertTrue("the notification of the message read is gone", shadowOf(manager).getNotification(1028) == null);
    }

    @Test
    public void aChatOpenedAgainShowsEachAnswerOnce() throws Exception {
        enter(chatIntent("rpdagain")).pause().stop().destroy();
        ActivityChatting activity = openChat("rpdagain");
        send(activity, "rpd问题");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        // Once the answer shows, gives a second copy of it time to come.
        waitFor(new Check() {
            int rounds = 0;

            public boolean done() {
                return list.getAdapter().getCount() >= 2 && ++rounds > 40;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rowText(list, 1).contains("rpd问题"));
    }

    /** A server that did not hear the confirm in time delivers the answer again: it shows once. */
    @Test
    public void anAnswerDeliveredTwiceShowsOnce() throws Exception {
        ActivityChatting activity = openChat("twiceuser");
        final List<String> answers = new CopyOnWriteArrayList<String>();
        service.get().getConnectionManager().getConnection().addPacketListener(new PacketListener() {
            public void onPacketReceived(String packet) {
                if (packet.contains("\"chat_message\"") && packet.contains("再送问题")) {
                    answers.add(packet);
                }
            }
        });
        send(activity, "再送问题");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2 && !answers.isEmpty();
            }
        });
        assertEquals(2, list.getAdapter().getCount());

        new PacketProcessor(service.get().getConnectionManager()).onPacketReceived(answers.get(0));
        waitFor(new Check() {
            int rounds = 0;

            public boolean done() {
                return list.getAdapter().getCount() > 2 || ++rounds > 20;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The phone turns while "send order?" is asked: the question closes and can be asked again. */
    @Test
    public void turningThePhoneWhileAnOrderIsAskedLetsItBeAskedAgain() throws Exception {
        IepOrderList page = new IepOrderList();
        page.result = new java.util.ArrayList<IepOrderList.Body>();
        page.result.add(new IepOrderList.Body());
        page.result.get(0).orderId = "A100";
        openChat("orderturn"); // the user, in the chat, opens their orders
        ActivityController<ActivityMyOrder> orders = Robolectric.buildActivity(ActivityMyOrder.class).setup();
        for (int round = 0; round < 2; round++) {
            final ActivityMyOrder activity = orders.get();
            // the stand-in lists no orders: once its answer is in, the page is given one as the order interface would
            waitFor(new Check() {
                public boolean done() {
                    return activity.findViewById(R.id.reload_rel).getVisibility() == View.VISIBLE;
                }
            });
            activity.onSuccess(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("order"));
            ((RecyclerView) activity.findViewById(R.id.jd_dongdong_sdk_order_list))
                    .findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog question = ShadowDialog.getLatestDialog();
            assertTrue(question.isShowing());
            assertEquals("发送订单A100给客服？", ((TextView) question.findViewById(R.id.jd_dongdong_sdk_dialog_tv)).getText().toString());
            if (round == 0) {
                orders.recreate();
            }
        }
    }
}
