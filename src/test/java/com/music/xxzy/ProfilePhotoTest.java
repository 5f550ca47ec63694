/*
 * Drives the avatar flow through MainActivity. Bridge calls start the camera (request 1) or the
 * gallery (request 2), and the test answers each with an image and a result. It then takes the
 * crop screen opened for request 3 and presses save or cancel. A saved crop must reach the page as
 * a 400x520 PNG inside a window.imageSend call, and getImageBase64 must return it as a URL-encoded
 * data URL. A cancelled crop or a cancelled camera must send no script and leave getImageBase64
 * empty. Both fields are rebuilt by openMain before each test.
 */
package com.music.xxzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;


import com.music.xxzy.croperinfo.CropImage;
import com.music.xxzy.util.Config;
import com.music.xxzy.web.XLZJavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;

/** 头像——拍照或相册 → 裁剪 400:520 → base64 → window.imageSend，getImageBase64 返回 data URL。 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    private MainActivity main;
    private XLZJavaScriptInterface bridge;

    @Before
    public void openMain() throws Exception {
        // Robolectric 每个测试换新的存储目录，Config 的目录却留着第一个测试的：让外部存储回到 Config 所在的根目录，像同一台手机
        File root = new File(Config.Temp_Pic_DIR).getParentFile().getParentFile().getParentFile().getParentFile();
        // root is taken four levels above Config.Temp_Pic_DIR; if that path were shallower,
        // getParentFile would return null and the chain above would throw.
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        Page.grantAll();
        main = Page.main();
        bridge = Page.bridge(main);
        // Draining all pending for-result intents until the call returns null means that later
        // calls in a test see only what that test's bridge call launched.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // 启动时打开过的界面不算
        }
    }

    /** 相机应用拍下的照片：800x600 的 JPEG。 */
    private static byte[] photo() {
        // A solid red 800x600 image has neither the target size nor the 400:520 ratio, so the size
        // checks after cropping prove the crop actually resized it.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private String lastJs() {
        // Returns null while no script has been evaluated, which the cancel tests rely on.
        return shadowOf((WebView) main.findViewById(R.id.web_view)).getLastEvaluatedJavascript();
    }

    /** 宿主打开应用按请求 3 要求的裁剪页。 */
    private CropImage cropper() {
        return (CropImage) Page.openForResult(main, 3);
    }

    /** 在裁剪页按下按钮，宿主把结果交回 MainActivity。 */
    private void crop(CropImage crop, int button) {
        crop.findViewById(button).performClick();
        Page.handBack(main, crop);
    }

    @Test
    public void cameraPhotoIsCroppedTo400x520AndSentToThePage() throws Exception {
        Page.run(bridge::takePhoto);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // 相机应用把照片写进 EXTRA_OUTPUT
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(photo());
        }
        // The result intent carries no data, so MainActivity must read the photo from the
        // EXTRA_OUTPUT uri it chose itself.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Page.idle();

        crop(cropper(), R.id.crop_save);

        String js = lastJs();
        String prefix = "javascript:window.imageSend({\"base64\":\"";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("\"})"));
        // The payload sits between the fixed prefix and the three closing characters "}) preceded
        // by a quote, so the substring drops prefix.length() characters from the front and 3 from
        // the end.
        String base64 = js.substring(prefix.length(), js.length() - 3);
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(400, sent.getWidth());
        assertEquals(520, sent.getHeight());
        // getImageBase64 returns the same payload behind data:image/png;base64, URL-encoded as
        // UTF-8, so characters such as ':' and '/' come back percent-escaped.
        assertEquals(URLEncoder.encode("data:image/png;base64," + base64, "UTF-8"), Page.call(bridge::getImageBase64));
    }

    @Test
    public void albumPickIsCopiedForCroppingAndACancelledCropSendsNothing() throws Exception {
        Page.run(bridge::takeAlbum);
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(2, gallery.requestCode);
        // 相册返回选中图片的 uri
        File picked = new File(main.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), photo());
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Page.idle();

        CropImage crop = cropper();
        File temp = new File(crop.getIntent().getStringExtra(CropImage.IMAGE_PATH));
        // The file handed to the crop screen under IMAGE_PATH must hold exactly the picked bytes.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(temp.toPath()));
        crop(crop, R.id.crop_cancel);

        assertNull(lastJs());
        // After cancel, no script has run, the file under IMAGE_PATH is unchanged and
        // getImageBase64 gives the empty string.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(temp.toPath()));
        assertEquals("", Page.call(bridge::getImageBase64));
    }

    @Test
    public void cancelledCameraOpensNoCropScreen() {
        Page.run(bridge::takePhoto);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        Page.idle();

        // After RESULT_CANCELED with null data nothing new is started for a result, so the crop
        // screen never opens.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(lastJs());
        assertEquals("", Page.call(bridge::getImageBase64));
    }
}
