/*
 * Plain data holder grouping ImageItem entries under a bucket name with a count.
 */
package com.taltetro.photo;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
