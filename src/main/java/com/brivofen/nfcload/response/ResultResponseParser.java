/*
 * Parses a reply into a ReadInfo carrying only the optional code and msg fields; other keys are
 * ignored, and text that is not a JSON object throws ResponseException with code 103.
 */
package com.brivofen.nfcload.response;

import com.brivofen.nfcload.exception.ResponseException;
import com.brivofen.nfcload.type.PayInfo;
import com.brivofen.nfcload.type.ReadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultResponseParser implements ResponseParser {

	@Override
	public PayInfo parse(String result) throws ResponseException {
		PayInfo payInfo = new ReadInfo();

		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code")) {
				payInfo.code = jsonObject.optString("code");
			}
			if (jsonObject.has("msg")) {
				payInfo.message = jsonObject.optString("msg");
			}

		} catch (JSONException e) {
			throw new ResponseException("103");
		}

		return payInfo;
	}

}
