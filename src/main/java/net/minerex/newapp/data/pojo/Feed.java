/*
 * Holds one home feed entry and turns server JSON into entries. parse reads a page response, loops
 * over its data array, builds one Feed per element with its images, author, optional activity,
 * link and liker list, and collects them with the next value in a FeedResult. parseOne does the
 * same for a single entry under data, filling a smaller set of fields. getSingleShowImage then
 * reads the first parsed image to pick the URL to display.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页feed流
 */
public class Feed extends Basedata{

	private static final long serialVersionUID = -6445413196176200501L;
	
	public String id;									//id
	public String type;									//类型
	public String text;									//内容
	public int comments_count=0;						//评论数量
	public int likes_count=0;							//点赞数量
	/**
	 * The three you_* flags are set to 1 when the JSON boolean of the same name is true and to 0
	 * otherwise, by both parse and parseOne.
	 */
	public int you_liked=0;								//是否点赞
	public int you_created=0;
	public int you_owned=0;
	public int show_all_text=0;							//显示全文
	
	/**
	 * Stays null when the entry has no images array; otherwise it holds one FeedImages per
	 * element, in JSON order.
	 */
	public List<FeedImages> imagelist;
	
	public String created_at;							//创建时间
	public boolean delete=false;						//是否删除
	public String geo;									//位置
	public String userid;
	public String screen_name;							//用户名
	public String nickname;								//昵称
	public String avatar;								//用户创建者的头像地址
	
	/**
	 * The feed_activity_* fields stay null unless the entry has a non-null activity object; floor
	 * and category are set only by parse.
	 */
	public String feed_activity_id;						//接龙相关的id
	public String feed_activity_title;
	public String feed_activity_floor;
	public String feed_activity_category;
	
	/**
	 * The link_* fields stay null unless a non-null link object is present. link_id and link_type
	 * come from the optional meta object and are filled only by parse, while link_board_club is
	 * filled only by parseOne; link_type stays 0 when unset.
	 */
	public String link_id;								//feed关联信息
	public String link_board_club;
	public String link_board_id;
	public String link_board_name;
	public String link_image;
	public String link_title;
	public String link_url;
	public int link_type;
	
