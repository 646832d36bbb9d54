/*
 * Static client for the app's own server. Each public method builds a JSON request, sends it
 * through a Transfer object to a path under ya_host, and copies the reply into the caller's
 * objects, lists or the joex JSON. init must run first, because it fills ya_host and ya_key from
 * the app configuration; without it every URL starts with the text "null". Most calls send a u_id
 * header holding the user id encrypted by getEncode, plus the u_s value in clear. The int result
 * mixes the transfer status when it is not 200, the server's own "code" field, and
 * ERROR_JSON_EXCEPTION when the reply cannot be read.
 */
package com.selrivia.smartya.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.ServerEntry;
import com.selrivia.smartya.content.Account;
import com.selrivia.smartya.content.Accumulationfund;
import com.selrivia.smartya.content.Advertisement;
import com.selrivia.smartya.content.BasePayUser;
import com.selrivia.smartya.content.Bill;
import com.selrivia.smartya.content.Coupon;
import com.selrivia.smartya.content.CouponGift;
import com.selrivia.smartya.content.CouponItem;
import com.selrivia.smartya.content.CurWeather;
import com.selrivia.smartya.content.ElecUser;
import com.selrivia.smartya.content.Electro;
import com.selrivia.smartya.content.Endowmentinsurance;
import com.selrivia.smartya.content.Forecast;
import com.selrivia.smartya.content.GasUser;
import com.selrivia.smartya.content.MayorMailbox;
import com.selrivia.smartya.content.Medicalinsurance;
import com.selrivia.smartya.content.MovieConvertTicket;
import com.selrivia.smartya.content.MyMovieTicket;
import com.selrivia.smartya.content.News;
import com.selrivia.smartya.content.Notice;
import com.selrivia.smartya.content.Order;
import com.selrivia.smartya.content.PaymentHistory;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.content.PrePaymentSet;
import com.selrivia.smartya.content.PushInfo;
import com.selrivia.smartya.content.Selfhelp;
import com.selrivia.smartya.content.TVUser;
import com.selrivia.smartya.content.TVUserPurchasedBiz;
import com.selrivia.smartya.content.UsedWater;
import com.selrivia.smartya.content.Water;
import com.selrivia.smartya.content.WaterUser;
import com.selrivia.smartya.content.WeatherIndex;
import com.selrivia.smartya.util.Signature;
import com.selrivia.smartya.util.XCryptor;
import com.polyvi.xface.util.XStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state shared by every caller: the hosts and keys set by init and setHost, the
 * path in tvUrl and the cached default logo. Each method returns only after its exchange has
 * finished and its reply has been read, so callers keep these calls off the main thread.
 */
public class NetWorking {
	/**
	 * Tag for every Log.d call below; the account, coupon, order and movie methods log their full
	 * request parameters and raw response texts under it.
	 */
	private static final String TAG = "yaan";
	
	// 服务返回码	
	public static final int ERROR_JSON_EXCEPTION = -1011; // JSON解析异常
	/**
	 * Used both for the HTTP status that trans returns and for the server's "code" field, which is
	 * why every method can test the same value after either stage and then return whichever one it
	 * holds.
	 */
	public static final int ERROR_OK = 200; // 成功
	public static final int ERROR_UID_NOTEXIT = 303; // 用户ID不存在
	public static final int ERROR_USER_NUM_NOTEXIST = 3; // 缴费账号不存在
	/**
	 * The account readers getMyTvUser, getMyWaterUser, getMyElectroUser and getMyGasUser, and
	 * uPAccount, treat this code like 200 and still read the data that comes with it, so a caller
	 * can get ERROR_OK back together with a partial list.
	 */
	public static final int ERROR_USERNUM_NOTEXIST = 2; // 有缴费账号不存在
	public static final int ERROR_USER_NUM_EXIST = 4; // 缴费账号已经存在
	public static final int ERROR_SERVER_EXCEPTION = 5; // 服务器异常
    protected static final int ENETSWITCH = 2;
    /**
     * The e_ fields are copied from the BizCircle server entry by setHost, so they change every
     * time init or userLogin runs; they are static, protected and shared by all callers.
     */
    protected static String e_hostUrl;
    protected static String e_sig;
    protected static String e_user_id;
    protected static String e_auth_key;
    protected static String e_pwd_key;
	/**
	 * Base URL, the smartya server url followed by "sy/client/"; every request path in this class
	 * is appended to it, e.g. "userLogin.do" or "moblie/electricity.do", so it must end with a
	 * slash as built here.
	 */
	protected static String ya_host;
	/**
	 * Key text passed to getEncode for the u_id header, phone numbers and passwords. A null or
	 * empty value makes getEncode return its input unchanged, so these values would then go out in
	 * clear.
	 */
	public static String ya_key;
	private static boolean isSimulator = false;
	/**
	 * Fallback image shared by all getBitMap calls; it stays null until the first fallback and is
	 * then built once by getDefaultLogo and reused for the life of the process.
	 */
	private static Bitmap defaultLogo = null;
	/**
	 * Path of the TV ("sarft") service, appended to ya_host by getMyTvUser, uPAccount,
	 * deleteAccount, createOrder and getPrePaymentSet; it is public and not final, so assigning it
	 * redirects all of these at once.
	 */
	public static String tvUrl = "sarft.do";
	
	/**
	 * Must run before any request. It loads the BizCircle fields through setHost and then builds
	 * ya_host and ya_key from the smartya server entry of the system configuration. Calling it
	 * again reads the configuration afresh and overwrites all of these static fields, which every
	 * later call then uses.
	 */
	public static void init()
	{
		setHost();
		ya_host = SmartyaApp.getInstance().getSysConfig().getSmartyaServer().url + "sy/client/";
		ya_key = SmartyaApp.getInstance().getSysConfig().getSmartyaServer().authKey;
	}

