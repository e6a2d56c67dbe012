/*
 * One side menu entry holding its id, display name and icon id, all set by the constructor.
 */
package net.minerex.newapp.data.pojo;

public class SlideMenuItem{
	public SlideMenuItem(int menuId, String menuName, int menuIconId) {
		this.menuId = menuId;
		this.menuName = menuName;
		this.menuIconId = menuIconId;
	}
    public int menuId;
    public String menuName;
    public int menuIconId;
}
