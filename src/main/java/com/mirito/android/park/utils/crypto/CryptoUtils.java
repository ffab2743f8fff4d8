/*
 * Derives password strings by chaining SHA-256 and HMAC-SHA256. cryptoUserPwd hashes the password
 * to lowercase hex SHA-256, then HMACs that with a fixed key string. cryptoUserPwdLng HMACs this
 * result once more, keyed by lngName and sn. The ForNative variant applies only that last step to
 * a value already derived. Any exception during hashing yields an empty string.
 */
package com.mirito.android.park.utils.crypto;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description：加密工具<br>
 */
public class CryptoUtils {

	/**
	 * 用于计算加密后的用户密码
	 * @param userPwd 用户密码
	 * @return 返回加密后的用户密码
	 */
	public static String cryptoUserPwdLng(String userPwd, String lngName, String sn){
		// Equal to cryptoUserPwdLngForNative(cryptoUserPwd(userPwd), lngName, sn); the key joins
		// lngName and sn with a colon, e.g. "a" and "7" give "a:7".
		return hmacsha(cryptoUserPwd(userPwd), lngName + ":" + sn);
	}
	
	/**
	 * 用于计算加密后的用户密码
	 * @param orginPwd 已加密的用户密码
	 * @return 返回加密后的用户密码
	 */
	public static String cryptoUserPwdLngForNative(String orginPwd, String lngName, String sn){
		return hmacsha(orginPwd, lngName + ":" + sn);
	}
		
	/**
	 * 用户密码加密
	 * @param userPwd 原始密码
	 */
	public static String cryptoUserPwd(String userPwd){
		return hmacsha(sha256(userPwd), "PWD_HMAC_KEY");
	}
	
	private static String sha256(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(input.getBytes("UTF-8"));
			String enCodeStr = "";
			byte[] bytesResult = md.digest();
			for (byte b : bytesResult) {
				// Each of the 32 digest bytes becomes two uppercase hex digits, so the lowercased
				// result has 64 characters.
				enCodeStr += String.format("%02X", b);
			}
			return enCodeStr.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * The first argument is the message and the second is the key, the reverse of the usual order.
	 */
	private static String hmacsha(String encData, String secretKey){
		try {
			Mac mac = Mac.getInstance("HmacSHA256");  
			byte[] secretByte = secretKey.getBytes("UTF-8");  
			byte[] dataByte = encData.getBytes("UTF-8");  

			SecretKey secret = new SecretKeySpec(secretByte, "HMACSHA256");  
			mac.init(secret);   

			byte[] macData = mac.doFinal(dataByte);  
			// The 32-byte MAC is turned into text by Hex, whose output is read with the platform
			// default charset.
			byte[] resultData = new Hex().encode(macData) ;  
			return new String(resultData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
