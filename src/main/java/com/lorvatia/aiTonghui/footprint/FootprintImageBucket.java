/*
 * Groups image items under a folder name, with a count field.
 */
package com.lorvatia.aiTonghui.footprint;

import java.util.List;

/**
 * 图片分类文件夹
 */
public class FootprintImageBucket {
	public int count = 0;
	public String bucketName; // 文件夹名字
	public List<FootprintImageItem> imageList; // 图片列表
}
