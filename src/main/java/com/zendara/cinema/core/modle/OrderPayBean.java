/*
 * Serializable, read-only payment summary: order and transaction ids, total and discount texts,
 * and a list of PayTypeBean options.
 */
package com.zendara.cinema.core.modle;

import java.io.Serializable;
import java.util.List;

public class OrderPayBean implements Serializable {

    private String order_id;
    private String trans_nbr;
    private String total_money;
    private String discount_tips;
    /**
     * PayTypeBean also implements Serializable, so the whole object, options included, can go
     * through Java serialization as long as the list's own class is serializable.
     */
    private List<PayTypeBean> pay_type;

    public String getOrder_id() {
        return order_id;
    }

    public String getTrans_nbr() {
        return trans_nbr;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getDiscount_tips() {
        return discount_tips;
    }

    public List<PayTypeBean> getPay_type() {
        return pay_type;
    }

    /**
     * One payment option: show, title and money are strings, and type is an int that reads 0 when
     * unset.
     */
    public static class PayTypeBean implements Serializable {

        private String show;
        private String title;
        private String money;
        private int type;

        public String getShow() {
            return show;
        }

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public int getType() {
            return type;
        }
    }
}
