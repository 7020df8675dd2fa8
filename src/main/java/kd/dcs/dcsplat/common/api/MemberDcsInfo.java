/*
 * Serializable pair of a project member's email and display name, as held in DcsProject's member
 * list; both stay null until set.
 */
package kd.dcs.dcsplat.common.api;

import java.io.Serializable;

/**
 * 项目成员
 */
public class MemberDcsInfo implements Serializable {

    /**
     * 成员邮箱
     */
    private String memberEmail;

    /**
     * 成员名称
     */
    private String memberName;

    public String getMemberEmail() {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
}
