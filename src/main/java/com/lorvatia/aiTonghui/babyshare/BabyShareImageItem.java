/*
 * Describes one selectable image: its id, full path, thumbnail path and selection flag.
 */
package com.lorvatia.aiTonghui.babyshare;

import java.io.Serializable;

public class BabyShareImageItem implements Serializable{
	public String imageId;
	public String imagePath;
	public String thumbnailPath;//缩略图路径
	public boolean isSelected = false;
}
