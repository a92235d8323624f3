/*
 * Sends form-encoded parameters to the server over HTTP and returns the reply body, or that body
 * parsed as a JSONObject. store and the path form of requestJson resolve the path through
 * APIURL.getUrl, while the url form of requestJson posts to the address as given. All of them go
 * through send, which builds the request, runs it and blocks until the reply is read, then checks
 * the status.
 */
package uk.co.beldanor.lib.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the taxi company's server: form parameters out, the reply's body back.
 */
public class ServerFacade {

	public enum StoreMethod {
		GET, POST
	}

	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network it returns false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sends the params to a path of the server and returns the reply's body. A reply that is not
	 * 2xx throws HttpException.
	 */
	public static String store(StoreMethod method, String path, HashMap<String, String> params)
			throws IOException, HttpException {
		return send(method, APIURL.getUrl(path), params);
	}

	public static JSONObject requestJson(StoreMethod method, String path, HashMap<String, String> params)
			throws IOException, HttpException, JSONException {
		// A body that is not a JSON object throws JSONException, even though the status check in
		// send has already passed.
		return new JSONObject(store(method, path, params));
	}

	/**
	 * Posts the params to a full address and reads the reply as JSON.
	 */
	public static JSONObject requestJson(String url, HashMap<String, String> params)
			throws IOException, HttpException, JSONException {
		return new JSONObject(send(StoreMethod.POST, url, params));
	}

	private static String send(StoreMethod method, String url, HashMap<String, String> params)
			throws IOException, HttpException {
		List<NameValuePair> pairs = new ArrayList<>();
		// Null params send no parameters: a GET then ends in a bare "?" and a POST has an empty
		// form body.
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
		}
		HttpUriRequest request;
		if (method == StoreMethod.GET) {
			request = new HttpGet(url + "?" + URLEncodedUtils.format(pairs, "UTF-8"));
		} else {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			request = post;
		}
		// A new client is made for each call, so no connections or cookies are shared between
		// requests.
		HttpResponse response = new DefaultHttpClient().execute(request);
		int status = response.getStatusLine().getStatusCode();
		// The body is read before the status is checked, so the entity is consumed on failure too.
		// It is decoded as UTF-8 unless the reply names another charset.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Integer division keeps only the first digit of the status. For example, 200 and 204
		// pass, while 302, 404 and 500 throw with the status and url in the message.
		if (status / 100 != 2) {
			throw new HttpException("HTTP " + status + " from " + url);
		}
		return body;
	}
}
