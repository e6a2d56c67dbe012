package net.minerex.newapp.support.util;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.nio.charset.Charset;

/**
 * Handler of the app's HTTP calls: hands the body on as a String. A failure goes to
 * onFailure(status, headers, body, error), which by default passes it on to onFailure(error).
 */
public class XiciResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(asString(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(statusCode, headers, asString(responseBody), error);
	}

	public void onSuccess(String content) {
	}

	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
		onFailure(error);
	}

	public void onFailure(Throwable error) {
	}

	private String asString(byte[] body) {
		return body == null ? "" : new String(body, Charset.forName(getCharset() == null ? "UTF-8" : getCharset()));
	}
}
