package com.zendara.cinema.core;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

/**
 * The styleable arrays the custom views pass to obtainStyledAttributes, backed by the
 * declare-styleable entries in res/values/attrs.xml. The views read them by index; the attr names
 * there keep the indexes in the order the views expect.
 */
public final class ResourceIds {

    public static final class Styleable {
        public static final int[] ZendaRaSwitch = R.styleable.ZendaRaSwitch;
        public static final int[] ZendaRaProgressBar = R.styleable.ZendaRaProgressBar;
    }
}
