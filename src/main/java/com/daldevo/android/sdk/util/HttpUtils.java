/*
 * Sends HTTP requests and reads their responses. addWards puts award fields into a map and hands
 * it, with a URL, to a MessageAsy that it runs. arrived and activation add query parameters to a
 * URL and run doGet on the ThreadPoolUtils pool. httpClientUtil POSTs a map as a form with Apache
 * HttpClient, using parseParams to build the form fields. doGet reads a whole GET response into a
 * string. Failures are caught inside the class and give a null result.
 */
package com.daldevo.android.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 功   能：http请求
 * 方   法：
 *        1.参数解析 parseParams()
 *        2.httpclient请求获取字符串 httpClientUtil()
 */
public class HttpUtils
{

	 @SuppressWarnings("unused")
	private static final String LOGTAG = LogUtil.makeLogTag(HttpUtils.class);

   
   /**
    * Maps each argument to its request key, such as wardsActid to act_id. The new task is stored
    * in the shared static messageasy field, so each call replaces the reference left by the one
    * before.
    */
   public static void addWards(String wardsUrl,String wardsActid,String wardsAppid
		                              ,String wardsDevToken,String wardaUserMobileNum,String wardsTime)
   {
   	HashMap params = new HashMap();
   	 params.put("act_id", wardsActid);
     params.put("app_id", wardsAppid);
     params.put("device_token", wardsDevToken);
     params.put("user_phone", wardaUserMobileNum);
     params.put("awardsTime", wardsTime);
     messageasy = new MessageAsy(wardsUrl, params);  
     messageasy.execute();
   }
   
   /**
    * Set only by addWards and shared by every caller; after a call it holds the most recent
    * MessageAsy.
    */
   private static MessageAsy messageasy = null;
   
   /**
    * Returns at once, and doGet's result is ignored. Values are joined exactly as given, so url U
    * and app_id A give U?app_id=A&timestamp=...&action=....
    */
   public static void arrived(final String url, final String app_id, final String timestamp, final String label,
           				               	final String act_id, final String action)
   {
   	ThreadPoolUtils.execute(new Runnable() {
   		
   		@Override
   		public void run() {
   			HttpUtils.doGet(url + "?app_id=" + app_id+"&timestamp="+timestamp
		                          +"&label="+label+"&act_id="+act_id+"&action="+action);
   		}
   	});
   	
   }
   
   
   
   /**
    * Builds the same query string as arrived and runs it the same way; only the action value a
    * caller passes tells the two requests apart.
    */
   public static void activation(final String url, final String app_id, final String timestamp, final String label,
           				               	final String act_id, final String action)
   {
   	ThreadPoolUtils.execute(new Runnable() {
   		
   		@Override
   		public void run() {
   			HttpUtils.doGet(url + "?app_id=" + app_id+"&timestamp="+timestamp
		                          +"&label="+label+"&act_id="+act_id+"&action="+action);
   		}
   	});
   	
   }
   
   /**
    * 解析参数
    *
    * @param params HashMap
    * @return List
    */
   private List parseParams(HashMap params) {
       // A null map and an empty map both give an empty list, so the POST body is empty.
       List res = new ArrayList(params == null ? 0 : params.size());
       if (params == null || params.size() == 0)
           return res;
       // Keys are cast to String, and values are turned into strings with "" + value, so a null
       // value is sent as "null".
       for (Map.Entry entry : (Set<Map.Entry>) params.entrySet())
           res.add(new BasicNameValuePair((String) entry.getKey(), "" + entry.getValue()));
       return res;
   }

   /**
    * HttpClient获取字符串
    *
    * @param url    String
    * @param params HashMap
    * @return String
    */
   public String httpClientUtil(String url, HashMap params) {
      String result = null;
      HttpPost httppost = null;
      HttpClient httpclient = null;
      try {
          httppost = new HttpPost(url);
          // Connection and socket timeouts are both 15000 ms, three times doGet's 5-second limits.
          httppost.getParams().setParameter("http.connection.timeout", 15000);
          httppost.getParams().setParameter("http.socket.timeout", 15000);
          httppost.getParams().setParameter("charset", "UTF-8");
          httppost.setEntity(new UrlEncodedFormEntity(parseParams(params)));
          httpclient = new DefaultHttpClient();
          HttpResponse httpResp = httpclient.execute(httppost);
          // Only status 200 gives a body. Any other status, such as 404, aborts the request and
          // leaves result null.
          if (httpResp.getStatusLine().getStatusCode() == 200) {                       //请求和响应都成功了
              HttpEntity entity = httpResp.getEntity();
              result = EntityUtils.toString(entity, "UTF-8");
          } else {
              httppost.abort();
          }
      } catch (Exception e) {
          // Any exception, including a bad URL or a failed read, aborts the request and returns
          // null.
          if (httppost != null) {
              httppost.abort();
          }
      } finally {
          // A new client is made for every call, so its connection manager is shut down here on
          // both the success and the failure paths.
          if (httpclient != null) {
              httpclient.getConnectionManager().shutdown();
          }
      }
      return result;
  }   

  /**
   * httpUrlConnection获取字符串
   * 
   * @param url        String
   * @return result	   String
   */
  public static String doGet(String url) {
  	// Gives null if the URL is malformed or any IOException occurs. HttpURLConnection's
  	// getInputStream throws for status 400 and above.
  	HttpURLConnection conn = null;
  	InputStream inputStream = null;
  	ByteArrayOutputStream outStream = null;
  	String result = null;
  	try {
  		URL serverUrl = new URL(url);
  		conn = (HttpURLConnection) serverUrl.openConnection();
  		conn.setConnectTimeout(5*1000);    //请求超时
  		conn.setReadTimeout(5*1000);       //读取超时
  		conn.setRequestMethod("GET");
  		conn.setUseCaches(false);
  		conn.connect();
  		inputStream = conn.getInputStream();
  		// Reads in 128-byte chunks until read returns -1 at end of stream.
  		byte[] buff = new byte[128];
  		int len = -1;
  		outStream = new ByteArrayOutputStream();
  		while((len  = inputStream.read(buff)) != -1)
  		{
  			outStream.write(buff, 0, len);
  		}
  		outStream.flush();
  		// The bytes are decoded with the platform default charset.
  		result = new String(outStream.toByteArray());
  	} catch (MalformedURLException e) {
  		e.printStackTrace();
  	} catch (IOException e) {
  		e.printStackTrace();
  	} finally {
  		try {
  			if(outStream != null)
  			{
  				outStream.close();
  			}
  			if(inputStream != null)
  			{
  				inputStream.close();
  			}
  			if(conn != null)
  			{
  				conn.disconnect();
  			}
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
  	}
  	return result;
  }

}
