/*
 * Builds signed weather API URLs, fetches one data type per call over HTTP and parses the body
 * into objects the caller passes in. observe, forecast3d and index all take the same path:
 * gethttpData sets the static errorcode, a parser keeps or replaces it, and a per-area cache file
 * is read when that code is not 200. errorcode is shared by every method and overwritten on each
 * call. Callers can read the outcome from the return value or from errorcode afterwards.
 */
package com.selrivia.smartya.network;

import android.util.Base64;

import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.CurWeather;
import com.selrivia.smartya.content.Forecast;
import com.selrivia.smartya.content.WeatherIndex;
import com.polyvi.xface.util.XFileUtils;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches observe, three-day forecast and index data, caches each raw response that parses per area
 * under SmartyaApp.appPath, and falls back to that cache when the request does not return 200 or
 * its body does not parse.
 */
public class XWeather {
	/**
	 * Secret that getkey uses as the HMAC-SHA1 key.
	 */
	static String kPrivateKey = "YOUR_PRIVATE_KEY";
	/**
	 * Full app id: it appears only in the string that gets signed, never in the request URL
	 * itself.
	 */
	static String kAppId = "YOUR_APP_ID";
	/**
	 * Id sent as the appid parameter of the request that is actually made.
	 */
	static String kAppIdShort ="YOUR_APP_ID_SHORT";
	static String kAreaid = "101271701";
	static String kTypeObserve ="observe";
	static String kTypeForecast = "forecast3d";
	static String kTypeIndex = "index";
	/**
	 * Outcome of the latest call, starting at 200. The codes are 200 for success and the HTTP
	 * status when the server answers otherwise. -1 means the request threw; -2, -3 and -4 mean the
	 * observe, forecast or index body failed to parse.
	 */
	public  static int errorcode = 200;
	
	 /**
	  * Returns the raw 20-byte HMAC-SHA1 of value under key, with both strings converted using the
	  * platform default charset. Any exception from the crypto provider is rethrown unchecked, so
	  * callers never receive null.
	  */
	 public static byte[] hmac_sha1(String value, String key) {
		 try {  
	            byte[] keyBytes=key.getBytes();           
	            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");  
	 
	            Mac mac = Mac.getInstance("HmacSHA1");  	           
	            mac.init(signingKey);

	            return mac.doFinal(value.getBytes());
	        } catch (Exception e) {  
	            throw new RuntimeException(e);  
	        } 
	}
	 /**
	  * Base64 of the 20-byte digest with NO_WRAP is 28 characters ending in one '='. URL-encoding
	  * it lets '+', '/' and '=' travel as a query value. The signature is also printed to standard
	  * output.
	  */
	 static String getkey(String data){
		 String signature = "";
		 byte[] res = hmac_sha1( data, kPrivateKey);
		 signature = new String(Base64.encode(res, Base64.NO_WRAP));
		 System.out.print(signature);
		 return URLEncoder.encode(signature);
		 	
	 }
	 /**
	  * Both URLs put areaid, type and date in the same order. The signed one carries kAppId; the
	  * returned one carries kAppIdShort and gains the key parameter.
	  */
	 static String urlForDate( String date, String type, String areaId) {
		    String data = String.format("http://webapi.weather.com.cn/data/?areaid=%s&type=%s&date=%s&appid=%s",areaId, type, date, kAppId);
		    String key = getkey(data);
		    return String.format("http://webapi.weather.com.cn/data/?areaid=%s&type=%s&date=%s&appid=%s&key=%s",areaId, type, date, kAppIdShort, key);		    
		}
	 /**
	  * Stamps the request with the current local time to the minute (yyyyMMddHHmm), so the
	  * signature changes every minute. Returns the UTF-8 body only on status 200, and otherwise
	  * returns an empty string.
	  */
	 static String gethttpData(String type,String areaId) {
		  DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");   
		  String currenttime = df.format(new Date());
		  String url = urlForDate(currenttime,type,areaId);		 
		  
		  String weatherResult ="";
		  HttpGet httpRequest = new HttpGet(url);
		  ThreadSafeClientConnManager cm = null;
		  try{
			  BasicHttpParams httpParams = new BasicHttpParams(); 
			  ConnManagerParams.setTimeout(httpParams, 60000);
			  ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10)); 
			  ConnManagerParams.setMaxTotalConnections(httpParams, 10); 
			  HttpConnectionParams.setSoTimeout(httpParams, 60000);
			  HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			  HttpConnectionParams.setTcpNoDelay(httpParams, true); 
			  HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			  SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			  schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
			  cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			  HttpClient httpClient = new DefaultHttpClient(cm, httpParams);  
			  
