/*
 * Shows a just-taken image for confirmation and, when the title bar's right button is pressed,
 * writes it out three times under one timestamp id and returns that id to the caller. The bitmap
 * in bm is loaded once in onCreate and reused by submit. If loading gives null, the activity ends
 * with NONE_PATH.
 */
package xc.software.zxangle.Photo.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.Photo.photo.Unity.ImageTouchView;
import xc.software.zxangle.R;

/**
 * 拍照完成后预览界面
 *
 */
public class CameraFinishAT extends FragmentActivity {
    Bitmap bm;
    ImageTouchView srcPic;

    /**
     * Result code sent back when the bitmap could not be loaded, so the caller can tell this case
     * apart from RESULT_OK.
     */
    public static final int NONE_PATH = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_finish_at);

        TitleBar titleBar = new TitleBar(this, TitleBar.TITLE_BACK_AND_RIGHTMENU);
        titleBar.setTitleName("预览");

        srcPic = (ImageTouchView) this.findViewById(R.id.src_pic);

        Intent intent = getIntent();
        // The launching intent must carry path, angle and size extras; getExtras() returns null
        // when the intent has no extras at all.
        String path = intent.getExtras().getString("path");
        int angle = intent.getExtras().getInt("angle");
        int size = intent.getExtras().getInt("size");

        titleBar.setRightMenu(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        }, "确定");

        // The source path, size, angle and window width all go to BitmapOperation, and the result
        // is kept in bm for submit to save.
        bm = new BitmapOperation().getBitmap(path, size, angle, AngleApp.width_Window);

        if (bm == null) {
            setResult(NONE_PATH);
            finish();
        }
        srcPic.setImageBitmap(bm);
    }

    /**
     * 确认
     */
    public void submit() {
        // The current time in milliseconds is the shared file name for the standard, reduced and
        // thumbnail copies, so the three can be matched by id later.
        long id = System.currentTimeMillis();
        // 保存高清图与压缩图
        new BitmapOperation().saveImage(bm, PhotoConfig.PHOTO_STANDRAD_PATH + "/", id + "");
        // Unlike the other two copies, this one's file name gets a .png suffix.
        new BitmapOperation().saveImageMassDecrement(bm, PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/", id + ".png");

        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);// 宽和高同时缩小一半

        // Example: a 1080×1920 bitmap becomes a 540×960 thumbnail, and the true filter argument
        // smooths the scaling.
        Bitmap thumbnail = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        new BitmapOperation().saveImage(thumbnail, PhotoConfig.PHOTO_THUMBNAIL_PATH + "/", id + "");

        Intent inte = new Intent();
        inte.putExtra("action", "album");
        inte.putExtra("num", 1);
        // Extras are indexed from 0, with num as the count; exactly one image is returned here, as
        // the path of its standard copy plus its id.
        inte.putExtra("img0", PhotoConfig.PHOTO_STANDRAD_PATH + "/" + id);
        inte.putExtra("id0", id);

        setResult(RESULT_OK, inte);
        finish();
    }

    @Override
    public void onDestroy() {
        try {

            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }
}
