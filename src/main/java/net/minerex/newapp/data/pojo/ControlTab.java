/*
 * Carries a single index value, set once through the constructor.
 */
package net.minerex.newapp.data.pojo;

public class ControlTab extends Basedata {
	
	public ControlTab(int index) {
		super();
		this.index = index;
	}
	public int index;
}
