/*
 * Holds the full detail of one feed entry and builds it from the response's data object. parse
 * fills the same core fields as Feed, plus share_url, the board link under flink_* with its club,
 * the linked post id and type from link meta, and the activity floor as a number. data, geo, user
 * and user.avatar are required, while activity, link, likes and images may be absent. Failures
 * become XiciException, with CODE_EXCEPTION_JSON for JSON errors and CODE_EXCEPTION_UNKNOW for the
 * rest.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * feed详细信息
 */

public class FeedDetail extends Basedata{

	private static final long serialVersionUID = 3713135983682010947L;
	
	public String id;									//id
	public String text;									//内容
	public String type;									//类型
	public int comments_count=0;						//评论数量
	public int likes_count=0;							//点赞数量
	public String share_url;							//分享链接
	public List<FeedImages> imagelist;					//feed中的图片
	public String geo;									//位置
	public String created_at;							//创建时间
	/**
	 * Each of the three flags is 1 when its JSON boolean is true and 0 otherwise.
	 */
	public int you_liked=0;								//是否点过赞
	public int you_created=0;
	public int you_owned=0;
	
	public String userid;
	public String screen_name;
	public String nickname;								//昵称
	public String avatar;
	
	public String aid;									//接龙关联的id
	public String atitle;
	public String acategory;
	/**
	 * Read with optInt, so a missing or non-numeric floor gives 0.
	 */
	public int afloor;
	
	/**
	 * The flink_* fields come from the link object and its board; they stay null when link is
	 * missing or JSON null.
	 */
	public String flink_id;								//关联板块的id
	public String flink_title;
	public String flink_name;
	public String flink_image;
	public String flink_url;
	public String flink_club;
	
	/**
	 * Set only when link has a meta object, so link_type stays 0 otherwise; a meta without a
	 * numeric type fails the parse.
	 */
	public String link_id;								//关联帖子的id
	public int link_type;								//关联帖子的类型
	
	/**
	 * Null when likes or likes.data is absent; entries without a user object are skipped.
	 */
	public List<LikeUser> likeuser_list;				//点过赞了的用户的信息
	
	public static FeedDetail parse(String respString) throws XiciException{
		
		try{
			JSONObject Responsejson = new JSONObject(respString);
			
			FeedDetail obj = new FeedDetail();
			
			// get throws when data is missing, giving CODE_EXCEPTION_JSON; a JSON null data value
			// fails the cast and gives CODE_EXCEPTION_UNKNOW.
			JSONObject datajson=(JSONObject) Responsejson.get("data");	
			
			obj.id=datajson.optString("id");
			obj.type=datajson.optString("type");
			obj.text=datajson.optString("text");
			obj.comments_count=datajson.optInt("comments_count");
			obj.likes_count=datajson.optInt("likes_count");
			obj.share_url=datajson.optString("share_url");
			JSONArray feedimagejson=datajson.optJSONArray("images");
			if(feedimagejson!=null){
				obj.imagelist=new ArrayList<FeedImages>() ;
				for(int j=0;j<feedimagejson.length();j++){
						FeedImages image=new FeedImages();
						JSONObject imagejson=feedimagejson.optJSONObject(j);
						image.id=imagejson.optString("id");
						image.url=imagejson.optString("url");
						// A missing or non-numeric width or height fails the whole parse instead
						// of skipping the image.
						image.width=imagejson.getInt("width");
						image.height=imagejson.getInt("height");
						obj.imagelist.add(image);
				}
			}
			obj.created_at=datajson.optString("created_at");
			JSONObject geojson=(JSONObject)datajson.get("geo");
			obj.geo=geojson.optString("name");
			
			if(datajson.optBoolean("you_liked")){
				obj.you_liked=1;
			}else{
				obj.you_liked=0;
			}
			
			if(datajson.optBoolean("you_created")){
				obj.you_created=1;
			}else{
				obj.you_created=0;
			}
			
			if(datajson.optBoolean("you_owned")){
				obj.you_owned=1;
			}else{
				obj.you_owned=0;
			}
			
			JSONObject userjson=(JSONObject)datajson.get("user");
			obj.userid=userjson.optString("user_id");
			obj.screen_name=userjson.optString("screen_name");
			obj.nickname=userjson.optString("nickname");
			JSONObject avatarjson=(JSONObject)userjson.get("avatar");
			obj.avatar=avatarjson.optString("s");
			
			if(!datajson.isNull("link")){
				JSONObject linkJson = datajson.optJSONObject("link");
				JSONObject boardJson = linkJson.optJSONObject("board");
				obj.flink_id = boardJson.optString("id");
				obj.flink_club = boardJson.optString("club");
				obj.flink_name = boardJson.optString("name");
				obj.flink_image = linkJson.optString("image");
				obj.flink_title = linkJson.optString("title");
				obj.flink_url = linkJson.optString("url");
				if(linkJson.has("meta")){
					JSONObject metaJson = linkJson.optJSONObject("meta");
					obj.link_id = metaJson.optString("id");
					obj.link_type = metaJson.getInt("type");
				}
			}
			
			if(!datajson.isNull("activity")){
				JSONObject activityJson = datajson.optJSONObject("activity");
				obj.aid = activityJson.optString("id");
				obj.atitle = activityJson.optString("title");
				obj.afloor = activityJson.optInt("floor");
				// category is optional: optJSONObject returns null for a missing or non-object
				// value, leaving acategory null.
				JSONObject acategoryJson = activityJson.optJSONObject("category");
				if(acategoryJson != null){
					obj.acategory = acategoryJson.optString("name");
				}
			}
			
			if(!datajson.isNull("likes")){
				JSONObject likeJson = datajson.optJSONObject("likes");
				JSONArray lileuserJson = likeJson.optJSONArray("data");
				if(lileuserJson !=null ){
					obj.likeuser_list = new ArrayList<LikeUser>();
					for (int j = 0; j < lileuserJson.length(); j++) {
						LikeUser user = new LikeUser();
						JSONObject likeuserjson=lileuserJson.optJSONObject(j);
						JSONObject uij=likeuserjson.optJSONObject("user");
						if(uij!=null && !uij.equals("")){
							user.id = uij.optString("id");
							user.screen_name = uij.optString("screen_name");
							// user_id is read as a number and stored as text, so a missing value
							// becomes "0"; e.g. 1001 becomes "1001".
							user.user_id = String.valueOf(uij.optInt("user_id"));
							JSONObject likeavatarjson=(JSONObject)uij.get("avatar");
							user.avatar=likeavatarjson.optString("s");
							obj.likeuser_list.add(user);
						}
					}
				}
			}
			return obj;
		}catch(JSONException e){
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		}catch(Exception e){
			if(e instanceof XiciException){
				throw (XiciException)e;
			}else{
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}
		}
		
		
	}
	
	
}
