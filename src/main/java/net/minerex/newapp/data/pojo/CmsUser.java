/*
 * Holds the author data the CMS parsers copy from a post's user object.
 */
package net.minerex.newapp.data.pojo;

public class CmsUser extends Basedata {
    private static final long serialVersionUID = 3815357069692759882L;
    public int id;
    public String name;
    public String avatar;
    public String url;
}
