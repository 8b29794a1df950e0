/*
 * Sends HTTP requests and hands back the response body as a SAX InputSource, a byte array or a
 * String. Most methods build a new DefaultHttpClient per call and execute one HttpGet or HttpPost.
 * POST bodies are either URL-encoded name/value pairs or a raw string, and a null for either sends
 * the POST with no entity. The InputSource methods and DoHttpPostResponse catch every exception
 * and return null, while the byte and String methods throw to the caller. The body is passed on
 * whatever the status code, and readStream buffers it fully in memory.
 */
package myorder.kickback;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;

public class HttpFunctions {

	public static final String TAG = "HttpFunctions";

	/**
	 * The returned InputSource wraps the live entity stream, not a copy, so the caller parses
	 * straight from the connection; it is null when building, sending or reading fails.
	 */
	public static InputSource getPOSTResponseInputSource(String url,
			ArrayList<NameValuePair> paramPairs) {
		Log.d(TAG, "getResponseInputSource " + url);
		InputSource in = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			if (paramPairs != null) {
				httppost.setEntity(new UrlEncodedFormEntity(paramPairs));
			}
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			in = new InputSource(entity.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	public static byte[] getPOSTBodyResponseByte(String url, String body)
			throws Exception {
		Log.d(TAG, "getPOSTBodyResponseByte " + url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		if (body != null) {
			httppost.setEntity(new StringEntity(body));
		}
		HttpResponse response = httpclient.execute(httppost);

		HttpEntity entity = response.getEntity();
		return readStream(entity.getContent());
	}

	public static InputSource getPOSTBodyResponseInputSource(String url,
			String body) {
		Log.d(TAG, "getResponseInputSource " + url);
		InputSource in = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			if (body != null) {
				httppost.setEntity(new StringEntity(body));
			}
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			in = new InputSource(entity.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	public static String getPOSTResponseString(String url,
			ArrayList<NameValuePair> paramPairs) throws Exception {
		Log.d(TAG, "getResponseString " + url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		if (paramPairs != null) {
			httppost.setEntity(new UrlEncodedFormEntity(paramPairs));
		}
		HttpResponse response = httpclient.execute(httppost);

		HttpEntity entity = response.getEntity();
		byte[] data = readStream(entity.getContent());
		// The bytes are decoded with the platform default charset, not with any charset named by
		// the response.
		return new String(data);
	}

	public static String getPOSTBodyResponseString(String url, String body)
			throws Exception {
		Log.d(TAG, "getResponseString " + url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		if (body != null) {
			httppost.setEntity(new StringEntity(body));
		}
		HttpResponse response = httpclient.execute(httppost);

		HttpEntity entity = response.getEntity();
		byte[] data = readStream(entity.getContent());
		return new String(data);
	}

	public static byte[] getGETResponseByte(String url) throws Exception {
		Log.d(TAG, "getGETResponseByte " + url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse response = httpclient.execute(httpget);

		HttpEntity entity = response.getEntity();
		return readStream(entity.getContent());
	}

	public static byte[] getPOSTResponseByte(String url,
			ArrayList<NameValuePair> paramPairs) throws Exception {
		Log.d(TAG, "getResponseByte " + url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		if (paramPairs != null) {
			httppost.setEntity(new UrlEncodedFormEntity(paramPairs));
		}
		HttpResponse response = httpclient.execute(httppost);

		HttpEntity entity = response.getEntity();
		return readStream(entity.getContent());
	}

	/**
	 * Copies the stream into memory in reads of at most 1024 bytes until read reports the end of
	 * the stream; a 2500-byte body might arrive as 1024, 1024 and 452. The stream is not closed
	 * here.
	 */
	private static byte[] readStream(InputStream sIn) throws IOException {
		byte[] chunck = new byte[1024];
		int read = 0;
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		while ((read = sIn.read(chunck)) > 0) {
			bOut.write(chunck, 0, read);
		}
		return bOut.toByteArray();
	}

	/**
	 * Posts xmlData as a UTF-8 text/xml body over HttpURLConnection and returns the whole reply as
	 * an in-memory InputSource, so the connection is finished before parsing begins. Any failure,
	 * including the IOException that getInputStream raises for an error status, is logged and
	 * gives null.
	 */
	public static InputSource DoHttpPostResponse(String url, String xmlData) {
		Log.d(TAG, "DoHttpPostResponse url=" + url + "\n" + xmlData);
		InputSource isource = null;
		try {
			URL urlserver = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) urlserver
					.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type",
					"text/xml; charset=UTF-8");
			// The request body has to be written and closed before getInputStream, which completes
			// the request and opens the reply.
			DataOutputStream dos = new DataOutputStream(urlConnection
					.getOutputStream());
			try {
				dos.write(xmlData.getBytes("UTF-8"));
				dos.flush();
			} finally {
				dos.close();
			}
			InputStream is = urlConnection.getInputStream();
			int ch;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The reply's bytes reach the parser as they came, so its encoding declaration decides.
			while ((ch = is.read()) != -1) {
				b.write(ch);
			}
			is.close();
			// Decoding as UTF-8 here is for the log only.
			Log.d(TAG, "DoHttpPostResponse:" + b.toString("UTF-8"));
			isource = new org.xml.sax.InputSource(new ByteArrayInputStream(b
					.toByteArray()));
			return isource;
		} catch (Exception e) {
			Log.i(TAG, "Faild DoHttpAction : " + e.toString());
			return null;
		}
	}

}
