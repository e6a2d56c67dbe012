/*
 * Board id, name, avatar and url copied from an explore item's board object.
 */
package net.minerex.newapp.data.pojo;

//圈子
public class CmsBoard extends Basedata {
    private static final long serialVersionUID = -765369418593288286L;

    public int id;
    public String name;
    public String avatar;
    public String url;
}
