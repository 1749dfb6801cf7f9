/*
 * Builds an uppercase MD5 signature over request parameters. buildSign wraps each non-null value
 * in a one-element array. filterParams then drops the sign and sign_type keys and any empty
 * values. buildQuery joins the remaining pairs as key=value in sorted key order and appends
 * sign_name=sign_key. sign hashes that string with an unsalted Md5Digest.
 */
package com.melnolix.android.common.sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignBuilder {

	/**
	 * 生成签名
	 * 
	 * @param sign_name
	 *            参数名称
	 * @param sign_key
	 *            安全密钥
	 * @param params
	 *            参数
	 * @return 返回签名
	 */
	public static String buildSign(String sign_name, String sign_key,
			Map<String, String> params) {
		Map<String, String[]> dic = new HashMap<String, String[]>();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				// A List value would be stored as a null element, which filterParams later drops.
				dic.put(key,
						new String[] { (!(value instanceof List)) ? value
								.toString() : null });
			}
		}
		return sign(sign_name, sign_key, dic);
	}

	/**
	 * 移除空参数
	 * 
	 * @param dic
	 *            参数
	 * @return 返回过滤后的参数
	 */
	public static Map<String, String[]> filterParams(Map<String, String[]> dic) {
		Map<String, String[]> result = new HashMap<String, String[]>();
		if (dic == null || dic.size() <= 0) {
			return result;
		}
		for (String key : dic.keySet()) {
			List<String> list = new ArrayList<String>();
			// sign and sign_type, matched in any case, are excluded so that an existing signature
			// is never part of its own input.
			if (key.equalsIgnoreCase("sign")
					|| key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			String[] dicItems = dic.get(key);
			if (dicItems != null) {
				for (String str : dicItems) {
					if (str != null && !(str.equals(""))) {
						list.add(str);
					}
				}
			}
			// A key whose values are all null or empty is left out entirely.
			if (list.size() > 0) {
				result.put(key, list.toArray(new String[list.size()]));
			}
		}
		return result;
	}

	/**
	 * 签名返回大写
	 * 
	 * @param sign_name
	 *            安全名称
	 * @param sign_key
	 *            加密原料
	 * @param dic
	 *            参数
	 * @return 返回签名
	 */
	public static String sign(String sign_name, String sign_key,
			Map<String, String[]> dic) {
		String query = buildQuery(sign_name, sign_key, dic);
		Md5Digest md5 = new Md5Digest("");
		// An empty query throws from Md5Digest, for example when every parameter is filtered out
		// and sign_key is empty.
		return md5.digest(query).toUpperCase();
	}

	/**
	 * 签名原料串
	 * 
	 * @param sign_name
	 *            签名名字
	 * @param sign_key
	 *            安全密钥
	 * @param dic
	 *            参数
	 * @return 返回合并签名的参数
	 */
	public static String buildQuery(String sign_name, String sign_key,
			Map<String, String[]> dic) {
		dic = filterParams(dic);
		String resultQuery = "";
		List<String> keyList = new ArrayList<String>(dic.keySet());
		// Natural String order is case-sensitive, so "B" sorts before "a".
		Collections.sort(keyList);
		for (int i = 0; i < keyList.size(); i++) {
			String key = keyList.get(i);
			String[] dicItems = dic.get(key);
			if (dicItems != null) {
				for (String str : dicItems) {
					// Multi-valued keys repeat the key: {b:[1,2], a:[x]} gives "a=x&b=1&b=2&"
					// before trimming.
					resultQuery += key + "=" + str + "&";
				}
			}
		}
		// Removes the separator left after the last pair.
		resultQuery = CharTrimmer.trim(resultQuery, '&');
		// With sign_name "key" and sign_key "k", "a=x&b=1" becomes "a=x&b=1&key=k"; an empty
		// sign_key appends nothing.
		resultQuery = org.apache.commons.lang3.StringUtils.isNotEmpty(sign_key) ? resultQuery + "&" + sign_name
				+ "=" + sign_key : resultQuery;
		return resultQuery;
	}
}
