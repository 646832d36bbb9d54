package com.brivofen.nfcload.response;

import com.brivofen.nfcload.exception.ResponseException;
import com.brivofen.nfcload.type.CardInfoResponse;
import com.brivofen.nfcload.type.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponseParser implements ResponseParser {
	@Override
	public PayInfo parse(String result) throws ResponseException {

		// The casts below rely on this always being a CardInfoResponse.
		PayInfo payInfo = new CardInfoResponse();
		try {
			JSONObject jsonObject = new JSONObject(result);

			// An absent code or msg key leaves that field as PayInfo initialises it.
			if (jsonObject.has("code")) {
				payInfo.code = jsonObject.optString("code");
			}
			if (jsonObject.has("msg")) {
				payInfo.message = jsonObject.optString("msg");
			}

			if (jsonObject.has("data")) {
				// data is read as text and parsed again, so both a nested object and a
				// JSON-encoded string work. Missing inner keys become empty strings.
				String data = jsonObject.optString("data");
				JSONObject jsonData = new JSONObject(data);

				((CardInfoResponse) payInfo).cardSecret = jsonData
						.optString("token");
				((CardInfoResponse) payInfo).merchantName = jsonData
						.optString("merchantName");
				((CardInfoResponse) payInfo).tmKey = jsonData
						.optString("wk");
			}

		} catch (JSONException e) {
			throw new ResponseException("103");

		}
		return payInfo;
	}
}
