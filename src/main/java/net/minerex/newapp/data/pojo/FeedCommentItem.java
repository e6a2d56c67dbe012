/*
 * Holds one feed comment as parsed by FeedComments: comment_* fields describe its author, to_*
 * fields the user it replies to, and you_created is 1 or 0.
 */
package net.minerex.newapp.data.pojo;

/**
 * Feed的评论
 */

public class FeedCommentItem extends Basedata{
	
	private static final long serialVersionUID = 6548207808430965784L;
	public String id;
	public String text;
	public String feed_id;
	public int you_created;
	public String created_at;
	
	
	public String comment_id;
	public String comment_screen_name;
	public String comment_nickname;
	public String comment_user_id;
	public String comment_avatar;
	
	public String to_id;
	public String to_screen_name;
	public String to_user_id;
	public String to_avatar;
	
}
