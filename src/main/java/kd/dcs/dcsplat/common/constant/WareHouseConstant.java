/*
 * String keys that the warehouse pages share between a parent page and its child pages. They cover
 * page-origin flags, button and control keys, and the names of values staged between pages, such
 * as pending deletions and their position. Both sides of a handoff must use the same constant for
 * the staged value to be found.
 */
package kd.dcs.dcsplat.common.constant;

public class WareHouseConstant {
    //判断父页面是否是JUMPFORMSIGN
    public static final String KEY_JUMPFORMSIGN = "jump";
    //子页面    gitlabbranch     使用的  参数     传入type   返回勾选的Id
    public static final String KEY_GITLABBRANCH = "gitlabbranch";


    /**
     * It names the project value passed to or read from a page and has to match on both sides.
     */
    public static final String KEY_PROJECT = "project";
    //子页面使用变量
    public static final String KEY_METATREEVIEW = "metatreeview";

    //添加、删除按钮
    public static final String KEY_BTN_ADD = "btnadd";
    /**
     * Paired with KEY_BTN_ADD as the keys of the add and remove buttons, which a click handler can
     * compare against.
     */
    public static final String KEY_BTN_REMOVE = "btnremove";


    //清空按钮
    public static final String KEY_BTN_ALLREMOVE = "btnallremove";
    /**
     * Same value as EntityConstant.ENTRYENTITY, so either constant refers to the same entry entity
     * string.
     */
    public static final String KEY_ENTRYENTITY = "entryentity";

    //多选页面控件KEY
    public static final String KEY_CLOUDLIST = "cloudlist";

    //刷新按钮 KEY
    public static final String KEY_BTNREFRESH = "btnrefresh";

    //父页面使用(子页面 ----使用。)变种删除数组
    public static final String KEY_DELETEOPERATION_SIGN = "deleteoperation";

    //子页面判断是否点击确定 是否保存到数据库
    public static final String KEY_SAVEDB_SIGN = "savedboperation";

    //点击子页面取消按钮使用
    public static final String KEY_REVERTFORM = "revertform";

    //暂存集合
    public static final String KEY_DELETEMETAINFO = "deletemetainfo";

    //暂存集合
    public static final String KEY_DELETEMETATYPE = "deletemetatype";


    //记录暂存集合位置
    public static final String KEY_DELETEMETA_INDEX = "deletemetaindex";

    //gitaccount字段标记KEY
    public static final String KEY_GITACCOUNT = "gitaccount";

    //特殊字符 "="
    public static final String KEY_SPILTSIGE = "=";

    //保存到数据库标记
    public static final String KEY_SAVETODB = "savetodb";





}
