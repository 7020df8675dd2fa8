/*
 * String constants shared across the module, grouped as cloud and app identifiers,
 * dcsplat_-prefixed form identifiers, field names, a lock name and short map keys. They carry no
 * behavior. Code that stores a value under one of these strings and code that reads it back must
 * use the identical text, so renaming a value breaks every lookup that relies on it.
 */
package kd.dcs.dcsplat.common.constant;

public class EntityConstant {
    public static final String CLOUD_DCSPLAT = "dcsplat";
    public static final String APP_DCS = "dcs";


    /**
     * These three constants are only key names. No key or IV material is held in this class.
     */
    public static final String GITLAB_LOGIN_INFO = "gitlab_login_info";
    public static final String DCSPLAT_AES_KEY = "dcsplat_aes_key";
    public static final String DCSPLAT_AES_IV = "dcsplat_aes_iv";

    public static final String DATA_CENTER_INFO = "data_center_info";

    public static final String LINK_PROJECT_LIST = "link_project_list";

    public static final String DCSPLAT_GITLABACCOUNT = "dcsplat_gitlabaccount";
    public static final String DCSPLAT_GITLOGIN = "dcsplat_gitlogin";
    public static final String DCSPLAT_LINKPROJECT = "dcsplat_linkproject";
    public static final String DCSPLAT_PROJECTMGR = "dcsplat_projectmgr";
    public static final String DCSPLAT_SELECTPROJECT = "dcsplat_selectproject";
    public static final String DCSPLAT_SELECTPATCH = "dcsplat_selectpatch";
    public static final String DCSPLAT_SELECTENV = "dcsplat_selectenv";
    public static final String DCSPLAT_NOISVCODE = "dcsplat_noisvcode";
    public static final String DCSPLAT_METADATAPUSH = "dcsplat_metadatapush";
    public static final String DCSPLAT_PATCHLIST = "dcsplat_patchlist";
    public static final String DCSPLAT_PUSHRECORD = "dcsplat_pushrecord";
    public static final String DCSPLAT_BUILDLOG = "dcsplat_buildlog";
    public static final String ENTRYENTITY = "entryentity";
    /**
     * The constant name and its value differ, since the value carries a _new suffix; search by the
     * value when tracing where this form is opened.
     */
    public static final String DCSPLAT_BUILDALLCONFIRM = "dcsplat_buildconfirm_new";
    public static final String DCSPLAT_METADATAHISTORY = "dcsplat_metadatahistory";
    /**
     * This value keeps its camelCase spelling, unlike the lowercase identifiers above, and has to
     * be copied exactly wherever it is matched.
     */
    public static final String METAFILE = "metaFile";

    public static final String PROJECTNUMBER = "projectNumber";
    public static final String PROJECTNAME = "projectName";

    public static final String FILEGITPATH = "fileGitPath";

    /**
     * Its value is all lowercase, unlike FieldConstant.BRANCHNAME, whose value is "branchName";
     * the two strings are not interchangeable.
     */
    public static final String BRANCHNAME = "branchname";


    /**
     * This is the only value in the class with uppercase letters and hyphens. Code that takes the
     * lock must use this exact text.
     */
    public static final String DLOCKSIGN = "DCS-metapushDLock";
    public static final String PRODUCTTYPE = "producttype";



    public static final String KEY_CLOUD = "cloud";
    public static final String KEY_APP = "app";
    public static final String KEY_META = "meta";

    public static final String KEY_SQL = "sql";

    public static final String KEY_KSC = "ksc";
    public static final String KEY_BUR = "bur";
    public static final String KEY_CR = "cr";
    /**
     * CHECKOUTOBJECT is the only capitalized key among these map keys. Every other key, from cloud
     * down to cr, is a short lowercase string.
     */
    public static final String CHECKOUTOBJECT = "CheckOutObject";
}
