package com.health.client.common.utils;

public class CommonAPI {


    //系统登陆模块
    public static String API_OAUTH_TOKEN_GET = "";

    //系统模块用户在使用状态信息的提交
    public static String API_SYSTEM_APP_USING_ADD = "";
    //获取最新版本信息
    public static String API_SYSTEM_APP_VERSION_NEWEST_GET = "";


    //系统编码索引表
    public static String API_PARAM_CODE_SHOW = "";
    public static String API_PARAM_CODE_SHOW_BY_TYPE = "";
    //系统项目范围编码索引表
    public static String API_RANGE_CODE_SHOW = "";


    //医生信息
    public static String API_DOCTOR_SHOW = "";//生成二维码

    //用户个人健康档案基本信息
    public static String API_HEALTH_ARCHIVES_INFO_NEWEST_GET = "";
    //用户个人健康档案摘要（个人、家庭、妇科、产科）
    public static String API_HEALTH_ARCHIVES_SUMMA_SHOW = "";
    //用户个人健康档案摘要（对应专病类型和专病类型ID）
    public static String API_HEALTH_ARCHIVES_SPECIAL_SUMMA_SHOW = "";
    //个人现病史列表获取
    public static String API_HEALTH_ARCHIVES_PRESENT_HISTORY_GET = "";
    //用户个人健康档案“个人史信息”
    public static String API_HEALTH_ARCHIVES_PERSONAL_HISTORY_INFO_GET = "";
    //用户个人健康档案“月经信息”
    public static String API_HEALTH_ARCHIVES_MENSTRUAL_HISTORY_INFO_GET = "";
    //用户个人健康档案“产科信息”
    public static String API_HEALTH_ARCHIVES_BIRTH_HISTORY_INFO_GET = "";
    //用户个人健康档案“家族史信息”
    public static String API_HEALTH_ARCHIVES_FAMILY_HISTORY_INFO_GET = "";
    //病历资料详情
    public static String API_HEALTH_ARCHIVES_EMR_DETAILS_GET = "";
    //数据统计
    public static String API_HEALTH_ARCHIVES_RECORD_SHOW_BY_MENU = "";
    //BP、PULSE、CC照片详情
    public static String API_HEALTH_ARCHIVES_IMAGE_RECORD_LAST_SHOW_BY_MENU = "";
    //健康记录数据页表项对应的异常情况历史
    public static String API_HEALTH_ARCHIVES_ABNORMAL_HISTORY_SHOW = "";
    //修改录入异常判断规则数据
    public static String API_HEALTH_ARCHIVES_ABNORMAL_UPDATE = "";

    //数据录入同步获取
    public static String API_RECORD_SET_LIST_GET = "";
    public static String API_RECORD_SET_LIST_PAGING_GET = "";
    //获取某一条
    public static String API_RECORD_SHOW = "";
    public static String API_REPORT_SHOW_BY_PAGING = "";

    //抗衰信息提醒
    public static String API_HEALTH_CARE_STATUS = "";

    //咨询保健提醒历史表
    public static String API_HEALTH_CARE_SHOW = "";

    //提醒保健配置表
    public static String API_HEALTH_CARE_CATEGORY_SHOW = "";

    //修改保健提醒消息已读取
    public static String API_HEALTH_CARE_UPDATE = "";

    //抗衰疗程
    //抗衰疗程tab数量
    public static String API_ANTI_AGING_PLAN_GET ="";
    //抗衰疗程
    public static String API_ANTI_AGING_PLAN_ADD ="";
    //契约抗衰服务计划主计划列表
    public static String API_ANTI_AGING_PLAN_SHOW = "";
    //契约抗衰服务单节点列表
    public static String API_ANTI_AGING_PLAN_NODE_DATA_SHOW = "";
    //契约抗衰服务单系统初步评估摘要数据提交
    public static String API_ANTI_AGING_PLAN_SUMMARY_UPDATE = "";
    //契约抗衰服务单健康随访单咨询项提交
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_UPDATE ="";
    //契约抗衰服务单基础服务项提交
    public static String API_ANTI_AGING_PLAN_SERVICE_UPDATE ="";

    public static String API_CONSULT_PIPE_SHOW = "";

    //契约抗衰服务单健康随访单保健项列表
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_INFO_GET = "";
    //契约抗衰服务单健康随访单保健项最新菜单列表
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_MENU_GET = "";
    public static String API_ANTI_AGING_PLAN_HEALTH_CARE_NODE_SHOW = "";

    //抗衰服务流程评估摘要点评
    public static String API_ANTI_AGING_PLAN_REVIEW = "";
    //平台接口 抗衰服务流程专家建议提交
    public static String API_ANTI_AGING_PLAN_ADVICE_SUBMIT = "";
    //平台接口 抗衰服务流程检验提交
    public static String API_ANTI_AGING_PLAN_CHECK_SUBMIT = "";
    //平台接口 抗衰服务流程用户检验方案确认
    public static String API_ANTI_AGING_PLAN_AGREE_SUBMIT = "";
    //平台接口 抗衰服务流程用户执行方案确认
    public static String API_ANTI_AGING_PLAN_EXECUTE_SUBMIT = "";
    //平台接口  抗衰服务流程客服审核通过
    public static String API_ANTI_AGING_PLAN_REVIEW_PASS = "";
    //平台接口 抗衰服务流程客服审核拒绝
    public static String API_ANTI_AGING_PLAN_REVIEW_FAIL = "";
    //平台接口  抗衰服务下单用户撤销
    public static String API_ANTI_AGING_PLAN_REVOKE_SUBMIT = "";


    // 红点
    // 获取抗衰消息红点
    public static String API_RED_DOT_ANTI_AGING_PALN_SHOW = "";

}
