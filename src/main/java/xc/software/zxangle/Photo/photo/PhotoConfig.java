/*
 * Storage paths for captured photos, all built from the app's external pictures directory. The
 * temporary directory holds S, T and UP subfolders for the standard, thumbnail and reduced copies.
 */
package xc.software.zxangle.Photo.photo;

import android.os.Environment;

import xc.software.zxangle.App.AngleApp;

/**
 * __ROOT__ is computed once, when the class loads, from AngleApp._content, so that context must be
 * set before PhotoConfig is first used. A null directory becomes the text "null" through string
 * concatenation.
 */
public class PhotoConfig {
    /**
     * 照片目录前缀
     */
    public static final String PHOTO_PATH_PREFIX = "/.zxangel";
    // 临时文件存放目录名称
    public static final String TEMP_PATH_NAME = "/.tmp";
    /**
     * 根路径
     */
    public static final String __ROOT__ = AngleApp._content.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "";

    /**
     * 拍摄临时文件存放目录
     */
    public static final String PHOTO_TEMP_PATH = __ROOT__ + PHOTO_PATH_PREFIX + TEMP_PATH_NAME;

    /**
     * 拍摄缓存高清数据存放位置
     */
    public static final String PHOTO_STANDRAD_PATH = PHOTO_TEMP_PATH + "/S";

    /**
     * 缩略文件存放位置
     */
    public static final String PHOTO_THUMBNAIL_PATH = PHOTO_TEMP_PATH + "/T";

    /**
     * 进行宽高度压缩后存放目录
     */
    public static final String PHOTO_MASS_DECREMENT_PATH = PHOTO_TEMP_PATH + "/UP";

    /**
     * 相机保存路径
     */
    public static final String CAMERA_SAVE_PATH = __ROOT__ + "/DCIM/Camera/";
}
