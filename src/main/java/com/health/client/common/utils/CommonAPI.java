/*
 * Lists the relative server paths the client calls, grouped by module: login and app version,
 * parameter code tables, doctor info, health archives, record sets and reports, health-care
 * reminders, anti-aging plans and red-dot status. Each value is only a path that starts with a
 * slash and has no host or port, so callers must join it to a base address before sending a
 * request. The holder has no methods and keeps no state beyond these strings, so calls can come in
 * any order.
 */
package com.health.client.common.utils;

/**
 * Every field is public static and not final, so any class can reassign a path at runtime; readers
 * always see the last assigned value, and no lock guards it.
 */
public class CommonAPI {


    //系统登陆模块
    public static String API_OAUTH_TOKEN_GET = "/oauth/token/get";

    //系统模块用户在使用状态信息的提交
    public static String API_SYSTEM_APP_USING_ADD = "/system/app/using/add";
    //获取最新版本信息
    public static String API_SYSTEM_APP_VERSION_NEWEST_GET = "/system/app/version/newest/get";


    //系统编码索引表
    public static String API_PARAM_CODE_SHOW = "/param/code/show";
    /**
     * Shares the /param/code/show prefix with the field above and adds /by/type.
     */
    public static String API_PARAM_CODE_SHOW_BY_TYPE = "/param/code/show/by/type";
    //系统项目范围编码索引表
    public static String API_RANGE_CODE_SHOW = "/range/code/show";


    //医生信息
    public static String API_DOCTOR_SHOW = "/doctor/show";//生成二维码

    //用户个人健康档案基本信息
    public static String API_HEALTH_ARCHIVES_INFO_NEWEST_GET = "/health/archives/info/newest/get";
    //用户个人健康档案摘要（个人、家庭、妇科、产科）
    public static String API_HEALTH_ARCHIVES_SUMMA_SHOW = "/health/archives/summa/show";
    //用户个人健康档案摘要（对应专病类型和专病类型ID）
    public static String API_HEALTH_ARCHIVES_SPECIAL_SUMMA_SHOW = "/health/archives/special/summa/show";
    //个人现病史列表获取
    public static String API_HEALTH_ARCHIVES_PRESENT_HISTORY_GET = "/health/archives/present/history/get";
    //用户个人健康档案“个人史信息”
    public static String API_HEALTH_ARCHIVES_PERSONAL_HISTORY_INFO_GET = "/health/archives/personal/history/info/get";
    //用户个人健康档案“月经信息”
    public static String API_HEALTH_ARCHIVES_MENSTRUAL_HISTORY_INFO_GET = "/health/archives/menstrual/history/info/get";
    //用户个人健康档案“产科信息”
    public static String API_HEALTH_ARCHIVES_BIRTH_HISTORY_INFO_GET = "/health/archives/birth/history/info/get";
    //用户个人健康档案“家族史信息”
    public static String API_HEALTH_ARCHIVES_FAMILY_HISTORY_INFO_GET = "/health/archives/family/history/info/get";
    //病历资料详情
    public static String API_HEALTH_ARCHIVES_EMR_DETAILS_GET = "/health/archives/emr/details/get";
    //数据统计
    public static String API_HEALTH_ARCHIVES_RECORD_SHOW_BY_MENU = "/health/archives/record/show/by/menu";
    //BP、PULSE、CC照片详情
    public static String API_HEALTH_ARCHIVES_IMAGE_RECORD_LAST_SHOW_BY_MENU = "/health/archives/image/record/last/show/by/menu";
    //健康记录数据页表项对应的异常情况历史
    public static String API_HEALTH_ARCHIVES_ABNORMAL_HISTORY_SHOW = "/health/archives/abnormal/history/show";
    //修改录入异常判断规则数据
    public static String API_HEALTH_ARCHIVES_ABNORMAL_UPDATE = "/health/archives/abnormal/update";