	// 用户登录
	public static int userLogin(Personalinfo info, String phone, String pwd) {
		// The url is taken from ya_host before setHost runs; setHost only writes the e_ fields, so
		// this order does not change the address used here.
		final String url = ya_host + "userLogin.do";
		setHost();
		JSONObject param = new JSONObject();
		try {
			// Phone and password go out DES-encrypted and hex-encoded. If getEncode fails it
			// returns null, and org.json's put with a null value removes the key, so the field
			// would then be missing from the request rather than sent as null.
			param.put("phone", getEncode(phone, ya_key));
			param.put("password", getEncode(pwd, ya_key));
			param.put("sys_type", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Transfer trans = new Transfer(url);
		trans.trans(param);// 请求发送两次，以第二次结果为准
		int retcode = trans.trans(param);
		// A status other than 200 from trans is returned to the caller unchanged, so a failed
		// transfer reports the transport's value instead of a server code.
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				// The server puts its status in "code" as a string; if it arrives as a JSON number
				// the cast throws ClassCastException, and the catch below turns that, like a
				// NumberFormatException from parseInt, into ERROR_JSON_EXCEPTION.
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					// Every field of "data" is read with get, which throws when a key is absent.
					// Since all reads happen before setId and setAccount, a reply missing any
					// field leaves info exactly as it was and the call returns
					// ERROR_JSON_EXCEPTION.
					JSONObject data = (JSONObject) jsonObj.get("data");
					String u_id = (String) data.get("u_id");
					String u_s = (String) data.get("u_s");
					String e_id = (String) data.get("e_id");
					String nick_name = (String) data.get("nick_name");
					String email = (String) data.get("email");
					String avatar = (String) data.get("avatar");
					String phones = (String) data.get("phone");
					String m_id = (String) data.get("m_id");
					// setId takes the user id, e_id, the session value u_s and m_id in that order;
					// getUser follows the same order when it stores its own key argument in the
					// session position.
					info.setId(u_id, e_id, u_s, m_id);

					Account account = new Account(phones,email,nick_name,"",avatar,false);
					info.setAccount(account);
				}
			} catch (Exception e) {				
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 用户注册
	public static int userRegister(Personalinfo info, String phone,String pwd, String verifyCode, String nickName) {
		final String url = ya_host + "userRegister.do";
		JSONObject param = new JSONObject();
		try {
			param.put("phone", getEncode(phone, ya_key));
			param.put("password", getEncode(pwd, ya_key));
			param.put("identify_code", verifyCode);
			param.put("sys_type", "1");
			param.put("nick_name", nickName);
		} catch (Exception e) {

		}

		Transfer trans = new Transfer(url);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					String u_id = (String) data.get("u_id");
					String u_s = (String) data.get("u_s");
					String e_id = (String) data.get("e_id");
					String nick_name = (String) data.get("nick_name");
					String email = (String) data.get("email");
					String avatar = (String) data.get("avatar");
					String phones = (String) data.get("phone");
					String m_id = (String) data.get("m_id");
					info.setId(u_id, e_id, u_s, m_id);

					Account account = new Account(phones,email,nick_name,"",avatar,false);
					info.setAccount(account);

					// retcode already equals 200 here; the assignment only restates success after
					// info has been filled.
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				e.printStackTrace();
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 修改密码
	public static int resetPassword(String oldp, String newp, String uid, String key) {
		final String url = ya_host + "resetPassword.do";
		JSONObject param = new JSONObject();
		try {
			param.put("old_password", getEncode(oldp, ya_key));
			param.put("new_password", getEncode(newp, ya_key));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		// The user id goes in the header encrypted with ya_key; u_s is sent exactly as the caller
		// passes it. Every authenticated call below repeats these two headers.
		trans.setRequestHeader("u_id", getEncode(uid, ya_key));
		trans.setRequestHeader("u_s", key);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			// Set before parsing so that any exception swallowed by the empty catch below leaves
			// ERROR_JSON_EXCEPTION as the result rather than the transport's 200.
			retcode = ERROR_JSON_EXCEPTION;
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
			} catch (Exception e) {
			}
		}
		return retcode;
	}

	// 修改用户头像
	public static int updateUserAvatar(File file, Account info, String uid, String key) {
		final String url = ya_host + "updateUserAvatar.do";
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(uid, ya_key));
		trans.setRequestHeader("u_s", key);
		// uploadFile takes the place of trans for this call, so no JSON parameters are built or
		// sent; the same headers still identify the user.
		int retcode = trans.uploadFile(file);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject obj = (JSONObject) jsonObj.get("data");
					String avatar = (String) obj.get("avatar_path");
					info.setPhoto(avatar);
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 修改用户信息
	public static int updateUserInfo(String nick_name, String email, String uid, String key) {
		final String url = ya_host + "updateUserInfo.do";
		JSONObject param = new JSONObject();
		try {
			param.put("nick_name", nick_name);
			param.put("email", email);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(uid, ya_key));
		trans.setRequestHeader("u_s", key);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			retcode = ERROR_JSON_EXCEPTION;
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
			} catch (Exception e) {
			}
		}
		return retcode;
	}
	
	
	// 获取用户信息
	public static int getUser(Personalinfo info, String u_id, String key) {
		final String url = ya_host + "getUser.do";
		// The body is an empty JSON object; the two headers alone tell the server whose profile to
		// return.
		JSONObject param = new JSONObject();
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", key);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					
					String e_id = (String) data.get("e_id");
					String nick_name = (String) data.get("nick_name");
					String email = (String) data.get("email");
					String avatar = (String) data.get("avatar");
					String phones = (String) data.get("phone");
					String m_id = (String) data.get("m_id");
					info.setId(u_id, e_id, key, m_id);

					Account account = new Account(phones,email,nick_name,"",avatar,false);
					info.setAccount(account);
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 获取推荐列表
	public static int getRecommends(List<News> news, String u_id, String u_s) {
		final String url = ya_host + "getRecommends.do";
		JSONObject param = new JSONObject();
		try {
			param.put("page_size", "20");
			param.put("page_index", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					JSONArray dataList = (JSONArray) data.get("dataList");
					// Each item has its own try, so an item missing a key is dropped while the
					// others are kept, and the call still ends with ERROR_OK.
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							String id = jobj.getString("id");
							String title = jobj.getString("title");
							String date = jobj.getString("date");
							String content = jobj.getString("content");
							String resource = jobj.getString("resource");
							
							JSONArray urlList = (JSONArray) jobj.get("urls");
							// urls is sized from the JSON array, so an item with an empty "urls"
							// array gets a zero-length array rather than null; a missing "urls"
							// key drops the item.
							String urls[] = new String[urlList.length()];
							for (int j = 0; j < urlList.length(); ++j) {
								urls[j] = (String) urlList.get(j);
							}
							
							News newsInfo = new News(id, title, content, urls, resource, date);
							news.add(newsInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached even when every item was dropped, so ERROR_OK with an empty list
					// does not prove that the server sent no items.
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 获取消息列表
	public static int getPush(List<PushInfo> infos, String u_id, String u_s, String pushType) {
		final String url = ya_host + "getPush.do";
		JSONObject param = new JSONObject();
		try {
			param.put("type", pushType);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					JSONArray dataList = (JSONArray) data.get("dataList");
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							String id = jobj.getString("id");
							String title = jobj.getString("title");
							String date = jobj.getString("date");
							String content = jobj.getString("content");
							// getInt also accepts a numeric string, so "type" and "isimportant"
							// may arrive as either "3" or 3.
							int type = jobj.getInt("type");
							String nid = jobj.getString("nid");
							int isImportant = jobj.getInt("isimportant");
							PushInfo info = new PushInfo(id, title, content, type, date, false, nid, isImportant, 10);
							infos.add(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 通知列表
	public static int getNotice(List<Notice> infos, Personalinfo pinfo, int curindex) {
		final String url = ya_host + "getNotice.do";
		JSONObject param = new JSONObject();
		try {
			param.put("page_size", "20");
			// page_size goes out as the string "20" while page_index goes out as a JSON number.
			param.put("page_index", curindex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(pinfo.getUId(), ya_key));
		trans.setRequestHeader("u_s", pinfo.getSId());

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");

					// dataTotal is read strictly before the list, so a reply without it fails the
					// whole call and adds nothing.
					pinfo.noticeTotal = data.getInt("dataTotal");
					JSONArray dataList = (JSONArray) data.get("dataList");
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							String id = jobj.getString("id");
							String title = jobj.getString("title");
							String date = jobj.getString("date");
							String content = jobj.getString("content");
							String picurl = jobj.getString("url");
							String isImportant = jobj.getString("isimportant");
							Notice info = new Notice(id, title, content, picurl, date, isImportant);
							infos.add(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 获取通知
	public static int getNoticeInfo(String id, Notice info, String u_id, String u_s) {
		final String url = ya_host + "getNoticeInfo.do";
		JSONObject param = new JSONObject();
		try {
			param.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					try {
						String title = data.getString("title");
						String date = data.getString("date");
						String content = data.getString("content");
						String picurl = data.getString("url");
						String isImportant = data.getString("isimportant");
						info.setNotice(id, title, content, picurl, date, isImportant);
						retcode = ERROR_OK;
					} catch (Exception e) {
						e.printStackTrace();
						retcode = ERROR_JSON_EXCEPTION;
					}
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 新闻列表
	public static int getNews(List<News> news, Personalinfo pinfo, int curindex) {
		final String url = ya_host + "getNews.do";
		JSONObject param = new JSONObject();
		try {
			param.put("page_size", "20");
			param.put("page_index", curindex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(pinfo.getUId(), ya_key));
		trans.setRequestHeader("u_s", pinfo.getSId());
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					pinfo.newsTotal = data.getInt("dataTotal");
					
					JSONArray dataList = (JSONArray) data.get("dataList");
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							String id = jobj.getString("id");
							String title = jobj.getString("title");
							String date = jobj.getString("date");
							String content = jobj.getString("content");
							String resource = jobj.getString("resource");
							
							JSONArray urlList = (JSONArray) jobj.get("urls");
							String urls[] = new String[urlList.length()];
							for (int j = 0; j < urlList.length(); ++j) {
								urls[j] = (String) urlList.get(j);
							}
							
							News newsInfo = new News(id, title, content, urls, resource, date);
							news.add(newsInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 获取新闻详情
	public static int getNewsInfo(String id, News info, String u_id, String u_s) {
		final String url = ya_host + "getNewsInfo.do";
		JSONObject param = new JSONObject();
		try {
			param.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					try {
						String title = data.getString("title");
						String date = data.getString("date");
						String content = data.getString("content");
						String resource = data.getString("resource");
						
						JSONArray urlList = (JSONArray) data.get("urls");
						String urls[] = new String[urlList.length()];
						for (int j = 0; j < urlList.length(); ++j) {
							urls[j] = (String) urlList.get(j);
						}
						
						// No explicit ERROR_OK follows: retcode already holds the server's 200
						// from the check above, and the inner catch replaces it on failure.
						info.setNews(id, title, content, urls, resource, date);
					} catch (Exception e) {
						e.printStackTrace();
						retcode = ERROR_JSON_EXCEPTION;
					}
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}
	
	// 市长信箱
	public static int getCityMailbox(List<MayorMailbox> infos, Personalinfo pinfo, String mailType, int page_size, int page_index) {
		final String url = ya_host + "getMayorMailboxList.do";
		JSONObject param = new JSONObject();
		try {
			param.put("type", mailType);
			param.put("page_size", page_size);
			param.put("page_index", page_index);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(pinfo.getUId(), ya_key));
		trans.setRequestHeader("u_s", pinfo.getSId());

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					if (data == null) {
						retcode = 0;
						return retcode;
					}

					int dataTotal = data.getInt("dataTotal");
	                // mailType must not be null: equals on null throws, and the outer catch then
	                // reports ERROR_JSON_EXCEPTION after the request has already been made.
	                if(mailType.equals("-1")) {
	                	pinfo.mail1Total = dataTotal;
	                } else if(mailType.equals("-2")) {
	                	pinfo.mail2Total = dataTotal;
	                } else {
	                	pinfo.mail3Total = dataTotal;
	                }
	                
					JSONArray dataList = (JSONArray) data.get("dataList");
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							// The constructor receives the raw item, and the fields below are then
							// set from it again with strict getters, so any missing key drops the
							// item. mtype arrives as text and is parsed, so a non-numeric value
							// drops it as well.
							MayorMailbox info = new MayorMailbox(jobj);
							info.name = jobj.getString("name");
							info.address = jobj.getString("address");
							info.phone = jobj.getString("phone");
							info.type = jobj.getString("type");
							info.mtype = Integer.parseInt(jobj.getString("mtype"));
							info.sort = jobj.getString("sort");
							info.select = jobj.getString("select");
							info.secret = jobj.getInt("secret");
							info.title = jobj.getString("title");
							info.content = jobj.getString("content");
							info.summary = jobj.getString("summary");
							info.time = jobj.getString("time");
							infos.add(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 提交意见或建议
	public static int addQuiz(String mtype, String sort, String title, String content, String u_id, String u_s) {
		final String url = ya_host + "addQuiz.do";
		JSONObject param = new JSONObject();
		try {
			param.put("mtype", mtype);
			param.put("sort", sort);
			param.put("title", title);
			param.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			retcode = ERROR_JSON_EXCEPTION;
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
			} catch (Exception e) {
			}
		}
		return retcode;
	}

	// 提交提醒
	int addReminder(int type, String identifyCode, int day, int nf, int nf1, String u_id, String u_s) {
		final String url = ya_host + "addReminder.do";
		JSONObject param = new JSONObject();
		try {
			param.put("type", Integer.toString(type));
			param.put("identifyCode", identifyCode);
			param.put("day", Integer.toString(day));
			param.put("nf", Integer.toString(nf));
			param.put("nf1", Integer.toString(nf1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			retcode = ERROR_JSON_EXCEPTION;
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
			} catch (Exception e) {
			}
		}
		return retcode;
	}

	// 获取自助服务网点
	public static int getSelfhelp(List<Selfhelp> infos, String u_id, String u_s) {
		final String url = ya_host + "getSelfhelp.do";
		JSONObject param = new JSONObject();

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					JSONArray dataList = (JSONArray) data.get("dataList");
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							String name = jobj.getString("name");
							String address = jobj.getString("address");
							// Only the exact pair \r\n is removed, e.g. "No. 1\r\nEast Gate"
							// becomes "No. 1East Gate"; a lone \n or \r stays in the text.
							address = address.replace("\r\n", "");
							double longitude = jobj.getDouble("longitude");
							double latitude = jobj.getDouble("latitude");
							String telephone = jobj.getString("telephone");
							Selfhelp info = new Selfhelp(name, address, longitude, latitude, telephone);
							infos.add(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}

	// 获取图像
	public static Bitmap getBitMap(Context c, String url) {
		Bitmap bitmap = null;
		final URL myFileUrl;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			bitmap = getDefaultLogo(c);
			return bitmap;
		}
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// Without a content length (a chunked reply) the buffer grows as the data arrives.
			int length = conn.getContentLength();
			ByteArrayOutputStream imgData = new ByteArrayOutputStream(length > 0 ? length : 512);
			// The body is copied in 512-byte chunks into imgData until read returns -1 at the end
			// of the stream.
			byte[] temp = new byte[512];
			int readLen = 0;
			while ((readLen = is.read(temp)) > 0) {
				imgData.write(temp, 0, readLen);
			}
			// The stream is closed only on the success path; the finally block still disconnects
			// the connection whether or not the read failed.
			is.close();
			bitmap = BitmapFactory.decodeByteArray(imgData.toByteArray(), 0, imgData.size());
		} catch (IOException e) {
			bitmap = getDefaultLogo(c);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}
	
	/**
	 * inSampleSize 2 halves both dimensions, so a 400x300 logo is decoded at 200x150, a quarter of
	 * the pixels. The first call decodes and caches the result; later calls return the same
	 * Bitmap, so a caller that recycles it breaks every other user.
	 */
	private static Bitmap getDefaultLogo(Context context) {
		if (defaultLogo == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 2;
			opt.inDither = false;
			opt.inPurgeable = true;
			defaultLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo, opt);
		}
		return defaultLogo;
	}

	// 获得坐标
	public static int getPos(String cid, String uid, String u_id, String u_s) {
		final String url = ya_host + "getPos.do";
		JSONObject param = new JSONObject();
		try {
			param.put("cid", cid);
			param.put("uid", uid);
			param.put("sys_type", "1");

		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);

		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			retcode = ERROR_JSON_EXCEPTION;
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
			} catch (Exception e) {
			}
		}
		return retcode;
	}

	// 查询账单
	public static int getMyBizBillList(List<Bill> bills, Personalinfo pinfo, int curindex, String usernum, int type) {
		final String url = ya_host + "getMyBills.do";

		JSONObject param = new JSONObject();
		// 这个是请求的参数
		try {
			param.put("type", "paid");
			param.put("page_size", 20);
			param.put("page_index", curindex);
			param.put("biz_usernum", usernum);
			switch (type) {
				case 1:
					param.put("biz_type", "water");
					break;
				case 2:
					param.put("biz_type", "electricity");
					break;
				case 3:
					param.put("biz_type", "sarft");
					break;
				case 4:
					param.put("biz_type", "gas");
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(pinfo.getUId(), ya_key));
		trans.setRequestHeader("u_s", pinfo.getSId());
		Log.d(TAG, "getMyBizBillList request:" + param);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				Log.d(TAG, "getMyBizBillList response:" + responseText);
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					// billTotal is required: without it the whole call fails with
					// ERROR_JSON_EXCEPTION before any bill is added.
					pinfo.billTotal = data.getInt("billTotal");
					JSONArray dataList = (JSONArray) data.get("bills");
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							Bill info = new Bill();
							info.transName = jobj.getString("transName");
							
							// Amounts arrive in cents and are shown with two decimals, e.g. 12345
							// becomes "123.45" and 5 becomes "0.05".
							double amount = jobj.getDouble("amount");
							amount /= 100.0;
							info.amount = String.format("%.2f", amount);

							double totalAmount = jobj.getDouble("totalAmount");
							totalAmount /= 100.0;
							info.totalAmount = String.format("%.2f",totalAmount);

							double couponAmount = jobj.getDouble("couponAmount");
							couponAmount /= 100.0;
							info.couponAmount = String.format("%.2f", couponAmount);
							
							info.billId = jobj.getString("billId");
							info.createTime = jobj.getString("createTime");
							
							info.payTime = jobj.getString("payTime");
							info.description = jobj.getString("description");
							
							info.status = jobj.getString("status");
							// handleTime runs only after createTime and payTime are set, so it
							// works on the server values of this bill.
							info.handleTime();
							bills.add(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Log.d(TAG, "getMyBizBillList success");
					retcode = ERROR_OK;
				}
			} catch (Exception jex) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}
	
	// 查询用户账单
	public static int getMyBillList(List<Bill> bills, Personalinfo pinfo, int curindex) {
		final String url = ya_host + "getMyBills.do";
		JSONObject param = new JSONObject();
		try {
			param.put("type", "paid");
			param.put("page_size", 20);
			param.put("page_index", curindex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(pinfo.getUId(), ya_key));
		trans.setRequestHeader("u_s", pinfo.getSId());
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if (retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					pinfo.billTotal = data.getInt("billTotal");
					JSONArray dataList = (JSONArray) data.get("bills");
					for (int i = 0; i < dataList.length(); ++i) {
						JSONObject jobj = (JSONObject) dataList.get(i);
						try {
							Bill info = new Bill();
							info.transName = jobj.getString("transName");
							
							double amount = jobj.getDouble("amount");
							amount /= 100.0;
							info.amount = String.format("%.2f", amount);

							double totalAmount = jobj.getDouble("totalAmount");
							totalAmount /= 100.0;
							info.totalAmount = String.format("%.2f",totalAmount);

							double couponAmount = jobj.getDouble("couponAmount");
							couponAmount /= 100.0;
							info.couponAmount = String.format("%.2f", couponAmount);
							
							info.billId = jobj.getString("billId");
							info.createTime = jobj.getString("createTime");
							
							info.payTime = jobj.getString("payTime");
							info.description = jobj.getString("description");
							
							info.status = jobj.getString("status");
							info.handleTime();
							bills.add(info);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					retcode = ERROR_OK;
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}
	
	// 获取验证码
	public static int getCaptcha(String phone, int status) {
		final String url = ya_host + "userCode.do";
		JSONObject param = new JSONObject();
		try {
			param.put("phone", getEncode(phone, ya_key));
			param.put("status", status);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Transfer trans = new Transfer(url);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			retcode = ERROR_JSON_EXCEPTION;
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
			} catch (Exception e) {
			}
		}
		return retcode;
	}

	/**
	 * Copies the BizCircle server entry into the e_ fields. It runs from init and again at the
	 * start of userLogin, so a changed configuration is read again at each login.
	 */
	private static void setHost() {
		ServerEntry se = SmartyaApp.getInstance().getSysConfig().getBizCircleServer();
		e_hostUrl = se.url;
		e_sig = se.sig;
		e_user_id  = se.userId ;
		e_auth_key =  se.authKey ;
		e_pwd_key = se.pwdKey ;
	}
	
	/**
	 * 获取天气信息 实时采用 
	 * @param curdata
	 * @return retcode 正常返回200
	 */
	public static int getweather(String areaid, CurWeather curdata,List<Forecast> f_infos,List<WeatherIndex> i_infos){

		// The request is sent twice and only the second status and reply are used, as in
		// userLogin. On code 200 the reply's "observe", "forecast3d" and "index" strings go to
		// three XWeather parsers, and the final result is whatever indexParser returns.
		final String url = ya_host +  "weather.do";
		JSONObject param = new JSONObject();
		try {
			param.put("areaid",areaid);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		Transfer trans = new Transfer(url);
		trans.trans(param);
		
		int retcode = trans.trans(param);
		if(retcode == 200){
			String responseText = trans.getResponseText();
			try{
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
				if(retcode == 200){
					
					JSONObject data = (JSONObject) jsonObj.get("data");
					// Sets the shared static XWeather.errorcode before any parser runs; if a
					// parser throws afterwards, it stays at 200 while this method returns
					// ERROR_JSON_EXCEPTION.
					XWeather.errorcode = 200;
					String observeResult = data.getString("observe");
					XWeather.observeparser(curdata, observeResult); 
					
					String forecastResult = data.getString("forecast3d");
					XWeather.forecast3dParser(f_infos, forecastResult); 
					
					String indexResult = data.getString("index");
					retcode = XWeather.indexParser(i_infos, indexResult);
				}
			}catch(Exception e){
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	} 
	
	/**
	 * With a non-empty key, encrypts the default-charset bytes of data with XCryptor DES and
	 * hex-encodes the result; with a null or empty key, returns data unchanged. Any exception,
	 * including a null data, makes it return null.
	 */
	public static String getEncode(String data, String key) {
		String s =data;
		if(key != null && !key.isEmpty() ){
		// Cleared first so that a failed encryption returns null rather than the plain data.
		s = null;
        try {
		s = XStringUtils.hexEncode(XCryptor.encryptBytesForDES(data.getBytes(), key.getBytes()));
        } catch (Exception e) {
	     e.printStackTrace();
        }
	      }
		return s;
}
	/**
	 * Lists the user's TV accounts from tvUrl with method getSarftUsers. Besides the users it
	 * fills joex with couponType, transName and curDate. Codes 200 and 2 both count as success;
	 * any other server code is returned as it is.
	 */
	public static int getMyTvUser(ArrayList<BasePayUser> tvUsers, JSONObject joex, String uid, String u_s) {
        final String url = ya_host +  tvUrl;
        int retcode;
        if (isSimulator) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                joex.put("couponType", 109);
                joex.put("transName", "缴电视费");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 3; ++i) {
                TVUser user = new TVUser();
                getVirtualUser(user, i, 1);
                tvUsers.add(user);
            }
            retcode = ERROR_OK;
        } else {
            JSONObject param = new JSONObject();

            try {
                param.put("uid", uid);
                param.put("method", "getSarftUsers");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Transfer trans = new Transfer(url);
            trans.setRequestHeader("u_id", getEncode(uid, ya_key));
            trans.setRequestHeader("u_s", u_s);
            Log.d(TAG, "getMyTVUser request:" + param);
            // The two-argument trans with 20 is used by all the account, coupon, order and movie
            // calls; the methods above use the one-argument form.
            retcode = trans.trans(param, 20);
            if (retcode == 200) {
                String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "getMyTVUser response:" + responseText);
                    // curDate is the whole Date Header object's toString, not only its value; a
                    // reply without a Date header leaves curDate unset in joex.
                    Header[]headers = trans.getHttpResponse().getHeaders("Date");
                    if(0!=headers.length) {
                        joex.put("curDate", headers[0].toString());
                    }
                    JSONObject jsonObj = new JSONObject(responseText);
                    int code = Integer.parseInt((String) jsonObj.get("code"));
                    if (code == 200 || code == 2) {
                        JSONObject data = (JSONObject) jsonObj.get("data");

                        joex.put("couponType", data.optInt("couponType"));
                        joex.put("transName", data.optString("transName"));

                        JSONArray dataList = (JSONArray) data.get("dataList");
                        for (int i = 0; i < dataList.length(); ++i) {
                            JSONObject jobj = (JSONObject) dataList.get(i);

                            TVUser user = new TVUser();
                            user.setUserNum(jobj.optString("userNum"));
                            // Entries without a userNum are skipped, so the list can be shorter
                            // than dataList.
                            if (!TextUtils.isEmpty(user.getUserNum())) {
                                user.setUserName(jobj.optString("userName"));
                                user.setDescription(jobj.optString("description"));
                                user.setAddress(jobj.optString("address"));
                                user.setPayAttention(jobj.optBoolean("isPayAttention"));
                                user.setNotice(jobj.optBoolean("isNotice"));
                                // optInt, optString and optBoolean return 0, "" and false for
                                // absent keys, so a sparse entry still yields a user with default
                                // amounts.
                                user.setArrearsAmount(jobj.optInt("arrearsAmount"));
                                // 将 arrearsAmount 赋值于 payAmount
                                user.setPayAmount(user.getArrearsAmount());
                                user.setAmountPerPay(jobj.optInt("amountPerPay"));
                                user.setAmountPerMonth(jobj.optInt("amountPerMonth"));
                                user.setExpireDate(jobj.optString("expireDate"));
                                // "puchasedProducts" is the key exactly as the server spells it; a
                                // user without it keeps whatever list TVUser starts with.
                                if(jobj.has("puchasedProducts")) {
                                    ArrayList<TVUserPurchasedBiz> bizs = new ArrayList<TVUserPurchasedBiz>();
                                    JSONArray jBiz = jobj.getJSONArray("puchasedProducts");
                                    for(int bz=0; bz<jBiz.length(); ++bz) {
                                        TVUserPurchasedBiz biz = new TVUserPurchasedBiz();
                                        JSONObject jobjBiz = (JSONObject)jBiz.get(bz);
                                        biz.setProdExpdate(jobjBiz.optString("prodExpdate"));
                                        biz.setProdPrc(jobjBiz.optString("prodPrc"));
                                        biz.setProdType(jobjBiz.optString("prodType"));
                                        biz.setProductName(jobjBiz.optString("productName"));
                                        biz.setProductNo(jobjBiz.optString("productNo"));
                                        bizs.add(biz);
                                    }
                                    user.setPuredBizs(bizs);
                                }
                                tvUsers.add(user);
                            }
                        }
                        Log.d(TAG, "getMyTVUser success");
                        retcode = ERROR_OK;
                    } else {
                        retcode = code;
                    }
                } catch (Exception jex) {
                    jex.printStackTrace();
                    retcode = ERROR_JSON_EXCEPTION;
                }
            }
        }
		return retcode;
	}
	
	/**
	 * Creates (isUpload true) or updates a payment account of one type: 1 water, 2 electricity, 3
	 * TV, 4 gas. An update answered with 200 returns at once; a create, or an update answered with
	 * code 2, parses the returned account into users and fills joex with couponType and transName.
	 */
	public static int uPAccount(int type, boolean isUpload, String uid, String userNum, String description, boolean isPayAttention, boolean isNotice, BasePayUser users, String u_s, JSONObject joex) {
	    int retcode;
	    if (isSimulator) {
	        try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
	        switch (type) {
                case 1:
                    getVirtualUser(users, 4, 0);
                    break;
                case 2:
                    getVirtualUser(users, 4, 2);
                    break;
                case 3:
                    getVirtualUser(users, 4, 1);
                    isNotice = false;
                    break;
                case 4:
                    getVirtualUser(users, 4, 8);
                    break;
            }
	        users.setUserNum(userNum);
	        users.setDescription(description);
	        users.setPayAttention(isPayAttention);
	        users.setNotice(isNotice);
	        retcode = 200;
	    } else {
    	    String url = ya_host;
	        JSONObject param = new JSONObject();
	        // Any other type leaves url at ya_host and adds no method, so the request goes to the
	        // bare base path.
	        switch (type) {
    	        case 1:
    	            url += "water.do";
    	            try {
						param.put("method", "uploadWaterUsers");
						// Water uses one method name for both and adds operation "update" for an
						// update; the other services switch the method name instead.
						if(!isUpload) {
	    	                param.put("operation", "update");
	    	            }
					} catch (JSONException e) {
						e.printStackTrace();
					}
    	            break;
    	        case 2:
    	            url += "moblie/electricity.do";
                    try {
                        if (isUpload) {
                            param.put("method", "uploadElectricityUser");
                        } else {
                            param.put("method", "updateElectricityUser");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
    	            break;
                case 3:
                    url += tvUrl;
                    try {
                        if (isUpload) {
                            param.put("method", "createSarftUsers");
                        } else {
                            param.put("method", "updateSarftUsers");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    url += "client/gas.do";
                    try {
                        if (isUpload) {
                            param.put("method", "createGasUser");
                        } else {
                            param.put("method", "updateGasUser");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
    	    }
	        try {
	            param.put("uid", uid);
                param.put("userNum", userNum);
                param.put("description", description);
                param.put("isPayAttention", isPayAttention);
                // The TV service never receives isNotice.
                if(3!=type) {
                    param.put("isNotice", isNotice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Transfer trans = new Transfer(url);
            trans.setRequestHeader("u_id", getEncode(uid, ya_key));
            trans.setRequestHeader("u_s", u_s);
            Log.d(TAG, "uPAccount request:" + param);
            retcode = trans.trans(param, 20);
            if (retcode == 200) {
                String responseText = trans.getResponseText();
                retcode = ERROR_JSON_EXCEPTION;
                try {
                    Log.d(TAG, "uPAccount response:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);
                    int code = Integer.parseInt((String) jsonObj.get("code"));
                    // Codes other than 200 and 2 are returned directly, skipping the log line and
                    // the ERROR_OK at the end.
                    if(code != 200 && code != 2) {
                        return code;
                    }
                    // For an update with code 200 nothing is read back, and users keeps the values
                    // the caller already set.
                    if (!isUpload && code == 200) {
                        return 200;
                    }
                    JSONObject data = (JSONObject)jsonObj.get("data");

                    // couponType is copied only when present, so a value already in joex survives;
                    // transName is always overwritten, with "" when absent.
                    if(data.has("couponType")) {
                        joex.put("couponType", data.optInt("couponType"));
                    }
                    joex.put("transName", data.optString("transName"));
                    JSONArray dataList = (JSONArray)data.get("dataList");
                    // Every entry is written into the single users object, so if dataList holds
                    // several accounts only the last remains. The cast to WaterUser, ElecUser,
                    // TVUser or GasUser must match type, or the ClassCastException ends the call
                    // with ERROR_JSON_EXCEPTION.
                    for (int i = 0; i < dataList.length(); ++i) {
                        JSONObject jobj = (JSONObject)dataList.get(i);

                        switch(type) {
                            case 1:
                                ((WaterUser)users).setPenaltyAmount(jobj.optInt("penaltyAmount"));
                                ArrayList<UsedWater> toPayList = new ArrayList<UsedWater>();

                                if(jobj.has("toPayList")) {
                                    JSONArray temp = (JSONArray)jobj.get("toPayList");
                                    for (int j = 0; j < temp.length(); ++j) {
                                        JSONObject jj = (JSONObject)temp.get(j);
                                        UsedWater o = new UsedWater();
                                        o.setUseNum(jj.optInt("useNum"));
                                        o.setTime(jj.optString("time"));
                                        toPayList.add(o);
                                    }
                                    if (toPayList.size() > 0) {
                                        // Sorting uses the compareTo of UsedWater, PaymentHistory
                                        // and Water; the lists are built fresh, so an absent key
                                        // gives an empty list rather than the old one.
                                        Collections.sort(toPayList);
                                    }
                                }
                                ((WaterUser)users).setToPayList(toPayList);

                                ArrayList<PaymentHistory> payList = new ArrayList<PaymentHistory>();
                                if(jobj.has("payList")) {
                                    JSONArray temp = (JSONArray)jobj.get("payList");
                                    for (int j = 0; j < temp.length(); ++j) {
                                        JSONObject jj = (JSONObject)temp.get(j);
                                        PaymentHistory o = new PaymentHistory();
                                        o.setAmount(jj.optInt("amount"));
                                        o.setTime(jj.optString("time"));
                                        payList.add(o);
                                    }
                                    if (payList.size() > 0) {
                                        Collections.sort(payList);
                                    }
                                }
                                ((WaterUser)users).setPayList(payList);

                                ArrayList<Water> waterList = new ArrayList<Water>();
                                if(jobj.has("waterList")) {
                                    JSONArray temp = (JSONArray)jobj.get("waterList");
                                    for (int j = 0; j < temp.length(); ++j) {
                                        JSONObject jj = (JSONObject)temp.get(j);
                                        Water o = new Water();
                                        o.setUseNum(jj.optInt("useNum"));
                                        o.setWaterMeter(jj.optInt("waterMeter"));
                                        o.setTime(jj.optString("time"));
                                        waterList.add(o);
                                    }
                                    if (waterList.size() > 0) {
                                        Collections.sort(waterList);
                                    }
                                }
                                ((WaterUser)users).setWaterList(waterList);
                                break;
                            case 2:
                                ((ElecUser)users).setPayUser(jobj.optBoolean("isPayUser"));
                                ((ElecUser)users).setPayNum(jobj.optInt("payNum"));
                                ArrayList<Electro> elecList = new ArrayList<Electro>();
                                // penalty is the sum of each unpaid item's penaltyAmount, e.g.
                                // items with 137 and 138 give 275, and becomes the user's penalty.
                                int penalty = 0;
                                if(jobj.has("payList")) {
                                    JSONArray temp = (JSONArray)jobj.get("payList");
                                    for (int j = 0; j<temp.length(); ++j) {
                                        JSONObject jj = (JSONObject)temp.get(j);
                                        Electro o = new Electro();
                                        o.setDate(jj.optString("date"));
                                        o.setAmount(jj.optInt("amount"));
                                        o.setPenaltyAmount(jj.optInt("penaltyAmount"));
                                        penalty += o.getPenaltyAmount();
                                        elecList.add(o);
                                    }
                                }
                                ((ElecUser)users).setPenaltyAmount(penalty);
                                ((ElecUser)users).setToPayElecs(elecList);
                                break;
                            case 3:
                                ((TVUser)users).setExpireDate(jobj.optString("expireDate"));
                                ((TVUser)users).setAmountPerMonth(jobj.optInt("amountPerMonth"));
                                ((TVUser)users).setAmountPerPay(jobj.optInt("amountPerPay"));
                                if(jobj.has("puchasedProducts")) {
                                    ArrayList<TVUserPurchasedBiz> bizs = new ArrayList<TVUserPurchasedBiz>();
                                    JSONArray jBiz = jobj.getJSONArray("puchasedProducts");
                                    for(int bz=0; bz<jBiz.length(); ++bz) {
                                        TVUserPurchasedBiz biz = new TVUserPurchasedBiz();
                                        JSONObject jobjBiz = (JSONObject)jBiz.get(bz);
                                        biz.setProdExpdate(jobjBiz.optString("prodExpdate"));
                                        biz.setProdPrc(jobjBiz.optString("prodPrc"));
                                        biz.setProdType(jobjBiz.optString("prodType"));
                                        biz.setProductName(jobjBiz.optString("productName"));
                                        biz.setProductNo(jobjBiz.optString("productNo"));
                                        bizs.add(biz);
                                    }
                                    ((TVUser)users).setPuredBizs(bizs);
                                }
                                break;
                            case 4:
                                ((GasUser)users).setPayStartDate(jobj.optString("payStartDate"));
                                ((GasUser)users).setPayEndDate(jobj.optString("payEndDate"));
                                ((GasUser)users).setPayCubicNum(jobj.optString("payCubicNum"));
                                ((GasUser)users).setAmountPerCubic(jobj.optInt("amountPerCubic"));
                                ((GasUser)users).setBalanceAmount(jobj.optInt("balanceAmount"));
                                ((GasUser)users).setMaintenanceAmount(jobj.optInt("maintenanceAmount"));
                                ((GasUser)users).setPenaltyAmount(jobj.optInt("penaltyAmount"));
                                ((GasUser)users).setPayUser(jobj.optBoolean("isPayUser"));
                                break;
                        }
                        users.setUserNum(jobj.optString("userNum"));
                        users.setUserName(jobj.optString("userName"));
                        users.setDescription(jobj.optString("description"));
                        users.setAddress(jobj.optString("address"));
                        users.setPayAttention(jobj.optBoolean("isPayAttention"));
                        users.setNotice(jobj.optBoolean("isNotice"));
                        users.setPayAmount(jobj.optInt("payAmount"));
                        // 电费用户的 payAmount 可能为负数，取绝对值
                        if(users instanceof ElecUser) {
                            users.setPayAmount(Math.abs(users.getPayAmount()));
                        }
                        // Read before the type 3 copy below, which relies on this order to
                        // overwrite payAmount with the fresh arrears.
                        users.setArrearsAmount(jobj.optInt("arrearsAmount"));
                        if(3==type) {
                            users.setPayAmount(users.getArrearsAmount()); // 如果是电视用户的话要将arrearsAmount 赋值于 payAmount
                        }
                    }
                    Log.d(TAG, "uPAccount success");
                    retcode = ERROR_OK;
                } catch (Exception jex) {
                    retcode = ERROR_JSON_EXCEPTION;
                }
            }
	    }
		return retcode;
	}
	
	/**
	 * Removes one account of the given type by userNum, with the same type-to-path mapping as
	 * uPAccount. The server code is returned as is, so callers compare it with ERROR_OK or the
	 * other constants; ERROR_JSON_EXCEPTION means the reply was unreadable.
	 */
	public static int deleteAccount(int type, String uid, String userNum, String u_s) {
	    int retcode = 0;
	    String url = ya_host ;
	    if(isSimulator) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	retcode = ERROR_OK;
	    } else {
		    JSONObject param = new JSONObject();
		    try {
		        switch (type) {
		            case 1:
		                url+="water.do";
		                param.put("method", "deleteWaterUser");
		                break;
                    case 2:
                        url += "moblie/electricity.do";
                        param.put("method", "deleteElectricityUser");
                        break;
                    case 3:
                        url += tvUrl;
                        param.put("method", "deleteSarftUsers");
                        break;
		            case 4:
		            	url += "client/gas.do";
                        param.put("method", "deleteGasUser");
		                break;
		        }
		        param.put("uid", uid);
		        param.put("userNum", userNum);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
	        Transfer trans = new Transfer(url);
	        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	        trans.setRequestHeader("u_s", u_s);
	        retcode = trans.trans(param, 20);
	        Log.d(TAG, "deleteAccount request:" + param);
	        if(retcode == 200) {
	        	String responseText = trans.getResponseText();
	        	retcode = ERROR_JSON_EXCEPTION;
	        	try{
	        		Log.d(TAG, "deleteAccount response:" + responseText);
	        		JSONObject jsonObj = new JSONObject(responseText);
					int code = Integer.parseInt((String)jsonObj.get("code"));
					Log.d(TAG, "deleteAccount code " + code);
					retcode = code;
				} catch(Exception jex){
				}
			}
	    }
		return retcode;
	}

    /**
     * Lists coupon groups and their items. Unlike coupon, parsing uses strict getters with no
     * per-group catch, so one bad entry ends the call with ERROR_JSON_EXCEPTION while groups
     * already added stay in coupons.
     */
    public static int getCoupon(ArrayList<Coupon> coupons, String uid, int couponType, boolean isValid, String u_s) {
        int retcode;
        String url = ya_host + "coupon.do";
        if(isSimulator) {
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            Coupon one = new Coupon();
            one.setName("生活缴费1元现金券");
            one.setDescription("");
            one.setType(couponType);
            coupons.add(one);
            ArrayList<CouponItem> items = new ArrayList<CouponItem>();
            for(int i=0; i<3; ++i) {
                CouponItem item = new CouponItem();
                item.setId(1000+i);
                item.setStartTime("20140101");
                item.setEndTime("20141212");
                item.setAmount(100);
                item.setValid(true);
                items.add(item);
                item.setUnusedNum(10000);
            }
            one.setCouponItems(items);
            retcode = ERROR_OK;
        } else{
	        JSONObject param = new JSONObject();
	        try {
				param.put("method", "getCoupons");
	            param.put("uid", uid);
	            // A negative couponType omits the type filter, e.g. -1 asks for every type;
	            // isValid is always sent as a JSON boolean.
	            if(couponType>=0) {
	                param.put("type", couponType);
	            }
	            param.put("isValid",isValid);
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        Transfer trans = new Transfer(url);
	        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	        trans.setRequestHeader("u_s", u_s);
	        Log.d(TAG, "getCoupon request:" + param);
	        retcode = trans.trans(param, 20);
	        if(retcode == 200) {
	            String responseText = trans.getResponseText();
	            retcode = ERROR_JSON_EXCEPTION;
	            try {
	                Log.d(TAG, "getCoupon response:" + responseText);
	                JSONObject jsonObj = new JSONObject(responseText);
					retcode = Integer.parseInt((String)jsonObj.get("code"));
					if (retcode == 200) {
					    JSONObject data = (JSONObject) jsonObj.get("data");
					    JSONArray dataList = (JSONArray) data.get("couponList");
					    for (int i = 0; i < dataList.length(); ++i) {
					        JSONObject jobj = (JSONObject) dataList.get(i);
							Coupon one = new Coupon();
							one.setType(jobj.getInt("type"));
							one.setName(jobj.getString("name"));
							one.setDescription(jobj.optString("description"));
							
							JSONArray couponItems = jobj.getJSONArray("coupons");
							ArrayList<CouponItem> items = new ArrayList<CouponItem>(); 
							for(int j=0; j<couponItems.length(); ++j) {
								JSONObject obj = couponItems.getJSONObject(j);
								CouponItem item = new CouponItem();
								item.setId(obj.getInt("id"));
								item.setStartTime(obj.getString("startTime"));
								item.setEndTime(obj.getString("endTime"));
                                item.setCreateTime(obj.getString("createTime"));
								item.setAmount(obj.getInt("amount"));
								item.setValid(obj.getBoolean("isValid"));
								item.setUnusedNum(obj.getInt("unusedNum"));
								item.setUsedNum(obj.getInt("usedNum"));
								items.add(item);
							}
							one.setCouponItems(items);
							coupons.add(one);
	                    }
	                    Log.d(TAG, "getCoupon success ");
	                    retcode = ERROR_OK;
	                }
	            } catch (Exception jex) {
	                retcode = ERROR_JSON_EXCEPTION;
	            }
	        }
        }
		return retcode;
	}

	/**
	 * Creates a payment order and copies the server's id, times, name and amounts into order.
	 * Types 1 to 4 use the account services and type 3 also sends months and amountPerMonth. Type
	 * 7 is a movie order where userNum is sent as id, months as num and perMoney as mvAmount.
	 */
	public static int createOrder(Order order,int type, String uid, String userNum, String userName, int totalAmount, int amount, CouponItem coupon,
                                      int useNum, String u_s, int months, int perMoney) {
	    String url = ya_host;
	    int retcode;
	    if (isSimulator) {
	        try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        order.setId("10001");
			order.setCreateTime("20140424163030");
			order.setTransName("代缴费");
			order.setTotalAmount(totalAmount);
			order.setPayAmount(amount);
			order.setAddition("缴费账号"+userNum);
	    	retcode = ERROR_OK;
	    } else{
			JSONObject param = new JSONObject();
			try {
			    switch(type) {
    			    case 1:
    			        url += "water.do";
    					param.put("method", "createWaterOrder");
                        param.put("bizType", "water");
    			        break;
    			    case 2:
    			        url += "moblie/electricity.do";
    					param.put("method", "createElectricityOrder");
                        param.put("bizType", "electricity");
    			        break;
                    case 3:
                        url += tvUrl;
                        param.put("method", "createSarftOrder");
                        param.put("bizType", "sarft");
                        param.put("months", months);
                        param.put("amountPerMonth", perMoney);
                        break;
    			    case 4:
    			        url+="client/gas.do";
                        param.put("method", "createGasOrder");
                        param.put("bizType", "gas");
                        break;
				   case 7:
					url += "movie.do";
					param.put("method", "createOrder");
					param.put("bizType", "movie");
					param.put("mvAmount", perMoney);
					param.put("num", months);
					param.put("id", userNum);
					break;
    			}
			    // Movie orders carry the item in "id", so userNum and userName are sent only for
			    // the other types.
			    if(7 != type){
					param.put("userNum", userNum);
					param.put("userName", userName);
				}
				param.put("uid", uid);
				param.put("totalAmount", totalAmount);
				param.put("amount", amount);
				// With a coupon, couponList holds one object with its id, amount and the number
				// used, and the signature is computed with useNum; without one it is computed with
				// -1.
				if(null!=coupon) {
					JSONObject cInfo = new JSONObject();
					cInfo.put("id", coupon.getId());
					cInfo.put("amount", coupon.getAmount());
					cInfo.put("useNum", useNum);
					param.put("couponList", cInfo);

                    // getSignature runs after every other field is in param and before "signature"
                    // itself is added, so a field put after this point is not present when it
                    // runs.
                    String signature = Signature.getSignature(param, useNum);
                    param.put("signature", signature);
				} else {
                    String signature = Signature.getSignature(param, -1);
                    param.put("signature", signature);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			Transfer trans = new Transfer(url);
			trans.setRequestHeader("u_id", getEncode(uid, ya_key));
			trans.setRequestHeader("u_s", u_s);
			Log.d(TAG, "createOrder request:" + param);
			retcode = trans.trans(param, 20);
			if(retcode == 200) {
			    String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "createOrder response:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);
                    // Prefixing "" accepts code as either a JSON string or a number, unlike the
                    // (String) cast used elsewhere; "200" and 200 both parse.
                    retcode = Integer.parseInt("" + jsonObj.get("code"));
                    if(retcode == 200) {
                        JSONObject data = (JSONObject)jsonObj.get("data");
                        order.setId(data.getString("orderId"));
                        order.setCreateTime(data.getString("createTime"));
                        order.setTransName(data.getString("transName"));
                        order.setTotalAmount(data.getInt("totalAmount"));
                        order.setPayAmount(data.getInt("amount"));
                        // addition is optional and becomes "" when absent; each of the other
                        // fields is required, and a missing one returns ERROR_JSON_EXCEPTION after
                        // order may already be partly filled.
                        order.setAddition(data.optString("addition"));
                        Log.d(TAG, "createOrder success ");
                        retcode = ERROR_OK;
                    }
                } catch (Exception jex) {
                    retcode = ERROR_JSON_EXCEPTION;
                }
                
			}
	    }
		return retcode;
	}

    /**
     * Reads the TV prepayment plans (method getMeal) into sets and the "fee" array into types.
     * types needs room for two ints: types[0] must come from the reply, while types[1] becomes -1
     * when fee has one element, e.g. fee [3000] gives {3000, -1}.
     */
    public static int getPrePaymentSet(ArrayList<PrePaymentSet> sets, int[] types, String uid, String u_s) {
    	int retcode;
        String url = ya_host + tvUrl;

        if(isSimulator) {
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			PrePaymentSet set = new PrePaymentSet();
			set.setName("3个月");
			set.setMonths(3);
			sets.add(set);

			PrePaymentSet set1 = new PrePaymentSet();
			set1.setName("12个月");
			set1.setMonths(12);
			sets.add(set1);

			PrePaymentSet set2 = new PrePaymentSet();
			set2.setName("9个月");
			set2.setMonths(9);
			sets.add(set2);

			retcode = ERROR_OK;
        } else {
	        JSONObject param = new JSONObject();
            try {
                param.put("method", "getMeal");
            } catch (Exception e) {
                e.printStackTrace();
            }
	        Log.d(TAG, "getPrePaymentSet request:" + param);
    
            Transfer trans = new Transfer(url);
            trans.setRequestHeader("u_id", getEncode(uid, ya_key));
            trans.setRequestHeader("u_s", u_s);
            retcode = trans.trans(param, 20);
            if (retcode == 200) {
                String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "getPrePaymentSet response:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);
					int code = Integer.parseInt((String)jsonObj.get("code"));
					if(code == 200) {
                        JSONObject data = (JSONObject) jsonObj.get("data");
						JSONArray fee = (JSONArray)data.get("fee");
						// A missing or empty fee array fails here, before any plan is added.
						types[0] = fee.getInt(0);
						try {
						    types[1] = fee.getInt(1);
						} catch(Exception fex) {
						    types[1] = -1;
						}
                        JSONArray dataList = (JSONArray) data.get("dataList");
                        for (int i = 0; i < dataList.length(); ++i) {
                            JSONObject jobj = (JSONObject) dataList.get(i);
                            PrePaymentSet set = new PrePaymentSet();
                            set.setName(jobj.optString("name"));
                            set.setMonths(jobj.optInt("months"));
                            sets.add(set);
                        }
                        Log.d(TAG, "getPrePaymentSet success");
                        retcode = ERROR_OK;
                    } else {
                        retcode = code;
                    }
                } catch (Exception jex) {
                    jex.printStackTrace();
                    retcode = ERROR_JSON_EXCEPTION;
                    Log.d(TAG, "getPrePaymentSet response:retcode=" + retcode);
                }
            } else {
            	Log.d(TAG, "getPrePaymentSet response:retcode=" + retcode);
            }
        }
        return retcode;
    }

    /**
     * Lists water accounts with their unpaid readings, payment history and meter readings, each
     * list sorted by its class's compareTo. Code 2 is treated like 200; entries without userNum
     * are skipped.
     */
    public static int getMyWaterUser(ArrayList<BasePayUser> waterUsers, JSONObject joex, String uid, String u_s ) {
        final String url = ya_host + "water.do";
        JSONObject param = new JSONObject();
        try {
			param.put("method", "getWaterUsers");
            param.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int retcode;
        if (isSimulator) {
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            try {
                joex.put("couponType", 2);
                joex.put("transName", "缴水费");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < 3; ++i) {
                WaterUser user = new WaterUser();
                getVirtualUser(user, i, 0);
                waterUsers.add(user);
            }
            retcode = ERROR_OK ;
        } else {
        	Transfer trans = new Transfer(url);
	        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	        trans.setRequestHeader("u_s", u_s);
	        Log.d(TAG, "getMyWaterUser request:" + param);
	        retcode = trans.trans(param, 20);
	        if(retcode == 200) {
	            String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "getMyWaterUser response:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);
					int code = Integer.parseInt((String)jsonObj.get("code"));
                    // Other server codes are returned directly, without the log line or the
                    // ERROR_OK assignment.
                    if(code != 200 && code != 2) {
                        return code;
                    }
                    JSONObject data = (JSONObject)jsonObj.get("data");
                    if(data.has("couponType")) {
                        joex.put("couponType", data.optInt("couponType"));
                    }
                    joex.put("transName", data.optString("transName"));
                    JSONArray dataList = (JSONArray) data.get("dataList");
                    for (int i = 0; i < dataList.length(); ++i) {
                        JSONObject jobj = (JSONObject) dataList.get(i);

                        WaterUser user = new WaterUser();
                        user.setUserNum(jobj.optString("userNum"));
                        if(!TextUtils.isEmpty(user.getUserNum())) {
                            user.setUserName(jobj.optString("userName"));
                            user.setDescription(jobj.optString("description"));
                            user.setAddress(jobj.optString("address"));
                            user.setPayAttention(jobj.optBoolean("isPayAttention"));
                            user.setNotice(jobj.optBoolean("isNotice"));
                            user.setPayAmount(jobj.optInt("payAmount"));
                            user.setArrearsAmount(jobj.optInt("arrearsAmount"));
                            user.setPenaltyAmount(jobj.optInt("penaltyAmount"));
                            ArrayList<UsedWater> toPayList = new ArrayList<UsedWater>();
                            if(jobj.has("toPayList")) {
                                JSONArray temp = (JSONArray)jobj.get("toPayList");
                                for (int j = 0; j < temp.length(); ++j) {
                                    JSONObject jj = (JSONObject)temp.get(j);
                                    UsedWater o = new UsedWater();
                                    o.setUseNum(jj.optInt("useNum"));
                                    o.setTime(jj.optString("time"));
                                    toPayList.add(o);
                                }
                                if (toPayList.size() > 0) {
                                    Collections.sort(toPayList);
                                }
                            }
                            user.setToPayList(toPayList);

                            ArrayList<PaymentHistory> payList = new ArrayList<PaymentHistory>();
                            if(jobj.has("payList")) {
                                JSONArray temp = (JSONArray)jobj.get("payList");
                                for (int j = 0; j < temp.length(); ++j) {
                                    JSONObject jj = (JSONObject)temp.get(j);
                                    PaymentHistory o = new PaymentHistory();
                                    o.setAmount(jj.optInt("amount"));
                                    o.setTime(jj.optString("time"));
                                    payList.add(o);
                                }
                                if (payList.size() > 0) {
                                    Collections.sort(payList);
                                }
                            }
                            user.setPayList(payList);

                            ArrayList<Water> waterList = new ArrayList<Water>();
                            if(jobj.has("waterList")) {
                                JSONArray temp = (JSONArray)jobj.get("waterList");
                                for (int j = 0; j < temp.length(); ++j) {
                                    JSONObject jj = (JSONObject)temp.get(j);
                                    Water o = new Water();
                                    o.setUseNum(jj.optInt("useNum"));
                                    o.setWaterMeter(jj.optInt("waterMeter"));
                                    o.setTime(jj.optString("time"));
                                    waterList.add(o);
                                }
                                if (waterList.size() > 0) {
                                    Collections.sort(waterList);
                                }
                            }
                            user.setWaterList(waterList);

                            waterUsers.add(user);
                        }
                    }
                    Log.d(TAG, "getMyWaterUser success");
                    retcode = ERROR_OK;
                } catch (Exception jex) {
                    jex.printStackTrace();
                    retcode = ERROR_JSON_EXCEPTION;
                }
            }
        }
        return retcode;
    }

    /**
     * Lists electricity accounts. payAmount is stored as its absolute value, e.g. -1500 becomes
     * 1500, and the penalty is the sum of the unpaid items' penaltyAmount, as in uPAccount.
     */
    public static int getMyElectroUser(ArrayList<BasePayUser> elecUsers, JSONObject joex, String uid, String u_s ) {
        final String url = ya_host + "moblie/electricity.do";
        JSONObject param = new JSONObject();
        try {
			param.put("method", "getElectricityUsers");
            param.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int retcode;
        if(isSimulator) {
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			try {
				joex.put("couponType", 109);
				joex.put("transName", "缴电费");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for(int i=0; i<3; ++i) {
				ElecUser user = new ElecUser();
				getVirtualUser(user, i, 2);
				elecUsers.add(user);
			}
			retcode = ERROR_OK ;
        } else {
	        Transfer trans = new Transfer(url);
	        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	        trans.setRequestHeader("u_s", u_s);
	        Log.d(TAG, "getMyElectroUser request:" + param);
	        retcode = trans.trans(param, 20);
	        if(retcode == 200) {
	            String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "getMyElectroUser response:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);
					int code = Integer.parseInt((String)jsonObj.get("code"));
                    if(code != 200 && code != 2) {
                        return code;
                    }
                    JSONObject data = (JSONObject)jsonObj.get("data");
                    if(data.has("couponType")) {
                        joex.put("couponType", data.optInt("couponType"));
                    }
                    joex.put("transName", data.optString("transName"));
                    JSONArray dataList = (JSONArray) data.get("dataList");
                    for (int i = 0; i < dataList.length(); ++i) {
                        JSONObject jobj = (JSONObject) dataList.get(i);
                        
                        ElecUser user = new ElecUser();
                        user.setUserNum(jobj.optString("userNum"));
                        if(!TextUtils.isEmpty(user.getUserNum())) {
                            user.setUserName(jobj.optString("userName"));
                            user.setDescription(jobj.optString("description"));
                            user.setAddress(jobj.optString("address"));
                            user.setPayAttention(jobj.optBoolean("isPayAttention"));
                            user.setNotice(jobj.optBoolean("isNotice"));
                            user.setPayAmount(jobj.optInt("payAmount"));
                            // amount is a separate field from payAmount and is stored as received,
                            // without the absolute value.
                            user.setAmount(jobj.optInt("amount"));
                            // payAmount 可能为负数，取绝对值
							user.setPayAmount(Math.abs(user.getPayAmount())); 
							user.setArrearsAmount(jobj.optInt("arrearsAmount"));
                            user.setPayUser(jobj.optBoolean("isPayUser"));
                            user.setPayNum(jobj.optInt("payNum"));
                            
                            ArrayList<Electro> toPayList = new ArrayList<Electro>();
                            int penalty = 0;
                            if(jobj.has("payList")) {
                                JSONArray temp = (JSONArray)jobj.get("payList");
                                for (int j = 0; j<temp.length(); ++j) {
                                    JSONObject jj = (JSONObject)temp.get(j);
                                    Electro o = new Electro();
                                    o.setDate(jj.optString("date"));
                                    o.setAmount(jj.optInt("amount"));
                                    o.setPenaltyAmount(jj.optInt("penaltyAmount"));
                                    penalty += o.getPenaltyAmount();
                                    toPayList.add(o);
                                }
                            }
                            user.setPenaltyAmount(penalty);
                            user.setToPayElecs(toPayList);
                            elecUsers.add(user);
                        }
                    }
                    Log.d(TAG, "getMyElectroUser success");
                    retcode = ERROR_OK;
                } catch (Exception jex) {
                    jex.printStackTrace();
                    retcode = ERROR_JSON_EXCEPTION;
                }
            }
        }
        return retcode;
    }
    
    /**
     * Lists gas accounts with their billing period, cubic metres (kept as text), price per cubic
     * metre, balance, maintenance and penalty amounts. Entries without userNum are skipped; unlike
     * water and electricity no per-item lists are read.
     */
    public static int getMyGasUser(ArrayList<BasePayUser> gasUsers, JSONObject joex, String uid, String u_s ) {
        final String url = ya_host + "client/gas.do";
        JSONObject param = new JSONObject();
        try {
			param.put("method", "getGasUsers");
            param.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int retcode;
        if(isSimulator) {
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			try {
				joex.put("couponType", 109);
				joex.put("transName", "缴燃气费");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for(int i=0; i<3; ++i) {
				GasUser user = new GasUser();
				getVirtualUser(user, i, 8);
				gasUsers.add(user);
			}
			retcode = ERROR_OK ;
        } else {
	        Transfer trans = new Transfer(url);
	        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	        trans.setRequestHeader("u_s", u_s);
	        Log.d(TAG, "getMyGasUser request:" + param);
	        retcode = trans.trans(param, 20);
	        if(retcode == 200) {
	            String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "getMyGasUser response:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);
					int code = Integer.parseInt((String)jsonObj.get("code"));
                    if(code != 200 && code != 2) {
                        return code;
                    }
                    JSONObject data = (JSONObject)jsonObj.get("data");
                    if(data.has("couponType")) {
                        joex.put("couponType", data.optInt("couponType"));
                    }
                    joex.put("transName", data.optString("transName"));
                    JSONArray dataList = (JSONArray) data.get("dataList");
                    for (int i = 0; i < dataList.length(); ++i) {
                        JSONObject jobj = (JSONObject) dataList.get(i);
                        
                        GasUser user = new GasUser();
                        user.setUserNum(jobj.optString("userNum"));
                        if(!TextUtils.isEmpty(user.getUserNum())) {                            
                            user.setPayUser(jobj.optBoolean("isPayUser"));
                            user.setUserName(jobj.optString("userName"));
                            user.setDescription(jobj.optString("description"));
                            user.setAddress(jobj.optString("address"));
                            user.setPayAttention(jobj.optBoolean("isPayAttention"));
                            user.setNotice(jobj.optBoolean("isNotice"));
                            user.setPayAmount(jobj.optInt("payAmount"));
                            
                            user.setPayStartDate(jobj.optString("payStartDate"));
                            user.setPayEndDate(jobj.optString("payEndDate"));
                            user.setPayCubicNum(jobj.optString("payCubicNum"));
                            user.setAmountPerCubic(jobj.optInt("amountPerCubic"));
                            user.setBalanceAmount(jobj.optInt("balanceAmount"));
                            user.setMaintenanceAmount(jobj.optInt("maintenanceAmount"));
                            user.setPenaltyAmount(jobj.optInt("penaltyAmount"));
                            
                            gasUsers.add(user);
                        }
                    }
                    Log.d(TAG, "getMyGasUser success");
                    retcode = ERROR_OK;
                } catch (Exception jex) {
                    jex.printStackTrace();
                    retcode = ERROR_JSON_EXCEPTION;
                }
            }
        }
        return retcode;
    }

    /**
     * Reads the exchangeable movie tickets with method getMovieVoucherInfo. joex receives curDate
     * from the Date header, posterUrl always, and couponType and fee only when present. Only code
     * 200 counts; any other code, 2 included, is returned as is.
     */
    public static int getMovieConvertTickets(ArrayList<MovieConvertTicket> mTickets, JSONObject joex, String uid, String u_s ) {
        int retcode;
        String url = ya_host + "movie.do";
        JSONObject param = new JSONObject();
        try {
            param.put("method", "getMovieVoucherInfo");
            param.put("uid", uid);
        } catch (Exception e) {
            e.printStackTrace();
		}
        if(isSimulator) {
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            try {
				joex.put("posterUrl", "http://hiphotos.baidu.com/image/pic/item/2e2eb9389b504fc26ad54108e7dde71190ef6d31.jpg");
				joex.put("couponType", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            for (int i = 0; i < 0; ++i) {
                MovieConvertTicket ticket = new MovieConvertTicket();
                ticket.setAmount(2000+i*10);
                ticket.setNum(2+i);
                ticket.setValidityTime("2014-08-30");
                mTickets.add(ticket);
            }
            retcode = ERROR_OK;
        } else {
	        Transfer trans = new Transfer(url);
	        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	        trans.setRequestHeader("u_s", u_s);
	        Log.d(TAG, "getMovieConvertTickets request:" + param);
	        retcode = trans.trans(param, 20);
	        if(retcode == 200) {
                String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "getMovieConvertTickets response:" + responseText);
                    Header[]headers = trans.getHttpResponse().getHeaders("Date");
                    if(0!=headers.length) {
                        joex.put("curDate", headers[0].toString());
                    }
                    JSONObject jsonObj = new JSONObject(responseText);
					int code = Integer.parseInt((String)jsonObj.get("code"));
					if(code == 200) {
                        JSONObject data = (JSONObject)jsonObj.get("data");
                        joex.put("posterUrl", data.optString("posterUrl"));
                        if(data.has("couponType")) {
                            joex.put("couponType", data.optInt("couponType"));
                        }
                        if(data.has("fee")) {
                            joex.put("fee", data.optInt("fee"));
                        }
                        JSONArray dataList = (JSONArray) data.get("dataList");
                        for (int i = 0; i < dataList.length(); ++i) {
                            JSONObject jobj = (JSONObject) dataList.get(i);
                            MovieConvertTicket ticket = new MovieConvertTicket();
                            ticket.setAmount(jobj.optInt("amount"));
                            ticket.setNum(jobj.optInt("num"));
                            ticket.setId(jobj.optInt("id"));
                            ticket.setValidityTime(jobj.optString("validityTime"));
                            mTickets.add(ticket);
                        }
                        Log.d(TAG, "getMovieConvertTickets success");
                        retcode = ERROR_OK;
                    } else {
                        retcode = code;
                    }
                } catch (Exception jex) {
                    jex.printStackTrace();
                    retcode =  ERROR_JSON_EXCEPTION;
                }
            }
        }
        return retcode;
    }

    /**
     * Pages through the user's movie tickets; page_size and page_index go as strings and status
     * only when non-empty. The reply must contain total, which goes into joex; a reply with total
     * but no dataList returns ERROR_OK with nothing added, e.g. a page past the end.
     */
    public static int getMyMovieTickets(ArrayList<MyMovieTicket> mTickets, JSONObject joex, int page_size, int page_index, String uid, String u_s, String status ) {
        final String url = ya_host + "movie.do";
        int retcode;
        JSONObject param = new JSONObject();
        try {
            param.put("method", "getMyMovieVouchers");
            param.put("uid", uid);
            param.put("page_size", page_size+"");
            param.put("page_index", page_index+"");
            if(!TextUtils.isEmpty(status)) {
                param.put("status", status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isSimulator) {
            try {
				Thread.sleep(300);
				joex.put("total", 23);
			} catch (Exception e) {
				e.printStackTrace();
			}
            for(int i=0; i<page_size; ++i) {
                MyMovieTicket ticket = new MyMovieTicket();
                ticket.setCode("1234 5678 123");
                ticket.setPurchaseDate("2014-0"+page_index+"-0"+i);
                ticket.setValidityDate("2014-08-30");
                ticket.setStatus("3");
                mTickets.add(ticket);
            }
            retcode = ERROR_OK ;
        } else {
	        Transfer trans = new Transfer(url);
	        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	        trans.setRequestHeader("u_s", u_s);
	        Log.d(TAG, "getMyMovieTickets request:" + param);
	        retcode = trans.trans(param, 20);
	        if(retcode == 200) {
	            String responseText = trans.getResponseText();
                try {
                    Log.d(TAG, "getMyMovieTickets response:" + responseText);
                    JSONObject jsonObj = new JSONObject(responseText);
					int code = Integer.parseInt((String)jsonObj.get("code"));
					if(code == 200) {
                        JSONObject data = (JSONObject)jsonObj.get("data");
                        if(data.has("total")) {
                            int total = data.getInt("total");
                            joex.put("total", total);
                            if(!data.has("dataList")) {
                                return ERROR_OK ;
                            }
                            JSONArray dataList = (JSONArray) data.get("dataList");
                            for (int i = 0; i < dataList.length(); ++i) {
                                JSONObject jobj = (JSONObject) dataList.get(i);
                                MyMovieTicket ticket = new MyMovieTicket();
                                ticket.setCode(jobj.optString("code"));
                                ticket.setStatus(jobj.optString("status"));
                                ticket.setValidityDate(jobj.optString("validityDate"));
                                ticket.setPurchaseDate(jobj.optString("purchaseDate"));
                                mTickets.add(ticket);
                            }
                            Log.d(TAG, "getMyMovieTickets success");
                            retcode = ERROR_OK;
                        } else {
                            // A successful code without total is treated as unreadable, so callers
                            // never see ERROR_OK without a total in joex.
                            retcode = ERROR_JSON_EXCEPTION;
                        }
                    } else {
                        retcode = code;
                    }
                } catch (Exception jex) {
                    jex.printStackTrace();
                    retcode =  ERROR_JSON_EXCEPTION;
                }
            }
        }
        return retcode;
    }

    /**
     * Fills user with fixed sample values chosen by which: 0 water, 1 TV, 8 gas, and any other
     * value electricity, so which 2 gives an electricity user. i varies the numbers so that
     * several calls give distinct users. user must be the subclass that which expects, or the cast
     * throws ClassCastException.
     */
    public static void getVirtualUser(BasePayUser user, int i, int which) {
        switch(which) {
            case 0:
                ((WaterUser)user).setPenaltyAmount(5634+i);
                ArrayList<UsedWater> toPayList = new ArrayList<UsedWater>();
                // The loop runs 4 + i times; for i 0 it gives four entries with useNum 11, 22, 33
                // and 44.
                for (int j = 1; j < 5+i; ++j) {
                    UsedWater o = new UsedWater();
                    o.setUseNum(j * 10 + j+i);
                    o.setTime("20140"+j);
                    toPayList.add(o);
                }
                ((WaterUser)user).setToPayList(toPayList);
                
                ArrayList<PaymentHistory> payList = new ArrayList<PaymentHistory>();
                // Always nineteen payments, with amount j*11 + i, e.g. 11 to 209 for i 0.
                for(int j=1; j<20; ++j) {
                    PaymentHistory o = new PaymentHistory();
                    o.setAmount(j*11+i);
                    o.setTime("20140403105"+(j+i));
                    payList.add(o);
                }
                ((WaterUser)user).setPayList(payList);
                
                ArrayList<Water> waterList = new ArrayList<Water>();
                // useNum is j times a shrinking interval: j 1 to 6 give 18, 34, 45, 48, 40 and 18,
                // after which interval is negative and so are the later values. Indexes 1 to 3 are
                // then overwritten with 3, 30 and 50 before sorting.
                int interval = 18;
                for (int j = 1; j < 10; ++j) {
                    Water o = new Water();
                    o.setUseNum(j * interval);
                    interval-=j;
                    o.setWaterMeter(j * 10 + 2);
                    o.setTime("20140" + (10-j) + "01");
                    waterList.add(o);
                }
                waterList.get(3).setUseNum(50);
                waterList.get(2).setUseNum(30);
                waterList.get(1).setUseNum(3);
                
                if (waterList.size() > 0) {
                    Collections.sort(waterList);
                }
                ((WaterUser)user).setWaterList(waterList);
                
                user.setDescription("缴水费");
                user.setAddress("财富路财富村财富之家10"+i);
                user.setNotice(true);
                break;
            case 1:
                ((TVUser)user).setAmountPerMonth(3000+i*3000);
                ((TVUser)user).setExpireDate("201512"+2+i);
                user.setDescription("缴电视费");
                break;
            default:
                user.setDescription("缴电费");
                user.setAddress("财富路财富村财富之家20"+i);
                ((ElecUser)user).setPayUser((i&1)==0);
                ((ElecUser)user).setPayNum(3+i);
                ArrayList<Electro> elecList = new ArrayList<Electro>();
                int penalty = 0;
                // Builds 3 + i unpaid items; for i 0 the amounts are 887 to 889 and the penalties
                // 137, 138 and 139 sum to 414.
                for(int j=1; j<=3+i; ++j) {
                    Electro o = new Electro();
                    o.setDate("20140"+j);
                    o.setAmount(j+886);
                    o.setPenaltyAmount(j+136);
                    penalty += o.getPenaltyAmount();
                    elecList.add(o);
                }
                
                ((ElecUser)user).setPenaltyAmount(penalty);
                ((ElecUser)user).setToPayElecs(elecList);
                break;
            case 8:
                ((GasUser)user).setPayStartDate("201405");
                ((GasUser)user).setPayEndDate("201512");
                ((GasUser)user).setPayCubicNum("123.45");
                ((GasUser)user).setAmountPerCubic(1000);
                ((GasUser)user).setBalanceAmount(32190);
                ((GasUser)user).setMaintenanceAmount(2000+i);
                ((GasUser)user).setPenaltyAmount(1200+i);
                user.setDescription("缴燃气费");
                break;
        }

        // Common to every kind: userNum is "0549004" followed by i*7, e.g. i 2 gives "054900414",
        // and payAmount and arrears grow by one per i.
        user.setUserNum("0549004"+(i*7));
        user.setUserName("张小米"+i);
        user.setPayAttention(true);
        user.setPayAmount(18001+i);
        user.setArrearsAmount(3290+i);
    }
    
    /**
     * Creates an order on kkl.do for the same types as createOrder and copies the fields the
     * payment step needs into the order JSON. The method field is set only for type 7, and
     * totalAmount and amount are longs here.
     */
    public static int createKKFOrder(JSONObject order, int type, String uid, String userNum, long totalAmount, long amount, CouponItem coupon, int useNum, String u_s, int months, int perMoney) {
        String url = ya_host + "kkl.do";
        JSONObject param = new JSONObject();
        try {
            switch (type) {
                case 1:
                    param.put("bizType", "water");
                    break;
                case 2:
                    param.put("bizType", "electricity");
                    break;
                case 3:
                    param.put("bizType", "sarft");
                    param.put("months", months);
                    param.put("amountPerMonth", perMoney);
                    break;
                case 4:
                    param.put("bizType", "gas");
                    break;
                case 7:
                    param.put("bizType", "movie");
					param.put("method", "createOrder");
					param.put("mvAmount", perMoney);
					param.put("num", months);
					param.put("id", userNum);
					break;
            }
            param.put("uid", uid);
            if(7 != type)
            	param.put("userNum", userNum);
            param.put("totalAmount", totalAmount);
            param.put("amount", amount);
            if(null != coupon) {
                JSONObject cInfo = new JSONObject();
                cInfo.put("id", coupon.getId());
                cInfo.put("amount", coupon.getAmount());
                cInfo.put("useNum", useNum);
                param.put("couponList", cInfo);

                String signature = Signature.getSignature(param, useNum);
                param.put("signature", signature);
            } else {
                String signature = Signature.getSignature(param, -1);
                param.put("signature", signature);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Transfer trans = new Transfer(url);
        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
        trans.setRequestHeader("u_s", u_s);
        Log.d(TAG, "createKKFOrder request:" + param);
        int retcode = trans.trans(param, 20);
        if (retcode == 200) {
            String responseText = trans.getResponseText();
            try {
                Log.d(TAG, "createKKFOrder response:" + responseText);
                JSONObject jsonObj = new JSONObject(responseText);
                retcode = Integer.parseInt((String) jsonObj.get("code"));
                if (retcode == 200) {
                    JSONObject data = (JSONObject) jsonObj.get("data");
                    // Every key except lastPayTime is required; a missing one ends the call with
                    // ERROR_JSON_EXCEPTION after earlier keys may already be in order. The reply's
                    // "goodName" is stored under "goodsName".
                    order.put("merchantCode", data.getString("merchantCode"));
                    order.put("outUserId", data.getString("outUserId"));
                    order.put("orderCreateTime", data.getString("orderCreateTime"));
                    order.put("nonceStr", data.getString("nonceStr"));
                    order.put("outOrderId", data.getString("outOrderId"));
                    order.put("goodsName", data.getString("goodName"));
                    order.put("goodsExplain", data.getString("goodsExplain"));
                    order.put("totalAmount", data.getLong("totalAmount"));
                    order.put("payNotifyUrl", data.getString("payNotifyUrl"));
                    order.put("lastPayTime", data.optString("lastPayTime"));
                    order.put("sign", data.getString("sign"));

                    Log.d(TAG, "createKKFOrder success ");
                    retcode = ERROR_OK;
                }
            } catch (Exception jex) {
                retcode = ERROR_JSON_EXCEPTION;
            }
        }
        return retcode;
    }

    /**
     * Creates a top-up order (bizType "load") for totalAmount on kkl.do, signed with -1 because no
     * coupon is involved, and stores the whole reply data object under order's "data" key.
     */
    public static int createKKLOrder(JSONObject order, String uid, String u_s, long totalAmount) {
	    String url = ya_host + "kkl.do";
	    JSONObject param = new JSONObject();
	    try {
		    param.put("bizType", "load");
		    param.put("uid", uid);
		    param.put("totalAmount", totalAmount);
		    String signature = Signature.getSignature(param, -1);
		    param.put("signature", signature);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    Transfer trans = new Transfer(url);
	    trans.setRequestHeader("u_id", getEncode(uid, ya_key));
	    trans.setRequestHeader("u_s", u_s);
	    Log.d(TAG, "createKKFOrder request:" + param);
	    int retcode = trans.trans(param, 20);
	    if (retcode == 200) {
		    String responseText = trans.getResponseText();
		    try {
			    Log.d(TAG, "createKKFOrder response:" + responseText);
			    JSONObject jsonObj = new JSONObject(responseText);
			    retcode = Integer.parseInt((String) jsonObj.get("code"));
			    if (retcode == 200) {
				    JSONObject data = (JSONObject) jsonObj.get("data");
				    order.put("data", data);

				    Log.d(TAG, "createKKFOrder success ");
				    retcode = ERROR_OK;
			    }
		    } catch (Exception jex) {
			    retcode = ERROR_JSON_EXCEPTION;
		    }
	    }
	    return retcode;
    }

    /**
     * A failure while building param returns ERROR_JSON_EXCEPTION without sending anything, unlike
     * the other methods. The reply's data is a JSON array, and each item's purl, url and title
     * become an Advertisement.
     */
    public static int getAdvertisements(ArrayList<Advertisement> advertisement, String uid, String u_s) {
        String url = ya_host + "getClientProperty.do";
        JSONObject param = new JSONObject();
        try {
            param.put("method", "AD_20140903");
            param.put("uid", uid);
        } catch (Exception e) {
			e.printStackTrace();
            return ERROR_JSON_EXCEPTION;
		}
        Transfer trans = new Transfer(url);
        trans.setRequestHeader("u_id", getEncode(uid, ya_key));
        trans.setRequestHeader("u_s", u_s);
        Log.d(TAG, "getActivities request:" + param);
        int retcode = trans.trans(param, 20);
        if(retcode == 200) {
            String responseText = trans.getResponseText();
            try {
                Log.d(TAG, "getActivities response:" + responseText);
                JSONObject jsonObj = new JSONObject(responseText);
                retcode = Integer.parseInt((String)jsonObj.get("code"));
                if (retcode == 200) {
                    JSONArray data = (JSONArray) jsonObj.get("data");
                    for(int i=0; i<data.length(); ++i) {
                        JSONObject item = data.getJSONObject(i);
                        Advertisement one = new Advertisement();
                        one.setImageUrl(item.optString("purl"));
                        one.setContentUrl(item.optString("url"));
                        one.setTitle(item.optString("title"));
                        advertisement.add(one);
                    }
                    Log.d(TAG, "getActivities success ");
                    retcode = ERROR_OK;
                }
            } catch (Exception jex) {
                retcode = ERROR_JSON_EXCEPTION;
            }
        }
        return retcode;
    }
	
	
	// 忘记密码
	public static int forgetPassword(String phone, String pwd, String verifyCode) {
		final String url = ya_host + "forgetPassword.do";
		JSONObject param = new JSONObject();
		try {
			param.put("phone", getEncode(phone, ya_key));
			param.put("password", getEncode(pwd, ya_key));
			param.put("identify_code", verifyCode);
		} catch (Exception e) {

		}
		Transfer trans = new Transfer(url);
		int retcode = trans.trans(param);
		if (retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String) jsonObj.get("code"));
			} catch (Exception e) {
				e.printStackTrace();
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return 	retcode;
	}
			
    //优惠券
    public static int coupon(List<Coupon> coupons, String u_id, String u_s, int filter) {
        final String url = ya_host + "coupon.do";
        JSONObject param = new JSONObject();
        try{
            param.put("uid",u_id);
            if(filter == 1){
                param.put("isValid","true");
            }else if(filter == 2){
                param.put("isValid", "false");
            }
            
        } catch (Exception e){
            e.printStackTrace();
        }
        Transfer trans = new Transfer(url);
        trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
        trans.setRequestHeader("u_s", u_s);
        int retcode = trans.trans(param);
        if(retcode == 200) {
            String responseText = trans.getResponseText();
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                retcode = Integer.parseInt((String)jsonObj.get("code"));
                if(retcode == 200) {
                    JSONObject data = (JSONObject)jsonObj.get("data");
                    JSONArray dataList = (JSONArray)data.get("couponList");
                    for(int i=0;i<dataList.length();++i){
                        JSONObject jobj = (JSONObject) dataList.get(i);
                        try {
                        Coupon couponinfo = new Coupon();
                        int type = jobj.getInt("type");
                        String name = jobj.getString("name");
                        String description = jobj.getString("description");
                        
                        JSONArray couponsList = (JSONArray) jobj.get("coupons");
                        // Items are added straight into the list that getCouponItems returns, so
                        // the Coupon's own list is filled in place rather than replaced through
                        // setCouponItems.
                        ArrayList<CouponItem> list = couponinfo.getCouponItems();
                        for(int j = 0;j<couponsList.length();++j){
                            JSONObject cobj = (JSONObject) couponsList.get(j);
                            CouponItem item = new CouponItem();
                            item.setId(cobj.getInt("id"));
                            item.setStartTime(cobj.getString("startTime"));
                            item.setEndTime(cobj.getString("endTime"));
                            item.setCreateTime(cobj.getString("createTime"));
                            item.setAmount(cobj.getInt("amount"));
                            item.setValid(cobj.getBoolean("isValid"));
                            item.setUnusedNum(cobj.getInt("unusedNum"));
                            item.setUsedNum(cobj.getInt("usedNum"));
                            
                            list.add(item);
                        }
                        couponinfo.setType(type);
                        couponinfo.setDescription(description);
                        couponinfo.setName(name);
                        coupons.add(couponinfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    retcode = ERROR_OK;
                 }
            } catch (Exception e) {
            retcode = ERROR_JSON_EXCEPTION;
            }
        }

        return retcode;
    }

	
    //判断是否有新优惠券
    public static int getNewcoupon(Personalinfo info, String u_id, String u_s) {
        final String url = ya_host + "coupon.do";
        JSONObject param = new JSONObject();
        try {
            param.put("puId",u_id);
            param.put("getNewCoupon", "true");
        } catch(Exception e) {
            e.printStackTrace();
        }
        Transfer trans = new Transfer(url);
        trans.setRequestHeader("u_id",getEncode(u_id,ya_key));
        trans.setRequestHeader("u_s",u_s);
        int retcode = trans.trans(param);
        if(retcode == 200) {
            String responseText = trans.getResponseText();
            retcode = ERROR_JSON_EXCEPTION;
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                info.isExpire = jsonObj.getBoolean("isExpire");
                // The OR-assignment keeps the flag set once any call has seen true, e.g. true and
                // then false leaves it true; this method never clears it.
                info.isNewCoupon |= jsonObj.getBoolean("isNewCoupon");
                retcode = ERROR_OK;
            } catch(Exception e) {
            }
        }
        return retcode;
    }

    //获取抽奖类型
    public static int getLottery(Personalinfo info, String u_id, String u_s) {
        final String url = ya_host+"getLottery.do";
        JSONObject param = new JSONObject();
        Transfer trans = new Transfer(url);
        trans.setRequestHeader("u_id",getEncode(u_id,ya_key));
        trans.setRequestHeader("u_s",u_s);
        int retcode = trans.trans(param);
        if(retcode == 200) {
            String responseText = trans.getResponseText();
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                retcode = Integer.parseInt((String)jsonObj.get("code"));
                if(retcode == 200) {
                    JSONObject data = (JSONObject)jsonObj.get("data");
                    info.lotteryUrl = data.getString("url");
                    info.lotteryType = data.getString("type");
                    retcode = ERROR_OK;
                 }
            } catch(Exception e) {
                retcode = ERROR_JSON_EXCEPTION;
                }
        }
        return retcode;
    }
    
    // 优惠券赠送记录
	public static int getGiftCoupon(List<CouponGift> records, String id, Personalinfo pinfo, int index) {
		final String url = ya_host + "coupon.do";
		JSONObject param = new JSONObject();
		
		try{
			param.put("puId",pinfo.getUId());
			param.put("couponId",id);
			param.put("page_index",index);
			param.put("getGiftCouponRecord","true");
		}catch(Exception e){
			e.printStackTrace();
		}
		Transfer trans = new Transfer(url);
        trans.setRequestHeader("u_id", getEncode(pinfo.getUId(), ya_key));
        trans.setRequestHeader("u_s", pinfo.getSId());

        int retcode = trans.trans(param);
        if(retcode == 200) {
            String responseText = trans.getResponseText();
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                retcode = Integer.parseInt((String)jsonObj.get("code"));
                if(retcode == 200) {
                    JSONObject data = (JSONObject) jsonObj.get("data");
                	if(data != null) {
                		pinfo.giftCouponTotal = data.getInt("recordTotal");
						JSONArray dataList = (JSONArray) data.get("recordList");
						for (int i = 0; i < dataList.length(); ++i) {
							JSONObject jobj = (JSONObject) dataList.get(i);
							try {
								CouponGift item = new CouponGift();

								item.couponId = jobj.getString("couponId");
								item.createTime = jobj.getString("createTime");
								item.giftName = jobj.getString("giftName");
								item.giftCouponNum = jobj.getString("giftCouponNum");
								item.bankName = jobj.getString("bankName");
								item.iconAddress = jobj.getString("iconAddress");

								// getString also returns an object's JSON text, so a description
								// object passes the non-empty test and is then read as an object;
								// an empty string skips it and item.type keeps its default.
								if (jobj.has("description") && !jobj.getString("description").isEmpty()) {
									JSONObject description = (JSONObject) jobj.get("description");
									item.type = description.getInt("type");
									if (item.type == 3) {
										JSONObject bill = (JSONObject) description.get("bill");
										item.bill = new Bill();

										item.bill.transName = bill.getString("transName");

										double amount = bill.getDouble("amount");
										amount /= 100.0;
										item.bill.amount = String.format("%.2f", amount);

										double totalAmount = bill.getDouble("totalAmount");
										totalAmount /= 100.0;
										item.bill.totalAmount = String.format("%.2f", totalAmount);

										double couponAmount = bill.getDouble("couponAmount");
										couponAmount /= 100.0;
										item.bill.couponAmount = String.format("%.2f", couponAmount);

										item.bill.billId = bill.getString("billId");
										item.bill.createTime = bill.getString("createTime");

										item.bill.payTime = bill.getString("payTime");
										item.bill.description = bill.getString("description");
									}
								}
								records.add(item);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						retcode = ERROR_OK;
					}
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}
    
    // 优惠券使用记录
	public static int getUseCoupon(List<CouponGift> records, String id, Personalinfo pinfo, int index) {
		final String url = ya_host + "coupon.do";
		JSONObject param = new JSONObject();
		
		try{
			param.put("puId",pinfo.getUId());
			param.put("couponId",id);
			param.put("page_index",index);
			param.put("getUseCouponRecord","true");
		}catch(Exception e){
			e.printStackTrace();;
		}
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(pinfo.getUId(), ya_key));
		trans.setRequestHeader("u_s", pinfo.getSId());

		int retcode = trans.trans(param);
		if(retcode == 200) {
			String responseText = trans.getResponseText();
			try {
				JSONObject jsonObj = new JSONObject(responseText);
				retcode = Integer.parseInt((String)jsonObj.get("code"));
				if(retcode == 200) {
					JSONObject data = (JSONObject) jsonObj.get("data");
					if(data != null) {
						pinfo.useCouponTotal = data.getInt("recordTotal");
						JSONArray dataList = (JSONArray) data.get("recordList");
						for (int i = 0; i < dataList.length(); ++i) {
							JSONObject jobj = (JSONObject) dataList.get(i);
							try {
								CouponGift item = new CouponGift();

								item.couponId = jobj.getString("couponId");
								item.createTime = jobj.getString("useTime");
								item.giftName = jobj.getString("bizTypeName");
								item.giftCouponNum = jobj.getString("useNum");

								records.add(item);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						retcode = ERROR_OK;
					}
				}
			} catch (Exception e) {
				retcode = ERROR_JSON_EXCEPTION;
			}
		}
		return retcode;
	}
    
	// 公积金查询
	public static int accumulationfund(String idno, Accumulationfund info, String u_id, String u_s) {
		final String url = ya_host + "accumulationfund.do";
		JSONObject param = new JSONObject();
		try {
			param.put("idno",idno);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Transfer trans = new Transfer(url);
		trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
		trans.setRequestHeader("u_s", u_s);

		int retcode = trans.trans(param);
        // The first call's status is overwritten here, so only this second exchange and its reply
        // decide the result, though both requests reach the server.
        retcode = trans.trans(param);
        if(retcode == 200) {
            String responseText = trans.getResponseText();
            try {

                JSONObject jsonObj = new JSONObject(responseText);
                retcode = Integer.parseInt((String)jsonObj.get("code"));
                if(retcode == 200) {
                    // getString on an object yields its JSON text, which is never empty, so only a
                    // literal empty string takes this branch.
                    if(jsonObj.getString("data").isEmpty()) {
                        retcode = -100; // 无数据
                    } else {
                        JSONObject data = (JSONObject)jsonObj.get("data");
                        info.account = data.getString("account");
                        info.name = data.getString("name");
                        info.balance = data.getString("balance");
                        info.identification = data.getString("identification");
                        info.person_paid_date = data.getString("person_paid_date");
                        info.unit_paid_date = data.getString("unit_paid_date");
                        info.status = data.getString("status");
                    }
                    
                }
            } catch (Exception e) {
                retcode = ERROR_JSON_EXCEPTION;
            }
        }
		return retcode;
	}
	
	// 查询医保信息
	public static int medicalinsurance(String idno,Medicalinsurance info, String u_id, String u_s) {
        final String url = ya_host + "medicalinsurance.do";
        JSONObject param = new JSONObject();
        try{
            param.put("idno", idno);
        }catch(Exception e) {
            e.printStackTrace();
        }
        Transfer trans = new Transfer(url);
        trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
        trans.setRequestHeader("u_s", u_s);
        
        int retcode = trans.trans(param);
        retcode = trans.trans(param);
        if(retcode == 200) {
            String responseText = trans.getResponseText();
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                retcode = Integer.parseInt((String) jsonObj.get("code"));
                if(retcode == 200) {
                    if(jsonObj.getString("data").isEmpty()) {
                        retcode = -100; // 无数据
                    } else {
                         JSONObject data = (JSONObject)jsonObj.get("data");
                         
                         info.card_id = data.getString("card_id");
                         info.card_num = data.getString("card_num");
                         info.month_check = data.getString("month_check");
                         info.month_income = data.getString("month_income");
                         
                         info.month_cutin = data.getString("month_cutin");
                         info.month_interest = data.getString("month_interest");
                         info.month_other = data.getString("month_other");
                         info.month_outcome = data.getString("month_outcome");
                         info.month_consume = data.getString("month_consume");
                         
                         info.month_recharge = data.getString("month_recharge");
                         info.other_outcome = data.getString("other_outcome");
                         info.balance = data.getString("balance");
                         info.basic_medical = data.getString("basic_medical");
                         info.supplementary_medical = data.getString("supplementary_medical");
                         
                         info.public_servant_medical = data.getString("public_servant_medical");
                         info.unit_num = data.getString("unit_num");
                         info.due_date = data.getString("due_date");
                    }
                }
            }catch(Exception e){
                retcode = ERROR_JSON_EXCEPTION;
            }
        }
        return retcode;
	}

	// 查询养老信息
	public static int endowmentinsurance(String idno, Endowmentinsurance info, String u_id, String u_s) {
        final String url = ya_host + "endowmentinsurance.do";
        JSONObject param = new JSONObject();
        try {
            param.put("idno",idno);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Transfer trans = new Transfer(url);
        // This first call goes out before the u_id and u_s headers are set; they are added below
        // and the request is sent again, and only the second status and reply are used.
        trans.trans(param);
        trans.setRequestHeader("u_id", getEncode(u_id, ya_key));
        trans.setRequestHeader("u_s", u_s);
        
        int retcode = trans.trans(param);
        if(retcode == 200) {
          String responseText = trans.getResponseText();
          
          try {
              JSONObject jsonObj = new JSONObject(responseText);
              retcode = Integer.parseInt((String)jsonObj.get("code"));
              if(retcode == 200) {
                    // As in accumulationfund, only an empty "data" string yields -100; an object
                    // reply fills the four fields of info.
                    if(jsonObj.getString("data").isEmpty()) {
                        retcode = -100; // 无数据
                    } else {
                        JSONObject data = (JSONObject)jsonObj.get("data");
                        info.pre_month_check = data.getString("pre_month_check");
                        info.due_date = data.getString("due_date");
                        info.balance = data.getString("balance");
                        info.identification = data.getString("identification");
                   }
                }
            }catch(Exception e){
            retcode = ERROR_JSON_EXCEPTION;
            }
        }
        return retcode;
	}
}
