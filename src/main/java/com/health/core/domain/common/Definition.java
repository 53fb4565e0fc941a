/*
 * Central table of integer and string codes shared across the program, grouped by topic such as
 * app roles, platforms, archive answers, diagnosis flags, plan stages, orders and reminders. The
 * class is final and holds only public static final constants with literal values, so they are
 * compile-time constants. Code that reads them gets the value inlined, so a number changed here
 * only takes effect in classes that are recompiled. Groups reuse the same small numbers, so a
 * value only has meaning together with the field it came from.
 */
package com.health.core.domain.common;

public final class Definition
{
    /**
     * Role codes run doctor 1, user 2, the reverse of declaration order.
     */
    public static final int APP_USER = 2;
    public static final int APP_DOCTOR = 1;

    public static final int USER_MAN = 1;
    public static final int USER_WOMAN = 2;
    /**
     * iOS is 1 in both the device platform and push platform groups. Android push, however, is
     * split over three channel codes 2 to 4, while the device platform uses a single 2.
     */
    public static final int PLATFORM_IOS = 1;
    public static final int PLATFORM_ANDROID = 2;
    public static final int PUSH_PLATFORM_IOS = 1;
    public static final int PUSH_PLATFORM_GETUI = 2;
    public static final int PUSH_PLATFORM_XIAOMI = 3;
    public static final int PUSH_PLATFORM_HUAWEI = 4;
    public static final String APP_SYS_SEPARATOR = "<![HM]>";

    /**
     * Sign states start at 0 for none, so an int field left at its default of 0 reads as not
     * signed.
     */
    public static final int SIGN_NONE = 0;
    public static final int SIGN_PASS = 1;
    public static final int SIGN_DOING = 2;

    /**
     * Doctor is 0 and expert 1, so these work as a flag rather than the 1-based codes used by most
     * groups.
     */
    public static final int DOCTOR_FLAG = 0; //医生
    public static final int EXPERT_FLAG = 1; //专家

    //code
    public static final String EXAM_HEIGHT_WEIGHT = "BASIC";
    /**
     * Exam codes are short Strings, not integers; the height and weight entry above uses a word
     * while the rest are abbreviations.
     */
    public static final String EXAM_BLOOD_PRESSURE = "BP";
    public static final String EXAM_PULSE_RATE = "HPR";
    public static final String EXAM_BLOOD_GLUCOSE = "BG";
    public static final String EXAM_BLOOD_FAT = "BF";
    public static final String EXAM_BLOOD_URIC_ACID = "UA";
    public static final String EXAM_BASAL_METABOLISM_RATE = "BMR";
    public static final String EXAM_ANTI_AGING_INDEX = "AAI";
    public static final String EXAM_SYMPTOM = "SYMPTOM";
    public static final String EXAM_LIFE_STYLE = "LS";

    //关系
    public static final int RELATION_PARENT = 1; //父母
    /**
     * Male and female variants take adjacent numbers: brother 3 and sister 4, uncle 5 and aunt 6.
     * Parent and grandparent each cover both sexes under one code.
     */
    public static final int RELATION_GRANDPARENT = 2; //祖父母，外祖父母
    public static final int RELATION_BROTHER = 3; //兄弟姐妹
    public static final int RELATION_SISTER = 4; //兄弟姐妹(女性)
    public static final int RELATION_UNCLE = 5; //叔伯舅姑
    public static final int RELATION_AUNT = 6; //叔伯舅姑（女性）

    //婚姻状况
    public static final int MARITAL_STATUS_NONE = 1; //未婚
    /**
     * Marital, health, satisfaction and family planning codes all start at 1, leaving 0 undefined.
     */
    public static final int MARITAL_STATUS_HAVE = 2; //已婚
    public static final int MARITAL_STATUS_DIVORCED = 3; //离婚
    public static final int MARITAL_STATUS_WIDOWED = 4; //丧偶

    //健康状况
    public static final int HEALTH_STATUS_NICE = 1;//甚佳
    public static final int HEALTH_STATUS_GOOD = 2; //良好
    public static final int HEALTH_STATUS_GENERAL = 3; //一般
    public static final int HEALTH_STATUS_WEAK = 4; //差
    public static final int HEALTH_STATUS_DISABLED = 5; //丧失工作能力
    public static final int HEALTH_STATUS_SICK = 6; //生命垂危

