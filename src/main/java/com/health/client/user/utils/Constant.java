/*
 * Holds the user app's server addresses, page URLs, upload folders and key strings, and takes
 * PORT, PORT2 and shared helpers from BaseConstant. Each page URL joins HOST_IP_HTML, PORT2 and a
 * fixed path, and OSS_ENDPOINT joins HOST_IP and PORT. These joins run once, when the class is
 * initialized. Changing HOST_IP later leaves HOST_IP_HTML and every derived URL as they were
 * unless each one is reassigned too.
 */
package com.health.client.user.utils;

import com.health.client.common.utils.BaseConstant;

/**
 * 用户端常量.
 * 服务器地址是设置项: 默认指向本机, 可在运行时改写(见 Setting/About 的 resetHost).
 * PORT/PORT2、OSS_URL_HEAD、showTipInfo/showError 等沿用 BaseConstant.
 */
public class Constant extends BaseConstant {

    // 接口服务器
    public static String HOST_IP = "http://127.0.0.1";
    // 网页服务器
    public static String HOST_IP_HTML = HOST_IP;

    // 健康问卷
    public static String HEALTH_PAGE_URL = HOST_IP_HTML + PORT2 + "/health/questionnaires/info-add.html";
    /**
     * The add, edit and details pages share one base and differ only in the final path.
     */
    public static String HEALTH_EDIT_URL = HOST_IP_HTML + PORT2 + "/health/questionnaires/info-edit.html";
    public static String HEALTH_FILE_URL = HOST_IP_HTML + PORT2 + "/health/questionnaires/info-details.html";
    // 更年期问卷
    public static String HEALTH_PAGE_CLIMACTERIC_URL = HOST_IP_HTML + PORT2 + "/health/questionnaires/climacteric-details.html";
    /**
     * Same add, details and edit pattern as the health questionnaire, under its own page names.
     */
    public static String HEALTH_PAGE_CLIMACTERIC_URL_ADD = HOST_IP_HTML + PORT2 + "/health/questionnaires/climacteric-add.html";
    public static String HEALTH_PAGE_CLIMACTERIC_URL_UPDATE = HOST_IP_HTML + PORT2 + "/health/questionnaires/climacteric-edit.html";
    // 用户协议, 公告, 会员权益, 服务协议
    public static String SERVICE_URL = HOST_IP_HTML + PORT2 + "/health/user/license.html";
    public static String NOTICE_URL = HOST_IP_HTML + PORT2 + "/health/user/notice.html";
    public static String PRIVILEGES_URL = HOST_IP_HTML + PORT2 + "/health/vip/privileges.html";
    public static String AGREEMENT_URL = HOST_IP_HTML + PORT2 + "/health/service/agreement.html";

    // OSS 服务地址(设置项, 默认指向本机的接口服务器)
    public static String OSS_ENDPOINT = HOST_IP + PORT;
    // OSS 上传目录(拼在 OSS_URL_HEAD 之后)
    public static String OSS_URL_REPORT = "patient/report/";
    /**
     * Each folder ends with a slash so a file name can be appended directly.
     */
    public static String OSS_URL_CONSULT = "patient/consult/";
    public static String OSS_URL_PATIENT_PORTRAIT = "patient/portrait/";

    // 版本记录(SharedPreferences 文件名与键)
    public static final String APP_VERSION = "app_version";
    public static final String SAVED_APP_VERSION = "saved_app_version";

    // Intent 参数
    public static final String LOGOUT = "logout";
    /**
     * Keys for Intent extras; sender and receiver must use the same constant, or the extra reads
     * as missing.
     */
    public static final String PAGE_DONE = "page_done";
    public static final String PAGE_EDIT_BACK = "page_edit_back";
    public static final String PAGE_IS_EDIT = "page_is_edit";

    public static final class ShareType {
        /**
         * Package name of the WeChat client.
         */
        public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    }
}
