/*
 * Builds a signed order request. createKKFOrder fills a JSONObject with business type, amounts,
 * user fields and an optional coupon; getSignature then joins selected fields as name=value&
 * pairs, appends the hex MD5 of the signing key, and hashes the whole string with MD5 into
 * uppercase hex, which is added as signature.
 */
package com.selrivia.smartya.util;

import android.util.Log;

import com.selrivia.smartya.content.CouponItem;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Signature {
	private static final String ENCODE = "UTF-8";
	private static final String TAG = "yaan";
	private static final String key = "SIGN_KEY_PLACEHOLDER";//签名秘钥
	/**
	 * Fields are signed in this array's order, not the JSON object's, and fields outside it such
	 * as couponList or method are not signed.
	 */
	private static final String[] notifyVo = {"months", "amountPerMonth", "mvAmount", "num", "id","userNum", "uid", "totalAmount", "amount", "bizType"};// 传递至支付平台的json参数

	/**
	 * 签名 参数 说明 签名：key=value&key1=value1&key2=value2&md5(key)
	 * 
	 * @param data
	 * @param couponUseNum
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	public static String getSignature(JSONObject data, int couponUseNum)
			throws NoSuchAlgorithmException, UnsupportedEncodingException,
			JSONException {
		String keyDigest = hexEncode(md5(key.getBytes(ENCODE)));
		String tosign = "";
		for (int i = 0; i < notifyVo.length; i++) {
			String name = notifyVo[i];
			// JSONObject.getString turns numbers into text, so a long totalAmount of 100 signs as
			// totalAmount=100.
			if (data.has(name)) {// skip null param
				tosign = tosign + name + "=" + data.getString(name) + "&";
			}
		}
		// A couponUseNum of 0 or -1 adds nothing, so a bill without a coupon signs only the listed
		// fields.
		if (couponUseNum > 0) {
			tosign = tosign + "couponUseNum=" + couponUseNum + "&";
		}
		tosign = tosign + keyDigest;

		String response = hexEncode(md5(tosign.getBytes(ENCODE)));
		Log.d(TAG, "digest result:" + response);
		return response;
	}

	/**
	 * 转换为 十六进制表示
	 * 
	 * @param data
	 * @return
	 */
	private static String hexEncode(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length; ++i) {
			// Masking with 0xff makes negative bytes positive, and single-digit values get a
			// leading zero, e.g. byte 10 becomes "0A".
			String tmp = Integer.toHexString(data[i] & 0xff);
			if (tmp.length() < 2) {
				buffer.append('0');
			}
			buffer.append(tmp);
		}
		String retStr = buffer.toString().toUpperCase();
		return retStr;
	}

	/**
	 * 从十六进制表示 解码
	 * 
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unused")
	private static byte[] hexDecode(String data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length(); i += 2) {
			int value = Integer.parseInt(data.substring(i, i + 2), 16) & 0xFF;
			out.write(value);
		}
		return out.toByteArray();
	}

	/**
	 * MD5编码
	 * 
	 * @param data
	 * @return byte[]
	 * @throws NoSuchAlgorithmException
	 */
	private static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
		MessageDigest algorithm;

		algorithm = MessageDigest.getInstance("MD5");
		algorithm.reset();
		algorithm.update(data);

		return algorithm.digest();
	}

	public static void test() {
		CouponItem coupon = new CouponItem();
		coupon.setId(12345);
		coupon.setAmount(100);

		// Traced: type 1 with a coupon signs
		// userNum=123456&uid=655&totalAmount=100&amount=90&bizType=water&couponUseNum=10& followed
		// by the key digest.
		createKKFOrder(1, "655", "123456", 100, 90, coupon, 10, 0, 0);
	}

	public static void createKKFOrder(int type, String uid, String userNum,
			long totalAmount, long amount, CouponItem data, int couponUseNum,
			int monthsNum, int everMoneyPerMonth) {
		JSONObject param = new JSONObject();
		try {
			switch (type) {
			case 1:// 水费
				param.put("bizType", "water");
				break;
			case 2:// 电费
				param.put("bizType", "electricity");
				break;
			case 3:// 广电费
				param.put("bizType", "sarft");
				param.put("months", monthsNum);
				param.put("amountPerMonth", everMoneyPerMonth);
				break;
			case 4:// 气费
				param.put("bizType", "gas");
				break;

			// Movie orders reuse the parameters: everMoneyPerMonth becomes mvAmount, monthsNum
			// becomes num, and userNum is sent as id instead of userNum.
			case 7:// 电影票
				param.put("bizType", "movie");
				param.put("method", "createOrder");
				param.put("mvAmount", everMoneyPerMonth);
				param.put("num", monthsNum);
				param.put("id", userNum);
				break;
			// An unknown type adds no bizType, so the signature covers only the shared fields.
			default:
				break;
			}
			param.put("uid", uid);
			if (7 != type) {
				param.put("userNum", userNum);
			}
			param.put("totalAmount", totalAmount);
			param.put("amount", amount);
			if (data != null) {
				JSONObject obj = new JSONObject();
				obj.put("id", data.getId());
				obj.put("amount", data.getAmount());
				obj.put("useNum", couponUseNum);
				param.put("couponList", obj);

				Log.d(TAG, "to sign data:" + param.toString());
				String signature = Signature.getSignature(param, couponUseNum);
				param.put("signature", signature);
			} else {
				String signature = Signature.getSignature(param, -1);
				param.put("signature", signature);
			}

			Log.d(TAG, "success:" + param.toString());
			System.out.println();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "error:" + e.getMessage());
		}
	}
}
