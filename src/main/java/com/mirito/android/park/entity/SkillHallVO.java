/*
 * Holds one skill posting with its author and media attachments, parsed from JSON. jsonToObject
 * reads the scalar keys and the nested userdetail string first, then fills four attachment groups,
 * each in its own guarded block, so one bad group does not affect the others. jsonToObjs maps a
 * JSONArray element by element. A JSONException in the scalar or user step ends parsing and
 * returns the partly filled object.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SkillHallVO implements Serializable {
    private String content;
    private String spacialty;
    private String spacialtyId;
    private String userid;
    private String vertype;
    private String location;
    /**
     * All five URL lists start empty, so their getters return a list even when an attachment group
     * is missing, unless a setter stores null.
     */
    private ArrayList<String> picpictureUrls = new ArrayList<String>();
    private ArrayList<String> videoUrls = new ArrayList<String>();
    /**
     * Index-aligned with videoUrls: entry i is the face value read from the same element as video
     * i.
     */
    private ArrayList<String> thumbUrls = new ArrayList<String>();
    private ArrayList<String> fileUrls = new ArrayList<String>();
    private ArrayList<String> voiceUrls = new ArrayList<String>();
    /**
     * Filled from the JSON key requestcnt, which lacks the s in the field name. Both counters are
     * read with getInt and stay 0 until parsed.
     */
    private int requestscnt;
    private int readcnt;

    private UserVO userVO;
    private String price;
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getReadcnt() {
        return readcnt;
    }

    public void setReadcnt(int readcnt) {
        this.readcnt = readcnt;
    }

    public int getRequestscnt() {
        return requestscnt;
    }


    public void setRequestscnt(int requestscnt) {
        this.requestscnt = requestscnt;
    }


    public UserVO getUserVO() {
        return userVO;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSpacialtyId() {
        return spacialtyId;
    }

    public void setSpacialtyId(String spacialtyId) {
        this.spacialtyId = spacialtyId;
    }

    public String getSpacialty() {
        return spacialty;
    }

    public void setSpacialty(String spacialty) {
        this.spacialty = spacialty;
    }

    public String getVertype() {
        return vertype;
    }

    public void setVertype(String vertype) {
        this.vertype = vertype;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public ArrayList<String> getThumbUrls() {
        return thumbUrls;
    }

    public void setThumbUrls(ArrayList<String> thumbUrls) {
        this.thumbUrls = thumbUrls;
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

    public void setUserVO(UserVO userVO)
    {
        this.userVO = userVO;

    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public static SkillHallVO jsonToObject(String obj_str) {
        // Returned whatever happens. Fields after a failing scalar read stay null or 0, and the
        // lists stay empty.
        SkillHallVO instanc = new SkillHallVO();
        try {
            BaseJsonObj obj = new BaseJsonObj(obj_str);

            instanc.setPrice(obj.getString("price"));
            instanc.setContent(obj.getString("content"));
            instanc.setLocation(obj.getString("location"));
            instanc.setSpacialty(obj.getString("spacialty"));
            instanc.setSpacialtyId(obj.getString("spacialtyId"));
            instanc.setUserid(obj.getString("userid"));
            instanc.setVertype(obj.getString("vertype"));
            instanc.setRequestscnt(obj.getInt("requestcnt"));
            instanc.setReadcnt(obj.getInt("readcnt"));
            instanc.setCreateTime(obj.getString("createTime"));

            // Parsed before the attachments, so a JSONException here or in any scalar read above
            // skips all four attachment blocks.
            UserVO userVO = UserVO.jsonToObject(obj.getString("userdetail"));
            instanc.setUserVO(userVO);

            // Each attachment block builds a local list and stores it only after its loop ends, so
            // a group is kept whole or not at all. Its catch takes any Exception and leaves the
            // empty default in place.
            try {
                JSONArray picUrlArr = obj.getJSONArray("imageattache");
                ArrayList<String> picUrls = new ArrayList<String>();
                for (int i = 0; i < picUrlArr.length(); i++) {
                    picUrls.add(picUrlArr.getJSONObject(i).getString("url"));
                }
                instanc.setPicpictureUrls(picUrls);
            } catch (Exception s) {
            }

            try {
                JSONArray videoUrlArr = obj.getJSONArray("videoattache");
                ArrayList<String> videoUrls = new ArrayList<String>();
                ArrayList<String> thumbUrls = new ArrayList<String>();
                // url and face are read from the same element in one pass, and both lists are
                // stored together, so they stay the same length. If the second of two videos has
                // no face, neither list is stored and both stay empty.
                for (int i = 0; i < videoUrlArr.length(); i++) {
                    videoUrls.add(videoUrlArr.getJSONObject(i).getString("url"));
                    thumbUrls.add(videoUrlArr.getJSONObject(i).getString("face"));

                }

                instanc.setVideoUrls(videoUrls);
                instanc.setThumbUrls(thumbUrls);

            } catch (Exception s) {
            }

            try {

                JSONArray fileUrlArr = obj.getJSONArray("fileattache");
                ArrayList<String> fileUrls = new ArrayList<String>();
                for (int i = 0; i < fileUrlArr.length(); i++) {
                    fileUrls.add(fileUrlArr.getJSONObject(i).getString("url"));
                }

                instanc.setFileUrls(fileUrls);

            } catch (Exception s) {
            }


            try {
                // Audio attachments come from the audioattache key but are stored in voiceUrls.
                JSONArray voiceUrlArr = obj.getJSONArray("audioattache");
                ArrayList<String> voiceUrls = new ArrayList<String>();
                for (int i = 0; i < voiceUrlArr.length(); i++) {
                    voiceUrls.add(voiceUrlArr.getJSONObject(i).getString("url"));
                }
                instanc.setVoiceUrls(voiceUrls);

            }catch(Exception e)
            {

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return instanc;
    }

    public static ArrayList<SkillHallVO> jsonToObjs(JSONArray arr) {
        ArrayList<SkillHallVO> arrayList = new ArrayList<SkillHallVO>();
        // Element order is kept. An element whose get throws is skipped and the loop goes on.
        for (int i = 0; i < arr.length(); i++) {
            try {
                arrayList.add(jsonToObject(arr.get(i).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrayList;
    }

}
