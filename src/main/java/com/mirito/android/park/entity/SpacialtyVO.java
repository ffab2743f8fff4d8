/*
 * Holds one specialty listing and builds it from JSON text. jsonToObject copies the scalar fields,
 * then fills four attachment URL lists, and jsonToObjs runs jsonToObject over each element of a
 * JSONArray. Each attachment array is parsed in its own try block, so a bad or absent array
 * affects only its own list. UserVO.jsonToObject calls jsonToObjs for a user's nested specialty
 * array.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SpacialtyVO implements Serializable {
	private String spacialtyId;

	/**
	 * Each list starts empty, so a getter returns an empty list rather than null when the matching
	 * attachment array was absent or failed to parse.
	 */
	private ArrayList<String> picpictureUrls = new ArrayList<String>();
	private ArrayList<String> videoUrls = new ArrayList<String>();
	/**
	 * Index i here is the thumbnail for index i of videoUrls; both lists are filled in the same
	 * loop and set together.
	 */
	private ArrayList<String> thumbUrls = new ArrayList<String>();
	private ArrayList<String> fileUrls = new ArrayList<String>();
	private ArrayList<String> voiceUrls = new ArrayList<String>();

	private String id;
	private String city;
	private String spacialty;
	private String content;
	private String price;
	private String pricekbn;
	
	public String getSpacialtyId() {
		return spacialtyId;
	}

	public void setSpacialtyId(String spacialtyId) {
		this.spacialtyId = spacialtyId;
	}

	public String getPricekbn() {
		return pricekbn;
	}

	public void setPricekbn(String pricekbn) {
		this.pricekbn = pricekbn;
	}

	public String getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<String> getThumbUrls() {
		return thumbUrls;
	}

	public void setThumbUrls(ArrayList<String> thumbUrls) {
		this.thumbUrls = thumbUrls;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public ArrayList<String> getPicpictureUrls() {
		return picpictureUrls;
	}

	public void setPicpictureUrls(ArrayList<String> picpictureUrls) {
		this.picpictureUrls = picpictureUrls;
	}

	public ArrayList<String> getVideoUrls() {
		return videoUrls;
	}

	public void setVideoUrls(ArrayList<String> videoUrls) {
		this.videoUrls = videoUrls;
	}

	public ArrayList<String> getFileUrls() {
		return fileUrls;
	}

	public void setFileUrls(ArrayList<String> fileUrls) {
		this.fileUrls = fileUrls;
	}

	public ArrayList<String> getVoiceUrls() {
		return voiceUrls;
	}

	public void setVoiceUrls(ArrayList<String> voiceUrls) {
		this.voiceUrls = voiceUrls;
	}

	public String getSpacialty() {
		return spacialty;
	}

	public void setSpacialty(String spacialty) {
		this.spacialty = spacialty;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns a new instance even on failure. A JSONException from the scalar reads stops them
	 * early and is printed; fields not yet set stay null, and the lists stay empty.
	 */
	public static SpacialtyVO jsonToObject(String obj_str) {
		SpacialtyVO instanc = new SpacialtyVO();
		try {

			BaseJsonObj obj = new BaseJsonObj(obj_str);
			instanc.setId(obj.getString("id"));

			instanc.setContent(obj.getString("content"));
			instanc.setSpacialty(obj.getString("spacialty"));
			// The JSON key location is stored in the city field.
			instanc.setCity(obj.getString("location"));
			instanc.setPricekbn(obj.getString("pricekbn"));
			instanc.setSpacialtyId(obj.getString("spacialtyId"));
			// Price has its own catch, so a failure here leaves price null without skipping the
			// attachment parsing that follows.
			try {

				instanc.setPrice(obj.getString("price"));
			} catch (Exception e) {
			}

			try {
				// Each element must be an object with a url string. One bad element throws, which
				// discards the partly built list and keeps the previous picture list.
				JSONArray picUrlArr = obj.getJSONArray("imageattache");
				ArrayList<String> picUrls = new ArrayList<String>();
				for (int i = 0; i < picUrlArr.length(); i++) {
					picUrls.add(picUrlArr.getJSONObject(i).getString("url"));
				}
				instanc.setPicpictureUrls(picUrls);
			} catch (Exception e) {

			}
			try {
				JSONArray videoUrlArr = obj.getJSONArray("videoattache");
				ArrayList<String> videoUrls = new ArrayList<String>();
				ArrayList<String> thumbUrls = new ArrayList<String>();
				// Both url and face are read for each element. If either fails in any element,
				// neither list is replaced, so videos and thumbnails keep the same length.
				for (int i = 0; i < videoUrlArr.length(); i++) {
					videoUrls.add(videoUrlArr.getJSONObject(i)
							.getString("url"));
					thumbUrls.add(videoUrlArr.getJSONObject(i)
							.getString("face"));
				}
				instanc.setVideoUrls(videoUrls);
				instanc.setThumbUrls(thumbUrls);
			} catch (Exception e) {

			}
			try {
				JSONArray fileUrlArr = obj.getJSONArray("fileattache");
				ArrayList<String> fileUrls = new ArrayList<String>();
				for (int i = 0; i < fileUrlArr.length(); i++) {
					fileUrls.add(fileUrlArr.getJSONObject(i).getString("url"));
				}
				instanc.setFileUrls(fileUrls);
			} catch (Exception e) {

			}
			try {
				JSONArray voiceUrlArr = obj.getJSONArray("audioattache");
				ArrayList<String> voiceUrls = new ArrayList<String>();
				for (int i = 0; i < voiceUrlArr.length(); i++) {
					voiceUrls.add(voiceUrlArr.getJSONObject(i)
							.getString("url"));
				}
				instanc.setVoiceUrls(voiceUrls);
			} catch (Exception e) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return instanc;
	}

	/**
	 * Output order follows arr. Each element is turned back into JSON text and reparsed by
	 * jsonToObject, so every element that can be read yields an instance, possibly only partly
	 * filled.
	 */
	public static ArrayList<SpacialtyVO> jsonToObjs(JSONArray arr) {

		ArrayList<SpacialtyVO> arrayList = new ArrayList<SpacialtyVO>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				arrayList.add(jsonToObject(arr.get(i).toString()));
			} catch (JSONException e) {
				// An element whose get throws is printed and skipped, which makes the result
				// shorter than arr.
				e.printStackTrace();
			}
		}
		return arrayList;

	}
}
