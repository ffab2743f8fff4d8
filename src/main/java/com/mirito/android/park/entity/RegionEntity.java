/*
 * Holds one region record and converts a server result object into a list of regions.
 * JsonToRegionEntity walks the items array and requires all four keys on every element.
 */
package com.mirito.android.park.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionEntity implements Serializable {
    private String parentId;
    private String regionId; //市区id
    private String regionName; //市区名称
    /**
     * Read with getInt, so a value that cannot become an int fails the whole element like a
     * missing key.
     */
    private int  regionType;

    public String getRegionId() {
        return regionId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getRegionType() {
        return regionType;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    public static List<RegionEntity> JsonToRegionEntity(JSONObject resultData)
    {
        List<RegionEntity> rs = new ArrayList<RegionEntity>();

        try {
            JSONArray itemsArr = resultData.getJSONArray("items");
            for (int i = 0; i < itemsArr.length(); i++) {
                // A missing key, a non-object element or a null resultData jumps to the catch,
                // which returns only the regions completed before that element. For example, if
                // the third of five items lacks regionName, two regions come back.
                JSONObject item = (JSONObject) itemsArr.get(i);
                RegionEntity r = new RegionEntity();
                r.setParentId(item.getString("parentId"));
                r.setRegionId(item.getString("regionId"));
                r.setRegionName(item.getString("regionName"));
                r.setRegionType(item.getInt("regionType"));
                rs.add(r);
            }
            return rs;
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return rs;
    }


}
