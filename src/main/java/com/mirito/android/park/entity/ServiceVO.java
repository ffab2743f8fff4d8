/*
 * Holds one service request record and parses it from JSON. jsonToObject reads the scalar keys
 * through BaseJsonObj, collects picture URLs from a nested detail array in a separately guarded
 * block, then parses the requestDetail string with UserVO.jsonToObject. jsonToObjs applies
 * jsonToObject to every element of a JSONArray, and OrderVO.jsonToObject passes its requestInfo
 * string through the same parser. A JSONException ends parsing early and yields a partly filled
 * object rather than reaching the caller.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceVO implements Serializable {

    private String _id;
    private String status;
    private String servicestatus;
    private String quata;
    private String free;
    /**
     * jsonToObject does not set request or requestname, so parsed objects keep both null unless a
     * caller sets them.
     */
    private String request;
    private String requestname;

    private String content;

    private String deadline;
    private String title;
    private String vertical;
    private String city;
    private String quick;
    /**
     * Starts as an empty list so the getter returns a list, not null, for objects whose pictures
     * could not be read, unless a setter stores null.
     */
    private ArrayList<String> picpictureUrls = new ArrayList<String>();
    private String pushTime;
    private String serviceTime;
    private String verticalId;
    private String verticalType;
    /**
     * Filled from the requestDetail key, which is parsed as a separate JSON string by
     * UserVO.jsonToObject.
     */
    private UserVO questUsesr;
    private String readcnt;
    private String createTime;
    private String updateTime;

    public ArrayList<String> getPicpictureUrls() {
        return picpictureUrls;
    }

    public void setPicpictureUrls(ArrayList<String> picpictureUrls) {
        this.picpictureUrls = picpictureUrls;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getReadcnt() {
        return readcnt;
    }

    public void setReadcnt(String readcnt) {
        this.readcnt = readcnt;
    }

    public String getVerticalId() {
        return verticalId;
    }

    public void setVerticalId(String verticalId) {
        this.verticalId = verticalId;
    }

    public String getVerticalType() {
        return verticalType;
    }

    public void setVerticalType(String verticalType) {
        this.verticalType = verticalType;
    }

    public UserVO getQuestUsesr() {
        return questUsesr;
    }

    public void setQuestUsesr(UserVO questUsesr) {
        this.questUsesr = questUsesr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String get_id() {
        return _id;
    }

    public String getStatus() {
        return status;
    }

    public String getServicestatus() {
        return servicestatus;
    }

    public String getQuata() {
        return quata;
    }

    public String getFree() {
        return free;
    }

    public String getRequest() {
        return request;
    }

    public String getRequestname() {
        return requestname;
    }

    public String getContent() {
        return content;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getTitle() {
        return title;
    }

    public String getVertical() {
        return vertical;
    }

    public String getCity() {
        return city;
    }

    public String getQuick() {
        return quick;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setServicestatus(String servicestatus) {
        this.servicestatus = servicestatus;
    }

    public void setQuata(String quata) {
        this.quata = quata;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setRequestname(String requestname) {
        this.requestname = requestname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setQuick(String quick) {
        this.quick = quick;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public static ServiceVO jsonToObject(String obj_str) {
        // Returned even when parsing stops early. Each field not yet reached stays null, and
        // picpictureUrls stays the empty default.
        ServiceVO vo = new ServiceVO();
        try {
            BaseJsonObj obj = new BaseJsonObj(obj_str);
            vo.setCity(obj.getString("city"));
            vo.setContent(obj.getString("content"));
            vo.setCreateTime(obj.getString("createTime"));
            vo.setDeadline(obj.getString("deadline"));
            vo.setUpdateTime(obj.getString("updateTime"));
            vo.setPushTime(obj.getString("pushTime"));
            vo.setTitle(obj.getString("title"));
            vo.setQuata(obj.getString("quata"));
            // The JSON key is the lowercase servicetime, while the field is serviceTime.
            vo.setServiceTime(obj.getString("servicetime"));
            vo.setQuick(obj.getString("quick"));
            vo.setFree(obj.getString("free"));
            vo.setCity(obj.getString("city"));
            vo.setVertical(obj.getString("vertical"));
            vo.setVerticalId(obj.getString("verticalId"));
            vo.setVerticalType(obj.getString("verticalType"));

            vo.setStatus(obj.getString("status"));
            vo.set_id(obj.getString("_id"));
            vo.setServicestatus(obj.getString("servicestatus"));

            // Picture URLs come from detail[0].picture[*].url. This block catches every Exception
            // itself, so a missing detail key, an empty detail array or a picture without url
            // leaves the default empty list and parsing continues with readcnt.
            try {
                JSONArray picUrlArr = obj.getJSONArray("detail").getJSONObject(0).getJSONArray("picture");
                ArrayList<String> picUrls = new ArrayList<String>();
                // The list is built locally and stored only after the loop, so it is kept whole or
                // not at all. With three pictures where the second lacks url, none are kept.
                for (int i = 0; i < picUrlArr.length(); i++) {
                    picUrls.add(picUrlArr.getJSONObject(i).getString("url"));
                }
                vo.setPicpictureUrls(picUrls);
            }catch(Exception e)
            {

            }

            // Read after the picture block, so a picture failure does not prevent it. A
            // JSONException here or in the user parse below still leaves questUsesr null.
            vo.setReadcnt(obj.getString("readcnt"));

            UserVO quest = UserVO.jsonToObject(obj.getString("requestDetail"));
            vo.setQuestUsesr(quest);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vo;
    }

    /**
     * Keeps array order and skips any element whose get throws, then continues with the next one.
     */
    public static ArrayList<ServiceVO> jsonToObjs(JSONArray arr) {
        ArrayList<ServiceVO> arrayList = new ArrayList<ServiceVO>();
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
