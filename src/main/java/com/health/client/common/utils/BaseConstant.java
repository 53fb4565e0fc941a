/*
 * Holds the app-wide constants (record types, item codes, intent extra keys, broadcast actions,
 * request header names, date patterns, server host settings) together with small helpers that show
 * a toast message. Every helper funnels into one of two private showMessage overloads. Each
 * overload posts its work to a Handler on the main looper, so callers may be on any thread. The
 * posted work shares one static Toast reference, so a newer message cancels the one still on
 * screen. showError turns a server error code into a string resource before showing it, and shows
 * nothing for codes it does not map.
 */
package com.health.client.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.health.client.common.R;

public class BaseConstant {

	/**
	 * Last toast shown; it is read and replaced only inside runnables posted to mHandler, so every
	 * access happens on the main thread.
	 */
	private  static Toast mToast = null;
	
	/**
	 * Bound to the main looper when the class loads, which lets showMessage be called from
	 * background threads while the Toast is still created and shown on the UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Record-type keys are Strings, so comparisons must use equals rather than ==.
	 */
	public final static class RECORD_TYPE {
		public final static String TYPE_MENSTRUATION = "Menses";
		public final static String TYPE_BBT = "BBT";
		public final static String TYPE_BG = "BG";
		public final static String TYPE_SH = "SH";
		public final static String TYPE_BIOCHEMICAL = "RB";
		public final static String TYPE_OVARY = "Ovary";
		public final static String TYPE_BP = "BP";
		public final static String TYPE_PULSE = "Pulse";
		public final static String TYPE_SLEEP = "Sleep";
		public final static String TYPE_PSYCHOLOGY = "Psychology";
		public final static String TYPE_BF = "BF";
		public final static String TYPE_HW = "HW";
		public final static String TYPE_BMD = "BMD";
		public final static String TYPE_UA = "UA";
		public final static String TYPE_SYMPTOM = "Symptom";
		public final static String TYPE_REPORT = "Report";
	}

	/**
	 * Item codes are kept as text, not numbers, and are compared as whole strings.
	 */
	public final static class CODE_NUM {
		public final static String CODE_TC = "11010602001";
		public final static String CODE_TG = "11010602002";
		public final static String CODE_LDL = "11010602005";
		public final static String CODE_HDL = "11010602004";
		public final static String CODE_FBG = "11010601001";
		public final static String CODE_HBA1C = "11010601007";
		public final static String CODE_UA = "11010403001";
		public final static String CODE_WEIGHT = "1090101002";
		public final static String CODE_HEIGHT = "1090101001";
		public final static String CODE_BMI = "1090101003";
		public final static String CODE_WAIST = "1090101004";
		public final static String CODE_HIP = "1090101005";
		public final static String CODE_WHR = "1090101006";
		public final static String CODE_PR = "1090101008";
		public final static String CODE_DBP = "1090101010";
		public final static String CODE_SBP = "1090101011";
		public final static String CODE_HR = "1090405002";
		public final static String CODE_EST = "1090101016";
		public final static String CODE_REF = "1090101015";


		//症状列表大类码
		public final static String CODE_SYMPTOM = "1020101";

		public final static String CODE_MENSTRUATION_DAY = "120010101";
		public final static String CODE_MENSTRUATION_CYCLE = "120010102";
		public final static String CODE_MENSTRUATION_VOLUME = "120010103";
		public final static String CODE_DYSMENORRHEA = "120010104";
		public final static String CODE_SLEEP_TIME = "2030101";
		public final static String CODE_DEEP_SLEEP_TIME = "2030102";
		public final static String CODE_SHALLOW_SLEEP_TIME = "2030103";
		public final static String CODE_ASLEEP_TIME = "2030104";
	}

	/**
	 * Item ids are plain strings; the trailing comments describe which order entry each id marks.
	 */
	public final static class DATA_ID {
		public final static String ANTI_DISEASE_PROBLEM = "101"; //开具抗衰老维护单时提交的小项数据id
		public final static String ANTI_HORMONE_LIST = "201"; // 开具抗衰老维护单时条目为激素水平的item id
		public final static String ANTI_MENSES = "202"; // 开具抗衰老维护单时条目为月经情况的item id
		public final static String ANTI_PERI = "203"; // 开具抗衰老维护单时条目为围绝经期症状的item id

		public final static String ANTI_SERVICE_BASE = "301"; // 开具抗衰老维护单时条目为基础服务的item id
		public final static String ANTI_SERVICE_SPECIAL = "302"; // 开具抗衰老维护单时条目为特殊服务的item id
	}

