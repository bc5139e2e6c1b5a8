/*
 * Groups image items under a bucket name, with count kept as a plain field.
 */
package com.lorvatia.aiTonghui.babyshare;

import java.util.List;

public class BabyShareImageBucket {
	public int count = 0;
	public String bucketName;
	public List<BabyShareImageItem> imageList;
}
