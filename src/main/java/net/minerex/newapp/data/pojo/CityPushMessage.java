/*
 * Parses a page of push notifications into CityPushMessage items plus a next cursor. Every item
 * gets the common action, type, user and time fields. push_type then decides which group of extra
 * fields is read (activity, feed or follow), and the fields of the other groups stay null.
 * Failures map to XiciException codes the same way as in the other parsers here.
 */
package net.minerex.newapp.data.pojo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityPushMessage implements Serializable {


    /* Push Action
            Push Type
            用户id
            用户名
            创建时间

    */
    public String push_action;
    public String push_type;
    public String user_id;
    public String screen_name;
    public String create_time;

    /*
      活动ID
      活动图片
      活动标题
   */
    public String activity_id;
    public String activity_image;
    public String activity_title;

    /*
       帖子ID、类型、图片、标题
       评论内容
    */
    public String feed_id;
    public String feed_type;
    public String feed_image;
    public String feed_title;
    public String comment_text;

    /*
          被关注用户id
     */
    public String user_uuid;

    /*
      系统消息
     */
    public String alter;


    public static CityPushMessageResult parse(String json) throws XiciException {
        try {
            JSONObject Responsejson = new JSONObject(json);
            CityPushMessageResult result = new CityPushMessageResult();
            // Unlike CityActivity.parse, next is always set, and it becomes an empty string when
            // the key is absent.
            result.next = Responsejson.optString("next");
            JSONArray datajson = Responsejson.optJSONArray("data");
            // A missing data array fails here and is reported as CODE_EXCEPTION_UNKNOW.
            int num = datajson.length();
            for (int i = 0; i < num; i++) {
                CityPushMessage item = new CityPushMessage();
                JSONObject pushjson = datajson.optJSONObject(i);
                item.push_action = pushjson.optString("push_action");
                item.push_type = pushjson.optString("push_type");

                item.user_id = pushjson.optString("user_id");
                item.screen_name = pushjson.optString("screen_name");
                // created_at is the only required key: getString throws when it is absent, which
                // fails the whole page with CODE_EXCEPTION_JSON.
                item.create_time = pushjson.getString("created_at");

                // push_type holds a single value, so at most one of the three blocks below runs;
                // any other type keeps only the common fields.
                if (TextUtils.equals(item.push_type, "activity")) {
                    item.activity_id = pushjson.optString("activity_id");
                    item.activity_title = pushjson.optString("activity_title");
                    item.activity_image = pushjson.optString("activity_image");
                    /*活动推送不一定带有帖子id*/
                    if (pushjson.has("feed_id")) {
                        item.feed_id = pushjson.optString("feed_id");
                    }
                }

                if (TextUtils.equals(item.push_type, "feed")) {
                    item.feed_id = pushjson.optString("feed_id");
                    item.feed_type = pushjson.optString("feed_type");
                    item.feed_image = pushjson.optString("feed_image");
                    item.feed_title = pushjson.optString("feed_title");
                    // The has check keeps comment_text null rather than empty when the key is
                    // missing, as is done for feed_id in activity pushes.
                    if(pushjson.has("comment_text")){
                        item.comment_text = pushjson.optString("comment_text");
                    }
                }

                if (TextUtils.equals(item.push_type, "follow")) {
                    item.user_uuid = pushjson.optString("user_uuid");
                }
                result.list.add(item);
            }
            return result;
        } catch (JSONException e) {
            throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
        } catch (Exception e) {
            if (e instanceof XiciException) {
                throw (XiciException) e;
            } else {
                throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
            }
        }
    }

    /**
     * next holds the raw value from parse, and list keeps items in data order.
     */
    public static class CityPushMessageResult {
        public String next;
        public List<CityPushMessage> list = new ArrayList<CityPushMessage>();
    }

}
