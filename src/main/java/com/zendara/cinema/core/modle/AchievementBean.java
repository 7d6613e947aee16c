/*
 * Read-only holder pairing a list of HistoriesBean entries with a StartBean; both are null when
 * unset.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class AchievementBean {

    private List<HistoriesBean> histories;
    private StartBean start;

    public List<HistoriesBean> getHistories() {
        return histories;
    }

    public StartBean getStart() {
        return start;
    }
}
