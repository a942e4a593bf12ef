package com.peldaro.tuan.beans;

/**
 * 图片选择: a folder entry of the picker (dir, first image, count, chosen) or one image in it
 * (dir, file name, modified time).
 */
public class ImageFloder {
	private String dir;				// 文件夹路径
	private String firstImagePath;	// 第一张图片的路径
	private String name;			// 文件夹名, or the image's file name
	private int count;				// 图片数量
	private boolean choose;			// 是否选中的文件夹
	private long modified;			// 图片修改时间

	public String getDir() {
		return dir;
	}

	/**
	 * Also sets name to the last path segment ("/a/b" gives "b"); setName can replace it.
	 */
	public void setDir(String dir) {
		this.dir = dir;
		// dir must not be null. A path with no "/" gives lastIndexOf -1, so name is the whole
		// string. A trailing "/" gives an empty name, e.g. "/a/b/" gives "".
		this.name = dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}
}
