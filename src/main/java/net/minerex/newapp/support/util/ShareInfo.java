package net.minerex.newapp.support.util;

/**
 * What a page asks to share: title, link and description.
 */
public class ShareInfo {
    private String title;
    private String link;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
