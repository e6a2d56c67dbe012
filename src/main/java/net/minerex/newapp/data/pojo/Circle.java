package net.minerex.newapp.data.pojo;

import java.util.List;

/**
 * A circle (board) found by a search: its id, its name without search highlighting, and its tags.
 */
public class Circle extends Basedata {

	private static final long serialVersionUID = 1L;

	public int id;
	public String bd_name_no_highlight;
	public List<String> tags;
}