	/**
	 * Only TYPE_NONE (0) is defined here.
	 */
	public static class WebType {
		public final static int TYPE_NONE = 0; // 无类型，即分享类型
	}

	/**
	 * Not final, so it can be reassigned at runtime; see HOST_IP_HTML for the effect on derived
	 * values.
	 */
	public static String HOST_IP = "https://app.example";
	public final static int INVALID_REQUEST_ID = 0;
	public final static String KEY_REQUEST_ID = "requestId";
	public final static String KEY_COUNT = "count";
	/**
	 * Bundle key that showError(Context, Message) reads the server error code from.
	 */
	public final static String KEY_ERROR_CODE = "error_code";
	/**
	 * The three dot-separated SimpleDateFormat patterns differ only in precision (day, seconds,
	 * minutes); HH is the 24-hour clock and mm is minutes, while MM is the month.
	 */
	public final static String DATA_TIME_FORMATTER_DAY = "yyyy.MM.dd";
	public final static String DATA_TIME_FORMATTER = "yyyy.MM.dd HH:mm:ss";
	public final static String DATA_TIME_FORMATTER_NOSEC = "yyyy.MM.dd HH:mm";
    /**
     * Dash-separated patterns; SERVICE_DATE adds milliseconds after a dot.
     */
    public final static String SERVICE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public final static String SERVICE_DATE = "yyyy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * Both ports carry the leading colon, so they can be appended directly to a host string.
	 */
	public static String PORT = ":7080";
	public static String PORT2 = ":7082";
	/**
	 * Copies HOST_IP's value once, at class initialization; a later assignment to HOST_IP does not
	 * change this field.
	 */
	public static String HOST_IP_HTML = BaseConstant.HOST_IP;
	
	/**
	 * Literal marker placed between URL parts.
	 */
	public final static String SEPARATOR_URL = "<![HM]>";
	public final static String SEPARATOR_N = "\n";
	public final static String SEPARATOR_NORMAL = "&";
	/**
	 * Regex form of SEPARATOR_URL with the brackets escaped, for use with String.split or
	 * replaceAll; passing SEPARATOR_URL itself would make [HM] a character class.
	 */
	public final static String SEPARATOR_URL_DECODE = "<!\\[HM\\]>";
	
	public final static String CMD_INVALID_TOKEN = "cmd_invalid_token";
	public final static String EDITFLAG = "editflag";
	
	//anti-aging
	public final static String  EXTRA_ANTI_AGING_HEALTH_SUMMARY = "health_Summary";
	//title
	public final static String EXTRA_TITLE = "title";
	//id
	public final static String EXTRA_ID = "id";
	public final static String EXTRA_DISCUSSTION_ID = "discussion_id";
	public final static String EXTRA_DATA = "data";
	public final static String EXTRA_WEBVIEW_TYPE = "web_type";
	public final static String EXTRA_WEBVIEW_URL = "web_url";

	//抗衰档案基本信息
	public static final String ANTI_AGING_INFO = "anti_aging_info";
	//创建抗衰疗程时patience信息
    public static final String PATIENT_INFO = "patient_info";
    public static final int REQUEST_CODE_ANTI_AGE_ASSESS_EDIT= 20000;
    public static final int REQUEST_CODE_TO_PICKER_HEALTH_ARCHIVES = 213;
	//抗衰plan_id
	public static final String PLAN_ID = "plan_id";
    //item_id
    public static final String ITEM_ID = "item_id";
	//抗衰id
	public static final String EXTRA_ANTI_AGING_ID = "anti_aging_id";
	public static final String EXTRA_ANTI_AGE_STATUS = "anti_age_status";
	//patient id
	public static final String PATIENT_ID = "patient_id";
	public static final String EXTRA_PATIENTID = "patientid";
	public static final String EXTRA_PATIENTNAME = "patientname";
	public static final String EXTRA_IS_DOCTOR = "is_doctor";
    //过程状态code
	public static final String PROCESS_STATE_CODE = "process_state_code";
	//查询抗衰计划结果
	public static final String QUERY_ANTI_AGING_PLAN = "query_anti_aging_plan";
    //抗衰疗程中参考范围时间
    public static final String EXTRA_TIME = "time";
	//抗衰流程中自定义类型值
	public static final String KEY_IM_CUSTOM_TYPE = "customizeMessageType";
	//抗衰流程分享信息
	public static final String KEY_IM_CUSTOM_DATA = "custom_data";
	//抗衰流程状态分享信息
	public static final String KEY_IM_CUSTOM_PROCESS_STATE = "custom_process_state";
	//消息发送者id
	public static final String KEY_IM_CUSTOM_USER_ID = "custom_user_id";

