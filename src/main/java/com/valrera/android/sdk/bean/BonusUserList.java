/*
 * Payload holding a count of bonus users and the list of those users.
 */
package com.valrera.android.sdk.bean;

import java.util.List;

public class BonusUserList {
    //分红用户达到数量
    public int nums;
    //用户列表
    public List<BonusUser> userDailyDividends;
}
