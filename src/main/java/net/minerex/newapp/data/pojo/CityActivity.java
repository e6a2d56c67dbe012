/*
 * Turns server JSON about local activities into CityActivity objects: a page of them with a cursor
 * through parse, or a single one through parse_detail. Both methods read the same keys in the same
 * order. They turn each boolean flag into a 1 or 0 int field and flatten the nested status,
 * category, user and avatar objects into plain fields. Missing scalar keys fall back to empty
 * strings or 0, but missing nested objects fail the parse. Every failure leaves as a XiciException
 * whose code separates JSON lookup errors from everything else. Only parse_detail fills share_url,
 * and only parse accepts an empty-string image.
 */
package net.minerex.newapp.data.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台州同城活动类
 */
public class CityActivity extends Basedata {

    private static final long serialVersionUID = 3891288842689500902L;


    /* 活动id */
    public String id;

    /* 活动标题 */
    public String title;

    /* 活动描述 */
    public String description;

    /* 活动发起人 */
    public String userid;

    /**
     * Display name of the initiator, copied from the user object's screen_name key.
     */
    public String screen_name;

    /* 活动发起人头像 */
    public String avatar;

    /* 活动图片 */
    public String image;

    /* 活动图片id */
    public String image_id;

    /* 活动状态是否即将进行中 */
    public int is_pending;

    /* 活动状态是否进行中 */
    public int is_ongoing;

    /* 活动状态是否已经结束 */
    public int is_finished;

    /* 活动开始时间 */
    public String started_at;

    /* 活动截止时间 */
    public String finished_at;

    /* 更新类型 */
    public String feed_type;

    /* 多人更新 */
    public int is_live;

    /* 是否同城帖app独享 */
    public int app_only;

    /* 分享的URL */
    public String share_url;

    /* 帖子总数 */
    public int feeds_count;

    /* 用户总数 */
    public int users_count;

    /* 参与活动次数 */
    public int participation_times;

    /* 活动类别 */
    public String category;

    /* 是否已经参与 */
    public int you_participated;

    /*你是否是这个活动的创建者*/
    public int you_created;

