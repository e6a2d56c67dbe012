/*
 * One feed image with its id, url, width and height; width and height stay 0 until set.
 */
package net.minerex.newapp.data.pojo;

/**
 * Feed图片
 */

public class FeedImages extends Basedata{

	private static final long serialVersionUID = 2846068566674702524L;
	
	
	public String id;
	public String url;
	public int width=0;
	public int height=0;
	
}
