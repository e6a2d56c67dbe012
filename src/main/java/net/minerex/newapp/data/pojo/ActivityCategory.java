/*
 * Parses a filter-option response into four lists of key/value pairs. After CheckError and
 * getResultJson run on "info", each object in "data" is scanned key by key. The value under
 * "hdfl", "hdsj", "hdzt" or "hdpx" is read as a string and parsed again as a JSON object, and each
 * entry in it is appended to fl_list, sj_list, zt_list or px_list. Other keys are ignored.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCategory extends Basedata {
	/**
	 * Starts true for each new item, and parse never changes it.
	 */
	public boolean update = true;
	public String key;
	public  String value;
	private static final long serialVersionUID = -5376666895074818763L;
	
	public static class ActivitiesCategoryResult {
		/**
		 * Each list starts empty, so a response that lacks a section yields an empty list rather
		 * than null.
		 */
		public List<ActivityCategory> fl_list = new ArrayList<ActivityCategory>();
		public List<ActivityCategory> sj_list = new ArrayList<ActivityCategory>();
		public List<ActivityCategory> zt_list = new ArrayList<ActivityCategory>();
		public List<ActivityCategory> px_list = new ArrayList<ActivityCategory>();
	}

	public static ActivitiesCategoryResult parse(String data) throws XiciException {
		try {
			JSONObject Responsejson = new JSONObject(data);
			JSONObject infojson = Responsejson.optJSONObject("info");
			CheckError(infojson);
			JSONObject resultjson = getResultJson(infojson);
			ActivitiesCategoryResult result = new ActivitiesCategoryResult();
			JSONArray datajson = resultjson.optJSONArray("data");
			int num = datajson.length();
			for (int i = 0; i < num; i++) {
				JSONObject jsonobj = datajson.optJSONObject(i);
				// An array element that is not an object gives null from optJSONObject and is
				// skipped.
				if (jsonobj != null) {
					Iterator<String> it = jsonobj.keys();
					while(it.hasNext()) {
						String key = it.next();
						// Every key's value is read as a string, including keys that are later
						// ignored, so a value that getString rejects fails the whole parse with
						// CODE_EXCEPTION_JSON.
						String value = jsonobj.getString(key);
						if ("hdfl".equals(key)) {
							// The section is parsed again from its string form. For
							// {"hdfl":{"1":"Sports","2":"Music"}} this adds two items to fl_list:
							// key "1" with value "Sports" and key "2" with value "Music".
							JSONObject hdjson = new JSONObject(value);
							if (hdjson != null) {
								Iterator<String> subit = hdjson.keys();
								while (subit.hasNext()) {
									String flkey = subit.next();
									String flvalue = hdjson.getString(flkey);
									ActivityCategory item = new ActivityCategory();
									item.key = flkey;
									item.value = flvalue;
									result.fl_list.add(item);
								}
							}
						}
						// The four checks are separate ifs, but any one key can match at most one
						// of them.
						if ("hdsj".equals(key)) {
							JSONObject sjjson = new JSONObject(value);
							if (sjjson != null) {
								Iterator<String> subit = sjjson.keys();
								while (subit.hasNext()) {
									String sjkey = subit.next();
									String sjvalue = sjjson.getString(sjkey);
									ActivityCategory item = new ActivityCategory();
									item.key = sjkey;
									item.value = sjvalue;
									result.sj_list.add(item);
								}
							}
						}
						if ("hdzt".equals(key)) {
							JSONObject ztjson = new JSONObject(value);
							if (ztjson != null) {
								Iterator<String> subit = ztjson.keys();
								while (subit.hasNext()) {
									String ztkey = subit.next();
									String ztvalue = ztjson.getString(ztkey);
									ActivityCategory item = new ActivityCategory();
									item.key = ztkey;
									item.value = ztvalue;
									result.zt_list.add(item);
								}
							}
						}
						if ("hdpx".equals(key)) {
							JSONObject pxjson = new JSONObject(value);
							if (pxjson != null) {
								Iterator<String> subit = pxjson.keys();
								while (subit.hasNext()) {
									String pxkey = subit.next();
									String pxvalue = pxjson.getString(pxkey);
									ActivityCategory item = new ActivityCategory();
									item.key = pxkey;
									item.value = pxvalue;
									result.px_list.add(item);
								}
							}
						}
					}



				}
			}
			return result;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException)e;
			}
			throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
		}
	}
}
