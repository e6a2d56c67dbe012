/*
 * Converts a JSON response into a CmsOriginalResult holding the channel list from data.channels,
 * the posts from data.channel.data and the next string from data.channel. parse walks both arrays
 * in order and appends one object per element, so list order matches the response. Each post gets
 * its own new CmsLabel, CmsUser and CmsBoard. Every failure leaves parse as an XiciException, so
 * callers never get a partial result.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsOriginal extends Basedata {
    private static final long serialVersionUID = -7800484465185865329L;


    /**
     * Expects data.channels and data.channel.data. A missing object or array, except a post's
     * images, throws NullPointerException, which the generic catch turns into
     * CODE_EXCEPTION_UNKNOW.
     */
    public static CmsOriginalResult parse(String json) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(json);
			JSONObject datajson=Responsejson.optJSONObject("data");
			CmsOriginalResult result=new CmsOriginalResult();
			
			//获取频道数据
			JSONArray channelsjson = datajson.optJSONArray("channels");
			for(int i=0;i<channelsjson.length();i++)
			{
			    
				CmsChannels cmsChannels = new CmsChannels();
				JSONObject cmschanneljson = channelsjson.optJSONObject(i);
				// The id is read as a number and stored as text, so 12 becomes "12" and a missing
				// id becomes "0".
				cmsChannels.id = String.valueOf(cmschanneljson.optInt("id"));
				cmsChannels.name = cmschanneljson.optString("name");
				cmsChannels.tag_id = cmschanneljson.optInt("tag_id");
				result.Channels.add(cmsChannels);
			}
			//获取列表数据
			JSONObject channeljson=datajson.optJSONObject("channel");
			// optString gives an empty string when next is absent, so next is never null after a
			// successful parse.
			result.next=channeljson.optString("next");
			JSONArray channellistjson=channeljson.optJSONArray("data");
			// A missing data array has already thrown on length() here; an empty one simply leaves
			// result empty.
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
					// An absent or empty images array leaves images null rather than an empty
					// list, so readers of a post must check for null.
					if(imagesjson!=null && imagesjson.length()>0)
					{
						channelitem.images=new ArrayList<String>();
						for(int j=0;j<imagesjson.length();j++)
						{
							channelitem.images.add(imagesjson.getString(j));
						}
					}
					//获取label数据
					JSONObject labeljson=channelitemjson.optJSONObject("label");
					channelitem.cmsLabel=new CmsLabel();
					channelitem.cmsLabel.name=labeljson.optString("name");
					channelitem.cmsLabel.color=labeljson.optString("color");
					channelitem.color=channelitemjson.optString("color");
					channelitem.background_color=channelitemjson.optString("background_color");
					
					//获取user数据
					JSONObject userjson=channelitemjson.optJSONObject("user");
					channelitem.user=new CmsUser();
					channelitem.user.id=userjson.optInt("id");
					channelitem.user.name=userjson.optString("name");
					channelitem.user.avatar=userjson.optString("avatar");
					channelitem.user.url=userjson.optString("url");
					
					//获取board数据
					JSONObject boardjson=channelitemjson.optJSONObject("board");
					channelitem.board=new CmsBoard();
					channelitem.board.id=boardjson.optInt("id");
					channelitem.board.name=boardjson.optString("name");
					channelitem.board.avatar=boardjson.optString("avatar");
					channelitem.board.url=boardjson.optString("url");
					
					// These three reads use get, so a post without description, views_count or
					// published_at throws JSONException and the whole parse ends with
					// CODE_EXCEPTION_JSON.
					channelitem.description=channelitemjson.getString("description");
					channelitem.views_count=channelitemjson.getInt("views_count");
					channelitem.published_at=channelitemjson.getString("published_at");
					
					result.result.add(channelitem);
				}
			}
			return result;
		} catch (JSONException e) {
			// Malformed text and missing required keys both land here; posts parsed before the
			// error are discarded.
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			// An XiciException keeps its own code; any other failure is reported only as
			// CODE_EXCEPTION_UNKNOW, losing the original cause.
			if (e instanceof XiciException) {
				throw (XiciException) e;
			} else {
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}
		}
	}
    /**
     * Both lists start empty, so a response with empty arrays yields empty lists, not null.
     */
    public static class CmsOriginalResult
	{
		public List<CmsChannels> Channels=new ArrayList<CmsChannels>();
		public List<CmsPost> result=new ArrayList<CmsPost>();
		public String next;
	}


}