	/**
	 * Custom IM message type values 1 to 12 are distinct ints; a new type needs an unused number.
	 */
	public static final int VALUE_IM_HEALTH_DATA = 1;
	public static final int VALUE_IM_HEALTH_NEWS = 2;
	public static final int VALUE_IM_HEALTH_QUESTIONNAIRE =3;
	public static final int VALUE_IM_HEALTH_DATA_SET =4;
	public static final int VALUE_IM_EXPIRED_MESSAGE = 5;
	public static final int VALUE_IM_HEALTH_CARE = 6;
	  public static final int VALUE_IM_CONSULT = 7;
	  public static final int VALUE_IM_HEALTH_ARCHIVES = 8;
	public static final int VALUE_IM_DELAY = 9;
	public static final int VALUE_IM_ANTIAGING_SHARE = 10;
	//支付完成
    public static final int VALUE_IM_ANTIAGING_DID_PAY = 11;
    //抗衰计划需要处理时消息
    public static final int VALUE_IM_ANTIAGING_PROCESS = 12;
	//抗衰流程
    public static final String kProcessStateAssessToExpert = "1";
    /**
     * Process states are the strings "1" to "7", so they are compared with equals, not as numbers.
     */
    public static final String kProcessStateAssessComplete = "2";
    public static final String kProcessStateSubmitCheck = "3";
    public static final String kProcessStateCheckComplete ="4";
    public static final String kProcessStateVipConfirm = "5";
    public static final String kProcessStateConfirmComplete = "6";
    public static final String kProcessStateExpertRefuse = "7";

    /*app 用户客户端类型*/
    public static final class APP_CLIENT_TYPE
	{
		public static final int APP_CLIENT_SPECIALIST = 1;/*医生端*/
		public static final int APP_CLIENT_ASSISTANT = 2;/*助手端*/
		public static final int APP_CLIENT_VIP_USER = 3;/*VIP客户端*/
	}

    /**
     * Plain view holder for a "more" row; all four fields start null until a caller assigns them.
     */
    public static class MoreItemHolder {
        public View progressBar;
        public View arrow;
        public View more;
        public View loading;
    }

	
	/**
	 * Fetch modes 0 to 3, with GET_FINISH as 0.
	 */
	public final static int GET_FINISH = 0;	
	public final static int GET_FOR_FIRST = 1;		
	public final static int GET_FOR_REFRESH = 2;	
	public final static int GET_FOR_MORE = 3;	
	
	public enum TYPE_ITEM{
		List,URI,Object,Record,ArchivesInfo,MenstrualHistoryInfo,AntiAgingServiceInfo,String
	}
	
	/**
	 * Avatar size bounds in pixels, 640 by 640.
	 */
	public static final int MAX_AVATAR_WIDTH = 640;
	public static final int MAX_AVATAR_HEIGHT = 640;
	
	public static String SAVE_PATH = "/sdcard/individual_update/";
	public static String SAVE_NAME = "health-individual.apk";
	public static String OSS_URL_HEAD = "https://storage.example/";
	
	/**
	 * Names of HTTP request headers, not their values.
	 */
	public final static String REQUEST_HEAD_VERSIONCODE = "versionCode";
	public final static String REQUEST_HEAD_TOKEN = "eslupnek";
	public final static String REQUEST_HEAD_TIMESTAMP = "timestamp";
	
	public static final String BROADCAST_HEALTH_CARE = "action.health_care";
	public static final String BROADCAST_JUMP_TO_MY_ORDER = "action.jump_to_my_order";
	public static final String BROADCAST_ANTI_AGING_PROCESS = "action.anti_aging_process_doctor";
	public static final String BROADCAST_ANTI_AGING_PROCESS_USER = "action.anti_aging_process_user";
	public static final String BROADCAST_ANTI_AGING_SHARE = "action.anti_aging_share_doctor";
    // 跳转到患者个人档案中（用户端）
    public static final String BROADCAST_ANTI_AGING_SHARE_USER = "action.anti_aging_share_user";

