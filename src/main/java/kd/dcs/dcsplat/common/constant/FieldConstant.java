/*
 * Field and control keys for the basic settings form and the build page. The form reads and writes
 * values under these exact strings, so a changed value stops binding to its field.
 */
package kd.dcs.dcsplat.common.constant;

/**
 * 记录dcsplat使用的字段常量
 */
public class FieldConstant {
    // 表单基础设置页面字段
    // 禾匠isv编码
    public static final String isvCode = "isvCode";
    /**
     * These three values repeat their constant names exactly, while the URL keys below use
     * camelCase values under uppercase constant names.
     */
    public static final String linkProject = "linkProject";
    public static final String metaPush = "metaPush";
    public static final String login = "login";

    public static final String LINKPROJECTURL = "linkProjectUrl";
    public static final String IDDISCORD = "idDiscord";
    public static final String QINGEXTURL = "qingExtUrl";
    public static final String METAPUSHURL = "metaPushUrl";
    public static final String LOGINURL = "loginUrl";

    //构建页面
    public static final String BRANCHLIST = "branchList";

    public static final String CODEBUILD = "codeBuild";

    /**
     * The value here is camelCase, whereas EntityConstant.BRANCHNAME is "branchname". Pick the one
     * that matches the form being read.
     */
    public static final String BRANCHNAME = "branchName";
    /**
     * This has the same value as EntityConstant.PROJECTNUMBER, so the two constants point at the
     * same key.
     */
    public static final String PROJECTNUMBER = "projectNumber";
    public static final String BUILDVERSION = "buildversion";
    public static final String CURRENTBRANCH = "currentBranch";
    /**
     * The value is all lowercase, unlike the camelCase values around it.
     */
    public static final String PROJECTID = "projectid";
    public static final String AUTOPOPUP = "autoPopup";

}