    //性生活满意度
    public static final int SEXUAL_SATISFACTION_VERY_DISSATISFIED = 1; //非常不满意
    public static final int SEXUAL_SATISFACTION_DISSATISFIED = 2; //不满意
    public static final int SEXUAL_SATISFACTION_NOT_CLEAR = 3;  //说不清
    public static final int SEXUAL_SATISFACTION_GENERAL = 4; //一般
    public static final int SEXUAL_SATISFACTION_SATISFIED = 5; //满意
    public static final int SEXUAL_SATISFACTION_VERY_SATISFIED = 6; //非常满意

    //计划生育
    public static final int FAMILY_PLANNING_LATE_MARRIAGE = 1; //晚婚晚育
    public static final int FAMILY_PLANNING_LATE_CHILDBIRTH = 2; //晚育
    public static final int FAMILY_PLANNING_ONE_CHILD = 3; //只生育一孩
    public static final int FAMILY_PLANNING_TWO_CHILD = 4; //只生育二孩
    public static final int FAMILY_PLANNING_MULTIPLE_BIRTH = 5; //多胎单生

    //结果标识
    public static final int DIAGNOSIS_NORMAL = 0; //正常
    /**
     * Diagnosis flags use 0 for normal, 1 to 3 for the higher grades and 4 to 6 for the lower
     * grades, each ordered plain, edge, serious. The edge grade sits between the other two by
     * number but names the mildest deviation, so numeric order is not severity order. 7 and 8 are
     * negative and positive, 9 means no description and -1 marks no diagnosis.
     */
    public static final int DIAGNOSIS_HIGHER = 1; //偏高
    public static final int DIAGNOSIS_EDGE_HIGHER = 2; //微高
    public static final int DIAGNOSIS_SERIOUS_HIGHER = 3; //极高
    public static final int DIAGNOSIS_LOWER = 4; //偏低
    public static final int DIAGNOSIS_EDGE_LOWER = 5; //微低
    public static final int DIAGNOSIS_SERIOUS_LOWER = 6; //极低
    public static final int DIAGNOSIS_NEGATIVE = 7; //阴性
    public static final int DIAGNOSIS_POSITIVE = 8; //阳性
    public static final int DIAGNOSIS_NULL = 9; //无描述
    public static final int DIAGNOSIS_ERROR = -1; //无诊断

    //死亡原因
    public static final int DEATH_REASON_DISEASE = 1; //疾病
    /**
     * Each reason list ends with an other code: 7 for death, 5 for abortion and 9 for premature
     * birth.
     */
    public static final int DEATH_REASON_VIOLENCE = 2; //外伤暴力
    public static final int DEATH_REASON_CADUCITY = 3; //老衰
    public static final int DEATH_REASON_ACCIDENT = 4; //意外事故
    public static final int DEATH_REASON_POISON = 5; //食物中毒
    public static final int DEATH_REASON_SUICIDE = 6; //自杀
    public static final int DEATH_REASON_OTHER = 7; //其它

    //流产原因
    public static final int ABORTION_REASON_CHROMOSOME_ABNORMALITY = 1; //染色体异常
    public static final int ABORTION_REASON_ENDOCRINE_DISORDER = 2;   //内分泌紊乱
    public static final int ABORTION_REASON_GENITAL_TRACT_ABNORMAL = 3;  //生殖道异常
    public static final int ABORTION_REASON_GENITAL_TRACT_INFECTION = 4; //生殖道感染
    public static final int ABORTION_REASON_OTHER = 5; //其它

    //早产原因
    public static final int PREMATURE_REASON_MATERNAL_FACTOR = 1; //孕妇因素
    public static final int PREMATURE_REASON_PREGNANCY_COMPLICATION = 2; //妊娠并发症,妊娠期间生病，眼科、神经科、消化科、传染科等疾病
    public static final int PREMATURE_REASON_FETAL_FACTOR = 3; //胎儿因素
    public static final int PREMATURE_REASON_SOCIAL_FACTOR = 4; //社会因素
    public static final int PREMATURE_REASON_ENVIRONMENTAL_FACTOR = 5; //环境因素
    public static final int PREMATURE_REASON_ABORTION_HISTORY = 6; //早产史或流产史
    public static final int PREMATURE_REASON_IMPROPER_AGE = 7; //年龄不当，妊娠过于年轻或年龄过大
    public static final int PREMATURE_REASON_BAD_HABITS = 8; //不良习惯
    public static final int PREMATURE_REASON_OTHER_REASON = 9; //其它原因

