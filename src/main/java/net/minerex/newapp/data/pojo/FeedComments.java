/*
 * Parses feed comment JSON from the server. parse reads a page response, builds one
 * FeedCommentItem per element of its data array with its author and optional reply target, and
 * returns them with the next value in a FeedCommentResult. parse_add reads the single comment
 * returned after posting one. Both map JSON structure errors to CODE_EXCEPTION_JSON and any other
 * exception to CODE_EXCEPTION_UNKNOW.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed的评论封装
 */

public class FeedComments extends Basedata{

	private static final long serialVersionUID = 7649929249094715666L;
	
	/**
	 * comment_list is created in the constructor, so it is never null, even when data is empty.
	 */
	public static class FeedCommentResult{
		public String next;
		public List<FeedCommentItem> comment_list;			
		public FeedCommentResult(){
			comment_list = new ArrayList<FeedCommentItem>();
		}
	}
	
	/**
	 * 解析单条返回添加评论成功JSON 数据为对象
	 * @param respString
	 * @return
	 * @throws XiciException
	 */
	public static FeedCommentItem parse_add(String respString) throws XiciException{
		try{
			JSONObject base=new JSONObject(respString);
			// optJSONObject gives null if data is missing or not an object; the next access then
			// throws and the result is CODE_EXCEPTION_UNKNOW.
			JSONObject datajson=base.optJSONObject("data");
			FeedCommentItem obj=new FeedCommentItem();
			obj.id=datajson.optString("id");
			obj.text=datajson.optString("text");
			obj.feed_id=datajson.optString("feed_id");
			if(datajson.optBoolean("you_created")){
				obj.you_created=1;
			}else{
				obj.you_created=0;
			}
			obj.created_at=datajson.optString("created_at");
			
			// user and its avatar are required, and a missing key fails with CODE_EXCEPTION_JSON.
			// Unlike parse, the author's nickname is not read here.
			JSONObject userjson=(JSONObject)datajson.get("user");
			obj.comment_id=userjson.optString("id");
			obj.comment_screen_name=userjson.optString("screen_name");
			obj.comment_user_id=userjson.optString("user_id");
			obj.comment_avatar=((JSONObject)userjson.get("avatar")).optString("s");

			// to_user is optional, since a missing key or JSON null skips it, and so is its
			// avatar, so to_avatar can stay null while to_id is set.
			if(!datajson.isNull("to_user")){
				JSONObject to_userjson=(JSONObject)datajson.get("to_user");
				obj.to_id=to_userjson.optString("id");
				obj.to_screen_name=to_userjson.optString("screen_name");
				obj.to_user_id=to_userjson.optString("user_id");
				if(!to_userjson.isNull("avatar")){
					obj.to_avatar=((JSONObject)to_userjson.get("avatar")).optString("s");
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
	/**
	 * 解析feed评论，并且放到FeedCommentResult中
	 * @param respString
	 * @throws XiciException
	 */
	public static FeedCommentResult parse(String respString) throws XiciException{
		try{
			JSONObject Responsejson = new JSONObject(respString);
			FeedCommentResult result=new FeedCommentResult();
			result.next=Responsejson.optString("next");													   //next字段
			JSONArray datajson=Responsejson.optJSONArray("data");								//data字段
			// A missing data array leaves datajson null, so length() throws and the call fails
			// with CODE_EXCEPTION_UNKNOW; an empty array gives an empty comment_list.
			int num=datajson.length();
			for(int i=0;i<num;i++){
				FeedCommentItem item=new FeedCommentItem();
				JSONObject commentjson=datajson.optJSONObject(i);
				item.id=commentjson.optString("id");
				item.text=commentjson.optString("text");
				item.feed_id=commentjson.optString("feed_id");
				item.created_at=commentjson.optString("created_at");
				if(commentjson.optBoolean("you_created")){
					item.you_created=1;
				}else{
					item.you_created=0;
				}
				JSONObject userjson=(JSONObject)commentjson.get("user");
				item.comment_id=userjson.optString("id");
				item.comment_screen_name=userjson.optString("screen_name");
				item.comment_nickname=userjson.optString("nickname");
				item.comment_user_id=userjson.optString("user_id");
				item.comment_avatar=((JSONObject)userjson.get("avatar")).optString("s");

				if(!commentjson.isNull("to_user")){
					JSONObject to_userjson=(JSONObject)commentjson.get("to_user");
					item.to_id=to_userjson.optString("id");
					item.to_screen_name=to_userjson.optString("screen_name");
					item.to_user_id=to_userjson.optString("user_id");
					if(!to_userjson.isNull("avatar")){
						item.to_avatar=((JSONObject)to_userjson.get("avatar")).optString("s");
					}
				}
				result.comment_list.add(item);
				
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
}
