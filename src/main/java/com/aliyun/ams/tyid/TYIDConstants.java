/*
 * Holds the integer result codes and string keys that account code compares results against and
 * stores values under, as compile-time constants on an interface. Most numeric values appear
 * twice, once under an EYUNOS_ name and once under a YUNOS_ name, so either name matches the same
 * code. Interface fields are implicitly public static final and are inlined into callers when
 * compiled, so a changed value reaches other classes only after they are recompiled.
 */
package com.aliyun.ams.tyid;

public interface TYIDConstants {

    /**
     * CODE_OK and OK both hold 0, so a result of 0 matches either name; neither equals
     * EYUNOS_SUCCESS, which is 200.
     */
    int CODE_OK = 0;  //操作正常

    /**
     * The broadcast codes 300, 301 and 302 do not coincide with EYUNOS_INITIAL (203) or
     * EYUNOS_LOGOUT (202), so a check written against one set will not match the other.
     */
    int CODE_ACCOUNT_LOGIN = 300; //广播-登陆完成

    int CODE_ACCOUNT_LOGOUT = 301;//广播-账号退出登陆

    int CODE_ACCOUNT_INITIAL = 302; //广播-所有账号初始化

    /**
     * Network failure has two distinct values in this interface, -7 here and -101 under
     * EYUNOS_RSP_NET and YUNOS_RSP_NET, so a caller testing for network trouble must compare
     * against the one its source returns.
     */
    int CODE_RSP_NET = -7; //网路异常

    int CODE_SERVICE_DEAD = -10; //SDK内部异常

    int CODE_TIMESTAMP_REFUSED = 40103;  //提交请求的时间戳格式不合法或者对应日期已经很久不存在

    /**
     * AK或AccessToken不合法
     */
    int CODE_AUTH_FAIL = 224;

    int CODE_TOKEN_MISS = 40112; //token缺失

    int CODE_TOKEN_ILLEGAL = 40115; // token非法

    /**
     * Same value as CODE_OK, so the two names are interchangeable in comparisons.
     */
    int OK = 0;   //操作正常

    int EYUNOS_INITIAL = 203;//YunOS账号登陆状态初始化
    int EYUNOS_LOGOUT = 202;//YunOS账号登出

    /**
     * Equal to EYUNOS_INITIAL and EYUNOS_LOGOUT above; a switch cannot list both names of such a
     * pair as case labels, because Java rejects duplicate case constants.
     */
    int YUNOS_INITIAL = 203;//YunOS账号登陆状态初始化
    int YUNOS_LOGOUT = 202;//YunOS账号登出

    // 动态密码相关
    int EYUNOS_TV_CODE_LOGIN_OF_CODE_EXPIRE = 73001;
    int EYUNOS_TV_CODE_LOGIN_OF_PROCESS_WRONG = 73002;
    int EYUNOS_TV_CODE_LOGIN_OF_WRONG_TOKEN = 73003;

    /**
     * These repeat 73001 to 73003 from the EYUNOS_TV_ names, so code testing either family matches
     * the same results.
     */
    int YUNOS_TV_CODE_LOGIN_OF_CODE_EXPIRE = 73001;
    int YUNOS_TV_CODE_LOGIN_OF_PROCESS_WRONG = 73002;
    int YUNOS_TV_CODE_LOGIN_OF_WRONG_TOKEN = 73003;
    // 系统相关错误码
    int EYUNOS_PEEK_TOKEN_NONE = -103; // 数据读取异常

    int YUNOS_PEEK_TOKEN_NONE = -103; // 数据读取异常

    String ACTION_DELETE_ACCOUNT_BROADCAST = "com.aliyun.xiaoyunmi.action.DELETE_ACCOUNT";
    String CLEAR_APP_DATA_KEY = "clear_app_data";

    // RPC调用参数错误
    int EYUNOS_PARAM = -100;
    /**
     * The negative codes -100 to -103 sit apart from the positive server-side ranges, so a sign
     * test separates them from codes such as 500 or 71001.
     */
    int YUNOS_PARAM = -100;

