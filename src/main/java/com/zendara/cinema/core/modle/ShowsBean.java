/*
 * Serializable group of PlistBean entries under one showDate string; both ChooseScreenBean.Data
 * and SelectBean hold lists of these.
 */
package com.zendara.cinema.core.modle;

import java.io.Serializable;
import java.util.List;

public class ShowsBean implements Serializable {

    private String showDate;
    private List<PlistBean> plist;

    public String getShowDate() {
        return showDate;
    }

    public List<PlistBean> getPlist() {
        return plist;
    }
}
