/*
 * Serializable wrapper holding a list of DraftItem objects; the list stays null until it is
 * assigned.
 */
package net.minerex.newapp.data.pojo;

import java.io.Serializable;
import java.util.List;

public class DraftItemList implements Serializable{
	private static final long serialVersionUID = -6122809474477487377L;
	
	public List<DraftItem>listDraftItem ;
	@Override
	public String toString() {
		return "DraftItemList [listDraftItem=" + listDraftItem + "]";
	}
	
	
}
