/*
 * Reads the app's "system_config" XML resource once, in the constructor, and fills two ServerEntry
 * objects, one for each server section, which callers then read through the getters. parse walks
 * pull-parser events. A start tag named smartya_server or bizcircle_server switches mStatus. Later
 * child tags (url, key, sig, user_id, auth_key, pwd_key) then have their "value" attribute copied
 * into the entry of the current section. If the resource is absent, or a section never appears,
 * the matching getter returns null.
 */
package com.selrivia.smartya.config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SysConfig {
	
	/**
	 * mContext must be assigned before parse runs, because parse reaches the resources through it.
	 */
	public SysConfig(Context ctx) {
		mContext = ctx;
		parse();
	}
	
	public ServerEntry getSmartyaServer() {
		return mSmartya;
	}
	
	public ServerEntry getBizCircleServer() {
		return mBizcircle;
	}
	
	/**
	 * The entry is created only once, so a repeated smartya_server tag keeps filling the same
	 * object and later values overwrite earlier ones.
	 */
	private void setSmartyaServer() {
		if (mSmartya == null)
			mSmartya = new ServerEntry();
	}
	
	private void setBizcircleServer() {
		if (mBizcircle == null)
			mBizcircle = new ServerEntry();
	}
	
	private void parse() {
		// getIdentifier returns 0 when the package has no xml resource of that name, so the fields
		// stay null.
		int id = mContext.getResources().getIdentifier("system_config", "xml", mContext.getPackageName());
		if (id == 0) {
			Log.e("smartya", "system_config..xml missing..");
			
			return;
		}
		
		XmlResourceParser xml = mContext.getResources().getXml(id);
		// -1 matches no event type, so the first pass only calls next() to reach the first real
		// event.
		int eventType = -1;
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_TAG) {
				String strNode = xml.getName();
				if (strNode.equals("smartya_server")) {
					mStatus = ParseStatus.SMARTYA_SERVER;
					setSmartyaServer();
				}
				else if (strNode.equals("bizcircle_server")) {
					mStatus = ParseStatus.BIZCIRCLE_SERVER;
					setBizcircleServer();
				}
				else if (mStatus == ParseStatus.SMARTYA_SERVER && strNode.equals("url")) {
					mSmartya.url = xml.getAttributeValue(null, "value");
				}
				else if (mStatus == ParseStatus.SMARTYA_SERVER && strNode.equals("key")) {
					mSmartya.authKey = xml.getAttributeValue(null, "value");
				}
				else if (mStatus == ParseStatus.BIZCIRCLE_SERVER && strNode.equals("url")) {
					mBizcircle.url = xml.getAttributeValue(null, "value");
				}
				else if (mStatus == ParseStatus.BIZCIRCLE_SERVER && strNode.equals("sig")) {
					mBizcircle.sig = xml.getAttributeValue(null, "value");
				}
				else if (mStatus == ParseStatus.BIZCIRCLE_SERVER && strNode.equals("user_id")) {
					mBizcircle.userId = xml.getAttributeValue(null, "value");
				}
				else if (mStatus == ParseStatus.BIZCIRCLE_SERVER && strNode.equals("auth_key")) {
					mBizcircle.authKey = xml.getAttributeValue(null, "value");
				}
				else if (mStatus == ParseStatus.BIZCIRCLE_SERVER && strNode.equals("pwd_key")) {
					mBizcircle.pwdKey = xml.getAttributeValue(null, "value");
				}
			}
			
			try {
				eventType = xml.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The parser is closed only after END_DOCUMENT ends the loop.
		xml.close();
	}

	private Context mContext;
    private ServerEntry mSmartya;
    private ServerEntry mBizcircle;
    
    /**
     * Holds the section the parser is inside. It is null until the first section tag, and parse
     * never assigns INIT or END.
     */
    ParseStatus mStatus;
    enum ParseStatus {
    	INIT,
    	SMARTYA_SERVER,
    	BIZCIRCLE_SERVER,
    	END,
    }
}
