package com.valrera.android.sdk.bean;

/**
 * One entry of BonusUserList.userDailyDividends; the entry time arrives as preformatted text.
 */
public class BonusUser {
    //用户入账时间
    public String ctimeStr;
    //用户id
    public int id;
    //头像URL
    public String imgUrl;
    //昵称
    public String nickName;
}
