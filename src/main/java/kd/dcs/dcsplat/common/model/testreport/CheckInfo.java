/*
 * Plain bean for one requirement record, with seven string fields and a getter and setter pair for
 * each; no field has a default, so any unset value reads as null.
 */
package kd.dcs.dcsplat.common.model.testreport;

public class CheckInfo {
    /**
     * Kept as a string even though it serves as the key, so ids compare as text.
     */
    private String requirecode; //需求主键
    private String requirename; //需求名称
    private String addperson; //上报人员
    /**
     * Held as text; nothing here parses or checks the time format.
     */
    private String addtime; //上报时间
    private String requireremark; //需求描述
    private String datasource; //来源（web/upgrade）
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String requiretype; //需求类型

    public String getRequirecode() {
        return requirecode;
    }

    public void setRequirecode(String requirecode) {
        this.requirecode = requirecode;
    }

    public String getRequirename() {
        return requirename;
    }

    public void setRequirename(String requirename) {
        this.requirename = requirename;
    }

    public String getAddperson() {
        return addperson;
    }

    public void setAddperson(String addperson) {
        this.addperson = addperson;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getRequireremark() {
        return requireremark;
    }

    public void setRequireremark(String requireremark) {
        this.requireremark = requireremark;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getRequiretype() {
        return requiretype;
    }

    public void setRequiretype(String requiretype) {
        this.requiretype = requiretype;
    }
}
