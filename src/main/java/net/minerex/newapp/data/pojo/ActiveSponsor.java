/*
 * Parses sponsor entries, each made of a board plus activity and user counts, and paged lists of
 * them from a response string. parseResult reads "next", then runs parse on each element of
 * "data". It wraps a JSONException as CODE_EXCEPTION_JSON and any other failure as
 * CODE_EXCEPTION_UNKNOW.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSponsor extends Basedata{
	public ActiveBoard board;
	public int activities;
	public int users;
	public static ActiveSponsor parse(JSONObject jsonSponsor) throws JSONException {
		ActiveSponsor sponsor = new ActiveSponsor();
		// ActiveBoard.parse does not accept null, so an entry without a "board" object throws
		// NullPointerException here. Inside parseResult that becomes CODE_EXCEPTION_UNKNOW.
		sponsor.board = ActiveBoard.parse(jsonSponsor.optJSONObject("board"));
		sponsor.activities = jsonSponsor.optInt("activities");
		sponsor.users = jsonSponsor.optInt("users");
		return sponsor;
	}

	public static ActiveSponsorResult parseResult(String jsonSponsor) throws XiciException{
		try {

            ActiveSponsorResult result = new ActiveSponsorResult();
			JSONObject Responsejson = new JSONObject(jsonSponsor);
			JSONArray datajson = Responsejson.optJSONArray("data");
            result.next = Responsejson.optString("next");
			for (int i = 0; i < datajson.length() ;  i++) {
				result.list.add(parse(datajson.optJSONObject(i)));
			}
            return result;
		} catch (JSONException e) {
			throw new XiciException(XiciException.CODE_EXCEPTION_JSON);
		} catch (Exception e) {
			if (e instanceof XiciException) {
				throw (XiciException) e;
			}
			throw new XiciException(XiciException.CODE_EXCEPTION_UNKNOW);
		}
	}
	public static class ActiveSponsorResult {
		public String next;
		public List<ActiveSponsor> list = new ArrayList<ActiveSponsor>();
	}
}
