/*
 * Serializable record of a saved draft. deafttype picks one of the DRAFTTYPE constants, and the
 * other fields hold the board, text, thread id and owner that the chosen kind uses.
 */
package net.minerex.newapp.data.pojo;

import java.io.Serializable;

public class DraftItem implements Serializable{
	private static final long serialVersionUID = -6122809474477487377L;

	/** 0邮箱 1楼层 2楼层追回 3百花-移动发帖 4百花回复 **/
	public static final int DRAFTTYPE_MAIL=0;
	public static final int DRAFTTYPE_FLOOR=1;
	public static final int DRAFTTYPE_FLOOR_FOLLOW=2;
	public static final int DRAFTTYPE_DOC_PUT=3;
	public static final int DRAFTTYPE_DOC_REPLY=4;
	
	/**
	 * A new draft counts as a mail draft until the type is set.
	 */
	public int deafttype = DRAFTTYPE_MAIL;
	
	public int bid;
	public String bname;
	//发邮件草稿
	public String title;
	public String time;
	//发帖草稿
	public String content;
	public int tid;
	
	public long userid;
	
	/**
	 * The string leaves out time.
	 */
	@Override
	public String toString() {
		return "DraftItem [deafttype=" + deafttype + ", bid=" + bid
				+ ",  bname=" + bname + ", title=" + title + ", content=" + content
				+ ", tid=" + tid + ", userid=" + userid + "]";
	}
	
	
}
