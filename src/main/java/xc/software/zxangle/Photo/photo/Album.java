/*
 * Holds one album's ordered list of Photo entries and a name that defaults to "sd". pushFront and
 * pushBack add at either end, and getFirstPhoto returns null on an empty album instead of
 * throwing. getPhotoList hands out the live list, so callers' changes alter the album directly.
 */
package xc.software.zxangle.Photo.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册类,主要存放images的名称,所在地址等信息.(一个文件夹中)
 *
 *
 */
public class Album {
    private String name = "sd";
    /**
     * 要展示的所有图片信息的集合
     */
    private List<Photo> photoList = new ArrayList<Photo>();

    public void setName(String name) {
        this.name = name;
    }

    public void pushBack(Photo newPhoto) {
        photoList.add(newPhoto);
    }

    /**
     * 获取相册名称
     *
     * @return 相册名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取相册第一张图片信息
     *
     * @return photo信息
     */
    public Photo getFirstPhoto() {
        return photoList.size() > 0 ? photoList.get(0) : null;
    }

    /**
     * 获取图片信息列表
     *
     * @return 图片信息列表
     */
    public List<Photo> getPhotoList() {
        return photoList;
    }

    /**
     * 相册中照片数量
     *
     * @return 相册中照片数量
     */
    public int size() {
        return photoList.size();
    }

    /**
     * 获取相册中第location张图片
     *
     * @param location 第location张图片
     * @return photo信息
     */
    public Photo get(int location) {
        // Throws IndexOutOfBoundsException for any location outside 0 to size()-1.
        return photoList.get(location);
    }

    public void pushFront(Photo newPhoto) {
        // Inserting at index 0 shifts every existing photo one place, so the cost grows with album
        // size.
        photoList.add(0, newPhoto);
    }
}
