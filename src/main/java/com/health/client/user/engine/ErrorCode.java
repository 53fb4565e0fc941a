/*
 * Integer result codes shared by the engine's managers. Zero is success. Small negative values
 * mark cancellation, cached data and decode failure, and isError counts none of them. Positive
 * values from 100 up are errors grouped by hundreds: general, network and social platform.
 */
package com.health.client.user.engine;

/**
 * 错误码<br>
 * 
 */
public class ErrorCode {

    /******************************Error Code********************************/

    // 起始
    public final static int NONE = 0; // 未定义

    /**
     * NONE and OK are both 0, so an undefined code of 0 reads as success to isOK.
     */
    public final static int OK = 0; // 成功
    public final static int CANCELLED = -1; // 取消
    public final static int CACHED = -2; // 缓存
    public final static int DECODE_ERROR = -3; // 解码失败

    // 错误码
    // 100-199 通用错误码
    public final static int ERROR_BASE = 100; // 错误码起始

    public final static int UNKNOWN_ERROR = ERROR_BASE; // 未知错误( 100 )
    public final static int SYSTEM_ERROR = ERROR_BASE + 1; // 系统错误
    public final static int INVALID_PARAMETER = ERROR_BASE + 2; // 无效参数
    public final static int AUDIO_FILE_NO_EXIST = ERROR_BASE + 3; // 音频文件不存在
    public final static int OUT_OF_MEMORY = ERROR_BASE + 4; // 内存不足

    public final static int FILE_IS_UPLOADING = ERROR_BASE + 5; //文件正在上传

    public final static int RESIZE_FILE_FAILED = ERROR_BASE + 6; //压缩文件失败

    public final static int FILE_UPLOAD_FAILED = ERROR_BASE + 7; //文件上传失败

    public final static int ACTIVITY_CREATEING = ERROR_BASE + 8;
    
    public final static int FILE_NOT_FIND = ERROR_BASE + 9;

    // 200-299 网络错误码
    public final static int NETWORK_ERROR = ERROR_BASE + 100; // 网络错误( 200 )
    public final static int NETWORK_TIMEOUT = ERROR_BASE + 101; // 网络超时
    public final static int SERVER_EXCEPTION = ERROR_BASE + 102; // 服务器返回错误

    // 300-399 社交平台回调错误码
    public final static int SNS_ERROR = ERROR_BASE + 200; // 待定义
    public final static int SNS_LOGIN_TO_SINA_ERROR = ERROR_BASE + 201; //登录新浪微博失败
    public final static int SNS_LOGIN_TO_SINA_CANCEL = ERROR_BASE + 202; //取消登录新浪微博
    public final static int SNS_SHARE_TO_SINA_ERROR = ERROR_BASE + 203;//分享到新浪失败
    
    public static boolean isOK(int code) {
        return (code == OK);
    }

    public static boolean isError(int code) {
        // Only positive codes count as errors, so CANCELLED, CACHED and DECODE_ERROR give false
        // here and also false from isOK.
        return (code > OK);
    }
}
