package net.minerex.newapp.support.request;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Account;
import net.minerex.newapp.support.util.XiciResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

/*
 * The forum API. Every call is POST {host}/api/<method> with the form fields below, the account's token
 * in the header X-User-Token (XiciApp.account.accesstoken, "" when logged out). The answer is always
 * HTTP 200 with {"info":{"code":0,"msg":"","result":<result>}}; an error has code != 0 and a readable msg.
 * "result null" means "result":null or no result key.
 *
 * method -> form fields -> result
 * activitesHome -> - -> {"data":[activity]} as Activities.parse reads (activity = {title,started_at,finished_at,fee,
 *     location,is_pending,is_ongoing,is_finished,circle_name,thread_id,category:{name},cover,gid,signer_count})
 * activitys_register -> uid, token, gid -> {"data":{"sign_code":"..."}} (ActivityRegister)
 * checkUsername -> username -> {} ; code != 0 with msg when the name can't be used (XiciResult.checkUsernema)
 * doc_collectdel -> docid -> {} (XiciResult.CollectDelparse)
 * getActivites -> key, hdsj, hdzt, hdpx, boardid, page -> as activitesHome
 * getActivitrEnums -> - -> as ActivityCategory.parse reads
 * getMineJoinActivity -> uid, token, page -> {"total":n,"data":[{"activity":activity}]} (MineJoinActivities)
 * getMinePostActivity -> uid, token, page -> {"total":n,"data":[activity]} (MinePostActivities)
 * getRecommed -> - -> {"data":[{"name":"category","boards":[{"board_id":"12","board_name":"..","board_url":".."}]}]} (Recommend)
 * getSpecial -> page -> {"data":[{type,title,summy,url,docid,img}]} (Special)
 * getSplashPic -> - -> null when there is none, else {"img_url":"..","link_url":"..","name":".."} (SplashPic)
 * getUpdateCaptcha -> phone -> {} (RegisterResult.updateResultParse)
 * getVerification -> tel -> {"is_call":0} (0 = SMS sent, 1 = voice call) (XiciResult.msgCodeParse)
 * getVoiceVerification -> uid, tel -> {} (XiciResult.simpleparse)
 * get_banner -> type ("home") -> {"data":[{"pic_url":"..","link_url":".."}]} (Banner)
 * get_homepage -> page -> {"data":[index item]} as Index.parseAnd reads
 * getcaptcha -> phone -> {"token":"<registration token>"} (RegisterResult.parse / msgCodeParse; on an error the
 *     result's token, if any, is still read)
 * login -> name, psw, logintype (0 = name is a phone number, 1 = user name) -> user answer (User.parse):
 *     {"accesstoken":"..","user":{"userid":1,"username":"..","created_at":"yyyy-MM-dd HH:mm:ss","userlevel":0,"activity":0}}
 * other_user_fav_list -> userid, type, keyword, page -> {"data":[{"boardid":1,"boardname":".."}]} (Board.parse)
 * quicklogin -> tel, code -> user answer (User.Refisterparse)
 * registerByUsername -> username, psw, phone, captcha, token -> {"token":".."} (RegisterResult / RegisterThirdResult)
 * registerUserNoCode -> username, psw, tel -> user answer (User.parseregister)
 * setAvatar -> path, accesstoken; multipart with the file as "file" when path is a local file (else path is the
 *     url that xnb_upload returned) -> {"avatar":"<url>"} (AvatarResult)
 * userUpdate -> phone, captcha, userid -> {} (RegisterResult.updateResultParse)
 * user_fav_list_doc -> - -> {"data":[{"boardid":<thread id>,"boardname":"<thread title>"}]} (Board.parse)
 * user_sendmail -> receiver, content -> {} (XiciResult.sendMailparse)
 * user_third_bind -> platform, openid, userid, screenname, token -> {} (XiciResult.userthirdbindparse)
 * user_threads -> userid, page -> {"count":n,"data":[{"tid":1,"title":"..","createtime":"yyyy-MM-dd HH:mm:ss"}]} (Thread)
 * voice_login -> username, psw, tel, code -> user answer (User.parse)
 * doc_put (sync) -> bid, content, title, address -> {"floor":{"index":1,"type":0,"text":".."}} (DocAddResult)
 * doc_reply (sync) -> bid, content, tid, replyuserid -> {"floor":{"index":n,"type":1,"text":".."}} (DocAddResult)
 * xnb_token (sync) -> userid -> {"token":".."} (XnbResult.tokenparse)
 * xnb_upload (sync) -> token (of xnb_token, or the access token); multipart "file" -> {"url":".."} (XnbResult.uploadparse)
 * doc_floors -> bid (0 when unknown), tid, page (from 1) -> {"bid":1,"bname":"..","title":"<thread title>","pages":n,
 *     "data":[{"index":1,"type":0,"text":"<text with [img]url[/img] and [panda:N]>","username":"..","userid":1,
 *     "createtime":"yyyy-MM-dd HH:mm:ss","replyuserid":n}]} (Floor.parseList; index 1 is the thread's own post)
 * search_board -> keyword -> {"data":[{"id":<board id>,"bd_name_no_highlight":"..","tags":[".."]}]} (Circle.parse)
 * getRecommendApp -> - -> {"data":[{"name":"..","summy":"..","pic_url":"..","link_url":".."}]} (RecommendApp)
 *
 * The city API's list is at the top of ApiCityClient.java.
 */
