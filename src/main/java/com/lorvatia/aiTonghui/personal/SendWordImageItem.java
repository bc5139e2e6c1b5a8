/*
 * Serializable record of one image's paths, id and selection flag, which starts unselected.
 */
package com.lorvatia.aiTonghui.personal;

import java.io.Serializable;

public class SendWordImageItem implements Serializable {
	public String thumbnailPath;
	public String imagePath;
	public String imageId;
	public boolean isSelected = false;
}
