/*
 * Groups media items under one bucket name, with count starting at 0.
 */
package net.minerex.newapp.data.pojo;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<AddMediaItem> imageList;
}
