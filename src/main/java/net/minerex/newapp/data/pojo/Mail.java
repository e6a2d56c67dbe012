package net.minerex.newapp.data.pojo;

/**
 * A mail being answered: its title, date and sender.
 */
public class Mail extends Basedata {

	private static final long serialVersionUID = 1L;

	public String title;
	public String date;
	public String username;
}
