/*
 * Label text and its color for an explore post, filled by CmsExplore.parse.
 */
package net.minerex.newapp.data.pojo;

public class CmsLabel extends Basedata {

    private static final long serialVersionUID = 2562152009435647137L;
    public String color;
    public String name;
}
