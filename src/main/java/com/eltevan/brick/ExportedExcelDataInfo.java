/*
 * Carries one Excel export request: the rows to write, a label, an ordered map and the HQLInfo of
 * the query. The three-argument constructor leaves the label null, so it is set through setLabel.
 */
package com.eltevan.brick;

import com.eltevan.brick.persistence.HQLInfo;
import com.eltevan.commons.IPublished;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Excel导出数据对象，需要导出的EntityBean及相关参数。
 */
public class ExportedExcelDataInfo implements IPublished{

	private List data;
	
	private String label;
	
	/**
	 * A LinkedHashMap, so its entries iterate in the order they were put in.
	 */
	private LinkedHashMap map;
	
	private HQLInfo hqlInfo;

    public ExportedExcelDataInfo() {
        super();
    }

    public ExportedExcelDataInfo(List aData, LinkedHashMap aMap, HQLInfo aHQLInfo) {
        data = aData;
        map = aMap;
        hqlInfo = aHQLInfo;
    }

    public List getData() {
        return data;
    }

    public HQLInfo getHqlInfo() {
        return hqlInfo;
    }

    public String getLabel() {
        return label;
    }

    public LinkedHashMap getMap() {
        return map;
    }

    public void setData(List aData) {
        data = aData;
    }

    public void setHqlInfo(HQLInfo aHqlInfo) {
        hqlInfo = aHqlInfo;
    }

    public void setLabel(String aLabel) {
        label = aLabel;
    }

    public void setMap(LinkedHashMap aMap) {
        map = aMap;
    }
}