    // 网络异常
    int EYUNOS_RSP_NET = -101;
    int YUNOS_RSP_NET = -101;

    // 服务异常
    int EYUNOS_RSP_SERVER = -102;
    int YUNOS_RSP_SERVER = -102;
    /**
     * 200 and 201 mark success and failure for this family, separate from the 0 held by OK and
     * CODE_OK.
     */
    int EYUNOS_SUCCESS = 200;   // 操作正常
    int EYUNOS_FAIL = 201;   // 操作失败
    int YUNOS_SUCCESS = 200;   // 操作正常
    int YUNOS_FAIL = 201;   // 操作失败

    // 系统相关错误码
    int EYUNOS_SYS_ERROR = 500; //Internal Server Error
    /**
     * 404, 405 and 500 reuse the numbers of the HTTP statuses named in their comments, while the
     * 5000x codes lie outside that range.
     */
    int EYUNOS_SYS_NO_SUCH_API = 404; //Invalid URI
    int EYUNOS_SYS_NOT_SUPPORT_MOTHED_TYPE = 405; //Invalid request method.
    int EYUNOS_SYS_INVALID_PARAMS = 50001;
    int EYUNOS_SYS_TIMESTAMP_FORMAT_ERROR = 50002;
    int EYUNOS_SYS_TIMESTAMP_OVER_TIME = 50003;
    int EYUNOS_SYS_SIGN_ERROR = 50004;
    int EYUNOS_SYS_ACCESS_TOKEN_ERROR = 50005;
    int EYUNOS_SYS_ACCESS_FROBIDDEN = 401;

    int YUNOS_SYS_ERROR = 500; //Internal Server Error
    int YUNOS_SYS_NO_SUCH_API = 404; //Invalid URI
    int YUNOS_SYS_NOT_SUPPORT_MOTHED_TYPE = 405; //Invalid request method.
    int YUNOS_SYS_INVALID_PARAMS = 50001;
    int YUNOS_SYS_TIMESTAMP_FORMAT_ERROR = 50002;
    int YUNOS_SYS_TIMESTAMP_OVER_TIME = 50003;
    int YUNOS_SYS_SIGN_ERROR = 50004;
    int YUNOS_SYS_ACCESS_TOKEN_ERROR = 50005;
    int YUNOS_SYS_ACCESS_FROBIDDEN = 401;

    int EYUNOS_APP_NOT_EXIST = 60001;
    int EYUNOS_APP_ALREADY_EXIST_ERROR = 60003;

    int YUNOS_APP_NOT_EXIST = 60001;
    int YUNOS_APP_ALREADY_EXIST_ERROR = 60003;

    // 阿里云注册2.0

    int EYUNOS_JOIN_BLACKLIST = 72001;
    int EYUNOS_JOIN_FORBIDDEN = 72002;
    int EYUNOS_JOIN_HAVE_TEMP_MEMBER = 72003;
    int EYUNOS_JOIN_LOCAL_EXIST = 72004;
    int EYUNOS_JOIN_HAVE_GLOBAL_MEMBER = 72005;
    int EYUNOS_JOIN_SUCCESS_BUT_LOGIN_ERROR = 72006;
    int EYUNOS_JOIN_SUCCESS_BUT_NO_KP = 72007;
    int EYUNOS_JOIN_OTHER_BU_EXIST = 72008;
    /**
     * The YUNOS_JOIN_ names repeat 72001 to 72008 one for one.
     */
    int YUNOS_JOIN_BLACKLIST = 72001;
    int YUNOS_JOIN_FORBIDDEN = 72002;
    int YUNOS_JOIN_HAVE_TEMP_MEMBER = 72003;
    int YUNOS_JOIN_LOCAL_EXIST = 72004;
    int YUNOS_JOIN_HAVE_GLOBAL_MEMBER = 72005;
    int YUNOS_JOIN_SUCCESS_BUT_LOGIN_ERROR = 72006;
    int YUNOS_JOIN_SUCCESS_BUT_NO_KP = 72007;
    int YUNOS_JOIN_OTHER_BU_EXIST = 72008;

