/*
 * Builds one MyUser from an account JSON reply. The token comes from the top level and the account
 * fields from the data object. Optional profile, referrer, referrer user and counter sections fill
 * flattened fields with r_ and r_user_ prefixes. Sections that are absent leave their fields at
 * null or 0. A JSONException becomes CODE_EXCEPTION_JSON, and other runtime failures become
 * CODE_EXCEPTION_UNKNOW.
 */
package net.minerex.newapp.data.pojo;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUser extends Basedata{

	private static final long serialVersionUID = 602008126514729230L;
	public String token;
	//for OAuth
	public String id;
	public String screen_name;
	public String user_id;
	public String avatar;
	public String nickname;
	public String joined_at;
	public String email;
	public String phone;
	/**
	 * Holds 1 when data.is_authentic is true and 0 otherwise, including when the key is missing.
	 */
	public int is_authentic;	
	//for profile
	public String gender;	
	public int city_id;
	public String city_name;
	public String birthday;	
	public String constellation;
	public String generation;	
	public String description;
	public String trade;	
	public String school;
	public String marriage;	
	//for referrer	
	public int r_affiliates;
	public String r_created_at;	
	//for referrer.user
	public String r_id;
	public String r_user_screen_name;
	public String r_user_id;	
	public String r_user_avatar;
	public String r_user_nickname;
	public String r_user_joined_at;	
	//for referrer.user.profile
	public String r_user_gender;	
	public int r_user_city_id;
	public String r_user_city_name;
	public String r_user_birthday;	
	public String r_user_constellation;
	public String r_user_generation;	
	public String r_user_description;
	public String r_user_trade;	
	public String r_user_school;
	public String r_user_marriage;
	//for counter	
	public int feeds;
	public int followings;
	public int followers;	
	public int boards;
	public int threads;
	
	
	public static MyUser parse(String json) throws XiciException{		
		try {
			JSONObject Responsejson = new JSONObject(json);
			// Without a data object every read below hits null, so the reply ends as
			// CODE_EXCEPTION_UNKNOW.
			JSONObject datajson = Responsejson.optJSONObject("data");
			MyUser item = new MyUser();
			JSONObject profileJson,referrerJson,counterJson;
		    JSONObject userJson,userprofileJson;
			//for OAuth
			item.token = Responsejson.optString("token");
			item.id = datajson.optString("id");		
			item.screen_name = datajson.optString("screen_name");
			item.user_id = datajson.optString("user_id");	
			// The avatar object is required. If it is missing, the cast yields null and optString
			// throws; a non-object value throws ClassCastException. Both cases end as
			// CODE_EXCEPTION_UNKNOW, and only the s entry is kept.
			item.avatar = ((JSONObject)datajson.opt("avatar")).optString("s");
			item.nickname = datajson.optString("nickname");			
			item.joined_at = datajson.optString("joined_at");
			item.email = datajson.optString("email");
			item.phone = datajson.optString("phone");			
			if(datajson.optBoolean("is_authentic")){
				item.is_authentic = 1;
			}else{
				item.is_authentic = 0;
			}				
			//for profile
			if (datajson.has("profile")){
				profileJson = (JSONObject)datajson.opt("profile");
				item.gender = profileJson.optString("gender");	
				// optJSONObject returns null for a missing or non-object city, so city_id then
				// stays 0 and city_name stays null.
				if (profileJson.optJSONObject("city") != null){
					item.city_id = ((JSONObject)profileJson.opt("city")).optInt("id");
					item.city_name = ((JSONObject)profileJson.opt("city")).optString("name");
				}
				item.birthday = profileJson.optString("birthday");	
				item.constellation = profileJson.optString("constellation");
				item.generation = profileJson.optString("generation");	
				item.description = profileJson.optString("description");
				item.trade = profileJson.optString("trade");	
				item.school = profileJson.optString("school");
				item.marriage = profileJson.optString("marriage");
			}
			//for referrer
			referrerJson = datajson.optJSONObject("referrer");
			// The empty object lets the has() checks below run without null checks, and
			// r_affiliates then reads 0.
			if (referrerJson == null){
				referrerJson = new JSONObject();
			}
			item.r_affiliates = referrerJson.optInt("affiliates");	
			// r_created_at stays null, not an empty string, when the key is absent.
			if (referrerJson.has("created_at")){
				item.r_created_at = referrerJson.optString("created_at");
			}		
			//for referrer.user
			if (referrerJson.has("user")){
				userJson = (JSONObject)referrerJson.opt("user");
				item.r_id = userJson.optString("id");
				item.r_user_screen_name = userJson.optString("screen_name");
				item.r_user_id = userJson.optString("user_id");	
				// As with the account avatar, a referrer user without an avatar object fails the
				// whole parse.
				item.r_user_avatar = ((JSONObject)userJson.opt("avatar")).optString("s");
				item.r_user_nickname = userJson.optString("nickname");
				item.r_user_joined_at = userJson.optString("joined_at");
				//for referrer.user.profile
				if (userJson.has("profile")){
					userprofileJson = (JSONObject)userJson.opt("profile");
					item.r_user_gender = userprofileJson.optString("gender");	
					if (userprofileJson.optJSONObject("city") != null){
						item.r_user_city_id = ((JSONObject)userprofileJson.opt("city")).optInt("id");
						item.r_user_city_name = ((JSONObject)userprofileJson.opt("city")).optString("name");
					}
					item.r_user_birthday = userprofileJson.optString("birthday");	
					item.r_user_constellation = userprofileJson.optString("constellation");
					item.r_user_generation = userprofileJson.optString("generation");	
					item.r_user_description = userprofileJson.optString("description");
					item.r_user_trade = userprofileJson.optString("trade");	
					item.r_user_school = userprofileJson.optString("school");
					item.r_user_marriage = userprofileJson.optString("marriage");
				}
			}			
			//for counter
			if (datajson.has("counter")){
				counterJson = (JSONObject)datajson.opt("counter");
				item.feeds = counterJson.optInt("feeds");
				item.followings = counterJson.optInt("followings");
				item.followers = counterJson.optInt("followers");	
				item.boards = counterJson.optInt("boards");
				item.threads = counterJson.optInt("threads");
			}	
			return item;
		} catch (JSONException e) {
			// Malformed reply text lands here.
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if(e instanceof XiciException){
				throw (XiciException)e;
			}else{
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}
		}
	}
}
