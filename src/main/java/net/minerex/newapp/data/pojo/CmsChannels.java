/*
 * Holds a channel tag's string id, name and numeric tag_id.
 */
package net.minerex.newapp.data.pojo;

//帖子标签实体类
public class CmsChannels extends Basedata {
    private static final long serialVersionUID = 5020031569019652026L;

    public String id;
    public String name;
    public int tag_id;


}
