package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A floor (post) of a thread: its number, type, text split into pieces, and its images.
 */
public class Floor extends Basedata {

	private static final long serialVersionUID = 1L;

	public int index;
	public int type;
	public String text;
	public List<String> textList = new ArrayList<String>();
	public List<String> thumbnail = new ArrayList<String>();
	public List<ThumbnailSize> thumbnail_size = new ArrayList<ThumbnailSize>();
}
