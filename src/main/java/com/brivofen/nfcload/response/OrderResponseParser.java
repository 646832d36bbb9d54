/*
 * Parses an order reply into a ChargeResponse: optional top-level code and msg, and, when data is
 * present, its text reparsed as a JSON object whose order fields are copied across.
 */
package com.brivofen.nfcload.response;

import com.brivofen.nfcload.exception.ResponseException;
import com.brivofen.nfcload.type.ChargeResponse;
import com.brivofen.nfcload.type.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResponseParser implements ResponseParser {

	@Override
	public PayInfo parse(String result) throws ResponseException {
		PayInfo payInfo = new ChargeResponse();
		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code")) {
				payInfo.code = jsonObject.optString("code");
			}
			if (jsonObject.has("msg")) {
				payInfo.message = jsonObject.optString("msg");
			}
			if (jsonObject.has("data")) {
				// Missing fields inside data become empty strings, or 0 for totalAmount, rather
				// than failing; only malformed JSON at either level raises an error.
				String data = jsonObject.optString("data");
				JSONObject jsonData = new JSONObject(data);
				((ChargeResponse) payInfo).merchantCode = jsonData
						.optString("merchantCode");

				((ChargeResponse) payInfo).nonceStr = jsonData
						.optString("nonceStr");
				((ChargeResponse) payInfo).outUserId = jsonData
						.optString("outUserId");
				((ChargeResponse) payInfo).outOrderId = jsonData
						.optString("outOrderId");
				((ChargeResponse) payInfo).totalAmount = jsonData
						.optLong("totalAmount");
				((ChargeResponse) payInfo).orderId = jsonData
						.optString("orderId");
				((ChargeResponse) payInfo).transTime = jsonData
						.optString("transTime");
				((ChargeResponse) payInfo).script = jsonData
						.optString("script");

			}

		} catch (JSONException e) {
			// Any parse failure is reported as ResponseException with code 103.
			throw new ResponseException("103");
		}
		return payInfo;
	}
}