    /**
     * Builds one page of activities. next is copied only when the key exists, so it stays null
     * otherwise. Each element of data becomes one CityActivity, appended in array order. An
     * element that is not a JSON object gives a null activityjson, and the first field read then
     * fails with the unknown-error code.
     */
    public static CityActivitiesResult parse(String json) throws XiciException {
        try {
            JSONObject Responsejson = new JSONObject(json);
            CityActivitiesResult result = new CityActivitiesResult();
            if (Responsejson.has("next")) {
                result.next = Responsejson.optString("next");
            }
            // optJSONArray returns null when data is missing or is not an array, so length() then
            // throws and the catch-all maps it to CODE_EXCEPTION_UNKNOW.
            JSONArray datajson = Responsejson.optJSONArray("data");
            int num = datajson.length();
            for (int i = 0; i < num; i++) {
                CityActivity obj = new CityActivity();
                JSONObject activityjson = datajson.optJSONObject(i);
                obj.id = activityjson.optString("id");
                obj.title = activityjson.optString("title");
                obj.description = activityjson.optString("description");
                obj.started_at = activityjson.optString("started_at");
                obj.finished_at = activityjson.optString("finished_at");


                // get throws JSONException when status is absent, which gives CODE_EXCEPTION_JSON;
                // a value that is not an object fails the cast instead and gives the unknown code.
                JSONObject statusjson = (JSONObject) activityjson.get("status");
                //活动的进行状态
                if (statusjson.optBoolean("is_pending")) {
                    obj.is_pending = 1;
                } else {
                    obj.is_pending = 0;
                }
                if (statusjson.optBoolean("is_ongoing")) {
                    obj.is_ongoing = 1;
                } else {
                    obj.is_ongoing = 0;
                }
                if (statusjson.optBoolean("is_finished")) {
                    obj.is_finished = 1;
                } else {
                    obj.is_finished = 0;
                }

                obj.feed_type = activityjson.optString("feed_type");

                // Top-level flags use the same 1/0 mapping, and optBoolean yields false for a
                // missing key, so the field becomes 0.
                if (activityjson.optBoolean("is_live")) {
                    obj.is_live = 1;
                } else {
                    obj.is_live = 0;
                }

                if (activityjson.optBoolean("app_only")) {
                    obj.app_only = 1;
                } else {
                    obj.app_only = 0;
                }

                // Counts fall back to 0 when absent, since optInt defaults to 0.
                obj.participation_times = activityjson.optInt("participation_times");
                obj.feeds_count = activityjson.optInt("feeds_count");
                obj.users_count = activityjson.optInt("users_count");

                // category, user and user.avatar are all required objects: get throws on a missing
                // key and the cast fails on any other type. Only the category's name is kept.
                JSONObject categoryjson = (JSONObject) activityjson.get("category");
                obj.category = categoryjson.optString("name");

                JSONObject userjson = (JSONObject) activityjson.get("user");
                obj.userid = userjson.optString("user_id");
                obj.screen_name = userjson.optString("screen_name");
                JSONObject useravatarjson = (JSONObject) userjson.get("avatar");
                // Only the s size of the avatar is stored.
                obj.avatar = useravatarjson.optString("s");


                // An image given as an empty string is skipped, leaving image and image_id null. A
                // JSON null prints as the text null, so it passes this test and then fails the
                // cast. A missing key throws from get.
                if (!TextUtils.isEmpty(activityjson.get("image").toString())) {
                    JSONObject imagejson = (JSONObject) activityjson.get("image");
                    obj.image = imagejson.optString("url");
                    obj.image_id = imagejson.optString("id");
                }

                if (activityjson.optBoolean("you_created")) {
                    obj.you_created = 1;
                } else {
                    obj.you_created = 0;
                }

                if (activityjson.optBoolean("you_participated")) {
                    obj.you_participated = 1;
                } else {
                    obj.you_participated = 0;
                }

                result.list.add(obj);
            }
            return result;
        } catch (JSONException e) {
            // Failed get lookups and malformed JSON text land here.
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
     * One page from parse. next is the raw next value, or null when the response had none. list is
     * never null and is empty when data was an empty array.
     */
    public static class CityActivitiesResult {
        public String next;
        public List<CityActivity> list = new ArrayList<CityActivity>();
    }


    /**
     * Reads one activity from the data object of a detail response, which must be present because
     * get throws otherwise. It mirrors parse, but image must be an object here: an empty-string
     * image, which parse skips, fails the cast and comes out as the unknown-error code.
     */
    public static CityActivity parse_detail(String json) throws XiciException {
        try {
            JSONObject Responsejson = new JSONObject(json);
            CityActivity obj = new CityActivity();
            JSONObject activityjson = (JSONObject) Responsejson.get("data");
            obj.id = activityjson.optString("id");
            obj.title = activityjson.optString("title");
            obj.description = activityjson.optString("description");
            obj.started_at = activityjson.optString("started_at");
            obj.finished_at = activityjson.optString("finished_at");


            JSONObject statusjson = (JSONObject) activityjson.get("status");
            if (statusjson.optBoolean("is_pending")) {
                obj.is_pending = 1;
            } else {
                obj.is_pending = 0;
            }
            if (statusjson.optBoolean("is_ongoing")) {
                obj.is_ongoing = 1;
            } else {
                obj.is_ongoing = 0;
            }
            if (statusjson.optBoolean("is_finished")) {
                obj.is_finished = 1;
            } else {
                obj.is_finished = 0;
            }

            obj.feed_type = activityjson.optString("feed_type");

            if (activityjson.optBoolean("is_live")) {
                obj.is_live = 1;
            } else {
                obj.is_live = 0;
            }


            if (activityjson.optBoolean("app_only")) {
                obj.app_only = 1;
            } else {
                obj.app_only = 0;
            }

            obj.participation_times = activityjson.optInt("participation_times");
            obj.feeds_count = activityjson.optInt("feeds_count");
            obj.users_count = activityjson.optInt("users_count");
            // share_url is read only on this detail path, so activities built by parse keep it
            // null.
            obj.share_url = activityjson.optString("share_url");


            JSONObject categoryjson = (JSONObject) activityjson.get("category");
            obj.category = categoryjson.optString("name");


            JSONObject userjson = (JSONObject) activityjson.get("user");
            obj.userid = userjson.optString("user_id");
            obj.screen_name = userjson.optString("screen_name");
            JSONObject useravatarjson = (JSONObject) userjson.get("avatar");
            obj.avatar = useravatarjson.optString("s");


            JSONObject imagejson = (JSONObject) activityjson.get("image");
            obj.image = imagejson.optString("url");
            obj.image_id = imagejson.optString("id");


            if (activityjson.optBoolean("you_created")) {
                obj.you_created = 1;
            } else {
                obj.you_created = 0;
            }


            if (activityjson.optBoolean("you_participated")) {
                obj.you_participated = 1;
            } else {
                obj.you_participated = 0;
            }

            return obj;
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


}
