/*
 * Ranking response bean. code and msg come from BaseRespBean, while data holds today's payout, the
 * user's activity, rank and estimated reward, withdrawal flags, and a list of ranked entries.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class RankBean extends BaseRespBean {
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        //今日分红总额 元
        private String tdAmount;
        //我的活跃度
        private String myPoint;
        //我的排名
        private int myNum;
        //我的预估奖励 元
        private String myAmount;
        /**
         * vxed is the only field with a setter, so it can be changed locally after parsing; every
         * other field keeps the parsed value.
         */
        private boolean vxed;
        private boolean canWithdraw;
        private boolean withdrawed;
        private List<ActivesBean> actives;

        public String getTdAmount() {
            return tdAmount;
        }

        public String getMyPoint() {
            return myPoint;
        }

        public int getMyNum() {
            return myNum;
        }

        public String getMyAmount() {
            return myAmount;
        }

        public boolean isVxed() {
            return vxed;
        }

        public void setVxed(boolean vxed) {
            this.vxed = vxed;
        }

        public boolean isCanWithdraw() {
            return canWithdraw;
        }

        public boolean isWithdrawed() {
            return withdrawed;
        }

        public List<ActivesBean> getActives() {
            return actives;
        }

        /**
         * One leaderboard entry with image, nickname, point and mamont, all kept as strings
         * exactly as received.
         */
        public static class ActivesBean {
            private String img;
            private String nickName;
            private String point;
            private String mamont;

            public String getImg() {
                return img;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPoint() {
                return point;
            }

            public String getMamont() {
                return mamont;
            }
        }
    }
}