    //职称
    public static final int DOCTOR_JOBTITLE_MEDIASTINUS = 1;// 住院医师
    /**
     * Job titles 1 to 5 rise in seniority. Job positions below use a separate 1 to 4 scale, so the
     * same number names different roles in the two groups.
     */
    public static final int DOCTOR_JOBTITLE_PRACTITIONER = 2; //执业医师
    public static final int DOCTOR_JOBTITLE_ATTENDING = 3; //主治医师
    public static final int DOCTOR_JOBTITLE_DEPUTY_DIRECTOR = 4; //副主任医师
    public static final int DOCTOR_JOBTITLE_DIRECTOR = 5; //主任医师

    //职务
    public static final int DOCTOR_JOB_ASSISTANT = 1; //住院医师
    public static final int DOCTOR_JOB_MANAGER = 2; //主管医师
    public static final int DOCTOR_JOB_CHIEF = 3; //主任医师
    public static final int DOCTOR_JOB_SPECIALIST = 4; //专家

    //咨询回复
    public static final int CONSULT_REPLY_DELAY_NO = -1;
    /**
     * Reply delay uses -1 for the NO case and 1 to 3 otherwise; 0 is not defined.
     */
    public static final int CONSULT_REPLY_DELAY_ONE = 1;
    public static final int CONSULT_REPLY_DELAY_TWO = 2;
    public static final int CONSULT_REPLY_DELAY_THREE = 3;

    /**
     * Here the unset case is 2, not 0. No is 0 and yes is 1, so an int left at 0 reads as no.
     */
    public static final int CONSULT_PIPE_NULL = 2;
    public static final int CONSULT_PIPE_NO = 0;
    public static final int CONSULT_PIPE_YES = 1;

    //风险程度
    public static final int RISK_DANGER_LEVEL_LOWER = 1;//轻度
    /**
     * Risk levels 1 to 3 rise with severity, from mild to severe.
     */
    public static final int RISK_DANGER_LEVEL_MIDDLE = 2;//中度
    public static final int RISK_DANGER_LEVEL_HIGHER = 3;//重度

    //健康小标签分类
    public static final int MESSAGE_DIAGNOSE = 1;
    public static final int MESSAGE_EXAMINE = 2;
    public static final int MESSAGE_DRUG = 3;
    public static final int MESSAGE_DIET = 4;
    public static final int MESSAGE_SPORT = 5;
    public static final int MESSAGE_REPLY = 6;
    public static final int MESSAGE_ADVICE = 7;
    /**
     * Message categories skip 8 and 9, jumping from 7 to 10 for reminders and the two VIP expiry
     * codes.
     */
    public static final int MESSAGE_REMIND = 10;
    public static final int MESSAGE_VIP_EXPIRES = 11;
    public static final int MESSAGE_VIP_EXPIRED = 12;

    //工作台分类
    public static final int WORKSPACE_CONSOLE = 0;
    public static final int WORKSPACE_NEWDATA = 1;
    public static final int WORKSPACE_MEDICALNEWS = 2;
    public static final int WORKSPACE_CONSULT = 3;
    public static final int WORKSPACE_REMIND = 4;
    public static final int WORKSPACE_SYSTEM_NOTICE = 5;
    public static final int WORKSPACE_REPORT = 6;

    //APP升级 0:不用升级；1：一般升级；2：建议升级；3：强制升级；
    public static final int APP_UPDATE_NO = 0;
    /**
     * The numbers grow with urgency, so a test such as value >= APP_UPDATE_ADVISE selects both
     * advised (2) and forced (3) updates.
     */
    public static final int APP_UPDATE_GENERAL = 1;
    public static final int APP_UPDATE_ADVISE = 2;
    public static final int APP_UPDATE_FORCE = 3;

    //IM自定义消息类型
    public static final int VALUE_IM_HEALTH_DATA = 1;
    public static final int VALUE_IM_HEALTH_NEWS = 2;
    public static final int VALUE_IM_HEALTH_QUESTIONNAIRE = 3;
    public static final int VALUE_IM_HEALTH_DATA_SET = 4;
    public static final int VALUE_IM_EXPIRED_MESSAGE = 5;
    public static final int VALUE_IM_HEALTH_CARE = 6;
    /**
     * These two String constants are field keys, in contrast to the integer type values 1 to 6
     * above.
     */
    public static final String KEY_IM_CUSTOM_TYPE = "customizeMessageType";
    public static final String KEY_IM_CUSTOM_DATA = "custom_data";

    //跳转方式
    public static final int JUMP_NATIVE = 1;
    public static final int JUMP_WEB = 2;