	/**
	 * Null when likes or its data array is absent; liker entries without a user object are left
	 * out.
	 */
	public List<LikeUser> likeuser_list;
	
	
	/**
	 * 解析feed流数据并且将数据放到FeedResult中
	 * @param jsonResultString
	 * @return
	 */
	public static  FeedResult parse(String jsonResultString) throws XiciException{
		try{
			JSONObject Responsejson = new JSONObject(jsonResultString);
			
			FeedResult result=new FeedResult();
			
			// A missing next becomes an empty string, not null.
			result.next=Responsejson.optString("next");													   //next字段
			
			// If data is missing, datajson is null and length() throws; the catch-all below turns
			// that into CODE_EXCEPTION_UNKNOW.
			JSONArray  datajson=Responsejson.optJSONArray("data");								//data字段	
			int num=datajson.length();
	
			for(int i=0;i<num;i++){
				
				Feed obj = new Feed();
				
				JSONObject feedjson=datajson.optJSONObject(i);
				obj.id=feedjson.optString("id");
				obj.type=feedjson.optString("type");
				obj.text=feedjson.optString("text");
				obj.comments_count=feedjson.optInt("comments_count");
				obj.likes_count=feedjson.optInt("likes_count");
				JSONArray feedimagejson=feedjson.optJSONArray("images");
				if(feedimagejson!=null){
					obj.imagelist=new ArrayList<FeedImages>() ;
					for(int j=0;j<feedimagejson.length();j++){
							FeedImages image=new FeedImages();
							JSONObject imagejson=feedimagejson.optJSONObject(j);
							image.id=imagejson.optString("id");
							image.url=imagejson.optString("url");
							// getInt throws when width or height is missing or not a number, which
							// fails the whole page with CODE_EXCEPTION_JSON rather than skipping
							// the image.
							image.width=imagejson.getInt("width");
							image.height=imagejson.getInt("height");
							obj.imagelist.add(image);
					}
				}
				obj.created_at=feedjson.optString("created_at");
				// geo is required: get throws JSONException if the key is missing, and a JSON null
				// value fails the cast and ends as CODE_EXCEPTION_UNKNOW.
				JSONObject geojson=(JSONObject)feedjson.get("geo");
				obj.geo=geojson.optString("name");
				
				if(feedjson.optBoolean("you_liked")){
					obj.you_liked=1;
				}else{
					obj.you_liked=0;
				}
				
				if(feedjson.optBoolean("you_created")){
					obj.you_created=1;
				}else{
					obj.you_created=0;
				}
				
				if(feedjson.optBoolean("you_owned")){
					obj.you_owned=1;
				}else{
					obj.you_owned=0;
				}
				
				// user and its avatar object are required in the same way; only the avatar URL
				// under key s is kept.
				JSONObject userjson=(JSONObject)feedjson.get("user");
				obj.userid=userjson.optString("user_id");
				obj.screen_name=userjson.optString("screen_name");
				obj.nickname=userjson.optString("nickname");
				JSONObject avatarjson=(JSONObject)userjson.get("avatar");
				obj.avatar=avatarjson.optString("s");
				
				// isNull is true both for a missing key and for a JSON null, so either case skips
				// the block.
				if(!feedjson.isNull("activity")){
					JSONObject activityJson = feedjson.optJSONObject("activity");
					obj.feed_activity_id = activityJson.optString("id");
					obj.feed_activity_title = activityJson.optString("title");
					obj.feed_activity_floor = activityJson.optString("floor");
					if(!activityJson.isNull("category")){
						JSONObject categoryJson = activityJson.optJSONObject("category");
						obj.feed_activity_category = categoryJson.optString("name");
					}
				}
				
				if(!feedjson.isNull("link")){
					JSONObject linkJson = feedjson.optJSONObject("link");
					JSONObject boardJson = linkJson.optJSONObject("board");
					obj.link_board_id = boardJson.optString("id");
					obj.link_board_name = boardJson.optString("name");
					obj.link_image = linkJson.optString("image");
					obj.link_title = linkJson.optString("title");
					obj.link_url = linkJson.optString("url");
					// meta is optional, but once present a missing or non-numeric type makes
					// getInt throw and fails the page.
					if(linkJson.has("meta")){
						JSONObject metaJson = linkJson.optJSONObject("meta");
						obj.link_id = metaJson.optString("id");
						obj.link_type = metaJson.getInt("type");
					}
				}
				
				if(!feedjson.isNull("likes")){
					JSONObject likeJson = feedjson.optJSONObject("likes");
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
								// user_id is read as a number and turned into text, so a missing
								// value becomes "0"; e.g. 42 gives "42".
								user.user_id = String.valueOf(uij.optInt("user_id"));
								JSONObject likeavatarjson=(JSONObject)uij.get("avatar");
								user.avatar=likeavatarjson.optString("s");
								obj.likeuser_list.add(user);
							}
						}
					}
				}
				// Entries are appended in the order of the data array.
				result.list.add(obj);
			}
			return result;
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
	
	/**
	 * 解析单个Feed数据
	 * @param jsonString
	 * @return
	 */
	public static Feed parseOne(String jsonString){
		// Returns null instead of throwing when the JSON is malformed or a required key such as
		// data, geo or user is missing. Only JSONException is caught here, so other runtime
		// exceptions still reach the caller.
		Feed obj = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			JSONObject feedjson = jsonObject.getJSONObject("data");
			obj = new Feed();
			obj.id=feedjson.optString("id");
			obj.type=feedjson.optString("type");
			obj.text=feedjson.optString("text");
			obj.comments_count=feedjson.optInt("comments_count");
			obj.likes_count=feedjson.optInt("likes_count");
			JSONArray feedimagejson=feedjson.optJSONArray("images");
			if(feedimagejson!=null){
				obj.imagelist=new ArrayList<FeedImages>() ;
				for(int j=0;j<feedimagejson.length();j++){
						FeedImages image=new FeedImages();
						JSONObject imagejson=feedimagejson.optJSONObject(j);
						image.id=imagejson.optString("id");
						image.url=imagejson.optString("url");
						image.width=imagejson.getInt("width");
						image.height=imagejson.getInt("height");
						obj.imagelist.add(image);
				}
			}
			obj.created_at=feedjson.optString("created_at");
			JSONObject geojson=(JSONObject)feedjson.get("geo");
			obj.geo=geojson.optString("name");
			
			if(feedjson.optBoolean("you_liked")){
				obj.you_liked=1;
			}else{
				obj.you_liked=0;
			}
			
			if(feedjson.optBoolean("you_created")){
				obj.you_created=1;
			}else{
				obj.you_created=0;
			}
			
			if(feedjson.optBoolean("you_owned")){
				obj.you_owned=1;
			}else{
				obj.you_owned=0;
			}
			
			// Unlike parse, nickname is not read here, and the activity block below sets only id
			// and title.
			JSONObject userjson=(JSONObject)feedjson.get("user");
			obj.userid=userjson.optString("user_id");
			obj.screen_name=userjson.optString("screen_name");
			JSONObject avatarjson=(JSONObject)userjson.get("avatar");
			obj.avatar=avatarjson.optString("s");
			
			if(!feedjson.isNull("activity")){
				JSONObject activityJson = feedjson.optJSONObject("activity");
				obj.feed_activity_id = activityJson.optString("id");
				obj.feed_activity_title = activityJson.optString("title");
			}
			
			if(!feedjson.isNull("link")){
				JSONObject linkJson = feedjson.optJSONObject("link");
				JSONObject boardJson = linkJson.optJSONObject("board");
				obj.link_board_id = boardJson.optString("id");
				// club is read only in this method; link_id and link_type from meta are left unset
				// here.
				obj.link_board_club = boardJson.optString("club");
				obj.link_board_name = boardJson.optString("name");
				obj.link_image = linkJson.optString("image");
				obj.link_title = linkJson.optString("title");
				obj.link_url = linkJson.optString("url");
			}
			
			if(!feedjson.isNull("likes")){
				JSONObject likeJson = feedjson.optJSONObject("likes");
				JSONArray lileuserJson = likeJson.optJSONArray("data");
				if(lileuserJson !=null ){
					obj.likeuser_list = new ArrayList<LikeUser>() ;
					for(int j=0 ;j<lileuserJson.length();j++){
						LikeUser user = new LikeUser();
						JSONObject likeuserjson=lileuserJson.optJSONObject(j);
						JSONObject uij=likeuserjson.optJSONObject("user");
						if(uij!=null){
							user.id = uij.optString("id");
							user.screen_name = uij.optString("screen_name");
							user.user_id = String.valueOf(uij.optInt("user_id"));
							JSONObject likeavatarjson=(JSONObject)uij.get("avatar");
							user.avatar=likeavatarjson.optString("s");
							obj.likeuser_list.add(user);
						}
					}
				}
			}
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * 获取单个展示图片对象
	 * 长图不能超过3800,超过的话，取1:1裁切的
	 * @return
	 */
	
	public FeedImages getSingleShowImage(){
		// Needs a non-empty imagelist, since a null or empty list throws. Returns a new FeedImages
		// copying the first image; for example, height 4000 with url u gives u_1:1.jpg, while
		// height 3800 keeps u.
		FeedImages images=new FeedImages();
		images.id=imagelist.get(0).id;
		images.width=imagelist.get(0).width;
		images.height=imagelist.get(0).height;
		if(images.height>3800){
			images.url=imagelist.get(0).url+"_1:1.jpg";
		}else{
			images.url=imagelist.get(0).url;
		}
		return images;
	}
	
	/**
	 * list starts empty and is filled in data order; next holds the response's next value, or an
	 * empty string when it is absent.
	 */
	public static class FeedResult{
		public String next;
		public List<Feed> list=new ArrayList<Feed>();
	}
	
	

}
