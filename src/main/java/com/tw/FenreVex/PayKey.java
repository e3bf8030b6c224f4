/*
 * Intent extra names shared by the game and the SDK; HttpDataNet.activateCode reads its role,
 * activity and code extras under GameRoleId, ActivityId and ActivityCode.
 */
package com.tw.FenreVex;

public class PayKey {
    public static String OrderKey = "OrderKey";// 订单号
    public static String OrderSerial = "OrderSerial";// 流水号
    public static String GoodId = "goodId";// 商品id
    public static String GoodAmount = "goodAmount";// 商品数量
    public static String GoodPrice = "goodPrice";// 商品价格
    public static String GoodDescribe = "goodDescribe";// 商品描述
    public static String GoodName = "GoodName";// 商品名称

    public static String GameRoleId = "gameRoleId";// 角色id
    public static String ActivityId = "activityId";// 活动编号
    public static String ActivityCode = "activityCode";// 激活码
}