    //日期粒度
    public static final int DATE_NONE = 0;
    /**
     * Granularity grows with the unit, from second 1 up to year 7, with 0 for none; for example,
     * DATE_DAY 4 is coarser than DATE_HOUR 3.
     */
    public static final int DATE_SECOND = 1;
    public static final int DATE_MINUTE = 2;
    public static final int DATE_HOUR = 3;
    public static final int DATE_DAY = 4;
    public static final int DATE_WEEK = 5;
    public static final int DATE_MONTH = 6;
    public static final int DATE_YEAR = 7;

    /**
     * The system audit message is 1, while user-side messages sit in a separate 21 to 25 block.
     */
    public static final int MSG_SYS_AUTH_AUDIT = 1;
    public static final int MSG_USER_NEWDATA = 21;
    public static final int MSG_USER_SIGN = 22;
    public static final int MSG_USER_RENEW = 23;
    public static final int MSG_USER_CONSULT = 24;
    public static final int MSG_USER_REPORT = 25;

    //会员类型
    public static final int VIP_TYPE_INDIVIDUAL = 0;
    /**
     * VIP type and ID type differ in base: individual is 0 while citizenship ID is 1.
     */
    public static final int VIP_TYPE_ORGANIZATION = 1;

    //证件类型
    public static final int USER_IDTYPE_CITIZENSHIP = 1;
    public static final int USER_IDTYPE_PASSPORT = 2;

    //用户行为
    public static final int USER_ACTIVITY_LOGIN = 1;
    public static final int USER_ACTIVITY_FILL = 2;
    public static final int USER_ACTIVITY_IM = 3;

    //用户账户状态
    public static final int ACCOUNT_NO_USED = 0;
    /**
     * Account state and info state both use 0 for the not-used case, then diverge: 1 to 3 for
     * login state and 1 to 2 for profile completion.
     */
    public static final int ACCOUNT_NO_LOGIN = 1;
    public static final int ACCOUNT_LOGINING = 2;
    public static final int ACCOUNT_FREEZED = 3;

    //资料完善状态
    public static final int ACCOUNT_INFO_NO_USED = 0;
    public static final int ACCOUNT_INFO_NO_FILL = 1;
    public static final int ACCOUNT_INFO_NORMAL = 2;

    //抗衰计划阶段
    public static final int ANTIAGING_PLAN_EDITING = 1;           //编辑中
    /**
     * Plan stages 1 to 7 follow the workflow order of their comments, so a later stage always has
     * a larger number. The summary count of 4 that follows is a quantity, not a stage, even though
     * it equals the checking stage code.
     */
    public static final int ANTIAGING_PLAN_SUMMARIZING = 2;       //总结中
    public static final int ANTIAGING_PLAN_SUMMARIZED = 3;        //已总结（待检查）
    public static final int ANTIAGING_PLAN_CHECKING = 4;          //检查中
    public static final int ANTIAGING_PLAN_CHECKED = 5;           //检查通过（待确认）
    public static final int ANTIAGING_PLAN_AGREEING = 6;          //确认中
    public static final int ANTIAGING_PLAN_EXECUTED = 7;          //执行中

    //抗衰计划总结数
    public static final int ANTIAGING_PLAN_SUMMARY_NUM = 4;

    //订单状态
    public static final int ORDER_STATUS_PAY_NO = 1;            //待付款
    /**
     * Order statuses 1 to 5 start with awaiting payment; goods type and pay way below are
     * independent 1-based codes.
     */
    public static final int ORDER_STATUS_PAY_SUCCESS = 2;       //支付成功
    public static final int ORDER_STATUS_FINISHED = 3;          //完成
    public static final int ORDER_STATUS_CANCEL = 4;            //取消
    public static final int ORDER_STATUS_CLOSED = 5;            //关闭

    public static final int ORDER_GOODS_TYPE_CONSULT = 1;      //咨询服务
    public static final int ORDER_GOODS_TYPE_AAP = 2;          //抗衰计划

    //支付方式
    public static final int ORDER_PAY_WAY_ALI = 1;
    public static final int ORDER_PAY_WAY_WECHAT = 2;

    public static final int REMIND_OPERATE_DEFAULT = 0;       //默认状态
    public static final int REMIND_OPERATE_FINISH = 1;        //完成状态
    /**
     * Reminder operations skip 2, going from finish 1 to pause 3 and stop 4.
     */
    public static final int REMIND_OPERATE_STOP = 3;          //暂停状态
    public static final int REMIND_OPERATE_SHUT = 4;          //停止状态
}
