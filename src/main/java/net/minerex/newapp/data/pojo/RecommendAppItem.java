/*
 * One recommended app entry, filled field by field by RecommendApp.parse.
 */
package net.minerex.newapp.data.pojo;

public class RecommendAppItem extends Basedata  {

	private static final long serialVersionUID = -7268183805378794459L;
	public String name;
	public String summy;
	public String pic_url;
	public String link_url;
}
