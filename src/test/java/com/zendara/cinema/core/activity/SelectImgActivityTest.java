/*
 * Exercises the image picker from its two callers, the avatar setting and the feedback form,
 * against a running BackendServer. setUp mounts external storage, writes seven JPEGs of different
 * widths into a temporary DCIM/Camera folder and registers Media for MediaStore, so the picker's
 * queries return exactly those paths. The avatar test follows pick, crop and upload and checks
 * that the uploaded image is square. The feedback test checks the empty-text refusal, the
 * six-photo limit, picking through the full-screen preview and the bytes sent. The last test
 * covers unmounted storage, file descriptors left open by the preview and a pinch that starts at
 * the screen edge.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23 change avatar and J35 feedback with photos, both through the image picker, which reads test
 * images from a MediaStore stand-in registered for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectImgActivityTest {

    /**
     * Each test logs in with this account, and the uploaded avatar and the feedback are looked up
     * by it.
     */
    private static final String PHONE = "13800005555";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private Context app;
    /**
     * Filled in setUp in creation order. The same list object is handed to Media, so its rows come
     * in this order.
     */
    private final List<File> images = new ArrayList<>();

    /** What MediaStore answers: one row with the DATA path of each test image. */
    public static class Media extends ContentProvider {
        final List<File> files;

        Media(List<File> files) {
            this.files = files;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (File f : files) cursor.addRow(new Object[]{f.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        StandIn.logIn(server, PHONE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = tmp.newFolder("DCIM", "Camera");
        for (int i = 0; i < 7; i++) {
            // Widths of 300 + 40·i run from 300 to 540 with a fixed height of 200, and the red
            // channel 30·i differs per image. No two files are alike and none is square, so a
            // square upload can only come from the crop.
            Bitmap bitmap = Bitmap.createBitmap(300 + 40 * i, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(30 * i, 120, 200));
            File file = new File(camera, "img" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(file);
        }
        // Registering under MediaStore.AUTHORITY makes the picker's media queries resolve to
        // Media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media(images));
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /**
     * Waits until the adapter exists and every item has a child view. The tests click children by
     * index, so getChildAt(i) has to stand for item i.
     */
    private static GridView grid(final Activity picker) {
        final GridView grid = picker.findViewById(R.id.id_gridView);
        assertTrue("the picker shows no images", StandIn.waitUntil(() ->
                grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount()));
        return grid;
    }

    @Test
    public void pickedAvatarIsCroppedAndUploaded() throws Exception {
        // Tapping the avatar row starts the picker. Tapping an image in the picker starts
        // ChangeUserIconActivity with that image's existing file path.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("OpenFrom", "MainActivity")).setup().visible().get();
        setting.findViewById(R.id.ll_setting_userIcon).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivity();
        SelectImgActivity picker = Robolectric.buildActivity(SelectImgActivity.class, pick).setup().visible().get();
        GridView grid = grid(picker);
        assertEquals(7, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChangeUserIconActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(new File(crop.getStringExtra("image_path")).isFile());

        ChangeUserIconActivity clip = Robolectric.buildActivity(ChangeUserIconActivity.class, crop)
                .setup().visible().get();
        StandIn.settle(200);
        // The top bar menu crops and uploads. The next activity starts only after the upload
        // finishes, so the test waits for it before reading the bytes the server stored for this
        // phone and decoding them with ImageIO.
        clip.findViewById(R.id.topBar_menu).performClick();
        assertTrue("no avatar reached the stand-in", StandIn.waitUntil(() ->
                shadowOf(clip).peekNextStartedActivity() != null));
        byte[] uploaded = server.avatar(PHONE);
        assertNotNull(uploaded);
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded));
        assertNotNull("the upload is no image", image);
        assertEquals("the crop is not square", image.getWidth(), image.getHeight());

        Intent back = shadowOf(clip).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
        // The intent back to SettingActivity carries the new icon URL. AuthUtils holds the same
        // URL, and it must begin with the server's base URL.
        assertEquals(AuthUtils.getUserIcon(), back.getStringExtra("UserIcon"));
        assertTrue(AuthUtils.getUserIcon().startsWith(server.baseUrl()));
    }

    @Test
    public void feedbackNeedsTextAndSendsThePickedPhotos() throws Exception {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("OpenFrom", "MainActivity")).setup().visible();
        FeedbackActivity feedback = controller.get();
        // Sending with empty text only shows a toast and sends nothing.
        feedback.findViewById(R.id.topBar_menu).performClick();
        StandIn.settle(300);
        assertEquals("请输入您的意见", StandIn.lastToast());
        assertTrue(server.feedbacks().isEmpty());

        feedback.findViewById(R.id.iv_addimg).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        // The form is paused and stopped while the picker runs, and later restarted and resumed,
        // which is the lifecycle a return from the picker goes through.
        controller.pause().stop();
        SelectImgActivity picker = Robolectric.buildActivity(SelectImgActivity.class, pick).setup().visible().get();
        GridView grid = grid(picker);
        // Six at most: the seventh is refused.
        for (int i = 0; i < 7; i++) grid.getChildAt(i).findViewById(R.id.id_item_select).performClick();
        assertEquals("超过限制的6张数...", StandIn.lastToast());
        // Unselecting children 1 to 5 leaves only the first image chosen, and the menu title shows
        // that count.
        for (int i = 1; i < 6; i++) grid.getChildAt(i).findViewById(R.id.id_item_select).performClick();
        android.widget.TextView menu = picker.findViewById(R.id.topBar_menu_title);
        assertEquals("选择(1)", menu.getText().toString());
        // The second photo is picked in the full-screen preview.
        grid.getChildAt(6).findViewById(R.id.id_item_image).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        ShowSelectImgActivity show = Robolectric.buildActivity(ShowSelectImgActivity.class, preview.intent)
                .setup().visible().get();
        show.findViewById(R.id.ll_bto).performClick();
        assertEquals("完成 (2)", ((android.widget.TextView) show.findViewById(R.id.topBar_menu_title)).getText().toString());
        show.findViewById(R.id.topBar_menu).performClick();
        assertTrue(show.isFinishing());
        shadowOf(picker).receiveResult(preview.intent, shadowOf(show).getResultCode(), null);
        assertEquals("选择(2)", menu.getText().toString());
        picker.findViewById(R.id.topBar_menu).performClick();
        assertTrue(picker.isFinishing());
        controller.restart().start().resume();

        GridView photos = feedback.findViewById(R.id.gv_img);
        assertEquals(android.view.View.VISIBLE, photos.getVisibility());
        assertEquals(3, photos.getAdapter().getCount());
        ((EditText) feedback.findViewById(R.id.et_publish)).setText("放映厅空调太冷");
        feedback.findViewById(R.id.topBar_menu).performClick();
        assertTrue("the feedback did not reach the stand-in", StandIn.waitUntil(() -> !server.feedbacks().isEmpty()));
        // The server's first feedback must carry the text, this phone and exactly two pictures,
        // named picture1 and picture2 in pick order.
        BackendServer.Feedback sent = server.feedbacks().get(0);
        assertEquals("放映厅空调太冷", sent.content);
        assertEquals(PHONE, sent.phone);
        assertEquals(2, sent.pictures.size());
        File folder = images.get(0).getParentFile();
        // Adapter items are file names relative to the camera folder. Items 0 and 6 are the two
        // picked images, and the sent bytes must equal the files exactly.
        assertArrayEquals(Files.readAllBytes(new File(folder, (String) grid.getAdapter().getItem(0)).toPath()),
                sent.pictures.get("picture1"));
        assertArrayEquals(Files.readAllBytes(new File(folder, (String) grid.getAdapter().getItem(6)).toPath()),
                sent.pictures.get("picture2"));
        // The form finishes only once the send completes, so this is polled.
        assertTrue(StandIn.waitUntil(feedback::isFinishing));
    }

    @Test
    public void pickerSurvivesNoStorageAndAnEdgePinchAndKeepsNoImageOpen() throws Exception {
        // no external storage: the folder bar has no folders to offer
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Robolectric.buildActivity(SelectImgActivity.class, new Intent(app, SelectImgActivity.class))
                .setup().visible().get().findViewById(R.id.id_bottom_ly).performClick();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectImgActivity picker = Robolectric.buildActivity(SelectImgActivity.class,
                new Intent(app, SelectImgActivity.class)).setup().visible().get();
        // Opens the preview on image 0 and moves the pager to page 3, so several pages have been
        // decoded before the open-file check.
        grid(picker).getChildAt(0).findViewById(R.id.id_item_image).performClick();
        ShowSelectImgActivity show = Robolectric.buildActivity(ShowSelectImgActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().visible().get();
        // the decoded pages leave none of their files open
        ((com.zendara.cinema.core.selectImg.ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(3);
        // Lists the process's open descriptors under /proc/self/fd and counts those whose link
        // target lies inside the camera folder; an unreadable link counts as not open. The folder
        // is made canonical because the descriptor links name real paths.
        Path camera = images.get(0).getParentFile().getCanonicalFile().toPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertEquals(0, fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(camera);
                } catch (IOException e) {
                    return false;
                }
            }).count());
        }
        android.view.View pager = show.findViewById(R.id.viewPager);
        // Events are fed straight to the pager's touch listener, bypassing normal view dispatch.
        android.view.View.OnTouchListener touch = shadowOf(pager).getOnTouchListener();
        // two fingers down, the first at the left edge, both lifted, then one finger drags
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1},
                {MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1}, {MotionEvent.ACTION_UP, 1},
                {MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_UP, 140}};
        // Each step holds an action and the first pointer's x. Pointer-down and pointer-up steps
        // carry pointer index 1 in the index bits, so they get a second pointer fixed at (300,
        // 300). The first gesture puts pointer 0 at x 1, the left edge, and the second is a
        // one-finger drag from 100 to 140. The test passes if no exception escapes.
        for (int[] step : steps) {
            int masked = step[0] & MotionEvent.ACTION_MASK;
            int count = masked == MotionEvent.ACTION_POINTER_DOWN || masked == MotionEvent.ACTION_POINTER_UP ? 2 : 1;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                ids[i] = new MotionEvent.PointerProperties();
                ids[i].id = i;
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = i == 0 ? step[1] : 300;
                at[i].y = 300;
            }
            // Arguments in order: down time 0, event time 10, the action, the pointer count, the
            // pointer properties and coordinates, then meta state, button state, x and y precision
            // 1, device id, edge flags, source and flags. Each event is recycled once the listener
            // has seen it.
            MotionEvent event = MotionEvent.obtain(0, 10, step[0], count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            touch.onTouch(pager, event);
            event.recycle();
        }
    }
}
