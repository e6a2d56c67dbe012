/*
 * Holds one content item as the CMS parsers fill it: text, links, images, label, author, board and
 * counters, plus a read flag that starts false.
 */
package net.minerex.newapp.data.pojo;

import java.util.List;

public class CmsPost extends Basedata {
    private static final long serialVersionUID = 5174539526623309806L;
    public String id;
    public int type;
    public String title;
    public String url;
    public int open_type;
    public String image;
    /**
     * This is null rather than empty when the item has no images.
     */
    public List<String> images;
    public String share_image;
    public CmsLabel cmsLabel;
    public String color;
    public String background_color;
    public CmsUser user;
    public CmsBoard board;
    public String description;
    public int views_count;
    public String published_at;
    public boolean is_read;
    public int doc_show_num;
     
    
    public CmsPost()
    {
    	is_read=false;
    }
}
