package com.lorbera.user.model;

import java.util.List;

/**
 * One page of the K-coin wallet flow: the whole count and this page's entries.
 */
public class KmoneyResultMoudel {
    private int total;
    private List<KmoneyFlow> datas;

    public int getTotal() {
        return total;
    }

    public List<KmoneyFlow> getDatas() {
        return datas;
    }

    /** One entry: what it was for, the signed K-coin amount ("+10", "-5") and when. */
    public static class KmoneyFlow {
        private String title;
        private String kBi;
        private String createTime;

        public String getTitle() {
            return title;
        }

        public String getkBi() {
            return kBi;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
