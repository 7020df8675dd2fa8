/*
 * Holds string and integer constants shared by metadata-push code: control and button keys, cache
 * variable names, close-callback identifiers, a lock key, metadata type names, check-result codes,
 * file suffixes, date patterns and a resource bundle name. The class is final with a private
 * constructor, so it is used only through its static fields.
 */
package kd.dcs.dcsplat.common.utils;

public final class MetaPushConstants {

    /**
     * Private so no instance can be created; together with final, the class remains a plain holder
     * of static constants.
     */
    private MetaPushConstants() {
    }

    public static final int MAX_PUSH_QUANTITY=100;

    public static final String FIRST_NODE = "firstNode";

    public static final String KEY_METATREEVIEW = "metatreeview";

    public static final String KEY_METANODE = "metanode";
    /**
     * Unlike the other keys, these five end in a hyphen, so any key built by appending text to one
     * keeps that separator.
     */
    public static final String KEY_CLOUDINFO = "CLOUDINFO-";
    public static final String KEY_APPINFO = "APPINFO-";
    public static final String KEY_KSINFO = "KSINFO-";
    public static final String KEY_BURINFO = "BURINFO-";
    public static final String KEY_CRINFO = "CRINFO-";

    public static final String KEY_BTN_ADD = "btnadd";
    public static final String KEY_BTN_REMOVE = "btnremove";
    public static final String KEY_BTN_ALLREMOVE = "btnallremove";
    public static final String KEY_BTN_PUSHLADDER= "btnpushladder";
    public static final String KEY_BTN_PUSHLOADING= "btnpushloading";
    /**
     * KEY_BTN_REFRESH and KEY_BTNREFRESH are different keys, refreshdata and btnrefresh, despite
     * their similar names.
     */
    public static final String KEY_BTN_REFRESH = "refreshdata";
    public static final String KEY_BTNREFRESH = "btnrefresh";
    public static final String KEY_BTNUPLOADSQL = "btnuploadsql";
    public static final String KEY_BTNPUSH = "btnpush";
    public static final String KEY_CLEARGITLABPATH = "cleargitlabpath";

    /**
     * 说明开关
     */
    public static final String KEY_HELP_CODE = "labelap";

    public static final String KEY_LABELAP1 = "labelap1";


    public static final String KEY_USERLIST = "userlist";
    public static final String KEY_MODIFYDATE_START = "modifydate_start";
    public static final String KEY_MODIFYDATE_END = "modifydate_end";
    public static final String KEY_MODIFIER = "modifier";
    public static final String KEY_CMB_MODIFIDATE = "cmbmodifidate";
    public static final String KEY_CMB_MODIFOR = "cmbmodifor";
    public static final String ENTRY_ENTITY = "entryentity";
    public static final String GITLAB_USER = "gitlabuser";
    public static final String KEY_GITLAB_BRANCH = "gitlabbranch";

    public static final String MAIN_BRANCH = "main";

    /**
     * 倒计时控件标识
     */
    public static final String KEY_COUNTDOWNAP = "countdownap";

    /**
     * 元数据对象缓存本地变量标识
     */
    public static final String META_FILE_LIST_MAP = "metafilelistmap";

    /**
     * 推送工程列表缓存变量标识
     */
    public static final String PUSH_PROJECT_LIST = "pushprojectlist";

    /**
     * 权限检查
     */
    public static final String CHECK_QING_PARAM = "check_qing_param";

    public static final String PARAM_CODE = "code";
    public static final String JUMP_FORM_SIGN = "jump";

    public static final String PROD_CONFIRM_CLOSE_CALLBACK = "prod_confirm_close_callback";

    public static final String BUILD_CLOSE_CALLBACK = "build_close_callback";
    public static final String KEY_PARTBUILD_RESULT = "partbuild_result";
    public static final String KEY_PUSHINFO_RESULT = "pushinfo_result";

    /**
     * 阶梯版（私有云）选择补丁之后返回的标识
     */
    public static final String SELECT_PATCH_CLOSE_CALLBACK = "SELECT_PATCH_CLOSE_CALLBACK";

    /**
     * 阶梯版（私有云）选择SQL文件之后返回的标识
     */
    public static final String UPLOAD_SQL_CLOSE_CALLBACK = "UPLOAD_SQL_CLOSE_CALLBACK";

    /**
     * 选择环境之后返回的标识
     */
    public static final String SELECT_ENV_CLOSE_CALLBACK = "SELECT_ENV_CLOSE_CALLBACK";

    public static final String KEY_DLOCK_SIGN = "DCS-metapushDLock";

    public static final String META_TYPE_CLOUD = "cloud";
    public static final String META_TYPE_APP = "app";
    public static final String META_TYPE_META = "meta";

    /**
     * Result codes are single-digit strings, so compare them as strings with equals, not as
     * numbers; CHECK_OK is 0 and the other cases run from 1 to 4.
     */
    public static final String CHECK_OK = "0";
    public static final String CHECK_VERSION_LOW="1";
    public static final String CHECK_ID_MISMATCH="2";
    public static final String CHECK_QING_DISABLED="3";
    public static final String CHECK_CHECKED_OUT="4";

    /**
     * Each suffix includes its leading dot, so it can be matched with endsWith or appended to a
     * bare name as it is.
     */
    public static final String SUFFIX_CLD = ".cld";
    public static final String SUFFIX_APP = ".app";
    public static final String SUFFIX_KSC = ".ksc";
    public static final String SUFFIX_BUR = ".bur";
    public static final String SUFFIX_CR = ".cr";
    public static final String SUFFIX_DYM = ".dym";

    public static final String DATAMODEL_DIR="datamodel";
    public static final String DATAMODEL_XML="datamodel.xml";

    /**
     * Uses the 24-hour HH field, so afternoon times print as 13 to 23.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The digits are not pattern letters, so formatting any time with this pattern prints its date
     * followed by a literal 00:00:00, the start of that day.
     */
    public static final String DATE_PATTERN_START = "yyyy-MM-dd 00:00:00";

    /**
     * Differs from dcs-dcsplat-common, the resource project that DcsApiRequestUtil passes to
     * loadKDString.
     */
    public static final String RESOURCE_BUNDLE = "dcs-dcsplat-formplugin";

    public static final String FALLBACK_VERSION = "1.5";

    public static final String FIELD_CHECKRESULT = "checkresult";
}