public class ApiClient {

	private static final String DEFAULT_HOST = "http://127.0.0.1:8765";
	private static final AsyncHttpClient client = newClient();

	/**
	 * A client that gives each request its own HttpContext over the shared one (cookies stay shared):
	 * in the shared one, requests running side by side set and read each other's connection, and one
	 * that read another's connection after its release failed ("Connection has been shut down").
	 */
	static AsyncHttpClient newClient() {
		return new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient http, HttpContext context, HttpUriRequest request,
					String contentType, ResponseHandlerInterface handler, Context ctx) {
				return super.newAsyncHttpRequest(http, new BasicHttpContext(context), request, contentType, handler, ctx);
			}
		};
	}

	/** The server both clients talk to: the system property newapp.server, else this machine. */
	public static String getHost() {
		String host = System.getProperty("newapp.server");
		return TextUtils.isEmpty(host) ? DEFAULT_HOST : host;
	}

	public static void setHost(String host) {
		System.setProperty("newapp.server", host);
	}

	/** The logged-in account's token, "" when logged out. */
	static String userToken() {
		Account account = XiciApp.account;
		return account == null || account.accesstoken == null ? "" : account.accesstoken;
	}

	private static Header[] headers() {
		return new Header[]{new BasicHeader("X-User-Token", userToken())};
	}

	/** Form fields from name/value pairs; values are sent as their String form. */
	static RequestParams params(Object... pairs) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1] == null ? "" : String.valueOf(pairs[i + 1]));
		}
		return params;
	}

	/** Adds the file at path as the multipart field "file" when it is a local file. */
	static RequestParams withFile(RequestParams params, String path) {
		File file = path == null ? null : new File(path);
		if (file != null && file.isFile()) {
			try {
				params.put("file", file);
			} catch (FileNotFoundException e) {
				// Checked by isFile; the request goes without the file.
			}
		}
		return params;
	}

	private static void post(Context ctx, String method, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(ctx, getHost() + "/api/" + method, headers(), params, null, handler);
	}

	/** A blocking POST for the background callers: the body of a 2xx answer. */
	private static String postSync(String method, RequestParams params) throws HttpException, IOException {
		final String[] body = new String[1];
		final Throwable[] failure = new Throwable[1];
		final int[] status = new int[1];
		new SyncHttpClient().post(null, getHost() + "/api/" + method, headers(), params, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						body[0] = responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8"));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						status[0] = statusCode;
						failure[0] = error;
					}
				});
		if (body[0] != null) {
			return body[0];
		}
		if (status[0] == 0) {
			throw failure[0] instanceof IOException ? (IOException) failure[0] : new IOException(failure[0]);
		}
		throw new HttpException("HTTP " + status[0]);
	}

	public static void cancel(Context ctx, boolean mayInterruptIfRunning) {
		client.cancelRequests(ctx, mayInterruptIfRunning);
	}

	public static void activitesHome(Context ctx, XiciResponseHandler handler) {
		post(ctx, "activitesHome", params(), handler);
	}

	public static void activitys_register(Context ctx, String uid, String token, String gid, XiciResponseHandler handler) {
		post(ctx, "activitys_register", params("uid", uid, "token", token, "gid", gid), handler);
	}

	public static void checkUsername(Context ctx, String username, XiciResponseHandler handler) {
		post(ctx, "checkUsername", params("username", username), handler);
	}

	public static void doc_collectdel(Context ctx, int docid, AsyncHttpResponseHandler handler) {
		post(ctx, "doc_collectdel", params("docid", docid), handler);
	}

	public static void getActivites(Context ctx, String key, String hdsj, String hdzt, String hdpx, String boardid, int page,
			XiciResponseHandler handler) {
		post(ctx, "getActivites", params("key", key, "hdsj", hdsj, "hdzt", hdzt, "hdpx", hdpx, "boardid", boardid, "page", page),
				handler);
	}

	public static void getActivitrEnums(Context ctx, XiciResponseHandler handler) {
		post(ctx, "getActivitrEnums", params(), handler);
	}

	public static void getMineJoinActivity(Context ctx, String uid, String token, int page, XiciResponseHandler handler) {
		post(ctx, "getMineJoinActivity", params("uid", uid, "token", token, "page", page), handler);
	}

	public static void getMinePostActivity(Context ctx, String uid, String token, int page, XiciResponseHandler handler) {
		post(ctx, "getMinePostActivity", params("uid", uid, "token", token, "page", page), handler);
	}

	public static void getRecommed(Context ctx, XiciResponseHandler handler) {
		post(ctx, "getRecommed", params(), handler);
	}

	public static void getSpecial(Context ctx, int page, XiciResponseHandler handler) {
		post(ctx, "getSpecial", params("page", page), handler);
	}

	public static void getSplashPic(Context ctx, XiciResponseHandler handler) {
		post(ctx, "getSplashPic", params(), handler);
	}

	public static void getUpdateCaptcha(Context ctx, String phone, XiciResponseHandler handler) {
		post(ctx, "getUpdateCaptcha", params("phone", phone), handler);
	}

	public static void getVerification(Context ctx, String tel, XiciResponseHandler handler) {
		post(ctx, "getVerification", params("tel", tel), handler);
	}

	public static void getVoiceVerification(Context ctx, String uid, String tel, XiciResponseHandler handler) {
		post(ctx, "getVoiceVerification", params("uid", uid, "tel", tel), handler);
	}

	public static void get_banner(Context ctx, String type, XiciResponseHandler handler) {
		post(ctx, "get_banner", params("type", type), handler);
	}

	public static void get_homepage(Context ctx, int page, XiciResponseHandler handler) {
		post(ctx, "get_homepage", params("page", page), handler);
	}

	public static void getcaptcha(Context ctx, String phone, XiciResponseHandler handler) {
		post(ctx, "getcaptcha", params("phone", phone), handler);
	}

	public static void login(Context ctx, String name, String psw, int logintype, XiciResponseHandler handler) {
		post(ctx, "login", params("name", name, "psw", psw, "logintype", logintype), handler);
	}

	public static void other_user_fav_list(Context ctx, long userid, String type, String keyword, int page,
			XiciResponseHandler handler) {
		post(ctx, "other_user_fav_list", params("userid", userid, "type", type, "keyword", keyword, "page", page), handler);
	}

	public static void quicklogin(Context ctx, String tel, String code, XiciResponseHandler handler) {
		post(ctx, "quicklogin", params("tel", tel, "code", code), handler);
	}

	public static void registerByUsername(Context ctx, String username, String psw, String phone, String captcha, String token,
			XiciResponseHandler handler) {
		post(ctx, "registerByUsername",
				params("username", username, "psw", psw, "phone", phone, "captcha", captcha, "token", token), handler);
	}

	public static void registerUserNoCode(Context ctx, String username, String psw, String tel, XiciResponseHandler handler) {
		post(ctx, "registerUserNoCode", params("username", username, "psw", psw, "tel", tel), handler);
	}

	public static void setAvatar(Context ctx, String path, String accesstoken, XiciResponseHandler handler) {
		post(ctx, "setAvatar", withFile(params("path", path, "accesstoken", accesstoken), path), handler);
	}

	public static void userUpdate(Context ctx, String phone, String captcha, long userid, XiciResponseHandler handler) {
		post(ctx, "userUpdate", params("phone", phone, "captcha", captcha, "userid", userid), handler);
	}

	public static void user_fav_list_doc(Context ctx, XiciResponseHandler handler) {
		post(ctx, "user_fav_list_doc", params(), handler);
	}

	public static void user_sendmail(Context ctx, String receiver, String content, XiciResponseHandler handler) {
		post(ctx, "user_sendmail", params("receiver", receiver, "content", content), handler);
	}

	public static void user_third_bind(Context ctx, String platform, String openid, String userid, String screenname,
			String token, XiciResponseHandler handler) {
		post(ctx, "user_third_bind",
				params("platform", platform, "openid", openid, "userid", userid, "screenname", screenname, "token", token), handler);
	}

	public static void user_threads(Context ctx, long userid, int page, XiciResponseHandler handler) {
		post(ctx, "user_threads", params("userid", userid, "page", page), handler);
	}

	public static void voice_login(Context ctx, String username, String psw, String tel, String code, XiciResponseHandler handler) {
		post(ctx, "voice_login", params("username", username, "psw", psw, "tel", tel, "code", code), handler);
	}

	public static String doc_put(int bid, String content, String title, String address)
			throws XiciException, HttpException, IOException {
		return postSync("doc_put", params("bid", bid, "content", content, "title", title, "address", address));
	}

	public static String doc_reply(int bid, String content, int tid, int replyuserid)
			throws XiciException, HttpException, IOException {
		return postSync("doc_reply", params("bid", bid, "content", content, "tid", tid, "replyuserid", replyuserid));
	}

	public static String xnb_token(long userid) throws XiciException, HttpException, IOException {
		return postSync("xnb_token", params("userid", userid));
	}

	public static String xnb_upload(String token, String filePath) throws XiciException, HttpException, IOException {
		if (filePath == null || !new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		return postSync("xnb_upload", withFile(params("token", token), filePath));
	}

	public static void doc_floors(Context ctx, int bid, long tid, int page, XiciResponseHandler handler) {
		post(ctx, "doc_floors", params("bid", bid, "tid", tid, "page", page), handler);
	}

	public static void search_board(Context ctx, String keyword, XiciResponseHandler handler) {
		post(ctx, "search_board", params("keyword", keyword), handler);
	}

	public static void getRecommendApp(Context ctx, XiciResponseHandler handler) {
		post(ctx, "getRecommendApp", params(), handler);
	}
}
