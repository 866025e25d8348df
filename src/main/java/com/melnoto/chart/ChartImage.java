package com.melnoto.chart;

/**
 * A chart image written to a folder: its file name, the folder and its size in pixels.
 */
public class ChartImage {
	private final String imgName;
	private final String path;
	private final int width;
	private final int height;

	public ChartImage(String imgName, String path, int width, int height) {
		this.imgName = imgName;
		this.path = path;
		this.width = width;
		this.height = height;
	}

	public String getImgName() {
		return imgName;
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
