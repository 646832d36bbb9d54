/*
 * Caches the home-page news list as a JSON array file under SmartyaApp.appPath and removes image
 * files that no longer belong to any news item. saveNews first calls deleteNewsImageOutOfDate,
 * which reads the previous cache through getLocalNews. It deletes each old image whose file name
 * is absent from the new list, then writes the new list to the file. getLocalNews rebuilds News
 * objects from that file, and getLocalBitmap decodes a stored image.
 */
package com.selrivia.smartya.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.News;
import com.polyvi.xface.util.XFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存首页新闻内容
 */
public class NewsSaveUtil {
	/** 首页新闻内容保存文件名称 */
	private static final String NEWS_SAVE_FILE_NAME = "news_save_file";
	
	private static String readFileContent(String filePath) {
		return XFileUtils.readFileContent(filePath);
	}
	
	private static boolean writeFileContent(String filePath,
			String content) {
		XFileUtils.createFile(filePath);
		return XFileUtils.writeFileByString(filePath, content);
	}
	
	/**
	 * Deletion must run before the write, because it needs the previously cached list to know
	 * which images were in use.
	 */
	public static void saveNews(List<News> newsList) {
		NewsSaveUtil.deleteNewsImageOutOfDate(newsList);
		JSONArray newsJsonArr;
		try {
			newsJsonArr = new JSONArray();
			for (int i = 0; i < newsList.size(); i++) {
				News news = newsList.get(i);
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id", news.getId());
				jsonObj.put("title", news.getTitle());
				jsonObj.put("date", news.getDate());
				jsonObj.put("content", news.getContent());
				// Only the first url is kept. org.json removes a key put with a null value, so an
				// item without urls is saved with no urls key at all.
				if (news.getUrls().length > 0) {
					jsonObj.put("urls", news.getUrls()[0]);
				} else {
					jsonObj.put("urls", null);
				}
				jsonObj.put("resource", news.getResource());
				newsJsonArr.put(jsonObj);
			}
			NewsSaveUtil.writeFileContent(
					SmartyaApp.appPath + File.separator + NEWS_SAVE_FILE_NAME,
					newsJsonArr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取保存的新闻内容
	 * @return List<News> 之前保存的新闻内容
	 */
	public static List<News> getLocalNews() {
		// Returns null for a missing file, an empty array or invalid JSON, and a list otherwise.
		String data = 
				NewsSaveUtil.readFileContent(
						SmartyaApp.appPath + File.separator + NEWS_SAVE_FILE_NAME);
		if (data == null) {
			return null;
		} else {
			try {
				JSONArray newsJsonArr = new JSONArray(data);
				if (newsJsonArr.length() == 0) {
					return null;
				}
				List<News> newsList = new ArrayList<News>();
				for (int i = 0; i < newsJsonArr.length(); i++) {
					JSONObject jsonObj = (JSONObject) newsJsonArr.get(i);
					if (jsonObj != null)  {
						String id = jsonObj.getString("id");
						String title = jsonObj.getString("title");
						String date = jsonObj.getString("date");
						String content = jsonObj.getString("content");
						String urls = null;
						try {
							// Throws when the key was dropped on save. The exception is caught, so
							// urls stays null and the item gets an empty url array.
							urls = jsonObj.getString("urls");
						} catch (JSONException e) {
							// 没有图片url
						}
						String resource = jsonObj.getString("resource");
						News news = null;
						if (urls == null) {
							news = new News(id, title, content, new String[]{}, resource, date);
						} else {
							news = new News(id, title, content, new String[] {urls}, resource, date);
						}
						newsList.add(news);
					}
				}
				return newsList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	/**
	 * 删除文件
	 * @param path 需要删除的文件的路径
	 */
	private static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * 删除过时的新闻图片
	 * @param newsList 当前获取的最新新闻列表
	 * 用于获取哪些图片已经过时
	 */
	private static void deleteNewsImageOutOfDate(List<News> newsList) {
		// Example: an old image url ending in /a.jpg gives a.jpg. If no new item's first url also
		// ends in a.jpg, the file appPath/a.jpg is deleted.
		List<News> oldNewsList = NewsSaveUtil.getLocalNews();
		if (oldNewsList != null) {
			for (int i = 0; i < oldNewsList.size(); i++) {
				News news = oldNewsList.get(i);
				String[] urls = news.getUrls();
				if (urls.length > 0) {
					String url = urls[0];// 图片的url
					String[] t = url.split("/");
					String fileName = t[t.length - 1];
					if (NewsSaveUtil.isNewsImageOutOfDate(fileName, newsList)) {
						NewsSaveUtil.deleteFile(
							SmartyaApp.appPath + File.separator + fileName);
					}	
				}				
			}
		}
	}
	
	/**
	 * 判断新闻图片是否过时
	 * @param fileName 图片名称
	 * @param newsList 最新的新闻列表 用于匹对图片是否在新闻列表中出现
	 * @return
	 */
	private static boolean isNewsImageOutOfDate(String fileName, List<News> newsList) {
		// Matches on the last path segment only, so two urls ending in the same file name count as
		// the same image. Returns true when nothing matches, including for an empty list.
		for (int i = 0; i < newsList.size(); i++) {
			News news = newsList.get(i);
			String[] urls = news.getUrls();
			if (urls.length > 0) {
				String url = urls[0];// 图片的url
				String[] t = url.split("/");
				String n_fileName = t[t.length - 1];
				if (fileName.equals(n_fileName)) {
					return false;
				}
			}
		}
		return true;
	}
	

	/** 
     * 读取本地图片 
     *  
     * @param filePath 
     * @return 
     */  
    public static Bitmap getLocalBitmap(String filePath) {  
         // Try-with-resources closes the stream after decoding. A missing file throws
         // FileNotFoundException, an IOException, and yields null, and decodeStream also returns
         // null for data it cannot decode.
         try (FileInputStream fis = new FileInputStream(filePath)) {  
             return BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片         
               
        } catch (IOException e) {  
             e.printStackTrace();  
             return null;  
        }  
    } 
}
