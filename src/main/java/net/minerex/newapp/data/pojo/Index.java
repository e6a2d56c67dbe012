/*
 * Parses entries from a JSON "info" object into Index items held by an IndexResult. parse reads
 * "data" as an object whose keys label groups of entries, and it stamps each entry's createtime
 * with that key. parseAnd reads "data" as a flat array in which date items set the date for the
 * entries that follow and become type-4 separator rows. Those separators are deduplicated against
 * the static olderDate, so parseAnd's output depends on earlier calls and pages must be parsed in
 * order. Both methods map the server type to 1, 2 or 3 and turn any failure into a XiciException.
 */
package net.minerex.newapp.data.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Index extends Basedata {

    private static final long serialVersionUID = 6198991928528837780L;

    private int id;

    /**
     * 标题
     */
    private String title;

    /**
     * 摘要
     */
    private String summy;

    /**
     * 图片地址
     */
    private String pic_url;

    /**
     * 活动地址
     */
    private String event_url;

    /**
     * 点击后跳转地址
     */
    private String link_url;

    /**
     * 类型 1 有图，2 无图，3 原类型3，4 日期分隔项
     */
    private int type;

    /**
     * 操作人ID
     */
    private String operatorid;

    /**
     * 活动开始时间
     */
    private String starttime;

    /**
     * 活动结束时间
     */
    private String endtime;

    /**
     * 所属日期
     */
    private String createtime;

    /**
     * 记录更新时间，日期分隔项为月日和星期
     */
    private String updatetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummy() {
        return summy;
    }

    public void setSummy(String summy) {
        this.summy = summy;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getEvent_url() {
        return event_url;
    }

    public void setEvent_url(String event_url) {
        this.event_url = event_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Returns null when "result" is null; otherwise it returns an IndexResult whose list is empty
     * if "data" is null or not an object.
     */
    public static IndexResult parse(String json) throws XiciException {
        try {
            JSONObject infojson = new JSONObject(json).optJSONObject("info");

            CheckError(infojson);
            IndexResult result=null;
            //如果查询正常
            if (!infojson.isNull("result")) {
                //获取result json对象
                JSONObject resultjson = getResultJson(infojson);
                result = new IndexResult();

                //解析data json对象
                if(!resultjson.isNull("data")){
                    JSONObject dataJson=resultjson.optJSONObject("data");
                    if(dataJson!=null){
                        // Entries are appended key by key, in whatever order keys() returns them.
                        Iterator<String> it = dataJson.keys();
                        //遍历键
                        while (it.hasNext()) {
                            String key = it.next();
                            dataJson.getString(key);
                            //根据key获取对应的值
                            JSONArray array = dataJson.getJSONArray(key);
                            int num;
                            if ((num = array.length()) > 0) {
                                for (int i = 0; i <num; i++) {
                                    Index obj = new Index();
                                    JSONObject indexjson = array.optJSONObject(i);
                                    obj.setId(indexjson.optInt("id"));
                                    obj.setTitle(indexjson.optString("title"));
                                    obj.setSummy(indexjson.optString("summy"));
                                    obj.setPic_url(indexjson.optString("pic_url"));
                                    obj.setEvent_url(indexjson.optString("event_url"));
                                    obj.setLink_url(indexjson.optString("link_url"));

                                    // Server types 1 and 2 are both resolved by pic_url: non-empty
                                    // gives 1 and empty gives 2. Type 3 is kept, and any other
                                    // value leaves type at its default 0.
                                    if (indexjson.optInt("type") == 1) {
                                        if (TextUtils.isEmpty(indexjson.optString("pic_url"))) {
                                            obj.setType(2);
                                        } else {
                                            obj.setType(1);
                                        }
                                    } else if (indexjson.optInt("type") == 2) {
                                        if (TextUtils.isEmpty(indexjson.optString("pic_url"))) {
                                            obj.setType(2);
                                        } else {
                                            obj.setType(1);
                                        }
                                    } else if(indexjson.optInt("type") == 3){
                                        obj.setType(3);
                                    }
                                    obj.setOperatorid(indexjson.optString("operatorid"));
                                    obj.setStarttime(indexjson.optString("starttime"));
                                    obj.setEndtime(indexjson.optString("endtime"));
                                    // Every entry in a group takes the group's key as createtime.
                                    obj.setCreatetime(key);
                                    obj.setUpdatetime(indexjson.optString("updatetime"));

                                    result.indexlists.add(obj);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
        } catch (Exception e) {
            if (e instanceof XiciException) {
                throw (XiciException) e;
            } else {
                throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
            }
        }
    }

    /**
     * Holds the last date seen by parseAnd, kept across calls and shared by all callers; parseAnd
     * compares each date item against it to drop a repeated separator.
     */
    private static String olderDate = "";
    /**
     * Walks "data" in order. Entries without "date" become items whose createtime is the latest
     * date seen in this call, or null before the first. Date items update that date and may add a
     * type-4 separator. Trace: page 1 with [date A, x, date B, y] skips A, gives x createtime A,
     * adds a separator for B, then y. Page 2 with [date B, z] skips B as equal to olderDate and
     * gives z createtime B.
     */
    public static IndexResult parseAnd(String json, int page) throws XiciException {
        // 最近一个日期项的日期，沿用到其后的条目
        String key = null;
        try {
            // On page 1 the first date item never gets a separator; needDate turns true after that
            // first date item, and on other pages it is true from the start.
            boolean needDate = true;
            if (page == 1) {
                needDate = false;
            }
            JSONObject infojson = new JSONObject(json).optJSONObject("info");

            CheckError(infojson);
            IndexResult result=null;
            //如果查询正常
            if (!infojson.isNull("result")) {
                //获取result json对象
                JSONObject resultjson = getResultJson(infojson);
                result = new IndexResult();

                //解析data json对象
                if(!resultjson.isNull("data")){
                    JSONArray array = resultjson.getJSONArray("data");
                    int num;
                    if ((num = array.length()) > 0) {
                        for (int i = 0; i <num; i++) {
                            Index obj = new Index();
                            JSONObject indexjson = array.optJSONObject(i);
                            // isNull is true for both a missing "date" and an explicit null, so
                            // either case makes a plain entry.
                            if(indexjson.isNull("date")) {
                                obj.setId(indexjson.optInt("id"));
                                obj.setTitle(indexjson.optString("title"));
                                obj.setSummy(indexjson.optString("summy"));
                                obj.setPic_url(indexjson.optString("pic_url"));
                                obj.setEvent_url(indexjson.optString("event_url"));
                                obj.setLink_url(indexjson.optString("link_url"));

                                // Same type rule as parse.
                                if (indexjson.optInt("type") == 1) {
                                    if (TextUtils.isEmpty(indexjson.optString("pic_url"))) {
                                        obj.setType(2);
                                    } else {
                                        obj.setType(1);
                                    }
                                } else if (indexjson.optInt("type") == 2) {
                                    if (TextUtils.isEmpty(indexjson.optString("pic_url"))) {
                                        obj.setType(2);
                                    } else {
                                        obj.setType(1);
                                    }
                                } else if(indexjson.optInt("type") == 3){
                                    obj.setType(3);
                                }
                                obj.setOperatorid(indexjson.optString("operatorid"));
                                obj.setStarttime(indexjson.optString("starttime"));
                                obj.setEndtime(indexjson.optString("endtime"));
                                obj.setCreatetime(key);
                                obj.setUpdatetime(indexjson.optString("updatetime"));
                            } else {
                                key = indexjson.optString("date");
                                // A skipped date still sets olderDate and key, so the entries
                                // after it take its date.
                                if (!needDate || key.equals(olderDate)) {
                                    olderDate = key;
                                    needDate = true;
                                    continue;
                                }

                                olderDate = key;
                                // The separator row keeps the raw date string as createtime; no
                                // other fields are set, so id stays 0 and the other strings stay
                                // null.
                                obj.setCreatetime(key);
                                obj.setUpdatetime(getWeekString(key));
                                obj.setType(4);
                            }

                            result.indexlists.add(obj);
                        }
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
        } catch (Exception e) {
            if (e instanceof XiciException) {
                throw (XiciException) e;
            } else {
                throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
            }
        }
    }

    /**
     * Expects a date of the form year-month-day, split on "-"; fewer than three parts or
     * non-numeric parts throw, which the callers' generic catch reports with the JSON code. The
     * output is month + "月" + day + "日 " + the weekday label. Leading zeros are dropped by
     * parseInt, so a month part "03" prints as 3.
     */
    private static String getWeekString(String date) {
        // Only year, month and day are set below, so the current time of day that getInstance
        // starts with does not change the weekday.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        String[] sp = date.split("-");

        c.set(Calendar.YEAR, Integer.parseInt(sp[0]));
        // Calendar months are zero-based, so the month part is reduced by one.
        c.set(Calendar.MONTH, Integer.parseInt(sp[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sp[2]));

        int wd = c.get(Calendar.DAY_OF_WEEK);
        String week = "";
        // Maps DAY_OF_WEEK 1 (Sunday) through 7 (Saturday) to the matching weekday label.
        switch (wd) {
            case 1 : week = "星期日"; break;
            case 2 : week = "星期一"; break;
            case 3 : week = "星期二"; break;
            case 4 : week = "星期三"; break;
            case 5 : week = "星期四"; break;
            case 6 : week = "星期五"; break;
            case 7 : week = "星期六"; break;
        }

        return Integer.parseInt(sp[1]) + "月" + Integer.parseInt(sp[2]) + "日 " + week;
    }

    /**
     * Holds the parsed items; indexlists starts empty, so the parse methods append to it directly
     * and an empty response still gives an empty list.
     */
    public static class IndexResult {

        public String  time;
        public List<Index> indexlists=new ArrayList<Index>();

    }

}