    //数据录入同步获取
    public static String API_RECORD_SET_LIST_GET = "/record/set/list/get";
    /**
     * Paging counterpart of API_RECORD_SET_LIST_GET, but its path is /record/set/show/by/paging
     * rather than a list/get path, so the field name does not mirror the URL.
     */
    public static String API_RECORD_SET_LIST_PAGING_GET = "/record/set/show/by/paging";
    //获取某一条
    public static String API_RECORD_SHOW = "/record/show";
    /**
     * Lives under /report, not /record, even though it is grouped with the record paths.
     */
    public static String API_REPORT_SHOW_BY_PAGING = "/report/show/by/paging";

    //抗衰信息提醒
    public static String API_HEALTH_CARE_STATUS = "/health/care/status";

    //咨询保健提醒历史表
    public static String API_HEALTH_CARE_SHOW = "/health/care/show";

    //提醒保健配置表
    public static String API_HEALTH_CARE_CATEGORY_SHOW = "/health/care/category/show";

    //修改保健提醒消息已读取
    public static String API_HEALTH_CARE_UPDATE = "/health/care/update";

    //抗衰疗程
    //抗衰疗程tab数量
    public static String API_ANTI_AGING_PLAN_GET ="/anti/aging/plan/get";
    //抗衰疗程
    public static String API_ANTI_AGING_PLAN_ADD ="/anti/aging/plan/add";
    //契约抗衰服务计划主计划列表
    public static String API_ANTI_AGING_PLAN_SHOW = "/anti/aging/plan/show";
    //契约抗衰服务单节点列表
    public static String API_ANTI_AGING_PLAN_NODE_DATA_SHOW = "/anti/aging/plan/node/data/show";
    //契约抗衰服务单系统初步评估摘要数据提交
    public static String API_ANTI_AGING_PLAN_SUMMARY_UPDATE = "/anti/aging/plan/summary/update";
    //契约抗衰服务单健康随访单咨询项提交
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_UPDATE ="/anti/aging/plan/health/care/update";
    //契约抗衰服务单基础服务项提交
    public static String API_ANTI_AGING_PLAN_SERVICE_UPDATE ="/anti/aging/plan/service/update";

    /**
     * The only /consult path, placed among the anti-aging paths but outside their /anti/aging
     * prefix.
     */
    public static String API_CONSULT_PIPE_SHOW = "/consult/pipe/show";

    //契约抗衰服务单健康随访单保健项列表
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_INFO_GET = "/anti/aging/plan/health/care/info/get";
    //契约抗衰服务单健康随访单保健项最新菜单列表
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_MENU_GET = "/anti/aging/plan/health/care/menu/get";
    /**
     * Third path under /anti/aging/plan/health/care, next to the info/get and menu/get paths above
     * it.
     */
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_NODE_SHOW = "/anti/aging/plan/health/care/node/show";

    //抗衰服务流程评估摘要点评
    public static String API_ANTI_AGING_PLAN_REVIEW = "/anti/aging/plan/review";
    //平台接口 抗衰服务流程专家建议提交
    public static String API_ANTI_AGING_PLAN_ADVICE_SUBMIT = "/anti/aging/plan/advice/submit";
    //平台接口 抗衰服务流程检验提交
    public static String API_ANTI_AGING_PLAN_CHECK_SUBMIT = "/anti/aging/plan/check/submit";
    //平台接口 抗衰服务流程用户检验方案确认
    public static String API_ANTI_AGING_PLAN_AGREE_SUBMIT = "/anti/aging/plan/agree/submit";
    //平台接口 抗衰服务流程用户执行方案确认
    public static String API_ANTI_AGING_PLAN_EXECUTE_SUBMIT = "/anti/aging/plan/execute/submit";
    //平台接口  抗衰服务流程客服审核通过
    public static String API_ANTI_AGING_PLAN_REVIEW_PASS = "/anti/aging/plan/review/pass";
    //平台接口 抗衰服务流程客服审核拒绝
    public static String API_ANTI_AGING_PLAN_REVIEW_FAIL = "/anti/aging/plan/review/fail";
    //平台接口  抗衰服务下单用户撤销
    public static String API_ANTI_AGING_PLAN_REVOKE_SUBMIT = "/anti/aging/plan/revoke/submit";


    // 红点
    // 获取抗衰消息红点
    public static String API_RED_DOT_ANTI_AGING_PALN_SHOW = "/red/dot/anti/aging/plan/show";

}
