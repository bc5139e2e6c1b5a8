/*
 * Groups image items under a bucket name, with the count held separately from the list.
 */
package com.lorvatia.aiTonghui.personal;

import java.util.List;

public class SendWordImageBucket {
	public int count = 0;
	public String bucketName;
	public List<SendWordImageItem> imageList;
}