			  HttpResponse httpResponse = httpClient.execute(httpRequest);
			  int statusCode = httpResponse.getStatusLine().getStatusCode();
			  if(statusCode == 200){
				 
			   weatherResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			   // Set explicitly because otherwise errorcode would still hold the previous call's
			   // failure.
			   errorcode = 200;
			  }			  
			  else
				  errorcode = statusCode;
		  }catch (Exception e) {  
			    e.printStackTrace();				
				// Any exception maps to -1, including a timeout or a failure while reading the
				// body after a 200.
				errorcode = -1;
		  } finally {
			  // cm is null only if building it threw; shutting it down releases its connections.
			  if(cm != null)
				  cm.shutdown();
		  }
		 return weatherResult;		
	 }
	 
	 
	/**
	 * On 200 the fresh body is parsed and, when it parses, written to <appPath><areaId>observe.dat.
	 * On any other status, or when it does not parse, the last cached body is parsed instead.
	 * Returns the final errorcode.
	 */
	public static int observe(CurWeather curdata,String areaId ){		
		 String weatherResult = gethttpData(kTypeObserve,areaId);
		 if(errorcode == 200){
			 // observeparser returns errorcode unchanged on success, so 200 survives only when the
			 // fresh body parsed.
			 errorcode = observeparser(curdata,weatherResult);
			 if(errorcode == 200)
				 XFileUtils.writeFileByString(SmartyaApp.appPath +areaId + "observe.dat", weatherResult);
			 // This is a separate check rather than an else, so a 200 response whose body fails to
			 // parse also falls back to the cache.
			 if(errorcode != 200){
				String olddata =  XFileUtils.readFileContent(SmartyaApp.appPath+areaId+"observe.dat");
				if(olddata != null)
					errorcode = observeparser(curdata,olddata);
			 }
		
		 }
		 else{
			 //服务器没正常或者网络链接异常，选择从缓存文件读取旧的数据
			 String olddata =  XFileUtils.readFileContent(SmartyaApp.appPath + areaId + "observe.dat");
			 // With no cache content, errorcode keeps the fetch failure code.
			 if(olddata != null)
				 errorcode = observeparser(curdata, olddata);
		 }
		 	return errorcode;
	}
	/**
	 * Copies five fields from the object under "l" into curdata. On any exception it sets -2 and
	 * leaves the fields already copied. Otherwise it returns errorcode as it stood. So a
	 * successful cache parse after a fetch that gave -1 still returns -1, which tells the caller
	 * the data is not fresh.
	 */
	public static int observeparser(CurWeather curdata,String weatherResult){
		 // With null curdata nothing is parsed and 0 is returned, and errorcode is left untouched.
		 if(curdata == null)
			 return 0;
		 try{
		   JSONObject data = (JSONObject)new JSONObject(weatherResult).get("l");
		   curdata.temperature = data.getString("l1");
		   curdata.humidity = data.getString("l2");
		   curdata.wind = data.getInt("l3");
		   curdata.winddirection = data.getInt("l4");
		   curdata.time = data.getString("l7");
		 }catch (Exception e) {  
			    errorcode = -2;	    
		}
		return errorcode;
	}
	/**
	 * Same flow as observe for the three-day forecast. Entries are appended to infos, and the
	 * cache is <appPath><areaId>forecast3d.dat.
	 */
	public static int forecast3d(List<Forecast> infos,String areaId ){		
		 String weatherResult = gethttpData(kTypeForecast,areaId);
		 if(errorcode == 200){
			 errorcode = forecast3dParser(infos,weatherResult);
			 if(errorcode == 200)
				 XFileUtils.writeFileByString(SmartyaApp.appPath +areaId + "forecast3d.dat", weatherResult);
			 // No clear is needed before this cache parse, because a failed forecast3dParser has
			 // already emptied infos.
			 if(errorcode != 200){
				String olddata =  XFileUtils.readFileContent(SmartyaApp.appPath + areaId + "forecast3d.dat");
				if(olddata != null)
					errorcode = forecast3dParser(infos,olddata);
			 }
		
		 }
		 else{
			 //服务器没正常或者网络链接异常，选择从缓存文件读取旧的数据
			 String olddata =  XFileUtils.readFileContent(SmartyaApp.appPath+areaId+"forecast3d.dat");
			 if(olddata != null)
				 errorcode = forecast3dParser(infos, olddata);
		 }
		 	return errorcode;
	}
	/**
	 * Appends one Forecast per element of f.f1. The get calls for "c" and "f0" throw when those
	 * keys are absent, even though their values are discarded. On any failure infos is emptied
	 * completely, including entries it held before the call, and errorcode becomes -3.
	 */
	public static int forecast3dParser(List<Forecast> infos,String weatherResult ){
		
		 try{
			 JSONObject jsonObj = new JSONObject(weatherResult);	
			 JSONObject object = (JSONObject)jsonObj.get("c");
	       	 JSONObject weatherdata = (JSONObject) jsonObj.get("f");
	       	 weatherdata.getString("f0");
	       	 JSONArray data = (JSONArray) weatherdata.get("f1");
		     for(int i = 0; i<data.length();++i){
		    	 JSONObject jobj = (JSONObject)data.get(i);
		    	 // fa, fe and fg may be empty strings, which become -1: fa "" gives dayid -1,
		    	 // while fa "3" gives 3. fb, ff and fh must always parse as ints.
		    	 int dayid = -1;
		    	 if(!jobj.getString("fa").isEmpty())
		    		 dayid = jobj.getInt("fa");
		    	
		    	 int nightid = jobj.getInt("fb");
			     String daytemp = jobj.getString("fc");
			     String nighttemp = jobj.getString("fd");
			     
			     int daydirect = -1;
			     if(!jobj.getString("fe").isEmpty())
			    	 daydirect = jobj.getInt("fe");
			     
			     int nightdirect = jobj.getInt("ff");
			     int daywind = -1;
			     if(!jobj.getString("fg").isEmpty())
			        daywind = jobj.getInt("fg");
			     int nightwind = jobj.getInt("fh");
			     String sun = jobj.getString("fi");
			     
			     Forecast item = new Forecast(dayid,nightid,daytemp,nighttemp,daydirect,nightdirect,daywind,nightwind,sun);
			     infos.add(item);
		     }
	     }catch (Exception e) {  
	    	 infos.clear();
	    	 errorcode = -3;	    
	    }
		return errorcode;
	}
	
	/**
	 * Same flow as observe for the index list, cached as <appPath><areaId>index.dat.
	 */
	public static int index(List<WeatherIndex> infos,String areaId ){		
		 String weatherResult = gethttpData(kTypeIndex,areaId);
		 if(errorcode == 200){
			 errorcode = indexParser(infos,weatherResult);
			 if(errorcode == 200)
				 XFileUtils.writeFileByString(SmartyaApp.appPath +areaId + "index.dat", weatherResult);
			 if(errorcode != 200){
				String olddata =  XFileUtils.readFileContent(SmartyaApp.appPath +areaId + "index.dat");
				if(olddata != null){
					// Drops the entries that the failed body added before the cache is read.
					infos.clear();
					errorcode = indexParser(infos,olddata);
				}
			 }
		
		 }
		 else{
			 //服务器没正常或者网络链接异常，选择从缓存文件读取旧的数据
			 String olddata =  XFileUtils.readFileContent(SmartyaApp.appPath+areaId+"index.dat");
			 // infos still holds only what the caller passed in, since no fresh body was parsed on
			 // this path.
			 if(olddata != null)
				 errorcode = indexParser(infos, olddata);
		 }
		 	return errorcode;
	}
	
	/**
	 * Appends one WeatherIndex per element of array "i", reading all five fields as strings. On
	 * failure it sets -4 but keeps entries already appended, unlike forecast3dParser; this is why
	 * index clears infos before parsing the cache.
	 */
	public static int indexParser(List<WeatherIndex> infos,String weatherResult ){
		
		 try{
			 
			 JSONArray data = (JSONArray)new JSONObject(weatherResult).get("i");
			
			 for(int i = 0; i<data.length();++i){
		    	 JSONObject jobj = (JSONObject)data.get(i);
		    	
		    	 String shorter = jobj.getString("i1");
		    	 String name = jobj.getString("i2");
		    	 String alias = jobj.getString("i3");
		    	 String level = jobj.getString("i4");
		    	 String content = jobj.getString("i5");
		    	 
		    	 WeatherIndex item = new WeatherIndex( shorter,name, alias,level,content);
		    	 infos.add(item);
			 }
	     }catch (Exception e) {  
	    	 errorcode = -4;	    
	    }
		return errorcode;
	}
}
