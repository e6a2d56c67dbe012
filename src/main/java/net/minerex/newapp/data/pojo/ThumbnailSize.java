/*
 * Plain holder for an image's url, type, pixel size and index, which starts at 0, plus content,
 * user and floor values.
 */
package net.minerex.newapp.data.pojo;

public class ThumbnailSize extends Basedata{

	private static final long serialVersionUID = -1829625036097343925L;
	public String content;
	public String url;
	public String type;
	public int width;
	public int height;
	public int img_index = 0;
	public String user;
	public int floor;
}