	//anti_aging update red dot broadcast
	public static final String BROADCAST_UPDATE_ANTI_AGING_RED_DOT = "action.update_anti_aging_red_dot";
	//抗衰菜单
	public final static String MENU_ID = "menu_id";
	public final static String CARE_ID = "care_id";
	public final static String CARE_TITLE = "care_title";
	//随访单id
	public final static String EXTRA_MENU_ID = "extra_menu_id";
	public final static String EXTRA_PLAN_ID = "extra_plan_id";
	public final static String SINGLE_CHART_TITLE = "SINGLE_CHART_TITLE";
	public final static String EXTRA_TAG = "tag";
	public final static String EXTRA_TYPE = "type";
	public final static String EXTRA_VALUE = "value";
	public final static String EXTRA_CATEGORYID = "categoryid";
	public final static String EXTRA_ISFROMIM = "isfromIM";
	public final static String EXTRA_ISSHARE = "isshare";
	public final static String EXTRA_IS_SHARE_NOT_EDIT = "is_share_not_edit";
	public final static String EXTRA_IS_SHOW_FOOT = "isShowFoot";
	
	/**
	 * Joins the two numbers with an underscore, e.g. groupId 12 and childPosition 3 give "12_3";
	 * keys stay unique because the group id comes first and the separator cannot appear in a long.
	 */
	public static String createItemKey(long groupId,int childPosition){
		return groupId+"_"+childPosition;
	}
	
	/**
	 * 显示错误消息
	 * @param cxt
	 * @param info
	 */
	public static void showTipInfo(final Context cxt,final String info){
		// Defaults to Toast.LENGTH_SHORT; the four public overloads all end in one of the two
		// showMessage methods.
		showTipInfo(cxt, info, Toast.LENGTH_SHORT);
	}
	public static void showTipInfo(final Context cxt,final int resId){
		showTipInfo(cxt, resId, Toast.LENGTH_SHORT);
	}
	/**
	 * 显示/错误消息
	 * @param cxt
	 * @param info
	 */
	public static void showTipInfo(final Context cxt,final String info,final int duration){
		showMessage(cxt, info,duration);
	}
	
	public static void showTipInfo(final Context cxt,final int resId,final int duration){
		showMessage(cxt, resId,duration);
	}
	/**
	 * Returns at once; the toast appears later, when the main looper runs the posted runnable.
	 */
	private static void showMessage(final Context cxt,final String msg,final int duration) {
		
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try{
						// Cancelling the previous toast makes rapid calls replace the message on
						// screen instead of queueing behind it.
						if(mToast != null)
						{
							mToast.cancel();
						}
						// Built from the application context rather than cxt itself.
						mToast = Toast.makeText(cxt.getApplicationContext(), msg, duration);
						mToast.show();
					}
					catch(Resources.NotFoundException ne){
					}
					catch(Exception e){
					}
				}
			});
	}
	
	
	/**
	 * Same flow as the String overload, but the text comes from a resource id.
	 */
	private static void showMessage(final Context cxt,final int resId,final int duration) {
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try{
					if(mToast != null)
					{
						mToast.cancel();
					}
					// An unknown resId throws Resources.NotFoundException, which the catch below
					// swallows, so nothing is shown and nothing is reported.
					mToast = Toast.makeText(cxt.getApplicationContext(), resId, duration);
					mToast.show();
				}
				catch(Resources.NotFoundException ne){
				}
				catch(Exception e){
				}
			}
		});
}
	/**
	 * A Message with no error_code entry yields null, which showError maps to the token_invalid
	 * text; this overload always uses Toast.LENGTH_LONG.
	 */
	public static void showError(final Context cxt,final Message msg){
		 String errorCode = msg.getData().getString(BaseConstant.KEY_ERROR_CODE,null);
		 showError(cxt, errorCode, Toast.LENGTH_LONG);
	}
	
	/**
	 * Maps a code to display text, then shows it only if the text is non-empty; e.g. "E34002"
	 * becomes R.string.checkcode_overdue, while "E99999" falls to default and shows nothing.
	 */
	public static void showError(final Context cxt,final String errorCode,final int duration){
		String errorInfo = null;
		if(errorCode!=null){
			switch (errorCode) {
			case "E00001":
				errorInfo = cxt.getResources().getString(R.string.unknown_error);
				break;
			case "E00005":
				// Empty text is a deliberate mapping, so TextUtils.isEmpty below suppresses any
				// toast for E00005.
				errorInfo = "";
				break;
			case "E34002":
				errorInfo = cxt.getResources().getString(R.string.checkcode_overdue);
				break;
			case "E34001":
				errorInfo = cxt.getResources().getString(R.string.checkcode_fail);
				break;
			// Unmapped codes leave errorInfo null and are silently ignored.
			default:
				break;
			}
		}else{
			// A missing code is treated as an invalid token, not as an unknown error.
			errorInfo = cxt.getResources().getString(R.string.token_invalid);
		}
		// Filters out both null (unmapped code) and "" (E00005).
		if(!TextUtils.isEmpty(errorInfo)){
			showMessage(cxt,errorInfo,duration);
		}
	}
	
	
}
