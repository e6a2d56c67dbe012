/*
 * Parses a JSON response whose posts are in data.data into a CmsTagResult, appending them in
 * response order. Each post is read leniently. A missing label, user or board object is replaced
 * by an empty one, and description, views_count and published_at use opt reads, so a sparse post
 * yields "" and 0 instead of failing. The data object and its data array are still required.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsTag extends Basedata {
    private static final long serialVersionUID = 1628071480107198281L;

    public static CmsTagResult parse(String json) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(json);
			JSONObject datajson=Responsejson.optJSONObject("data");
			CmsTagResult result=new CmsTagResult();
			
			//获取列表数据
			CmsTagResult.next=datajson.optString("next");
			// Posts sit directly under data here, not under data.channel; a missing array throws
			// NullPointerException and ends with CODE_EXCEPTION_UNKNOW.
			JSONArray channellistjson=datajson.optJSONArray("data");
			if(channellistjson.length()>0)
			{
				for(int i=0;i<channellistjson.length();i++)
				{
					CmsPost channelitem=new CmsPost();
					JSONObject channelitemjson=channellistjson.optJSONObject(i);
					channelitem.id=channelitemjson.optString("id");
					channelitem.type=channelitemjson.optInt("type");
					channelitem.title=channelitemjson.optString("title");
					channelitem.url=channelitemjson.optString("url");
					channelitem.open_type=channelitemjson.optInt("open_type");
					channelitem.image=channelitemjson.optString("image");
					channelitem.share_image=channelitemjson.optString("share_image");
					JSONArray imagesjson=channelitemjson.optJSONArray("images");
					if(imagesjson!=null&&imagesjson.length()>0)
					{
						channelitem.images=new ArrayList<String>();
						for(int j=0;j<imagesjson.length();j++)
						{
							channelitem.images.add(imagesjson.getString(j));
						}
					}
					//获取label数据
					JSONObject labeljson=channelitemjson.optJSONObject("label");
					// The empty object makes the reads below return defaults; for example, a post
					// with no label gets a CmsLabel with name "" and color "".
					if(labeljson==null) labeljson=new JSONObject();
					channelitem.cmsLabel=new CmsLabel();
					channelitem.cmsLabel.name=labeljson.optString("name");
					channelitem.cmsLabel.color=labeljson.optString("color");
					channelitem.color=channelitemjson.optString("color");
					channelitem.background_color=channelitemjson.optString("background_color");
					
					//获取user数据
					JSONObject userjson=channelitemjson.optJSONObject("user");
					if(userjson==null) userjson=new JSONObject();
					channelitem.user=new CmsUser();
					channelitem.user.id=userjson.optInt("id");
					channelitem.user.name=userjson.optString("name");
					channelitem.user.avatar=userjson.optString("avatar");
					channelitem.user.url=userjson.optString("url");
					
					//获取board数据
					JSONObject boardjson=channelitemjson.optJSONObject("board");
					if(boardjson==null) boardjson=new JSONObject();
					channelitem.board=new CmsBoard();
					channelitem.board.id=boardjson.optInt("id");
					channelitem.board.name=boardjson.optString("name");
					channelitem.board.avatar=boardjson.optString("avatar");
					channelitem.board.url=boardjson.optString("url");
					
					// Missing description or published_at gives "", and a missing views_count
					// gives 0.
					channelitem.description=channelitemjson.optString("description");
					channelitem.views_count=channelitemjson.optInt("views_count");
					channelitem.published_at=channelitemjson.optString("published_at");
					
					result.result.add(channelitem);
				}
			}
			return result;
		} catch (JSONException e) {
			// Malformed JSON text maps to CODE_EXCEPTION_JSON, and no partial result survives.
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
     * result starts empty, and next is static, so parse writes it on the class and each call
     * replaces it for every result.
     */
    public static class CmsTagResult
	{
		public List<CmsPost> result=new ArrayList<CmsPost>();
		public static String next;
	}


}
