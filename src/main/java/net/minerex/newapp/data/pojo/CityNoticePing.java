/*
 * Carries the unread notice count. parse reads it from a response. The two post methods store a
 * count for the current account and then broadcast a ping on the default EventBus.
 */
package net.minerex.newapp.data.pojo;

import de.greenrobot.event.EventBus;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.set.SettingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CityNoticePing extends Basedata {

    private static final long serialVersionUID = 4001082319792702314L;

    public static CityNoticePing parse(String json) throws XiciException {
        try {
            CityNoticePing ping = new CityNoticePing();
            JSONObject jobj = new JSONObject(json);
            // A missing badge gives 0. A missing data object causes a null reference, which is not
            // a JSONException, so it escapes this method uncaught.
            ping.unReadNum = jobj.optJSONObject("data").optInt("badge");
            return ping;
        } catch (JSONException e) {
            throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
        }
    }

    /**
     * The count is saved before posting, so a subscriber that reads the stored count on receipt
     * sees the new value.
     */
    public static void postEvent(CityNoticePing ping) {
        // 保存
        SettingUtil.setAccountCityNoticeCount(XiciApp.getAccountId(), ping.unReadNum);
        // 发送Ping消息
        EventBus.getDefault().post(ping);
    }

    /**
     * The fresh ping carries unReadNum 0, matching the stored count.
     */
    public static void postClearEvent() {
        // 保存
        SettingUtil.setAccountCityNoticeCount(XiciApp.getAccountId(), 0);
        // 发送Ping消息
        EventBus.getDefault().post(new CityNoticePing());
    }

    /**
     * 未读数量
     */
    public int unReadNum;

}
