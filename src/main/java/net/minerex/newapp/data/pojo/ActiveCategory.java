/*
 * Reads a category's id and name from JSON, using 0 and "" when the keys are missing; the argument
 * must not be null.
 */
package net.minerex.newapp.data.pojo;

import org.json.JSONObject;

public class ActiveCategory extends Basedata {
	public int id;
	public String name;
	public static ActiveCategory parse(JSONObject jsonCategory) {
		ActiveCategory activeCategory = new ActiveCategory();
		activeCategory.id = jsonCategory.optInt("id");
		activeCategory.name = jsonCategory.optString("name");
		return activeCategory;
	}
}
