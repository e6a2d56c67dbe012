package net.minerex.newapp.data.pojo;

import java.io.Serializable;
import java.util.List;

import net.minerex.newapp.data.pojo.AddMediaItem.SimpleMedia;

/**
 * 草稿: the unsent text of a post, reply, mail or feed, kept in Reservoir. bid and tid name the
 * board and thread; for a mail, title holds the receiver.
 */
public class Draft implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String content;
	public int bid;
	public int tid;
	/** The picked images; only what is needed to pick them again is stored. */
	public List<SimpleMedia> listMediaItems;
}
