package net.minerex.newapp.data.pojo;

import java.io.Serializable;

/**
 * The forum's unread counters of an account: @我, 飞我 and new mails. Any count above 0 shows the
 * message dot.
 */
public class UserPing implements Serializable {

	private static final long serialVersionUID = 1L;

	public int atme;
	public int flyme;
	public int newmail;
}
