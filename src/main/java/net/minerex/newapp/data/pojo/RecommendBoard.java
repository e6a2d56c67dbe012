/*
 * Plain holder for a recommended board's URL, name and id, all kept as strings.
 */
package net.minerex.newapp.data.pojo;

public class RecommendBoard extends Basedata {

	private static final long serialVersionUID = -2269174102861053509L;
	public String board_url;
	public String board_name;
	public String board_id;
}
