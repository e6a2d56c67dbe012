/*
 * Parses two JSON layouts into result holders. parseSingle reads a response whose data, slide,
 * weather and next sit at the top level and fills a CmsSingleResult; parse reads channels, slide
 * and channel from inside a data object into a CmsPortalResult. Both build each CmsPost with the
 * same field-by-field mapping and append items in response order. Both report JSONException as
 * CODE_EXCEPTION_JSON and other failures as CODE_EXCEPTION_UNKNOW. Only the weather block has its
 * own error handling, so a failure anywhere else discards the whole response.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsPortal extends Basedata {
    private static final long serialVersionUID = 3690027387250555216L;

    /**
     * Slides and weather are optional here, but the top-level data array is required. Sections are
     * read in a fixed order: next, slides, weather, then the list.
     */
    public static CmsSingleResult parseSingle(String json) throws XiciException {
		try {
			CmsSingleResult result=new CmsSingleResult();
			JSONObject Responsejson = new JSONObject(json);
			// optJSONArray returns null rather than throwing when data is missing or not an array;
			// the null surfaces later at datajson.length() as a NullPointerException and then
			// CODE_EXCEPTION_UNKNOW.
			JSONArray datajson=Responsejson.optJSONArray("data");
			JSONObject weatherJson=Responsejson.optJSONObject("weather");
			
			// next is static on CmsSingleResult, so this write replaces the value seen through
			// every earlier result too; a missing key stores "".
			CmsSingleResult.next=Responsejson.optString("next");
			
			// has() only checks that the key exists; a slide value that is not an object, or that
			// has no data array, still throws NullPointerException below.
			if(Responsejson.has("slide"))
			{
				JSONObject slidejson=Responsejson.optJSONObject("slide");
				JSONArray slidelistjson=slidejson.optJSONArray("data");
				if(slidelistjson.length()>0)
				{
					for(int i=0;i<slidelistjson.length();i++)
					{
						CmsPost slideitem=new CmsPost();
						JSONObject slideitemjson=slidelistjson.optJSONObject(i);
						slideitem.id=slideitemjson.optString("id");
						slideitem.type=slideitemjson.optInt("type");
						slideitem.title=slideitemjson.optString("title");
						slideitem.url=slideitemjson.optString("url");
						slideitem.open_type=slideitemjson.optInt("open_type");
						slideitem.image=slideitemjson.optString("image");
						slideitem.share_image=slideitemjson.optString("share_image");
						JSONArray imagesjson=slideitemjson.optJSONArray("images");
						// Images stay null when the array is absent or empty.
						if(imagesjson!=null&&imagesjson.length()>0)
						{
							slideitem.images=new ArrayList<String>();
							for(int j=0;j<imagesjson.length();j++)
							{
								String imagestr=imagesjson.getString(j);
								slideitem.images.add(imagestr);
							}
						}
						//获取label数据
						JSONObject labeljson=slideitemjson.optJSONObject("label");
						// label, user and board must be objects; if any is missing, its
						// optJSONObject call returns null and the next read throws, failing the
						// whole parse.
						slideitem.cmsLabel=new CmsLabel();
						slideitem.cmsLabel.name=labeljson.optString("name");
						slideitem.cmsLabel.color=labeljson.optString("color");
						slideitem.color=slideitemjson.optString("color");
						slideitem.background_color=slideitemjson.optString("background_color");
						
						//获取user数据
						JSONObject userjson=slideitemjson.optJSONObject("user");
						slideitem.user=new CmsUser();
						slideitem.user.id=userjson.optInt("id");
						slideitem.user.name=userjson.optString("name");
						slideitem.user.avatar=userjson.optString("avatar");
						slideitem.user.url=userjson.optString("url");
						
						//获取board数据
						JSONObject boardjson=slideitemjson.optJSONObject("board");
						slideitem.board=new CmsBoard();
						slideitem.board.id=boardjson.optInt("id");
						slideitem.board.name=boardjson.optString("name");
						slideitem.board.avatar=boardjson.optString("avatar");
						slideitem.board.url=boardjson.optString("url");
						
						// A slide missing any of these three keys aborts the parse with
						// CODE_EXCEPTION_JSON.
						slideitem.description=slideitemjson.getString("description");
						slideitem.views_count=slideitemjson.getInt("views_count");
						slideitem.published_at=slideitemjson.getString("published_at");
						
						result.Slides.add(slideitem);
					}
				}
			}
			
			// Weather is parsed inside its own try, so a broken weather block never fails the
			// response. Any exception in it, such as a missing temperatures array or weather key,
			// sets cmsWeather to null. When the weather key is absent, cmsWeather keeps the empty
			// CmsWeather created with the result, so null and empty mean different cases.
			if(weatherJson!=null)
			{
				try {
					CmsWeather cmsWeather=new CmsWeather();
					cmsWeather.city=weatherJson.optString("city");
					cmsWeather.image=weatherJson.optString("image");
					cmsWeather.day=weatherJson.optString("day");
					cmsWeather.week=weatherJson.optString("week");
					cmsWeather.temperature=weatherJson.optString("temperature");
					JSONArray temperatures=weatherJson.optJSONArray("temperatures");
					// The list keeps response order, and optInt turns a non-numeric entry into 0;
					// for example [28, "x", 19] gives [28, 0, 19].
					List<Integer> temperList=new ArrayList<Integer>();
					for (int i = 0; i < temperatures.length(); i++) {
						temperList.add(temperatures.optInt(i));
					}
					cmsWeather.temperatures=temperList;
					cmsWeather.weather=weatherJson.getString("weather");
					
					// Without pm25, quality is set to "" while index stays 0 and description stays
					// null.
					if(weatherJson.has("pm25")){
						JSONObject pm2_5=weatherJson.optJSONObject("pm25");
						cmsWeather.quality=pm2_5.optString("quality");
						cmsWeather.index=pm2_5.optInt("index");
						cmsWeather.description=pm2_5.optString("description");
					}else{
						cmsWeather.quality="";
					}
					// The object is assigned only after every field has been read, so a failure
					// midway never leaves a half-filled weather object in the result.
					result.cmsWeather=cmsWeather;
				} catch (Exception e) {
					result.cmsWeather=null;
				}
			}
			
			
			
			
			// List items use the same mapping and the same required keys as slides and are
			// appended to result in order; an empty array leaves result empty.
			if(datajson.length()>0)
			{
				for(int i=0;i<datajson.length();i++)
				{
					CmsPost channelitem=new CmsPost();
					JSONObject channelitemjson=datajson.optJSONObject(i);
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
					
					channelitem.description=channelitemjson.getString("description");
					channelitem.views_count=channelitemjson.getInt("views_count");
					channelitem.published_at=channelitemjson.getString("published_at");
					
					result.result.add(channelitem);
				}
			}
			return result;
		} catch (JSONException e) {
			// A JSON error outside the weather block, including a list item missing description,
			// views_count or published_at, discards the slides and items parsed so far.
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			// Any other exception, such as the NullPointerException from a missing object, becomes
			// CODE_EXCEPTION_UNKNOW unless it is already an XiciException.
			if (e instanceof XiciException) {
				throw (XiciException) e;
			} else {
				throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
			}
		}
	}
    
    /**
     * Unlike parseSingle, every section is required. data, data.channels, data.slide with its data
     * array, and data.channel with its data array must all be present, or a NullPointerException
     * ends the call with CODE_EXCEPTION_UNKNOW.
     */
    public static CmsPortalResult parse(String json) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(json);
			JSONObject datajson=Responsejson.optJSONObject("data");
			CmsPortalResult result=new CmsPortalResult();
			
			//获取频道数据
			JSONArray channelsjson = datajson.optJSONArray("channels");
			// The raw channels array is also kept as JSON text before being split into Channels;
			// an empty array gives "[]".
			result.channelString=channelsjson.toString();
			for(int i=0;i<channelsjson.length();i++)
			{
				CmsChannels cmsChannels = new CmsChannels();
				JSONObject cmschanneljson = channelsjson.optJSONObject(i);
				// The numeric id is stored as text: 7 becomes "7", and a missing id becomes "0".
				cmsChannels.id = String.valueOf(cmschanneljson.optInt("id"));
				cmsChannels.name = cmschanneljson.optString("name");
				cmsChannels.tag_id = cmschanneljson.optInt("tag_id");
				result.Channels.add(cmsChannels);
			}
			
			
			//获取slide板块
			JSONObject slidejson=datajson.optJSONObject("slide");
			// Slides are not optional here, so a response without slide fails the whole parse even
			// when channels and the list are intact.
			JSONArray slidelistjson=slidejson.optJSONArray("data");
			if(slidelistjson.length()>0)
			{
				for(int i=0;i<slidelistjson.length();i++)
				{
					CmsPost slideitem=new CmsPost();
					JSONObject slideitemjson=slidelistjson.optJSONObject(i);
					slideitem.id=slideitemjson.optString("id");
					slideitem.type=slideitemjson.optInt("type");
					slideitem.title=slideitemjson.optString("title");
					slideitem.url=slideitemjson.optString("url");
					slideitem.open_type=slideitemjson.optInt("open_type");
					slideitem.image=slideitemjson.optString("image");
					slideitem.share_image=slideitemjson.optString("share_image");
					
					JSONArray imagesjson=slideitemjson.optJSONArray("images");
					if(imagesjson!=null&&imagesjson.length()>0)
					{
						slideitem.images=new ArrayList<String>();
						for(int j=0;j<imagesjson.length();j++)
						{
							String imagestr=imagesjson.getString(j);
							slideitem.images.add(imagestr);
						}
					}
					//获取label数据
					JSONObject labeljson=slideitemjson.optJSONObject("label");
					slideitem.cmsLabel=new CmsLabel();
					slideitem.cmsLabel.name=labeljson.optString("name");
					slideitem.cmsLabel.color=labeljson.optString("color");
					slideitem.color=slideitemjson.optString("color");
					slideitem.background_color=slideitemjson.optString("background_color");
					
					//获取user数据
					JSONObject userjson=slideitemjson.optJSONObject("user");
					slideitem.user=new CmsUser();
					slideitem.user.id=userjson.optInt("id");
					slideitem.user.name=userjson.optString("name");
					slideitem.user.avatar=userjson.optString("avatar");
					slideitem.user.url=userjson.optString("url");
					
					//获取board数据
					JSONObject boardjson=slideitemjson.optJSONObject("board");
					slideitem.board=new CmsBoard();
					slideitem.board.id=boardjson.optInt("id");
					slideitem.board.name=boardjson.optString("name");
					slideitem.board.avatar=boardjson.optString("avatar");
					slideitem.board.url=boardjson.optString("url");
					
					// A slide missing any of these keys ends the parse with CODE_EXCEPTION_JSON.
					slideitem.description=slideitemjson.getString("description");
					slideitem.views_count=slideitemjson.getInt("views_count");
					slideitem.published_at=slideitemjson.getString("published_at");
					
					result.Slides.add(slideitem);
				}
			}
			
			
			
			//获取列表数据
			JSONObject channeljson=datajson.optJSONObject("channel");
			// next is an instance field on CmsPortalResult, unlike CmsSingleResult.next, so each
			// result keeps its own value.
			result.next=channeljson.optString("next");
			JSONArray channellistjson=channeljson.optJSONArray("data");
			// The list is read from data.channel.data, not from a top-level array as in
			// parseSingle; an empty array leaves result empty.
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
					
					// As with slides, these keys are required for every list item.
					channelitem.description=channelitemjson.getString("description");
					channelitem.views_count=channelitemjson.getInt("views_count");
					channelitem.published_at=channelitemjson.getString("published_at");
					
					result.result.add(channelitem);
				}
			}
			return result;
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
    
    
    
    /**
     * The holder returned by parseSingle. cmsWeather starts as an empty CmsWeather, is replaced by
     * the parsed object, or is set to null when the weather block fails.
     */
    public static class CmsSingleResult
	{
		public List<CmsPost> result=new ArrayList<CmsPost>();
		public List<CmsPost> Slides=new ArrayList<CmsPost>();
		public CmsWeather cmsWeather = new CmsWeather();
		/**
		 * Static: there is one value for the whole class, written by parseSingle through the class
		 * name and overwritten by each call.
		 */
		public static String next;
	}
	/**
	 * The holder returned by parse. channelString starts as "" until parse stores the channels
	 * text, and all lists start empty.
	 */
	public static class CmsPortalResult
	{
		public String channelString="";
		public List<CmsChannels> Channels=new ArrayList<CmsChannels>();
		public List<CmsPost> Slides=new ArrayList<CmsPost>();
		public List<CmsPost> result=new ArrayList<CmsPost>();
		public String next;
	}
	
}
