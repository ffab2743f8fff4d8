/*
 * Describes one service order: publisher and receiver users, both sides' appraisals and ranks,
 * status flags, media URL lists from the order detail, the users it was pushed to, and its
 * ServiceVO. jsonToObject reads the flags first, then the appraise block, the users, the four
 * media arrays under "detail" and the push list. Last, it builds a ServiceVO from the same JSON
 * string. The appraise and media parts fail quietly in their own try blocks. Any other
 * JSONException stops parsing and returns the half-filled object.
 */
package com.mirito.android.park.entity;

import android.text.TextUtils;

import com.mirito.android.park.utils.BaseJsonObj;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailVO implements Serializable{
	private UserVO publisher;
	private UserVO receiver;
	private String receivor;// 接单人
	private String receivorassess;// 服务评语 , 评分
	private int receivorassessRank;
	private String request;// 需求人
	private String requestassess;// 需求人评论
	private int requestassessRank;// 需求人评分
	/**
	 * The media lists start empty, so a missing or bad array in "detail" leaves an empty list
	 * rather than null.
	 */
	private ArrayList<String> pictureUrls = new ArrayList<String>();
	private ArrayList<String> videoUrls = new ArrayList<String>();
	/**
	 * Kept parallel to videoUrls: entry i is the "face" value of the video whose URL is entry i
	 * there.
	 */
	private ArrayList<String> thumbUrls = new ArrayList<String>();
	private ArrayList<String> fileUrls = new ArrayList<String>();
	private ArrayList<String> voiceUrls = new ArrayList<String>();
	private boolean isloginUserPublish;
	private int servicestatus;
	
	private boolean isCanceling;
	private String cancelContent;
	/**
	 * Unlike the media lists, this has no default and stays null if parsing stops before
	 * "pushUserList".
	 */
	private ArrayList<UserVO> pushUserList;
	private boolean isloginUserReceived;
	private boolean requestorAppraise;
	private boolean ReceivorAppraise;
	private boolean isGrad;
	public UserVO getReceiver() {
		return receiver;
	}

	public void setReceiver(UserVO receiver) {
		this.receiver = receiver;
	}

	public boolean isGrad() {
		return isGrad;
	}

	

	public void setGrad(boolean isGrad) {
		this.isGrad = isGrad;
	}

	/**
	 * Returns the pictureUrls list itself; setPicpictureUrls replaces it.
	 */
	public ArrayList<String> getPicpictureUrls() {
		return pictureUrls;
	}

	public void setPicpictureUrls(ArrayList<String> picpictureUrls) {
		this.pictureUrls = picpictureUrls;
	}

	public ArrayList<String> getThumbUrls() {
		return thumbUrls;
	}

	public void setThumbUrls(ArrayList<String> thumbUrls) {
		this.thumbUrls = thumbUrls;
	}

	/**
	 * Returns the same list as getVideoUrls.
	 */
	public ArrayList<String> getVedioUrls() {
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

	public UserVO getPublisher() {
		return publisher;
	}

	public void setPublisher(UserVO publisher) {
		this.publisher = publisher;
	}

	public String getReceivor() {
		return receivor;
	}

	public void setReceivor(String receivor) {
		this.receivor = receivor;
	}

	public String getReceivorassess() {
		return receivorassess;
	}

	public void setReceivorassess(String receivorassess) {
		this.receivorassess = receivorassess;
	}

	public int getReceivorassessRank() {
		return receivorassessRank;
	}

	public void setReceivorassessRank(int receivorassessRank) {
		this.receivorassessRank = receivorassessRank;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getRequestassess() {
		return requestassess;
	}

	public void setRequestassess(String requestassess) {
		this.requestassess = requestassess;
	}

	public int getRequestassessRank() {
		return requestassessRank;
	}

	public void setRequestassessRank(int requestassessRank) {
		this.requestassessRank = requestassessRank;
	}

	public ArrayList<String> getVideoUrls() {
		return videoUrls;
	}

	public boolean isIsloginUserPublish() {
		return isloginUserPublish;
	}

	public int getServicestatus() {
		return servicestatus;
	}

	public void setServicestatus(int servicestatus) {
		this.servicestatus = servicestatus;
	}
	
	public boolean isCanceling() {
		return isCanceling;
	}

	public String getCancelContent() {
		return cancelContent;
	}

	public ArrayList<UserVO> getPushUserList() {
		return pushUserList;
	}

	public boolean isIsloginUserReceived() {
		return isloginUserReceived;
	}

	public boolean isRequestorAppraise() {
		return requestorAppraise;
	}

	public boolean isReceivorAppraise() {
		return ReceivorAppraise;
	}

	public void setIsloginUserPublish(boolean isloginUserPublish) {
		this.isloginUserPublish = isloginUserPublish;
	}

	public void setCanceling(boolean isCanceling) {
		this.isCanceling = isCanceling;
	}

	public void setCancelContent(String cancelContent) {
		this.cancelContent = cancelContent;
	}

	public void setPushUserList(ArrayList<UserVO> pushUserList) {
		this.pushUserList = pushUserList;
	}

	public void setIsloginUserReceived(boolean isloginUserReceived) {
		this.isloginUserReceived = isloginUserReceived;
	}

	public void setRequestorAppraise(boolean requestorAppraise) {
		this.requestorAppraise = requestorAppraise;
	}

	public void setReceivorAppraise(boolean receivorAppraise) {
		this.ReceivorAppraise = receivorAppraise;
	}
	
	//服务项
		private ServiceVO serviceVO;

		public ServiceVO getServiceVO() {
			return serviceVO;
		}

		public void setServiceVO(ServiceVO serviceVO) {
			this.serviceVO = serviceVO;
		}
		
		public static OrderDetailVO jsonToObject(String obj_str) {
			OrderDetailVO item = new OrderDetailVO();
			try {
				BaseJsonObj obj = new BaseJsonObj(obj_str);
				
				item.setCancelContent(obj.getString("cancelContent"));
				// These reads run first and outside any inner try, so a JSONException here skips
				// everything after it, including users, media and serviceVO.
				item.setIsloginUserPublish(obj.getBoolean("isloginUserPublish"));
				item.setIsloginUserReceived(obj.getBoolean("isloginUserReceived"));
				item.setCanceling(obj.getBoolean("isCanceling"));
				item.setServicestatus(obj.getInt("servicestatus"));
				item.setGrad(obj.getBoolean("grad"));
				item.setReceivorAppraise(obj.getBoolean("ReceivorAppraise"));
				item.setRequestorAppraise(obj.getBoolean("requestorAppraise"));
				
				// the appraise block and the detail media lists are optional
				try{
					// Any exception in this block, such as a missing key, is swallowed, and the
					// remaining appraise fields stay null or 0. The request side is read first, so
					// a failure there also skips the receivor side.
					JSONObject appraiseObj = obj.getJSONObject("appraise");
					item.setRequest(appraiseObj.getString("request"));
					item.setRequestassess(appraiseObj.getString("requestassess"));
					item.setRequestassessRank(appraiseObj.getInt("requestassessRank"));
				
					item.setReceivor(appraiseObj.getString("receivor"));
					item.setReceivorassess(appraiseObj.getString("receivorassess"));
					item.setReceivorassessRank(appraiseObj.getInt("receivorassessRank"));
					}catch (Exception e) {
					}
				
				item.setPublisher(UserVO.jsonToObject(obj
						.getString("requestUserInfo")));
				// A non-empty value is parsed as the receiver; an empty one leaves receiver null.
				String receiverStr = obj.getString("workingUser");
				if (!TextUtils.isEmpty(receiverStr)) {
					item.setReceiver(UserVO.jsonToObject(receiverStr));
				}
				// Unlike the media arrays, this read sits outside any inner try, so a missing
				// "detail" object ends the whole parse and leaves the push list and service unset.
				JSONObject detailObj = obj.getJSONObject("detail");
				try{
				// Each element is an object whose "url" is taken. The setter runs only after the
				// whole loop succeeds, so one bad element keeps the empty default list.
				JSONArray picUrlArr = detailObj.getJSONArray("picture");
				ArrayList<String> picUrls = new ArrayList<String>();
				for (int i = 0; i < picUrlArr.length(); i++) {
					picUrls.add(picUrlArr.getJSONObject(i).getString("url"));
				}
				item.setPicpictureUrls(picUrls);}catch (Exception e) {
				}
				try{
				JSONArray videoUrlArr = detailObj.getJSONArray("video");
				ArrayList<String> videoUrls = new ArrayList<String>();
				ArrayList<String> thumbUrls = new ArrayList<String>();
				// url and face are appended together for each element. If a face read throws, both
				// local lists are discarded and both fields keep their empty defaults, so the two
				// lists always match in length.
				for (int i = 0; i < videoUrlArr.length(); i++) {
					videoUrls.add(videoUrlArr.getJSONObject(i).getString("url"));
					thumbUrls.add(videoUrlArr.getJSONObject(i).getString("face"));
				}
				item.setVideoUrls(videoUrls);
				item.setThumbUrls(thumbUrls);
				}catch (Exception e) {
				}
				
				try{
				// Same pattern as the pictures: any failure keeps the empty default list.
				JSONArray fileUrlArr = detailObj.getJSONArray("file");
				ArrayList<String> fileUrls = new ArrayList<String>();
				for (int i = 0; i < fileUrlArr.length(); i++) {
					fileUrls.add(fileUrlArr.getJSONObject(i).getString("url"));
				}
				item.setFileUrls(fileUrls);
				}catch (Exception e) {
				}
				
				try{
					JSONArray voiceUrlArr = detailObj.getJSONArray("voice");
					ArrayList<String> voiceUrls = new ArrayList<String>();
					for (int i = 0; i < voiceUrlArr.length(); i++) {
						voiceUrls.add(voiceUrlArr.getJSONObject(i).getString("url"));
					}
					item.setVoiceUrls(voiceUrls);
					}catch (Exception e) {
					}
				// Required: a JSONException here skips the ServiceVO step below.
				JSONArray pushUserArr = obj.getJSONArray("pushUserList");
				item.setPushUserList(UserVO.jsonToObjs(pushUserArr));
				
				
				
				// The ServiceVO is built from the whole order JSON string, not from a nested
				// object.
				ServiceVO serviceVO = ServiceVO.jsonToObject(obj_str);
				item.setServiceVO(serviceVO);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}
}
