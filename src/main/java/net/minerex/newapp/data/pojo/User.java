package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONObject;

/**
 * A forum account as the login answers give it:
 * result {"accesstoken":"..","user":{"userid":1,"username":"..","created_at":"..","userlevel":0,"activity":0}}.
 */
public class User extends Basedata {

	private static final long serialVersionUID = 1L;

	public long userid;
	public String userName;
	public String created_at;
	/** 1 for a verified (real-name) user. */
	public int userlevel;
	public int activity;

	public static UserResult parse(String json) throws XiciException {
		JSONObject result = XiciResult.result(XiciResult.checkedInfo(json));
		JSONObject userjson = result.optJSONObject("user");
		if (userjson == null) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}
		UserResult r = new UserResult();
		r.accesstoken = result.optString("accesstoken");
		r.user = new User();
		r.user.userid = userjson.optLong("userid");
		r.user.userName = userjson.optString("username");
		r.user.created_at = userjson.optString("created_at");
		r.user.userlevel = userjson.optInt("userlevel");
		r.user.activity = userjson.optInt("activity");
		return r;
	}

	/** The answer of a registration: the new account, logged in. */
	public static UserResult parseregister(String json) throws XiciException {
		return parse(json);
	}

	/** The answer of a phone-code login. */
	public static UserResult Refisterparse(String json) throws XiciException {
		return parse(json);
	}

	public static class UserResult {
		public User user;
		public String accesstoken;
	}
}
