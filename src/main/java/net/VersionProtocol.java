/*
 * Sends an empty POST to a fixed version endpoint and returns the response body as text, which
 * FlashActivity.getCodeNum parses as JSON.
 */
package net;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VersionProtocol {
	public static final String url="http://portal.example/webapp.php?s=/Index/vers";
	public static String getAppoint(){
		HttpClient client=new DefaultHttpClient();
		HttpPost post=new HttpPost(url);
		// Any exception leaves this literal as the result.
		String result="none";
		try {
			HttpResponse res=client.execute(post);
			HttpEntity entity=res.getEntity();
			result=EntityUtils.toString(entity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The shutdown runs in finally, releasing connections on success and failure alike,
			// since each call builds its own client.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
