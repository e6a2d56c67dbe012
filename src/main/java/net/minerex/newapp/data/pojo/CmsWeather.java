/*
 * Holds the weather block that CmsPortal.parseSingle reads; index, quality and description come
 * from its optional pm25 object.
 */
package net.minerex.newapp.data.pojo;

import java.util.List;

public class CmsWeather extends Basedata {
    private static final long serialVersionUID = 5174539526623309806L;
    public String city;
    public String image;
    public int index;
    public String quality;
    public String description;
    public String day;
    public String week;
    public String temperature;
    public List<Integer> temperatures;
    public String weather;
}
