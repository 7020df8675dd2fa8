/*
 * Bean for one content check result tied to a package, carrying the check text, pass result,
 * package mark, event text, numeric check id and the tool that ran it.
 */
package kd.dcs.dcsplat.common.model.testreport;

/**
 * 产品内容检查信息
 */
public class CheckPackageInfo {
    private String checkcontent; //校验内容
    /**
     * Stored as a string rather than a boolean, so callers compare text values.
     */
    private String ispass; //是否通过
    private String packagemark; //内容对应包标识
    private String eventdesc;   //事件描述
    /**
     * Boxed Integer, so it may be null when no check id was set.
     */
    private Integer checkId; //校验的matrix中checkId
    private String source;   //检查工具标识

    public String getCheckcontent() {
        return checkcontent;
    }

    public void setCheckcontent(String checkcontent) {
        this.checkcontent = checkcontent;
    }

    public String getIspass() {
        return ispass;
    }

    public void setIspass(String ispass) {
        this.ispass = ispass;
    }

    public String getPackagemark() {
        return packagemark;
    }

    public void setPackagemark(String packagemark) {
        this.packagemark = packagemark;
    }

    public Integer getCheckId() {
        return checkId;
    }

    public void setCheckId(Integer checkId) {
        this.checkId = checkId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEventdesc() {
        return eventdesc;
    }

    public void setEventdesc(String eventdesc) {
        this.eventdesc = eventdesc;
    }
}