    int EYUNOS_MOBILE_CODE_CHECK_ERROR = 74001;
    int EYUNOS_MOBILE_CODE_OVER_MAX_CHECK_ERROR_TIMES = 74002;
    int EYUNOS_MOBILE_REG_LOCKED_BY_OVER_MAX_CHECK_WRONG_TIME = 74003;
    int EYUNOS_MOBILE_CODE_SEND_FREQUENTLY = 74004;
    int EYUNOS_MOBILE_CODE_SEND_ERROR = 74005;

    int YUNOS_MOBILE_CODE_CHECK_ERROR = 74001;
    int YUNOS_MOBILE_CODE_OVER_MAX_CHECK_ERROR_TIMES = 74002;
    int YUNOS_MOBILE_REG_LOCKED_BY_OVER_MAX_CHECK_WRONG_TIME = 74003;
    int YUNOS_MOBILE_CODE_SEND_FREQUENTLY = 74004;
    int YUNOS_MOBILE_CODE_SEND_ERROR = 74005;

    int EYUNOS_ID_EXIST = 71016;
    int EYUNOS_ACCOUNT_HAS_BEEN_MOVED = 76001;
    int EYUNOS_ACCESS_TOKEN_ERROR = 75001;

    int YUNOS_ID_EXIST = 71016;
    int YUNOS_ACCOUNT_HAS_BEEN_MOVED = 76001;
    int YUNOS_ACCESS_TOKEN_ERROR = 75001;

    /**
     * Unlike most codes here, 77001 has only the EYUNOS_ name.
     */
    int EYUNOS_SIGN_CHECK_ERROR = 77001;

    int EYUNOS_REFRESH_TOKEN_ERROR = 75002;

    int YUNOS_REFRESH_TOKEN_ERROR = 75002;

    // 登陆相关错误码
    int EYUNOS_LOGIN_FAIL = 71001;

    int YUNOS_LOGIN_FAIL = 71001;
    int EYUNOS_LOGIN_ACCOUNT_FORMAT_ERROR = 71002;

    int YUNOS_LOGIN_ACCOUNT_FORMAT_ERROR = 71002;
    int EYUNOS_LOGIN_PASSWORD_FORMAT_ERROR = 71003;

    int YUNOS_LOGIN_PASSWORD_FORMAT_ERROR = 71003;
    int EYUNOS_LOGIN_ACCOUNT_BLACKLIST = 71005;

    int YUNOS_LOGIN_ACCOUNT_BLACKLIST = 71005;
    int EYUNOS_LOGIN_ACCOUNT_FORBIDDEN = 71006;
    int EYUNOS_LOGIN_ACCOUNT_FROZEN = 71007;

    int YUNOS_LOGIN_ACCOUNT_FORBIDDEN = 71006;
    /**
     * Freeze at 71004 and frozen at 71007 (EYUNOS_LOGIN_ACCOUNT_FROZEN,
     * YUNOS_LOGIN_LOGIN_ACCOUNT_FROZEN) are different codes despite their similar names.
     */
    int EYUNOS_LOGIN_ACCOUNT_FREEZE = 71004;

    int YUNOS_LOGIN_ACCOUNT_FREEZE = 71004;

    int YUNOS_LOGIN_LOGIN_ACCOUNT_FROZEN = 71007;
    int EYUNOS_LOGIN_PASSWORD_ERROR = 71008;//密码错误

    int YUNOS_LOGIN_PASSWORD_ERROR = 71008;
    int EYUNOS_LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS = 71009;

    int YUNOS_LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS = 71009;
    int EYUNOS_LOGIN_CHECHCODE_ERROR = 71010;

    int YUNOS_LOGIN_CHECHCODE_ERROR = 71010;
    int EYUNOS_LOGIN_SUCCESS_BUT_NOT_OPEN_ALIPAY = 71011;

    int YUNOS_LOGIN_SUCCESS_BUT_NOT_OPEN_ALIPAY = 71011;
    int EYUNOS_LOGIN_PASSWORD_ERROR_NEED_CHECKCODE = 71012;//口令错误

    int YUNOS_LOGIN_PASSWORD_ERROR_NEED_CHECKCODE = 71012;

