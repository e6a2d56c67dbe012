/*
 * Holds one user's id, screen name, user id and avatar string.
 */
package net.minerex.newapp.data.pojo;

public class LikeUser extends Basedata {

	private static final long serialVersionUID = 8564107611031846292L;
	
	public String id;
	public String screen_name;
	public String user_id;
	public String avatar;

}
