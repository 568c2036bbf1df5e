/*
 * Logistics tracking data: a list of TracesBean entries, each pairing an AcceptStation text with
 * an AcceptTime string, all exposed through getters with no setters.
 */
package com.selmerix.cmarket.bean;

import java.util.List;

/**
 * 物流信息（logistics/list的data）
 */
public class Logistic {

    private List<TracesBean> traces;

    public List<TracesBean> getTraces() {
        return traces;
    }

    public static class TracesBean {

        private String AcceptStation;
        private String AcceptTime;

        public String getAcceptStation() {
            return AcceptStation;
        }

        public String getAcceptTime() {
            return AcceptTime;
        }
    }
}
