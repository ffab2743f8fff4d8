/*
 * Holds one comment on a parking order and turns a server result object into a list of them.
 * JsonToComments reads the items array of resultData and builds one ParkCommentInfo per element.
 * It treats id as required and every other key as optional.
 */
package com.mirito.android.park.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkCommentInfo {
    private String orderId;
    private String content;
    /**
     * Stays 0.0 when the score key cannot be read.
     */
    private double score;
    private String orderInfo;
    private String id;
    private String customerName;
    private String iconName;

    private String createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Returns a list even on failure. A null resultData, a missing items array or a non-object
     * element ends in the outer catch, which returns the entries built so far.
     */
    public static List<ParkCommentInfo> JsonToComments(JSONObject resultData)
    {
        List<ParkCommentInfo> lst = new ArrayList<ParkCommentInfo>();

        try {
            JSONArray itemsArr = resultData.getJSONArray("items");
            for (int i = 0; i < itemsArr.length(); i++) {
                JSONObject items = (JSONObject) itemsArr.get(i);
                ParkCommentInfo t = new ParkCommentInfo();
                // id has no inner try. One element without a readable id stops the whole loop and
                // drops that element and every later one.
                t.setId(items.getString("id"));

                // Each optional field has its own empty catch. A missing key leaves only that
                // field null (or score at 0.0), and the element is still added.
                try {
                    t.setCustomerName(items.getString("customerName"));
                }catch(Exception e)
                {

                }

                try {
                    t.setScore(items.getDouble("score"));
                }catch(Exception e)
                {

                }
                try {
                    t.setOrderInfo(items.getString("orderInfo"));
                }catch(Exception e)
                {

                }
                try {
                    t.setIconName(items.getString("iconName"));
                }catch(Exception e)
                {

                }
                try {
                    t.setCreatedAt(items.getString("createdAt"));
                }catch(Exception e)
                {

                }
                try {
                    t.setOrderId(items.getString("orderId"));
                }catch(Exception e)
                {

                }

                lst.add(t);

            }
            // This is the same list object as the fallback return below; the two exits differ only
            // in whether a stack trace was printed.
            return lst;

        }catch(Exception s)
        {
            s.printStackTrace();
        }
        return lst;
    }


}
