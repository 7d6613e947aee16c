/*
 * Read-only recharge model: status, balance and card_number, title and tips texts, and two option
 * lists of RechargeQuotaBean and MethodBean.
 */
package com.zendara.cinema.core.modle;

import java.util.List;

public class RechargeBean {

    private int status;
    /**
     * balance and each quota's money are floats, while give and the tips are free text.
     */
    private float balance;
    private String card_number;
    private String title;
    private String tips;
    private List<RechargeQuotaBean> recharge_quota;
    private List<MethodBean> method;

    public int getStatus() {
        return status;
    }

    public float getBalance() {
        return balance;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getTitle() {
        return title;
    }

    public String getTips() {
        return tips;
    }

    public List<RechargeQuotaBean> getRecharge_quota() {
        return recharge_quota;
    }

    public List<MethodBean> getMethod() {
        return method;
    }

    /**
     * One recharge amount: money is a float that reads 0.0 when unset, and give and tips are
     * strings.
     */
    public static class RechargeQuotaBean {

        private String tips;
        private String give;
        private float money;

        public String getTips() {
            return tips;
        }

        public String getGive() {
            return give;
        }

        public float getMoney() {
            return money;
        }
    }

    /**
     * One method, told apart by its int type (0 when unset), with a tips text.
     */
    public static class MethodBean {

        private String tips;
        private int type;

        public String getTips() {
            return tips;
        }

        public int getType() {
            return type;
        }
    }
}
