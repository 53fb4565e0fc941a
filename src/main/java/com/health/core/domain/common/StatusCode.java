/*
 * String status codes of the form E plus five digits, grouped by module through their leading
 * digits: 000 common, 001 session, 34 user, VIP and phone, 40 data, 322 signing, 323 advice and
 * 350 payment. Even success has a code, E00000.
 */
package com.health.core.domain.common;

public class StatusCode
{
    //公共模块
    public static final String ERR_OK = "E00000";
    /**
     * A code built at runtime, such as one read from a response, is a separate String object.
     * Compare it with equals rather than ==, which only matches the same instance.
     */
    public static final String ERR_UNKNOWN = "E00001";
    public static final String ERR_PARAM_INVALID = "E00002";
    public static final String ERR_PARAM_DEFICIENT = "E00003";
    public static final String ERR_EXPIRED_TOKEN = "E00004";
    public static final String ERR_TOKEN_INVALID = "E00005";
    public static final String ERR_NOT_EXIST = "E00006";
    public static final String ERR_EXIST = "E00007";
    public static final String ERR_ILLEGAL_OPERATION = "E00008";
    public static final String ERR_PERMISSION_DENIED = "E00009";
    public static final String ERR_EXPIRED = "E00010";
    public static final String ERR_REQUEST = "E00011";
    public static final String ERR_SIGNATURE = "E00012";

    //会话模块
    public static final String ERR_SESSION_INVALID = "E00100";
    public static final String ERR_LOCK_LOGIN = "E00101";
    public static final String ERR_PASSWORD_WRONG = "E00102";

    //用户模块
    public static final String ERR_USER_EXIST = "E34003";

    //会员模块
    public static final String ERR_VIP_CARD_NOT_EXIST = "E34101";       //会员卡不存在
    public static final String ERR_VIP_CARD_UNDISTRIBUTED = "E34102";   //会员卡未分配
    public static final String ERR_VIP_CARD_ACTIVATED = "E34103";       //会员卡已激活
    public static final String ERR_VIP_CARD_FREEZED = "E34104";         //会员卡已冻结

    //手机模块
    public static final String ERR_PHONE_CHECK_FAIL = "E34001";         //手机验证码错误
    /**
     * Phone codes E34001 and E34002 come numerically before the user code E34003, although they
     * are declared after it.
     */
    public static final String ERR_PHONE_CHECK_CODE_EXPIRED = "E34002"; //手机验证码已过期

    //数据模块
    public static final String ERR_DATA_UNKNOWN = "E40001";
    public static final String ERR_DATA_INSERT = "E40002";
    public static final String ERR_DATA_UPDATE = "E40003";
    public static final String ERR_DATA_DELETE = "E40004";
    public static final String ERR_DATA_QUERY = "E40005";

    //签约模块
    public static final String ERR_SIGN_NO = "E32201";
    public static final String ERR_SIGN_EXIST = "E32202";
    public static final String ERR_SIGN_NO_APPLY = "E32203";
    public static final String ERR_SIGN_APPLY_EXIST = "E32204";

    public static final String ERR_ADVICE_EXIST = "E32301";
    public static final String ERR_ADVICE_INVALID_DATA = "E32302";
    public static final String ERR_ADVICE_ILLEGAL_OPERATION = "E32303";

    //支付模块
    public static final String ERR_ORDER_NO_USED = "E35001";
    /**
     * Payment codes fall in the E350 block. The class is not final, so it can be subclassed and
     * instantiated even though it holds only constants.
     */
    public static final String ERR_ORDER_AMOUNT_DIFFERENCE = "E35002";
    public static final String ERR_ORDER_PAY_RESULT_DIFFERENCE = "E35003";
}
