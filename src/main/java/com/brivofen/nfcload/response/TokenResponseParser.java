/*
 * Parses a token reply into a TokenResponse: optional code and msg, and, when data is present, the
 * token, the merchant name and the wk value, read after data's text is reparsed as a JSON object.
 * Absent inner keys become empty strings.
 */
package com.brivofen.nfcload.response;

import com.brivofen.nfcload.exception.ResponseException;
import com.brivofen.nfcload.type.TokenResponse;
import com.brivofen.nfcload.type.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponseParser implements ResponseParser {
	@Override
	public PayInfo parse(String result) throws ResponseException {

		// The casts below rely on this always being a TokenResponse.
		PayInfo payInfo = new TokenResponse();
		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code")) {
				payInfo.code = jsonObject.optString("code");
			}
			if (jsonObject.has("msg")) {
				payInfo.message = jsonObject.optString("msg");
			}

			if (jsonObject.has("data")) {
				String data = jsonObject.optString("data");
				JSONObject jsonData = new JSONObject(data);

				((TokenResponse) payInfo).token = jsonData
						.optString("token");
				((TokenResponse) payInfo).merchantName = jsonData
						.optString("merchantName");
				((TokenResponse) payInfo).workKey = jsonData
						.optString("wk");
			}

		} catch (JSONException e) {
			// Malformed JSON at either level ends up as ResponseException 103.
			throw new ResponseException("103");

		}
		return payInfo;
	}
}
