/*
 * Represents a user both as a local database row, through the xUtils Table, Column and Id
 * annotations, and as a parsed server response. jsonToObject reads each field in a fixed order and
 * hands the nested specialty array to SpacialtyVO.jsonToObjs. As its last step it derives distance
 * from the parsed latitude and longitude through MyMapUtil. jsonToObjs runs jsonToObject over a
 * JSONArray, and compareTo sorts users by that derived distance, so distance must be set before
 * sorting.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.MyMapUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@Table(name = "user")
public class UserVO implements Serializable,Comparable<UserVO>,Cloneable{
	/**
	 * The primary key is the server-supplied _id string. NoAutoIncrement means the database does
	 * not generate it, so it must be set before saving.
	 */
	@Id
	@NoAutoIncrement
	@Column(column="id")
	private String id;
	@Column(column="username")
	private String username;

	@Column(column="nickname")
	private String nickname;

	@Column(column="mobile")
	private String mobile;

	@Column(column="email")
	private String email;

	@Column(column="memo")
	private String memo;

	@Column(column="usercode")
	private String usercode;

	@Column(column="reference")
	private String reference;
    @Column(column="avatarurl")
	private String avatarurl;
    @Column(column="sex")
	private String sex;
    @Column(column="location")
	private String location;
    @Column(column="easemobId")
	private String easemobId;
    @Column(column="easemobPwd")
	private String easemobPwd;
    
	/**
	 * isGrad, good, normal, bad, wallet, sign, both open ids, Spacialtys, distance and friend
	 * carry no Column annotation; the other fields do.
	 */
	private boolean isGrad;

	/**
	 * The three rating counts are kept as strings and default to "0" until set.
	 */
	private String good="0";//good条数
	private String normal="0";//不好不坏条数
	private String bad="0";//bad条数
	private String wallet;//钱包
	@Column(column="skills_str")
	private String skills_str;//擅长
    @Column(column="lat")
	private String lat;//纬度
    @Column(column="lng")
	private String lng;//经度
    private String sign;//签名
    private String mmopenId;//微信id
    private String qqopenId;//qq id
    @Column(column="online")
	private int online;//是否在线
    
	private ArrayList<SpacialtyVO> Spacialtys;
	/**
	 * Not read from JSON: jsonToObject computes it after all other fields, and it stays 0 when
	 * parsing stops earlier.
	 */
	private float distance;//距离
	private boolean friend;//是否为好友
	
	public String getQqopenId() {
		return qqopenId;
	}

	public void setQqopenId(String qqopenId) {
		this.qqopenId = qqopenId;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean isGrad() {
		return isGrad;
	}

	public void setGrad(boolean isGrad) {
		this.isGrad = isGrad;
	}

	public String getWallet() {
		return wallet;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}
	
	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
	}

	public String getBad() {
		return bad;
	}

	public void setBad(String bad) {
		this.bad = bad;
	}

	public String getEasemobId() {
		return easemobId;
	}

	public void setEasemobId(String easemobId) {
		this.easemobId = easemobId;
	}

	public String getEasemobPwd() {
		return easemobPwd;
	}

	public void setEasemobPwd(String easemobPwd) {
		this.easemobPwd = easemobPwd;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSkills_str() {
		return skills_str;
	}

	public void setSkills_str(String skills_str) {
		this.skills_str = skills_str;
	}

	public ArrayList<SpacialtyVO> getSpacialtys() {
		return Spacialtys;
	}

	public void setSpacialtys(ArrayList<SpacialtyVO> spacialtys) {
		Spacialtys = spacialtys;
	}

	
	public String getId() {
		return id;
	}
	public String getMobile() {
		return mobile;
	}
	public String getNickname() {
		return nickname;
	}
	public String getUsername() {
		return username;
	}
	public String getEmail() {
		return email;
	}
	public String getMemo() {
		return memo;
	}
	public String getUsercode() {
		return usercode;
	}
	public String getReference() {
		return reference;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * Reads fields strictly in the order below. A JSONException from any read stops the remaining
	 * assignments and is only logged. The caller still gets a user whose later fields are null,
	 * whose good, normal and bad may keep "0", and whose distance stays 0.
	 */
	public static UserVO jsonToObject(String obj_str) {
		UserVO user = new UserVO();
		try {
			BaseJsonObj obj = new BaseJsonObj(obj_str);
			// The server key is _id, not id.
			user.setId(obj.getString("_id"));
			user.setUsercode(obj.getString("usercode"));
			user.setUsername(obj.getString("username"));
			user.setWallet(obj.getString("wallet"));
			user.setFriend(obj.getBoolean("friend"));
			user.setGood(obj.getString("good"));
			user.setNormal(obj.getString("normal"));
			user.setBad(obj.getString("bad"));
			user.setMobile(obj.getString("mobile"));
			user.setMemo(obj.getString("memo"));
			user.setEmail(obj.getString("email"));
			user.setLocation(obj.getString("location"));
			user.setSex(obj.getString("sex"));
			user.setAvatarurl(obj.getString("avatarurl"));
			// Each element is reparsed by SpacialtyVO.jsonToObject, where a location key fills
			// that specialty's city field, separate from the user's own location read above.
			JSONArray spacialtyObj = obj.getJSONArray("spacialty");
			
			ArrayList<SpacialtyVO> spas = SpacialtyVO.jsonToObjs(spacialtyObj);
			user.setSpacialtys(spas);
			
			user.setSkills_str( obj.getString("skills"));
			user.setLat(obj.getString("latitude"));
			user.setLng(obj.getString("longitude"));
			user.setReference(obj.getString("reference"));
			user.setNickname(obj.getString("nickname"));
			// The JSON keys are lowercase mmopenid and qqopenid, mapped onto mmopenId and
			// qqopenId.
			user.setMmOpenId(obj.getString("mmopenid"));
			user.setQqopenId(obj.getString("qqopenid"));
			// online is read as an int, unlike the string-valued rating and wallet fields.
			user.setOnline(obj.getInt("online"));
			user.setSign(obj.getString("sign"));
			user.setEasemobId(obj.getString("easemobId"));
			user.setEasemobPwd(obj.getString("easemobPwd"));
			// Computed last from the lat and lng strings just stored, so it reflects this parse
			// only. A later change to lat or lng through the setters does not update distance.
			float distance = MyMapUtil.getDistanceKm(user.getLat(), user.getLng());
			user.setDistance(distance);
		} catch (JSONException e) {
			BaseUtil.log("JSONException", e.toString());
		}
		return user;

	}

	
	public String getMmOpenId() {
		return mmopenId;
	}

	public void setMmOpenId(String mmopenId) {
		this.mmopenId = mmopenId;
	}

	/**
	 * Output follows arr order. Every element that get can return becomes a user, even one only
	 * partly parsed, because jsonToObject catches its own JSONException.
	 */
	public static ArrayList<UserVO> jsonToObjs(JSONArray arr) {
		ArrayList<UserVO> arrayList = new ArrayList<UserVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				arrayList.add(jsonToObject(arr.get(i).toString()));
			} catch (JSONException e) {
				// An element whose get throws is both printed and logged, then skipped.
				e.printStackTrace();
				BaseUtil.log("JSONException", e.toString());
			}
		}
		return arrayList;

	}
	// Orders by distance, farthest first
	@Override
	public int compareTo(UserVO another) {
		// The arguments are swapped relative to ascending order. With this at 2.0 and another at
		// 5.0, Float.compare(5.0, 2.0) is positive, so this sorts after another.
		return Float.compare(another.getDistance(), this.getDistance());
	}
	/**
	 * Object.clone makes a shallow copy, so the clone shares the same Spacialtys list and its
	 * SpacialtyVO entries with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
