/*
 * Builds a CityUser from a profile response. data, counter and relation are siblings at the top
 * level, while avatar, profile and referrer sit inside data. Missing scalars fall back to empty
 * strings, zero or false. data, counter and data.avatar must be present, and profile, when
 * present, must hold a city object. Any failure becomes a XiciException, with JSON errors and null
 * references given different codes.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

public class CityUser extends Basedata {
    private static final long serialVersionUID = 8564107611031846292L;

    /**
     * Starts true, and parse keeps it true unless the response says otherwise, because its lookup
     * also defaults to true.
     */
    public boolean change_username = true;
    /**
     * 用户ID
     */
    public String id;
    /**
     * 个性化域名
     */
    public String user_id;
    /**
     * 个性化地址
     */
    public String screen_name;
    /**
     * 昵称
     */
    public String nick_name;
    /**
     * 头像
     */
    public String avatarS;
    public String avatarL;
    /**
     * 注册时间
     */
    public String joinedAt;
    /**
     * 成就值
     */
    public int activity;

    /**
     * 同城帖数量
     */
    public int feedsCount;

    /**
     * Medium avatar from the m key, alongside avatarS (s) and avatarL (l).
     */
    public String avatar;
    /**
     * 推荐信息中的 affiliates 数量
     */
    public int affiliates;
    /**
     * 关注数量
     */
    public int followingsCount;
    /**
     * 粉丝数量
     */
    public int followersCount;
    /**
     * 是否关注
     */
    public boolean is_following;
    /**
     * 是否互相关注
     */
    public boolean is_mutual;
    /**
     * 圈子数量
     */
    public int boardsCount;
    /**
     * 主题数量
     */
    public int threadsCount;
    /**
     * 所在城市id
     */
    public long cityId;
    /**
     * 所在城市名字
     */
    public String cityName;
    /**
     * 手机号码
     */
    public String phone;
    /**
     * 电子邮箱
     */
    public String email;
    /**
     * 是否设置过密码
     */
    public boolean is_set_password;
    /**
     * 是否为认证用户
     */
    public boolean is_authentic;

    /**
     * 性别
     */
    public String gender;
    /**
     * 生日
     */
    public String birthday;
    /**
     * 星座
     */
    public String constellation;
    /**
     * 个人简介
     */
    public String description;
    /**
     * 行业
     */
    public String trade;
    /**
     * 学校
     */
    public String school;
    /**
     * 婚姻状态
     */
    public String marriage;

    /**
     * 解析 json
     */
    public static CityUser parse(String json) throws XiciException {
        try {
            JSONObject Responsejson = new JSONObject(json);
            // optJSONObject returns null for a missing key, so a response without data or counter
            // fails later on a null reference and gives CODE_EXCEPTION_UNKNOW.
            JSONObject datajson = Responsejson.optJSONObject("data");
            // counter is read from the top level, not from inside data.
            JSONObject counter = Responsejson.optJSONObject("counter");

            CityUser obj = new CityUser();
            obj.id = datajson.optString("id");
            obj.screen_name = datajson.optString("screen_name");
            obj.nick_name = datajson.optString("nickname");
            obj.user_id = datajson.optString("user_id");
            obj.joinedAt = datajson.optString("joined_at");
            obj.phone = datajson.optString("phone");
            obj.email = datajson.optString("email");
            // The key is set_password, without the is_ prefix that the field has.
            obj.is_set_password = datajson.optBoolean("set_password");
            obj.is_authentic = datajson.optBoolean("is_authentic");
            obj.change_username = datajson.optBoolean("change_username",true);

            // The avatar object is required: opt gives null when it is missing, and the next line
            // then fails.
            JSONObject avatarjson = (JSONObject) datajson.opt("avatar");
            obj.avatarS = avatarjson.optString("s");
            obj.avatar = avatarjson.optString("m");
            obj.avatarL = avatarjson.optString("l");

            //解析 profile 标签
            if (datajson.has("profile")) {
                JSONObject profileJson = (JSONObject) datajson.opt("profile");
                // Within profile, the city object is required because its fields are read with no
                // null check; cityId becomes 0 when city has no id.
                JSONObject cityJson = (JSONObject) profileJson.opt("city");
                obj.cityId = cityJson.optLong("id");
                obj.cityName = cityJson.optString("name");
                obj.gender = profileJson.optString("gender");
                obj.birthday = profileJson.optString("birthday");
                obj.constellation = profileJson.optString("constellation");
                obj.description = profileJson.optString("description");
                obj.trade = profileJson.optString("trade");
                obj.school = profileJson.optString("school");
                obj.marriage = profileJson.optString("marriage");
            }


            obj.feedsCount = counter.optInt("feeds");
            obj.followingsCount = counter.optInt("followings");
            obj.followersCount = counter.optInt("followers");
            obj.boardsCount = counter.optInt("boards");
            obj.threadsCount = counter.optInt("threads");

            // relation is optional and sits at the top level; without it both flags stay false.
            if (Responsejson.has("relation")) {
                JSONObject relation = Responsejson.optJSONObject("relation");
                obj.is_following = relation.optBoolean("is_following");
                obj.is_mutual = relation.optBoolean("is_mutual");
            }
            // referrer is optional and sits inside data; without it affiliates stays 0.
            if (datajson.has("referrer")) {
                JSONObject referrer = datajson.optJSONObject("referrer");
                obj.affiliates = referrer.optInt("affiliates");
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
