/*
 * Parses the explore response into two ordered lists of CmsPost: slide items and trending items.
 * Each list is read from its section's data array inside the top-level data object. Every post is
 * filled with its own scalars plus new CmsLabel, CmsUser and CmsBoard objects copied from the
 * nested label, user and board objects. Most scalars fall back to defaults, but description,
 * views_count and published_at must be present.
 */
package net.minerex.newapp.data.pojo;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.support.request.XiciException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsExplore extends Basedata {

    private static final long serialVersionUID = -1838045306464651717L;




    /**
     * Parses the slide and trending lists from data. Both sections are required, and so are each
     * item's label, user and board objects. One bad item fails the whole response. The two loops
     * read the same fields, so change them together.
     */
    public static CmsExploreResult parse(String json) throws XiciException {
        try

        {
            JSONObject Responsejson = new JSONObject(json);
            // data is read with opt, so a response without it fails on the next line with a null
            // reference. That is reported as CODE_EXCEPTION_UNKNOW rather than the JSON code.
            JSONObject datajson = Responsejson.optJSONObject("data");
            CmsExploreResult result = new CmsExploreResult();

            // The slide object and its data array must both exist; an empty array simply yields no
            // slides.
            JSONObject slidejson = datajson.optJSONObject("slide");
            JSONArray slideslistjson = slidejson.optJSONArray("data");

            if (slideslistjson.length() > 0) {
                for (int i = 0;i<slideslistjson.length();i++) {
                    CmsPost slideitem = new CmsPost();
                    JSONObject slidesitemjson = slideslistjson.optJSONObject(i);
                    slideitem.id = slidesitemjson.optString("id");
                    slideitem.type = slidesitemjson.optInt("type");
                    slideitem.title = slidesitemjson.optString("title");
                    slideitem.url = slidesitemjson.optString("url");
                    // type and open_type default to 0 when absent.
                    slideitem.open_type = slidesitemjson.optInt("open_type");
                    slideitem.image = slidesitemjson.optString("image");
                    slideitem.share_image = slidesitemjson.optString("share_image");
                    // images is optional. When it is missing or empty, slideitem.images stays null
                    // rather than becoming an empty list, so readers must check for null.
                    JSONArray imagesjson = slidesitemjson.optJSONArray("images");

                    if (imagesjson != null && imagesjson.length() > 0) {
                        slideitem.images = new ArrayList<String>();

                        for (int j = 0; j < imagesjson.length(); j++) {
                            slideitem.images.add(imagesjson.getString(j));
                        }
                    }

                    // label, user and board are read with opt, so a missing one gives null, and
                    // the field reads below then throw. This is reported as CODE_EXCEPTION_UNKNOW.
                    JSONObject labeljson = slidesitemjson.optJSONObject("label");
                    slideitem.cmsLabel = new CmsLabel();
                    slideitem.cmsLabel.name = labeljson.optString("name");
                    slideitem.cmsLabel.color = labeljson.optString("color");
                    // color and background_color belong to the post itself, not to its label.
                    slideitem.color = slidesitemjson.optString("color");
                    slideitem.background_color = slidesitemjson.optString("background_color");

                    JSONObject userjson = slidesitemjson.optJSONObject("user");
                    slideitem.user = new CmsUser();
                    // User and board ids are ints here, while the post id is kept as a string.
                    slideitem.user.id = userjson.optInt("id");
                    slideitem.user.name = userjson.optString("name");
                    slideitem.user.avatar = userjson.optString("avatar");
                    slideitem.user.url = userjson.optString("url");

                    JSONObject boardjson = slidesitemjson.optJSONObject("board");
                    slideitem.board = new CmsBoard();
                    slideitem.board.id = boardjson.optInt("id");
                    slideitem.board.name = boardjson.optString("name");
                    slideitem.board.avatar = boardjson.optString("avatar");
                    slideitem.board.url = boardjson.optString("url");

                    // These three use get methods, so a missing key throws JSONException and the
                    // response is reported as CODE_EXCEPTION_JSON.
                    slideitem.description = slidesitemjson.getString("description");
                    slideitem.views_count = slidesitemjson.getInt("views_count");
                    slideitem.published_at = slidesitemjson.getString("published_at");

                    result.Slides.add(slideitem);

                }
            }
            // The trending object and its data array are required just as for slides; these items
            // go to result.trending.
            JSONObject trendingjson = datajson.optJSONObject("trending");
            JSONArray trendinglistjson = trendingjson.optJSONArray("data");

            if (trendinglistjson.length() > 0) {

                for (int i = 0 ; i < trendinglistjson.length(); i++) {
                    CmsPost trenditem = new CmsPost();
                    JSONObject trenditemjson = trendinglistjson.optJSONObject(i);
                    trenditem.id = trenditemjson.optString("id");
                    trenditem.type = trenditemjson.optInt("type");
                    trenditem.title = trenditemjson.optString("title");
                    trenditem.url = trenditemjson.optString("url");
                    trenditem.open_type = trenditemjson.optInt("open_type");
                    trenditem.image = trenditemjson.optString("image");
                    trenditem.share_image = trenditemjson.optString("share_image");
                    JSONArray imagesjson = trenditemjson.optJSONArray("images");

                    // As with slides, images stays null when it is absent or empty.
                    if (imagesjson != null && imagesjson.length() > 0) {
                        trenditem.images = new ArrayList<String>();

                        for (int j = 0; j < imagesjson.length(); j++) {
                            trenditem.images.add(imagesjson.getString(j));
                        }
                    }

                    JSONObject labeljson = trenditemjson.optJSONObject("label");
                    trenditem.cmsLabel = new CmsLabel();
                    trenditem.cmsLabel.name = labeljson.optString("name");
                    trenditem.cmsLabel.color = labeljson.optString("color");
                    trenditem.color = trenditemjson.optString("color");
                    trenditem.background_color = trenditemjson.optString("background_color");
                    JSONObject userjson = trenditemjson.optJSONObject("user");
                    trenditem.user = new CmsUser();
                    trenditem.user.id = userjson.optInt("id");
                    trenditem.user.name = userjson.optString("name");
                    trenditem.user.avatar = userjson.optString("avatar");
                    trenditem.user.url = userjson.optString("url");
                    JSONObject boardjson = trenditemjson.optJSONObject("board");
                    trenditem.board = new CmsBoard();
                    trenditem.board.id = boardjson.optInt("id");
                    trenditem.board.name = boardjson.optString("name");
                    trenditem.board.avatar = boardjson.optString("avatar");
                    trenditem.board.url = boardjson.optString("url");
                    trenditem.description = trenditemjson.getString("description");
                    trenditem.views_count = trenditemjson.getInt("views_count");
                    trenditem.published_at = trenditemjson.getString("published_at");

                    result.trending.add(trenditem);

                }
            }
            return result;
        } catch (JSONException e) {
            // Missing required scalars and malformed JSON text land here.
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
     * Result of parse; both lists start empty and keep the response's order.
     */
    public static class CmsExploreResult {

        /**
         * Declared static, so one next value is shared by every result and by the class itself;
         * parse never assigns it.
         */
        public static String next;
        public List<CmsPost> Slides = new ArrayList<CmsPost>();
        public  List<CmsPost> trending = new ArrayList<CmsPost>();
    }

}
