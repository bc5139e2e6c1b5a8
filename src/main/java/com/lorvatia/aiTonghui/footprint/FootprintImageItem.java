/*
 * Serializable image record holding an id, a file path, a thumbnail path and a selection flag.
 */
package com.lorvatia.aiTonghui.footprint;

import java.io.Serializable;

/**
 * 图片实体<br>
 */
public class FootprintImageItem implements Serializable {
	public String imageId; // 图片ID
	public String imagePath; // 图片路径
	public String thumbnailPath; // 图片缩略图路径
	public boolean isSelected = false; // 图片是否选中
}