    int YUNOS_LOGIN_ID_NOT_EXIST = 71014;
    int EYUNOS_LOGIN_ID_NOT_EXIST = 71014; //该用户ID不存在

    int YUNOS_CLIENT_IDENTIFIER_ERROR = 71015;
    int EYUNOS_CLIENT_IDENTIFIER_ERROR = 71015; // 该clientIdentifier已经存在

    /**
     * 71013 is declared after 71014 and 71015, so the codes are not in numeric order; search by
     * value rather than position.
     */
    int YUNOS_LOGIN_TIMEOUT_OR_NOT_LOGIN = 71013; // 续期或登录已超时，强制登出
    int EYUNOS_LOGIN_TIMEOUT_OR_NOT_LOGIN = 71013; // 续期或登录已超时，强制登出

    int EYUNOS_ACCOUNT_MERGED_NEED_NEXT_PROCESS = 71017;
    int EYUNOS_LOGIN_ACTIVE_NEWYUNOS_ERROR = 71018;
    int EYUNOS_LOGIN_ALIYUN_ACCOUNT_FREEZE = 71019;
    /**
     * Shares 71019 with EYUNOS_LOGIN_ALIYUN_ACCOUNT_FREEZE, though its name follows neither prefix
     * pattern.
     */
    int LOGIN_YUNOS_ACCOUNT_FREEZE = 71019;

    // 授权登陆相关
    int EYUNOS_OAUTH_TICKET_ERROR = 75003;

    int YUNOS_OAUTH_TICKET_ERROR = 75003;

    int EYUNOS_OAUTH_CODE_ERROR = 75004;
    int YUNOS_OAUTH_CODE_ERROR = 75004;

    /**
     * The string constants from here on name entries by key, so code that stores an entry and code
     * that reads it must use the same constant.
     */
    String KEY_TOKEN = "token";
    String KEY_CODE = "code";

    String KEY_ALIYUNID = "aliyunid";
    String KEY_KP = "primaryKey";
    String KEY_OAUTH_TOKEN = "oauth_token";
    String KEY_OAUTH_SECRET = "oauth_secret";


    // 零售2.0专用参数
    String YUNOS_ID_SITE = "yunos_id_site";
    String YUNOS_TAOBAO_NICK = "yunos_taobao";
    String YUNOS_BAR_CODE = "yunos_barcode";
    String YUNOS_IS_STAFF = "yunos_staff";
    /**
     * Holds the same string as KEY_KP, so both names address the same entry.
     */
    String YUNOS_KP = "primaryKey";
    String YUNOS_USER_TAG4 = "yunos_usertag4";
    String YUNOS_CHECK_CODE = "yunos_data";
    String YUNOS_CHECK_CODE_SESSION = "yunos_session";
    String YUNOS_TOKEN_EXPIRE_IN = "yunos_expirein";
    String YUNOS_LOGIN_ID = "yunos_loginid";
    String YUNOS_EXIST_ID = "yunos_exist_id";
    String YUNOS_EMAIL = "yunos_email";
    String YUNOS_MOBILE_ADDRESS = "yunos_mobile_addr";
    String YUNOS_MOBILE_CHECK_CODE = "yunos_mobile_code";
    String YUNOS_RAW_DATA = "yunos_raw_data";
    String YUNOS_LOGIN_TIMES = "yunos_login_times";
    String YUNOS_BELONG_TO = "yunos_belongto";
    String YUNOS_USERID = "yunos_userid";
    // 认证判断逻辑用
    String YUNOS_RATE_SUM = "yunos_ratesum";
    String YUNOS_APP_TOKEN = "yunos_app_token";

    // 零售2.0注册逻辑用
    String YUNOS_REFRESH_TOKEN = "yunos_refresh_token";
    String YUNOS_TICKET = "yunos_ticket";
    String YUNOS_REFRESH_TOKEN_EXPIRE_IN = "yunos_refresh_expirein";

    String ACCOUNT_TYPE = "com.aliyun.tyid";
    String SERVICE_ALIYUN = "cnaliyun";
}
