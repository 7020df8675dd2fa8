/*
 * Serializable holder for one project linked under the current ISV: number, name, repository
 * address, ISV, approved members and whether an update is needed. It only stores what its setters
 * receive and checks nothing.
 */
package kd.dcs.dcsplat.common.api;

import java.io.Serializable;
import java.util.List;

/**
 * 当前ISV下已关联的项目
 */
public class DcsProject implements Serializable {

    /**
     * 项目编码
     */
    private String projectNumber;

    /**
     * 项目名称
     */
    private String projectName;

    /**
     * 仓库地址
     */
    private String gitRepository;

    /**
     * ISV
     */
    private String isv;

    /**
     * 审核通过的成员
     */
    private List<MemberDcsInfo> memberList;

    /**
     * 仓库与数据中心版本不一致时需要更新
     */
    private boolean needUpdate;

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getGitRepository() {
        return gitRepository;
    }

    public void setGitRepository(String gitRepository) {
        this.gitRepository = gitRepository;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /**
     * Returns the stored list itself, not a copy, so changes through it change this project; it is
     * null until setMemberList runs.
     */
    public List<MemberDcsInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MemberDcsInfo> memberList) {
        this.memberList = memberList;
    }

    /**
     * False until set, since the field is a primitive boolean.
     */
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
