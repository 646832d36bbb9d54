/*
 * Public holder for a server url, a user id, two keys and sig.
 */
package com.selrivia.smartya.config;

public class ServerEntry {
	public String url;

	public String userId;
	public String authKey;
	public String pwdKey;
	public String sig;
}
