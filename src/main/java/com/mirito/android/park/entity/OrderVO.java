/*
 * Holds one order record parsed from a JSON string. jsonToObject reads the scalar keys and passes
 * the nested requestInfo and userdetail strings to ServiceVO.jsonToObject and UserVO.jsonToObject,
 * then stores the results. jsonToObjs applies jsonToObject to each element of a JSONArray. A
 * JSONException is caught inside both methods, so callers get back a possibly partly filled object
 * or list instead of that exception.
 */
package com.mirito.android.park.entity;

import com.mirito.android.park.utils.BaseJsonObj;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderVO
{
    private String  targetuserid;
    private String targetusername;
    private String servicetime;
    private String title;
    private String quick;
    private ServiceVO serviceVO;
    /**
     * Filled from the userdetail key by jsonToObject, not from the targetuser fields.
     */
    private UserVO publisher;

    public String getQuick()
    {
        return quick;
    }

    public void setQuick(String quick)
    {
        this.quick = quick;
    }

    public UserVO getPublisher()
    {
        return publisher;
    }

    public void setPublisher(UserVO publisher)
    {
        this.publisher = publisher;
    }

    public String getTargetuserid()
    {
        return targetuserid;
    }

    public String getTargetusername()
    {
        return targetusername;
    }

    public String getTitle()
    {
        return title;
    }

    public String getServicetime()
    {
        return servicetime;
    }

    public ServiceVO getServiceVO()
    {
        return serviceVO;
    }

    public void setTargetuserid(String targetuserid)
    {
        this.targetuserid = targetuserid;
    }

    public void setTargetusername(String targetusername)
    {
        this.targetusername = targetusername;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setServicetime(String servicetime)
    {
        this.servicetime = servicetime;
    }

    public void setServiceVO(ServiceVO serviceVO)
    {
        this.serviceVO = serviceVO;
    }

    public static OrderVO jsonToObject(String obj_str)
    {
        // Created before parsing so that it is returned even when a step fails. Every field the
        // try block did not reach stays null.
        OrderVO item = new OrderVO();
        try
        {
            BaseJsonObj obj = new BaseJsonObj(obj_str);
            item.setServicetime(obj.getString("servicetime"));
            item.setTargetuserid(obj.getString("targetuserid"));
            item.setTargetusername(obj.getString("targetusername"));
            item.setTitle(obj.getString("title"));
            item.setQuick(obj.getString("quick"));
            // requestInfo and userdetail hold nested JSON passed as strings, and each is parsed by
            // its own class. publisher and serviceVO are set only after both parses return, so a
            // JSONException in either leaves both fields null.
            ServiceVO serviceVO = ServiceVO.jsonToObject(obj.getString("requestInfo"));
            UserVO user = UserVO.jsonToObject(obj.getString("userdetail"));

            item.setPublisher(user);
            item.setServiceVO(serviceVO);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return item;
    }

    public static ArrayList<OrderVO> jsonToObjs(JSONArray arr)
    {
        ArrayList<OrderVO> arrayList = new ArrayList<OrderVO>();
        // Element order is kept. An element whose get throws is skipped and the loop continues. A
        // null arr throws NullPointerException at arr.length().
        for (int i = 0; i < arr.length(); i++)
        {
            try
            {
                arrayList.add(jsonToObject(arr.get(i).toString()));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return arrayList;
    }

}
