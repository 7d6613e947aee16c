/*
 * Mutable grouping of a name and a showDate with a list of ShowsBean. The setter stores the list
 * reference it is given, so later changes the caller makes to that list show through.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class SelectBean {

    private String name;
    private List<ShowsBean> mBeanList;
    private String showDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accessor names follow the field mBeanList, which gives getmBeanList and setmBeanList.
     */
    public List<ShowsBean> getmBeanList() {
        return mBeanList;
    }

    public void setmBeanList(List<ShowsBean> mBeanList) {
        this.mBeanList = mBeanList;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }
}
