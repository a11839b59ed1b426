/*
 * Response bean for the deep-conversion settings; the mode in data selects whether level or cpm
 * applies.
 */
package com.valrera.android.xsbusi.module;

public class DeepConfig extends BaseRespBean {
    public DeepData data;

    public static class DeepData {
        //0 无 1 等级 2 cpm
        public String deepmode;
        public int level;
        public int ltv0;
        public String cpm;
    }
}
