/*
 * Holds one image's path, directory, id, rotation angle and size. The values are set only in the
 * constructor and read only through getters.
 */
package xc.software.zxangle.Photo.photo;

public class Photo {
	private String path, dir;
	private long ID;
	private int angle, size;

	public Photo(String path, String dir, long ID, int angle, int size) {
		this.path = path;
		this.ID = ID;
		this.dir = dir;
		this.angle = angle;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public String getDir() {
		return dir;
	}

	public long getID() {
		return ID;
	}

	public int getAngle() {
		return angle;
	}

	public int getSize() {
		return size;
	}

}
