/*
 * Keeps dev-portal metadata in step with a remote DCS service and with local Git working copies,
 * one per linked project. The metadata covers clouds, apps and forms, stored as .cld, .app and
 * .dym files plus language files ending in x. Each public operation first calls checkLogin for the
 * cached GitLab credentials. It then finds the owning project with getProjectByApp or
 * getProjectByCloud, which also require the user to be an approved member, and pulls that
 * project's branch. Next it reads, writes, renames or compares files under the project's datamodel
 * folder and commits and pushes the named files. Check-out, check-in and number changes also call
 * DcsApiRequestUtil so the remote record follows the repository. Version checks compare timestamps
 * or version numbers from repository XML with database rows and treat differences under one second
 * as equal.
 */
package kd.dcs.dcsplat.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dm.jdbc.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.dcs.dcsplat.common.api.DcsLoginUserInfo;
import kd.dcs.dcsplat.common.api.DcsProject;
import kd.dcs.dcsplat.common.api.MemberDcsInfo;
import kd.dcs.dcsplat.common.api.VerCheck;
import kd.dcs.dcsplat.common.api.exception.CheckInException;
import kd.dcs.dcsplat.common.api.exception.CheckOutException;
import kd.dcs.dcsplat.common.api.exception.FliePathErrorException;
import kd.dcs.dcsplat.common.api.exception.NetDownException;
import kd.dcs.dcsplat.common.api.exception.NoFoundMetaException;
import kd.dcs.dcsplat.common.api.exception.NoLoginException;
import kd.dcs.dcsplat.common.api.exception.NoPermissionException;
import kd.dcs.dcsplat.common.api.exception.ParameterException;
import kd.dcs.dcsplat.common.api.exception.ProjectNoFoundException;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.model.LimitApp;
import kd.dcs.dcsplat.common.model.LimitCloud;
import kd.dcs.dcsplat.common.model.MemberInfo;
import kd.dcs.dcsplat.common.model.MetaType;
import kd.dcs.dcsplat.common.model.RelatedProjectInfo;
import kd.dcs.dcsplat.common.request.CheckOutExistByAppRequest;
import kd.dcs.dcsplat.common.request.CheckOutRequest;
import kd.dcs.dcsplat.common.request.ModifyNumberRequest;
import kd.dcs.dcsplat.common.request.QueryRelateProject;
import kd.dcs.dcsplat.common.request.RequestBody;
import kd.dcs.dcsplat.common.response.CheckOutObject;
import kd.dcs.dcsplat.common.response.DuplicateInfo;

/**
 * Only static operations and no instance state. Data shared between calls lives in the app cache
 * (login info, linked project list), in the database, and in the local repository folders.
 * Repository reads are normally preceded by pullGitByProject for the same project and branch, so
 * the working copy is refreshed before files are inspected.
 */
public class DcsModelUtil {

    private static Log logger = LogFactory.getLog(DcsModelUtil.class);

    private static final String EMAIL_PATTERN = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";

    /**
     * Entity holding one platform user's encrypted GitLab account and password, keyed by the
     * "user" field. saveLoginAccount writes it and deletes from it.
     */
    private static final String DCSPLAT_GITLABACCOUNT = "dcsplat_gitlabaccount";

    /**
     * The dispatching methods compare metaType against these three values and throw
     * ParameterException for anything else. checkMetaVersion also accepts "project", and
     * checkMetaExistGit returns false for meta without checking.
     */
    private static final String KEY_CLOUD = "cloud";

    private static final String KEY_APP = "app";

    private static final String KEY_META = "meta";

    /**
     * Every public method that needs the repository starts here. After it returns, callers may use
     * getUser() without a null check. Both a missing cache entry and an entry without a user end
     * in NoLoginException.
     */
    public static GitLabLoginInfo checkLogin() {
        GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
        if (gitLabLoginInfo == null || gitLabLoginInfo.getUser() == null) {
            throw new NoLoginException(ResManager.loadKDString("未登录。", "DcsModelUtil_0", "dcs-dcsplat-common"));
        }

        return gitLabLoginInfo;
    }

    /**
     * The Git email is always filled. The display name comes from the first project, in list
     * order, whose member list has a matching email. If nothing matches, the name stays unset.
     */
    public static DcsLoginUserInfo getCurrentUserInfo() {
        GitLabLoginInfo gitLabLoginInfo = checkLogin();

        DcsLoginUserInfo dcsLoginUserInfo = new DcsLoginUserInfo();
        dcsLoginUserInfo.setGitEmail(gitLabLoginInfo.getUser());

        // With no linked project information, the result carries only the email and no remote or
        // repository work is done.
        List<RelatedProjectInfo> projectInfoList = MetaDataOperationUtil.getProjectInfoList(true);
        if (projectInfoList == null || projectInfoList.size() <= 0) {
            return dcsLoginUserInfo;
        }
        for (RelatedProjectInfo projectInfo : projectInfoList) {
            MemberInfo memberInfo = projectInfo.getMemberInfoList().stream()
                    .filter(u -> u.getMemberEMail()
                            .equalsIgnoreCase(gitLabLoginInfo.getUser()))
                    .findFirst().orElse(null);
            if (memberInfo != null) {
                dcsLoginUserInfo.setDcsName(memberInfo.getMemberName());
                break;
            }
        }

        return dcsLoginUserInfo;
    }

    /**
     * Returns true early when no project is linked locally, when nobody is logged in, when the
     * remote answer has no data, or when none of the returned projects has link status "related".
     * Otherwise it returns true only if every related project reports open DCS mode. A transport
     * failure or a non-"0" error code becomes NetDownException.
     */
    public static boolean enableDcsMode() {
        DynamicObject[] linkProjects = BusinessDataServiceHelper.load(
                "dcsplat_linkproject",
                "id,creator,project",
                new QFilter[] {});
        if (linkProjects == null || linkProjects.length == 0) {
            return true;
        }
        GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
        if (gitLabLoginInfo == null || gitLabLoginInfo.getUser() == null) {
            return true;
        }

        List<RelatedProjectInfo> projectInfoList = null;
        // The local link rows only hold project ids. Names, members and flags come from the remote
        // call below.
        List<Long> projectIds = new ArrayList<>(8);
        for (DynamicObject project : linkProjects) {
            projectIds.add(project.getLong("project"));
        }

        // 从dcs获取项目
        QueryRelateProject queryRelateProject = new QueryRelateProject();
        // Every remote request in this class goes through MetaDataOperationUtil.getRequestBody
        // before it is sent.
        MetaDataOperationUtil.getRequestBody(queryRelateProject);
        queryRelateProject.setProjectIds(projectIds);
        CustomApiResult<String> customApiResult = null;
        try {
            customApiResult = DcsApiRequestUtil.getRelatedProjects(queryRelateProject);
        } catch (Exception e) {
            logger.error("enableDcsMode", e);
            throw new NetDownException(e.getMessage());
        }
        // Success is judged by error code "0" here, not by isStatus() as in the other remote calls
        // of this class.
        if ("0".equals(customApiResult.getErrorCode())) {

            String data = customApiResult.getData();
            if (data == null || "".equals(data)) {
                return true;
            }
            // The raw JSON is cached under "link_project_list" in the "dcs" cache before
            // filtering, so the cache also holds projects whose link status is not "related".
            IAppCache cache = AppCache.get("dcs");
            cache.put("link_project_list", data);
            projectInfoList = SerializationUtils.fromJsonStringToList(data, RelatedProjectInfo.class);
            projectInfoList = projectInfoList.stream().filter(c -> "related".equals(c.getLinkStatus()))
                    .collect(Collectors.toList());
            if (projectInfoList.isEmpty()) {
                return true;
            }
            // An AND fold over the related projects. Flags true, false, true give false, and a
            // single false anywhere turns DCS mode off.
            boolean enableDcsMode = true;
            for (RelatedProjectInfo projectInfo : projectInfoList) {
                enableDcsMode = enableDcsMode && projectInfo.isOpenDcsMode();
            }
            return enableDcsMode;
        } else {
            logger.error("refreshExistProject fail:" + SerializationUtils.toJsonString(customApiResult));
            throw new NetDownException(customApiResult.getMessage());
        }
    }

    /**
     * 获取项目列表
     *
     * @return 项目list
     * @throws Exception 异常
     */
    public static List<DcsProject> getProjectList() throws Exception {
        // 查询项目列表
        List<RelatedProjectInfo> projectInfoList = MetaDataOperationUtil.getProjectInfoList(false);
        // A null project list gives null, not an empty list, so callers can tell "no information"
        // apart from "no matching project".
        if (projectInfoList == null) {
            return null;
        }
        // Only projects whose isvCodeBack equals the current ISV code and whose link status is
        // "related" reach the result list.
        String isvCode = MetaDataOperationUtil.getIsv();

        List<DcsProject> dcsProjectList = new ArrayList<>(1);
        for (RelatedProjectInfo projectInfo : projectInfoList) {
            // 过滤不是当前ISV下的项目
            if (!projectInfo.getIsvCodeBack().equals(isvCode)) {
                continue;
            }
            // 不是关联状态的
            if (!"related".equals(projectInfo.getLinkStatus())) {
                continue;
            }

            DcsProject dcsProject = new DcsProject();
            dcsProjectList.add(dcsProject);
            dcsProject.setProjectNumber(projectInfo.getProjectNumber());
            dcsProject.setProjectName(projectInfo.getProjectName());
            dcsProject.setGitRepository(projectInfo.getWarehouseUrl());
            dcsProject.setIsv(projectInfo.getIsvCodeBack());
            dcsProject.setMemberList(new ArrayList<>(1));

            // Only members whose check status is "1" are copied, the same test the permission
            // checks below use.
            for (MemberInfo memberInfo : projectInfo.getMemberInfoList()) {
                // 只取审核通过的成员
                if ("1".equals(memberInfo.getUserCheckStatus())) {
                    MemberDcsInfo memberDcsInfo = new MemberDcsInfo();
                    memberDcsInfo.setMemberEmail(memberInfo.getMemberEMail());
                    memberDcsInfo.setMemberName(memberInfo.getMemberName());
                    dcsProject.getMemberList().add(memberDcsInfo);
                }
            }

            // 判断仓库与数据中心版本是否一致，不一致则需要更新
            GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
            try {
                if (gitLabLoginInfo != null && getVersionCompareFromProject(projectInfo.getProjectNumber(),
                        gitLabLoginInfo, true) == null) {
                    dcsProject.setNeedUpdate(true);
                } else {
                    dcsProject.setNeedUpdate(false);
                }
            } catch (Exception e) {
                logger.error("getVersionCompareFromProject", e);
                dcsProject.setNeedUpdate(true);
            }
        }
        return dcsProjectList;
    }

    /**
     * 检测元数据编码重复性，并判断元数据是否被当前用户签出。
     *
     * @param number       元数据编码
     * @param id           元数据ID
     * @param metaType     元数据类型
     * @param cloudNumber  云编码
     * @param appNumber    应用编码
     * @param newMeta      是否新建元数据
     * @return             DuplicateInfo 包含检测结果的对象，如果有重复，则返回重复的元数据信息；否则返回 null
     * @throws Exception   异常信息
     */
    public static DuplicateInfo checkMetaNumber(String number, String id, String metaType, String cloudNumber,
            String appNumber, boolean newMeta) throws Exception {
        // Login is required even for a new number, because the duplicate check below pulls
        // repositories with these credentials.
        GitLabLoginInfo gitLabLoginInfo = checkLogin();
        // 获取当前应用编码所属项目，并判断该元数据是否被当前登录用户签出了
        if (!newMeta) {
            // The check-out holder is verified only for existing metadata of type meta. Clouds,
            // apps and new numbers go straight to the duplicate check.
            if (KEY_META.equals(metaType)) {
                RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
                // getProjectByApp already throws when no project is found. This extra test also
                // rejects a project that was found but has no id.
                if (relatedProjectInfo.getProjectId() == null) {
                    throw new ProjectNoFoundException(ResManager.loadKDString("未找到对应项目,项目未关联或该元数据不属于任何项目。",
                            "DcsModelUtil_1",
                            "dcs-dcsplat-common"));
                }
                CheckOutRequest request = new CheckOutRequest();
                MetaDataOperationUtil.getRequestBody(request);
                request.setProjectId(relatedProjectInfo.getProjectId());
                request.setMetadataType(metaType);
                request.setCheckOutNumber(number);
                // The remote answer's data holds the current check-out holder as JSON, or null
                // when the item is not checked out.
                CustomApiResult<String> memberInfoResult = DcsApiRequestUtil.getCheckOutMemberInfo(request);
                if (!memberInfoResult.isStatus()) {
                    throw new Exception(memberInfoResult.getMessage());
                }

                // 返回的data为当前签出人信息，如果没有被签出，则data为null；如果该元数据被签出,则data为签出人信息。
                if (memberInfoResult.getData() == null) {
                    throw new CheckOutException(ResManager.loadKDString("当前单据未被签出。", "DcsModelUtil_2",
                            "dcs-dcsplat-common"));
                } else {
                    MemberInfo memberInfo = SerializationUtils.fromJsonString(
                            memberInfoResult.getData(), MemberInfo.class);
                    // Emails are compared ignoring case. When they differ, the message names the
                    // holder's email.
                    if (!memberInfo.getMemberEMail().equalsIgnoreCase(gitLabLoginInfo.getUser())) {
                        throw new CheckOutException(String
                                .format(ResManager.loadKDString("当前单据已被%s签出。", "DcsModelUtil_3",
                                        "dcs-dcsplat-common"),
                                        memberInfo.getMemberEMail()));
                    }
                }
            }
        }
        // 校验编码重复性
        return checkDuplicateNumber(number, id, metaType, cloudNumber, appNumber, gitLabLoginInfo);
    }

    /**
     * A remote check-out request is sent only for type meta. Clouds and apps return at once
     * without contacting the service. Login and project membership are still enforced for meta
     * through checkLogin and getProjectByApp.
     */
    public static void checkOut(String number, String metaType, String cloudNumber, String appNumber) throws Exception {
        // 登录校验
        GitLabLoginInfo gitLabLoginInfo = checkLogin();
        if (KEY_META.equals(metaType)) {
            RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);

            CheckOutRequest checkOutRequest = new CheckOutRequest();
            checkOutRequest.setProjectId(relatedProjectInfo.getProjectId());
            checkOutRequest.setCheckOutAppNumber(appNumber);
            checkOutRequest.setCheckOutNumber(number);
            checkOutRequest.setCheckOutCloudNumber(cloudNumber);
            checkOutRequest.setMetadataType(metaType);
            checkOutRequest.setBranch(relatedProjectInfo.getBranchName());
            MetaDataOperationUtil.getRequestBody(checkOutRequest);
            // The request carries the project's branch name, which checkIn later reads back
            // through getCheckOutInfo to pick the branch to write to.
            CustomApiResult<String> result = DcsApiRequestUtil.checkOut(checkOutRequest);
            if (!result.isStatus()) {
                logger.error("checkout失败！{}", result.getMessage());
                // Error code "303" becomes a CheckOutException with a localized message. Any other
                // failure is rethrown with the service message.
                if (result.getErrorCode().equals("303")) {
                    throw new CheckOutException(ResManager.loadKDString("元数据已经被签出", "DcsModelUtil_4",
                            "dcs-dcsplat-common"));
                } else {
                    throw new Exception(result.getMessage());
                }
            }
        }
    }

    /**
     * metaXml must be a JSON array of DeployFile objects, which is the same shape getMetaXml
     * produces, so its output can be passed straight back here.
     */
    public static void checkIn(String metaXml, String number, String metaType, String cloudNumber, String appNumber,
            String description, boolean force) throws Exception {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DeployFile instances rather than maps.
        List<DeployFile> deployFileList = gson.fromJson(metaXml, new TypeToken<List<DeployFile>>() {
        }.getType());
        checkIn(deployFileList, number, metaType, cloudNumber, appNumber, description, force);
    }

    /**
     * 签入云、应用或元数据。
     *
     * @param deployFileList 部署文件列表
     * @param number         签入编码
     * @param metaType       元数据类型
     * @param cloudNumber    云编码
     * @param appNumber      应用编码
     * @param description    签入原因
     * @param force          签入接口失败时是否仍然提交
     * @throws Exception 异常
     */
    @SuppressWarnings("all")
    private static void checkIn(List<DeployFile> deployFileList, String number, String metaType, String cloudNumber,
            String appNumber, String description, boolean force) throws Exception {
        // Two branches are tracked. branchCheckIn is the project branch sent to the remote
        // service. branchCheckOutName is the branch whose working copy receives the files, which
        // for meta may be the branch recorded at check-out.
        String branchCheckIn = "";
        String branchCheckOutName = null;
        Long projectId = 0L;
        GitLabLoginInfo gitLabLoginInfo = checkLogin();
        // The first switch only resolves the project id and branches. The files are written by the
        // second switch, after the remote service has accepted the check-in or force is set.
        switch (metaType) {
            case KEY_CLOUD:
                List<RelatedProjectInfo> projectInfoList = getProjectByCloud(null, cloudNumber, gitLabLoginInfo);
                // A cloud may belong to several projects. The first one supplies the id and branch
                // for the remote request, while saveCloudFileToGit later writes to every project.
                projectId = projectInfoList.get(0).getProjectId();
                branchCheckIn = projectInfoList.get(0).getBranchName();
                branchCheckOutName = projectInfoList.get(0).getBranchName();
                break;

            case KEY_APP:
                RelatedProjectInfo projectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
                projectId = projectInfo.getProjectId();
                branchCheckIn = projectInfo.getBranchName();
                branchCheckOutName = projectInfo.getBranchName();

                break;

            case KEY_META:
                RelatedProjectInfo projectInfoMeta = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
                // getCheckOutInfo returns null when the service has no check-out record. The
                // project branch is then used for both purposes.
                CheckOutRequest checkOutRequest = getCheckOutInfo(projectInfoMeta.getProjectId(), cloudNumber,
                        appNumber, number, KEY_META);
                if (checkOutRequest != null && checkOutRequest.getBranch() != null) {
                    branchCheckOutName = checkOutRequest.getBranch();
                }
                if (branchCheckOutName == null) {
                    branchCheckOutName = projectInfoMeta.getBranchName();
                }
                branchCheckIn = projectInfoMeta.getBranchName();
                projectId = projectInfoMeta.getProjectId();
                break;

            default:
                break;
        }
        // This request is built for all three types. For meta, branchCheckIn is the project branch
        // even when the files go to the check-out branch.
        CheckOutRequest checkOutRequest = new CheckOutRequest();
        checkOutRequest.setProjectId(projectId);
        checkOutRequest.setCheckOutAppNumber(appNumber);
        checkOutRequest.setCheckOutNumber(number);
        checkOutRequest.setCheckOutCloudNumber(cloudNumber);
        checkOutRequest.setMetadataType(metaType);
        checkOutRequest.setBranch(branchCheckIn);
        MetaDataOperationUtil.getRequestBody(checkOutRequest);
        CustomApiResult<String> result = DcsApiRequestUtil.checkIn(checkOutRequest);
        // With force, the files are committed and pushed even after the remote check-in failed,
        // and that failure is not reported to the caller.
        if (force || result.isStatus()) {
            switch (metaType) {
                case KEY_CLOUD: {
                    saveCloudFileToGit(deployFileList, number, description, gitLabLoginInfo);
                    break;
                }
                case KEY_APP: {
                    // For an app the number is also passed as appNumber and isApp is true, so
                    // datamodel.xml and the app XML are regenerated and committed with it.
                    saveMetaFileToGit(deployFileList, number, cloudNumber, number, description, gitLabLoginInfo,
                            branchCheckOutName, true);
                    // 应用的上级有可能也要提交
                    String cloudId = getCloudIdFromDb(cloudNumber);
                    // If the parent cloud exists in this ISV's database but not yet in the
                    // repository, it is checked in too. That call uses type cloud, which never
                    // recurses, so the chain stops there.
                    if (cloudId != null && !checkMetaExistGit(cloudNumber, KEY_CLOUD, null, null)) {
                        List<DeployFile> deployFileListCloud = MetadataDao.getCloudDeployFile(cloudId);
                        // 递归
                        checkIn(deployFileListCloud, cloudNumber, KEY_CLOUD, cloudNumber, null, description, force);
                    }
                    break;
                }
                case KEY_META: {
                    saveMetaFileToGit(deployFileList, number, cloudNumber, appNumber, description, gitLabLoginInfo,
                            branchCheckOutName, false);
                    // 元数据的上级应用有可能也要提交
                    String appId = getAppIdFromDb(appNumber);
                    // Checking in a form can pull in its app, and that app call can pull in the
                    // cloud, so one call may produce up to three commits in order form, app,
                    // cloud. checkMetaExistGit logs in and pulls again for each check.
                    if (appId != null && !checkMetaExistGit(appNumber, KEY_APP, cloudNumber, appNumber)) {
                        List<DeployFile> deployFileListApp = MetadataDao.getAppDeployFile(appId);
                        // 递归
                        checkIn(deployFileListApp, appNumber, KEY_APP, cloudNumber, appNumber, description, force);
                    }
                    break;
                }
                default:
                    throw new ParameterException(
                            ResManager.loadKDString("metaType参数错误！", "DcsModelUtil_5", "dcs-dcsplat-common"));
            }
        } else {
            logger.error("checkIn失败！{}", result.getMessage());
            // Code "403" means no permission to check in and "304" means already checked in, both
            // as CheckInException. Other codes are rethrown with the service message.
            switch (result.getErrorCode()) {
                case "403":
                    throw new CheckInException(ResManager.loadKDString("当前用户无权签入。", "DcsModelUtil_6",
                            "dcs-dcsplat-common"));
                case "304":
                    throw new CheckInException(ResManager.loadKDString("元数据已经被签入。", "DcsModelUtil_7",
                            "dcs-dcsplat-common"));
                default:
                    throw new Exception(result.getMessage());
            }
        }

    }

    /**
     * 通过编码获取应用id
     *
     * @param appNumber 应用编码
     * @return 应用id
     */
    private static String getAppIdFromDb(String appNumber) {
        // The lookup is limited to the current ISV. A missing app gives null, and checkIn then
        // skips the parent check-in.
        String isvCode = MetaDataOperationUtil.getIsv();
        QFilter qFilter = new QFilter("number", "=", appNumber);
        qFilter.and(new QFilter("isv", "=", isvCode));
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id",
                new QFilter[] { qFilter });
        if (dynamicObject != null) {
            return dynamicObject.getString("id");
        }
        return null;
    }

    /**
     * 通过编码获取云id
     *
     * @param cloudNumber 云编码
     * @return 云id
     */
    private static String getCloudIdFromDb(String cloudNumber) {
        // Same lookup as getAppIdFromDb but on the cloud entity. null means the cloud is not in
        // this ISV's database.
        String isvCode = MetaDataOperationUtil.getIsv();
        QFilter qFilter = new QFilter("number", "=", cloudNumber);
        qFilter.and(new QFilter("isv", "=", isvCode));
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_devportal_bizcloud", "id",
                new QFilter[] { qFilter });
        if (dynamicObject != null) {
            return dynamicObject.getString("id");
        }
        return null;
    }

    /**
     * 将元数据推送到Git仓库中，如果元数据是应用，则同时推送数据模型文件(datamodel.xml和appNumber.xml)。
     *
     * @param deployFileList 部署文件的内容列表
     * @param number         推送编码
     * @param cloudNumber    云编码
     * @param appNumber      应用编码
     * @param description    推送描述
     * @param gitLabLoginInfo Git登录信息
     * @param branchName     分支名称
     * @param isApp          是否为应用
     * @throws Exception     推送过程中可能抛出的异常
     */
    private static void saveMetaFileToGit(List<DeployFile> deployFileList, String number, String cloudNumber,
            String appNumber, String description,
            GitLabLoginInfo gitLabLoginInfo, String branchName, boolean isApp) throws Exception {
        // 提交文件名集合
        List<String> commitFileNameList = new ArrayList<>(2);

        // The project is resolved again from cloud and app, but the pull uses the branch passed
        // in, which for meta may be the check-out branch rather than the project branch.
        RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(), branchName,
                relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());

        // All incoming files are written into the one metadata folder of this cloud and app.
        String metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(), branchName,
                cloudNumber, appNumber);
        for (DeployFile deployFile : deployFileList) {
            String fileName = deployFile.getFileName();
            String fileContent = deployFile.getFileContent();
            // Each name is checked before its file is saved, so a name such as "../x.dym" throws
            // before that file is written. Files saved earlier in the loop stay on disk but are
            // not committed.
            checkFileInDir(metaPath, fileName);
            commitFileNameList.add(fileName);
            // 将xml格式的字符串，保存到本地
            MetaPushGitOperationUtil.saveFile(fileName, fileContent, metaPath);
        }
        // The project root for this branch is where commitAndPush runs, and the datamodel folder
        // below is built from it.
        String fileRootName = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                branchName);
        // 如果是签入应用，则同步更新数据模型文件（datamodel.xml）
        if (isApp) {
            // The datamodel file for an app lives at <root>datamodel/<cloud>/.
            // createOrWriteDataModelXml is given that folder, and only the plain name
            // "datamodel.xml" is queued for commit.
            String dataModelFilePath = fileRootName + "datamodel" + File.separator + cloudNumber;
            MetaOperationUtil.createOrWriteDataModelXml(appNumber, cloudNumber, dataModelFilePath);
            commitFileNameList.add("datamodel.xml");

            // 生成应用xml文件，生成成功则一并提交
            String xmlPath = MetaOperationUtil.createAppXml(appNumber,
                    MetaOperationUtil.getAppPath(relatedProjectInfo.getProjectNumber(), branchName, cloudNumber,
                            appNumber));
            // createAppXml may return null. In that case no app XML is added to the commit and the
            // check-in goes on.
            if (xmlPath != null) {
                commitFileNameList.add(xmlPath);
            }
        }

        // Only the names collected above are committed. The message is "dcs checkin->" followed by
        // the description.
        String result = MetaPushGitOperationUtil.commitAndPush(fileRootName, gitLabLoginInfo.getUser(),
                gitLabLoginInfo.getPwd(),
                String.format("dcs checkin->%s", description), commitFileNameList);
        // Any result other than the exact text "success_commitandpush" is treated as the failure
        // message, logged with the project name, and thrown.
        if (!"success_commitandpush".equals(result)) {
            logger.error(String.format("项目%1$s推送失败,推送中断：%2$s",
                    relatedProjectInfo.getProjectName(), result));
            throw new RuntimeException(result);
        }
    }

    private static void saveCloudFileToGit(List<DeployFile> deployFileList, String cloudNumber, String description,
            GitLabLoginInfo gitLabLoginInfo)
            throws Exception {
        // 提交文件名集合
        List<String> commitFileNameList = new ArrayList<>(2);

        // Unlike apps and forms, a cloud is written to every project that contains it, with one
        // pull, write and push per project. The first failed push stops the remaining projects.
        List<RelatedProjectInfo> relatedProjectInfoList = getProjectByCloud(null, cloudNumber, gitLabLoginInfo);
        for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoList) {
            MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(),
                    relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
            // 获取该云下还有多少不同的应用
            File fileDatamodel = new File(MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName()) + "datamodel" + File.separator + cloudNumber
                    + File.separator + "datamodel.xml");
            // The cloud has no folder of its own. A copy of its files is written into the metadata
            // folder of every app listed in that project's datamodel.xml.
            List<String> appNumberList = MetaDataOperationUtil.getAppNumberListFromDatamodel(fileDatamodel);
            boolean firstAddCloud = true;
            // firstAddCloud queues each file name during the first app only. The same names are
            // written to every app folder but appear once per pass.
            for (String appNumberCloud : appNumberList) {
                String metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName(), cloudNumber, appNumberCloud);
                for (DeployFile deployFile : deployFileList) {

                    // A leading lower-case cloud number is replaced with the number as given. For
                    // cloud "MyCloud", "mycloud.cld" becomes "MyCloud.cld". Pattern.quote and
                    // quoteReplacement make the regex treat the number literally.
                    String deployFileName = deployFile.getFileName().replaceFirst("^" + Pattern.quote(cloudNumber.toLowerCase()),
                            Matcher.quoteReplacement(cloudNumber));
                    checkFileInDir(metaPath, deployFileName);
                    MetaPushGitOperationUtil.saveFile(deployFileName, deployFile.getFileContent(), metaPath);
                    if (firstAddCloud) {
                        commitFileNameList.add(deployFileName);
                    }
                }
                firstAddCloud = false;
            }

            // Commit and push happen per project after all of that project's app folders are
            // written.
            String fileRootName = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName());

            String result = MetaPushGitOperationUtil.commitAndPush(fileRootName, gitLabLoginInfo.getUser(),
                    gitLabLoginInfo.getPwd(),
                    String.format("dcs checkin->%s", description), commitFileNameList);
            if (!"success_commitandpush".equals(result)) {
                logger.error(String.format("项目%1$s推送失败,推送中断：%2$s",
                        relatedProjectInfo.getProjectName(), result));
                throw new RuntimeException(result);
            }
        }
    }

    private static void checkFileInDir(String dir, String fileName) throws IOException {
        // Both paths are made canonical so that "..", "." and links are resolved before the
        // comparison.
        File baseDir = new File(dir).getCanonicalFile();
        File target = new File(baseDir, fileName == null ? "" : fileName).getCanonicalFile();
        // With dir "/r/a", the name "x.dym" resolves to "/r/a/x.dym" and passes, while "../b.dym"
        // resolves to "/r/b.dym" and throws. Path.startsWith compares whole name elements, so
        // "/r/ab" does not count as inside "/r/a". A null name is always rejected.
        if (fileName == null || !target.toPath().startsWith(baseDir.toPath())) {
            throw new FliePathErrorException(
                    ResManager.loadKDString("文件路径错误。", "DcsModelUtil_37", "dcs-dcsplat-common"));
        }
    }

    /**
     * Returns null on full success and otherwise a localized message for the caller to show. Only
     * network trouble is thrown, as NetDownException.
     */
    public static String login(String gitUser, String gitPwd, boolean isSave) {
        // 邮箱格式校验
        if (!validate(gitUser)) {
            logger.error("邮箱格式不正确！{}", gitUser);
            return ResManager.loadKDString("请按照邮箱格式填写GitLab账号。", "DcsModelUtil_10", "dcs-dcsplat-common");
        }
        // 请求远程服务，判断账号登录是否正常
        try {
            // Both values are encrypted before the remote call. An empty result for either aborts
            // with a message and the service is not contacted.
            String encryptUser = encrypt(gitUser);
            String encryptPwd = encrypt(gitPwd);

            if (encryptUser.isEmpty() || encryptPwd.isEmpty()) {
                return ResManager.loadKDString("GitLab账号信息加密错误。", "DcsModelUtil_13", "dcs-dcsplat-common");
            }
            RequestBody requestBody = new RequestBody();
            // The remote login request carries the account and password as entered. The encrypted
            // values are used only for storage.
            MetaDataOperationUtil.getRequestBody(requestBody);
            requestBody.setGitAccount(gitUser);
            requestBody.setGitPassword(gitPwd);
            CustomApiResult<String> result = DcsApiRequestUtil.gitLogin(requestBody);
            logger.info("login:" + SerializationUtils.toJsonString(result));
            if (result.isStatus()) {
                String data = result.getData();
                if (data != null && !data.isEmpty()) {
                    // The service's data is a JSON boolean. "true" counts as success, while
                    // "false", null or an empty string all lead to the wrong-account-or-password
                    // message.
                    boolean isSuccess = SerializationUtils.fromJsonString(data, Boolean.class);
                    if (isSuccess) {
                        // 登录成功，1.保存账号密码明文到缓存；2.保存加密后的账号信息到数据库
                        AppCacheUtil.setGitLabLoginInfo(new GitLabLoginInfo(gitUser, gitPwd));
                        return saveLoginAccount(encryptUser, encryptPwd, isSave);
                    }
                }
                logger.error("账号{}错误或密码错误", gitUser);
                return ResManager.loadKDString("账号或密码错误。", "DcsModelUtil_11", "dcs-dcsplat-common");
            } else {
                logger.error("账号：{}，登录失败,详情{}", gitUser, result.getMessage());
                return ResManager.loadKDString("登录失败：%s。", "DcsModelUtil_12", "dcs-dcsplat-common",
                        result.getMessage());
            }

        } catch (NetDownException e) {
            // A NetDownException from the remote layer is replaced with one carrying a generic
            // localized network message.
            logger.error("网络错误", e);
            throw new NetDownException(ResManager.loadKDString("网络错误。", "DcsModelUtil_33", "dcs-dcsplat-common"));
        } catch (Exception e) {
            logger.error("登录异常！", e);
            // Any other exception becomes a message string with the exception's toString() filled
            // into the localized template.
            return String.format(ResManager.loadKDString("登录异常:%s。", "DcsModelUtil_14", "dcs-dcsplat-common"), e);
        }
    }

    public static String saveLoginAccount(String encryptUser, String encryptPwd, boolean isSave) {

        // Choosing not to save deletes every stored account row of the current platform user. The
        // encrypted values are not used on this path.
        if (!isSave) {
            // 删除现有账号密码
            long currUserId = RequestContext.get().getCurrUserId();
            QFilter qFilter = new QFilter("user", "=", currUserId);
            DeleteServiceHelper.delete(DCSPLAT_GITLABACCOUNT, new QFilter[] { qFilter });
        } else {
            // Rows are found by the current platform user id. When several exist, only the first
            // is updated.
            DynamicObject[] existAccounts = BusinessDataServiceHelper.load(DCSPLAT_GITLABACCOUNT,
                    "id,user,gitlabuser,gitlabpwd,modifytime",
                    new QFilter[] { new QFilter("user", "=", RequestContext.get().getCurrUserId()) });
            // Updating replaces both encrypted values and sets modifytime to the server time from
            // TimeServiceHelper.
            if (existAccounts != null && existAccounts.length > 0) {
                existAccounts[0].set("gitlabuser", encryptUser);
                existAccounts[0].set("gitlabpwd", encryptPwd);
                existAccounts[0].set("modifytime", TimeServiceHelper.now().getTime());
                DynamicObject[] dyObjSaves = SaveServiceHelper.save(existAccounts);
                if (dyObjSaves == null || dyObjSaves.length == 0) {
                    logger.error("更新GitLab账号信息失败");
                    return ResManager.loadKDString("更新GitLab账号信息失败。", "DcsModelUtil_15", "dcs-dcsplat-common");
                }

            } else {
                // A new row is owned by the current user as user, creator and auditor, with
                // billstatus "A".
                DynamicObject gitlabAccount = BusinessDataServiceHelper.newDynamicObject(DCSPLAT_GITLABACCOUNT);
                gitlabAccount.set("user", RequestContext.get().getCurrUserId());
                gitlabAccount.set("gitlabuser", encryptUser);
                gitlabAccount.set("gitlabpwd", encryptPwd);
                gitlabAccount.set("creator", RequestContext.get().getCurrUserId());
                gitlabAccount.set("auditor", RequestContext.get().getCurrUserId());
                // An empty or null save result gives a localized failure message. The method
                // returns null only when every path succeeded.
                gitlabAccount.set("billstatus", "A");
                DynamicObject[] dyObjSaves = SaveServiceHelper.save(
                        new DynamicObject[] { gitlabAccount });
                if (dyObjSaves == null || dyObjSaves.length == 0) {
                    logger.error("GitLab保存账号信息失败");
                    return ResManager.loadKDString("GitLab保存账号信息失败。", "DcsModelUtil_16", "dcs-dcsplat-common");
                }
            }
        }
        // null means success, which login passes straight through as its own success value.
        return null;
    }

    /**
     * 检测元数据编码重复性
     *
     * @param newNumber     修改后的元数据编码
     * @param metaType      元数据类型
     * @param cloudNumber   云编码
     * @param appNumber     应用编码
     * @return boolean      校验结果
     * @throws Exception    异常
     */
    public static boolean checkModifyNumber(String newNumber, String metaType, String cloudNumber, String appNumber)
            throws Exception {
        // The result is true when newNumber is free, that is, when no matching file is found in
        // the repositories searched.
        GitLabLoginInfo gitLabLoginInfo = checkLogin();

        // For an app, newNumber is also passed as the app number, so the target folder is the one
        // the app would have after renaming.
        switch (metaType) {
            case KEY_CLOUD:
                // 当前元数据获取后续其下包含的应用和应用下面的元数据进行编码校验
                return checkModifyCloudMeta(newNumber, gitLabLoginInfo);

            case KEY_APP:
                return checkModifyMeta(newNumber, metaType, cloudNumber, newNumber, gitLabLoginInfo);
            case KEY_META:
                return checkModifyMeta(newNumber, metaType, cloudNumber, appNumber, gitLabLoginInfo);
            default:
                throw new ParameterException(
                        ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17", "dcs-dcsplat-common"));
        }
    }

    /**
     * Every project that contains newNumber as a cloud is pulled and scanned. A project without a
     * datamodel folder for that cloud is skipped.
     */
    private static boolean checkModifyCloudMeta(String newNumber, GitLabLoginInfo gitLabLoginInfo)
            throws Exception {
        List<RelatedProjectInfo> relatedProjectInfoAllList = getProjectByCloud(null, newNumber, gitLabLoginInfo);

        // After the direct scan, searchFileFromGit scans every cloud and app folder of the same
        // projects for <newNumber>.cld. A null current app means no folder is skipped in that
        // scan.
        for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoAllList) {
            MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(),
                    relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(),
                    gitLabLoginInfo.getPwd());
            // 获取该云下还有多少不同的应用
            File fileDatamodel = new File(MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName()) + "datamodel" + File.separator + newNumber
                    + File.separator + "datamodel.xml");

            // A missing datamodel.xml means that project has no such cloud yet, so there is
            // nothing to collide with there.
            if (!fileDatamodel.exists()) {
                continue;
            }

            List<String> appNumberList = MetaDataOperationUtil.getAppNumberListFromDatamodel(fileDatamodel);
            for (String appNumberCloud : appNumberList) {
                String metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName(), newNumber, appNumberCloud);
                // The cloud file sits in each app's metadata folder, so finding <newNumber>.cld in
                // any of them means the number is taken.
                File cloudFile = new File(metaPath + newNumber + ".cld");
                if (cloudFile.exists()) {
                    // 仓库中已存在该编码
                    return false;
                }
            }
        }

        // 从仓库中校验当前编码是否存在
        return searchFileFromGit(relatedProjectInfoAllList, newNumber, ".cld", newNumber, null, KEY_CLOUD) == null;
    }

    private static boolean checkModifyMeta(String newNumber, String metaType, String cloudNumber, String appNumber,
            GitLabLoginInfo gitLabLoginInfo) throws Exception {
        // Only the single project owning this cloud and app is pulled and searched.
        RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);

        MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(),
                relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(),
                gitLabLoginInfo.getPwd());

        // 获取元数据绝对路径
        String metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(), cloudNumber, appNumber);

        // Apps are stored as <number>.app and forms as <number>.dym. Language files ending in x
        // are not looked at here.
        String suffix;
        if (KEY_APP.equals(metaType)) {
            suffix = ".app";
        } else {
            suffix = ".dym";
        }

        // A file with the new number already in the target folder settles the question without a
        // wider search.
        File metaFile = new File(metaPath + newNumber + suffix);
        if (metaFile.exists()) {
            logger.info("checkModifyMeta 已存在相同元数据文件。");
            return false;
        } else {
            // Otherwise the other cloud and app folders of this project are searched, skipping the
            // current cloud and app pair.
            List<RelatedProjectInfo> relatedProjectInfoList = new ArrayList<>(1);
            relatedProjectInfoList.add(relatedProjectInfo);
            return searchFileFromGit(relatedProjectInfoList, newNumber, suffix, cloudNumber, appNumber,
                    metaType) == null;
        }
    }

    /**
     * 根据元数据类型，调用相应的修改元数据编码方法
     *
     * @param oldNumber    旧编码
     * @param newNumber    新编码
     * @param metaType     元数据类型
     * @param cloudNumber  云编码
     * @param appNumber    应用编码
     */
    public static void modifyNumber(String oldNumber, String newNumber, String metaType, String cloudNumber,
            String appNumber) throws Exception {
        // 获取登录信息
        GitLabLoginInfo gitLabLoginInfo = checkLogin();
        // The app case passes oldNumber as the app number, so its paths point at the folder that
        // still has the old name.
        switch (metaType) {
            case KEY_CLOUD:
                // Renaming a cloud changes only repository files. No remote service call is made
                // for clouds or apps.
                modifyCloudMeta(oldNumber, newNumber, appNumber, gitLabLoginInfo);
                break;
            case KEY_APP:
                modifyAppAndMeta(oldNumber, newNumber, metaType, cloudNumber, oldNumber, gitLabLoginInfo);
                break;
            case KEY_META:
                modifyAppAndMeta(oldNumber, newNumber, metaType, cloudNumber, appNumber, gitLabLoginInfo);
                break;

            default:
                throw new ParameterException(
                        ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17", "dcs-dcsplat-common"));
        }
    }

    /**
     * 调用dcs接口修改签出单据的编码。
     *
     * @param oldNumber     原始编码
     * @param newNumber     新编码
     * @param metaType      元数据类型
     * @param projectId     项目ID
     */
    @SuppressWarnings("all")
    private static void modifyNumberDcs(String oldNumber, String newNumber, String metaType, Long projectId)
            throws Exception {
        // Used twice, forward before the files are renamed and, with old and new swapped, to undo
        // the remote change when the push fails.
        ModifyNumberRequest modifyNumberRequest = new ModifyNumberRequest();
        MetaDataOperationUtil.getRequestBody(modifyNumberRequest);
        modifyNumberRequest.setCheckOutNumber(oldNumber);
        modifyNumberRequest.setNewNumber(newNumber);
        modifyNumberRequest.setProjectId(projectId);
        modifyNumberRequest.setMetadataType(metaType);
        // A failed status becomes a RuntimeException with the service message, which stops the
        // caller before any file is touched.
        CustomApiResult<String> result = DcsApiRequestUtil.modifyNumber(modifyNumberRequest);
        if (!result.isStatus()) {
            throw new RuntimeException(result.getMessage());
        }
    }

    /**
     * 修改云编码，同时修改文件夹、datamodel.xml、app编码。
     *
     * @param oldNumber     旧编码
     * @param newNumber     新编码
     * @param appNumber     应用编码
     * @param gitLabLoginInfo Git登录信息
     * @throws Exception 异常
     */
    private static void modifyCloudMeta(String oldNumber, String newNumber, String appNumber,
            GitLabLoginInfo gitLabLoginInfo) throws Exception {
        // 准备待提交文件list
        List<String> fileNameCommit = new ArrayList<>(1);
        // Every commit list starts with "keep.gitkeep", which is always part of the names passed
        // to commitAndPush.
        fileNameCommit.add("keep.gitkeep");

        // 通过旧云获取所有相关RelatedProjectInfo
        List<RelatedProjectInfo> relatedProjectInfoAllList = getProjectByCloud(null, oldNumber, gitLabLoginInfo);

        // Each project containing the old cloud is handled and pushed on its own. A failed push
        // stops the loop, leaving earlier projects already pushed.
        for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoAllList) {
            MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(),
                    relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
            // 获取当前云下应用list，修改每个应用的meta文件
            File fileDatamodel = new File(MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName()) + "datamodel" + File.separator + oldNumber
                    + File.separator + "datamodel.xml");

            // 把修改过的和新生成的文件都加入到待提交文件列表中
            fileNameCommit.add("datamodel.xml");
            // The app list is read from the old cloud folder, so this has to happen before
            // modifyCloudPath renames that folder.
            List<String> appNumberList = MetaDataOperationUtil.getAppNumberListFromDatamodel(fileDatamodel);
            for (String appNumberCloud : appNumberList) {
                String metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName(), oldNumber, appNumberCloud);
                // The cloud file and its language files are renamed in every app folder, and both
                // old and new names are added to the commit list.
                modifyFileNumber(metaPath, oldNumber, newNumber, "cld", fileNameCommit);
                // 把该应用下所有的文件加入至待提交
                addAllAppMeta(fileNameCommit, metaPath);
            }
            // 重命名云文件夹并修改datamodel.xml
            modifyCloudPath(oldNumber, newNumber, relatedProjectInfo);

            // By now modifyCloudPath has renamed the folder to the new number and rewritten its
            // datamodel.xml, so the commit runs after all renames.
            String gitCommitPath = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName());
            // push
            String result = MetaPushGitOperationUtil.commitAndPush(gitCommitPath, gitLabLoginInfo.getUser(),
                    gitLabLoginInfo.getPwd(), "dcc modifynumber:", fileNameCommit);
            // On failure the localized message with project name and result is both logged and
            // thrown.
            if (!"success_commitandpush".equals(result)) {
                String error = String.format(
                        ResManager.loadKDString("项目%1$s推送失败,推送中断：%2$s", "DcsModelUtil_19",
                                "dcs-dcsplat-common"),
                        relatedProjectInfo.getProjectName(),
                        result);
                logger.error(error);
                throw new RuntimeException(error);
            }
        }
    }

    /**
     * 修改应用和元数据文件编码（修改应用时，同时修改datamodel中的appnumber，并提交该应用下的所有文件）
     *
     * @param oldNumber         原编码
     * @param newNumber         新编码
     * @param metaType          元数据类型
     * @param cloudNumber       云编码
     * @param appNumber         应用编码
     * @param gitLabLoginInfo   Git登录信息
     * @throws Exception        异常
     */
    private static void modifyAppAndMeta(String oldNumber, String newNumber, String metaType, String cloudNumber,
            String appNumber, GitLabLoginInfo gitLabLoginInfo) throws Exception {
        // 准备待提交文件list
        List<String> fileNameCommit = new ArrayList<>(1);
        // The list gets old names, new names and every file under the app folder, so renames are
        // listed from both sides.
        fileNameCommit.add("keep.gitkeep");

        // 获取项目信息，后续更改的文件提交至该项目中
        RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        // Only forms are renamed on the remote service, and this happens before any file work. An
        // exception from it leaves the repository untouched.
        if (KEY_META.equals(metaType)) {
            modifyNumberDcs(oldNumber, newNumber, metaType, relatedProjectInfo.getProjectId());
        }
        logger.info("modifyAppAndMeta dcs请求完成。");
        // 拉取仓库
        MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(),
                relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
        logger.info("modifyAppAndMeta 拉取git完成。");
        // For an app, metaPath first points at the old app folder so its current files can be
        // listed before anything moves.
        String metaPath;
        if (KEY_APP.equals(metaType)) {
            // 把原应用下所有文件加入待提交列表
            metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(), cloudNumber,
                    oldNumber);
            // Files under the old folder are queued while they still exist under the old name.
            addAllAppMeta(fileNameCommit, metaPath);
        } else {
            metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(), cloudNumber, appNumber);
        }
        logger.info("modifyAppAndMeta 获取metaPath。");
        logger.info("modifyAppAndMeta 添加所有元数据到待上传列表。");
        if (KEY_APP.equals(metaType)) {
            // 添加应用相关至提交
            fileNameCommit.add("datamodel.xml");
            // Both the new and the old app XML names are queued, along with datamodel.xml, whose
            // app entry modifyAppPath rewrites.
            fileNameCommit.add(newNumber + ".xml");
            fileNameCommit.add(oldNumber + ".xml");
            // 应用元数据文件修改
            modifyFileNumber(metaPath, oldNumber, newNumber, "app", fileNameCommit);
            // 单独处理应用编码及其内容的修改
            modifyAppPath(relatedProjectInfo, cloudNumber, oldNumber, newNumber);

            // 修改完成后重新获取路径，并把该应用下所有的文件加入至待提交列表。
            metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(), cloudNumber,
                    newNumber);
            // After modifyAppPath has moved the folder, the path is built again with newNumber and
            // every file there is queued as well.
            addAllAppMeta(fileNameCommit, metaPath);
        } else {
            // 元数据文件修改
            modifyFileNumber(metaPath, oldNumber, newNumber, "dym", fileNameCommit);

        }
        logger.info("modifyAppAndMeta 待上传。");

        // The commit is made once from the project root with all queued names.
        String gitCommitPath = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName());
        logger.info("modifyAppAndMeta 获取上传路径");
        // push
        String result = MetaPushGitOperationUtil.commitAndPush(gitCommitPath, gitLabLoginInfo.getUser(),
                gitLabLoginInfo.getPwd(),
                "dcs modifynumber:", fileNameCommit);
        // The reverse remote call is made only on this path, after a failed push.
        if (!"success_commitandpush".equals(result)) {
            String error = String.format(
                    ResManager.loadKDString("项目%1$s推送失败,推送中断：%2$s", "DcsModelUtil_19",
                            "dcs-dcsplat-common"),
                    relatedProjectInfo.getProjectName(), result);
            logger.error(error);
            // Only forms have a remote record to restore. The swapped arguments set the service
            // back from newNumber to oldNumber.
            if (KEY_META.equals(metaType)) {
                // 回滚dcs修改的对应单据编码
                modifyNumberDcs(newNumber, oldNumber, metaType, relatedProjectInfo.getProjectId());

            }
            throw new RuntimeException(error);
        }
    }

    /**
     * 检测编码重复性。
     *
     * @param number         元数据编码
     * @param id             元数据ID，相同编码的同一id视为不重复(返回null)
     * @param metaType       元数据类型
     * @param cloudNumber    云编码
     * @param appNumber      应用编码
     * @param gitLabLoginInfo Git登录信息
     * @return               DuplicateInfo 包含检测结果的对象，如果有重复，则返回重复的元数据信息；否则返回 null
     * @throws Exception     异常信息
     */
    public static DuplicateInfo checkDuplicateNumber(String number, String id, String metaType, String cloudNumber,
            String appNumber, GitLabLoginInfo gitLabLoginInfo) throws Exception {
        // Each case picks the projects to search and hands them to checkDuplicateId, which does
        // the pulling and the id comparison.
        switch (metaType) {
            case KEY_CLOUD:
                // A cloud is searched in every project containing it, and the cloud number is
                // passed as both number and cloud.
                List<RelatedProjectInfo> relatedProjectInfoAllList = getProjectByCloud(null, number, gitLabLoginInfo);

                return checkDuplicateId(relatedProjectInfoAllList, number, metaType, number, appNumber,
                        id, gitLabLoginInfo);
            case KEY_APP:
                // An app is searched only in its own project, with its number also serving as the
                // app number.
                RelatedProjectInfo relatedProjectInfoApp = getProjectByApp(null, cloudNumber, appNumber,
                        gitLabLoginInfo);
                List<RelatedProjectInfo> relatedProjectInfoList = new ArrayList<>(1);
                relatedProjectInfoList.add(relatedProjectInfoApp);

                return checkDuplicateId(relatedProjectInfoList, number, metaType, cloudNumber, number, id,
                        gitLabLoginInfo);

            case KEY_META:
                // A form with a known app is checked in that app's project. Without an app, every
                // project of the cloud is passed in with a null app number.
                if (appNumber != null) {
                    RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber,
                            gitLabLoginInfo);
                    List<RelatedProjectInfo> relatedProjectInfoListMeta = new ArrayList<>(1);
                    relatedProjectInfoListMeta.add(relatedProjectInfo);

                    return checkDuplicateId(relatedProjectInfoListMeta, number, metaType, cloudNumber, appNumber,
                            id, gitLabLoginInfo);
                } else {

                    List<RelatedProjectInfo> relatedProjectInfoAllCloudList = getProjectByCloud(null, cloudNumber,
                            gitLabLoginInfo);
                    return checkDuplicateId(relatedProjectInfoAllCloudList, number, metaType, cloudNumber, null,
                            id, gitLabLoginInfo);
                }

            default:
                throw new ParameterException(
                        ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17", "dcs-dcsplat-common"));
        }
    }

    /**
     * 根据元数据类型填充重复信息的详细信息。
     *
     * @param duplicateInfo 重复信息对象
     * @param metaPath      元数据路径
     * @param metaType      元数据类型
     */
    private static void fillDuplicateInfo(DuplicateInfo duplicateInfo, String metaPath, String metaType) {
        // Names are read from the language files for the current language, named
        // <number>.<lang>.<type>x inside the given metadata folder.
        String langStr = WarehouseUtil.getCurrentLang();
        File langCloudFile = new File(
                metaPath + File.separator + duplicateInfo.getCloudNumber() + "." + langStr + ".cldx");
        // For cloud "c1" and language L the file is c1.L.cldx. Its Name element is used when the
        // file exists.
        if (langCloudFile.exists()) {
            duplicateInfo.setCloudName(
                    MetaDataOperationUtil.searchInfoFromXml(langCloudFile.getPath(), "Name"));
        } else {
            // Without a language file, the cloud name comes from the database, or is the plain
            // cloud number when no row is found.
            duplicateInfo.setCloudName(loadCloudLangByDB(duplicateInfo.getCloudNumber()));
        }
        File langAppFile = new File(
                metaPath + File.separator + duplicateInfo.getAppNumber() + "." + langStr + ".appx");
        if (langAppFile.exists()) {
            duplicateInfo.setAppName(
                    MetaDataOperationUtil.searchInfoFromXml(langAppFile.getPath(), "Name"));
        } else {
            // An app without a language file simply shows its number as its name.
            duplicateInfo.setAppName(duplicateInfo.getAppNumber());
        }
        // The meta name repeats the cloud or app name for those types. Forms read
        // <number>.<lang>.dymx or fall back to the number.
        if (KEY_CLOUD.equals(metaType)) {
            duplicateInfo.setMetaName(duplicateInfo.getCloudName());
        } else if (KEY_APP.equals(metaType)) {
            duplicateInfo.setMetaName(duplicateInfo.getAppName());
        } else {
            File langMetaFile = new File(
                    metaPath + File.separator + duplicateInfo.getMetaNumber() + "." + langStr + ".dymx");
            if (langMetaFile.exists()) {
                duplicateInfo.setMetaName(MetaDataOperationUtil.searchInfoFromXml(langMetaFile.getPath(), "Name"));
            } else {
                duplicateInfo.setMetaName(duplicateInfo.getMetaNumber());
            }
        }
    }

    /**
     * 从数据库中加载云的语言版本名称。
     *
     * @param cloudNumber   云的编码
     * @return              云的语言版本名称，如果未找到对应的云名称，则返回原始编码
     */
    private static String loadCloudLangByDB(String cloudNumber) {
        // The search uses only the number and no ISV filter, and the first row found supplies the
        // name.
        QFilter qFilter = new QFilter("number", "=", cloudNumber);
        DynamicObject cloudObj = BusinessDataServiceHelper.loadSingle("bos_devportal_bizcloud", "number,name",
                new QFilter[] { qFilter });
        if (cloudObj != null) {
            return cloudObj.getString("name");
        }
        return cloudNumber;
    }

    /**
     * Walks every cloud folder under each project's datamodel and every app listed in that cloud's
     * datamodel.xml, looking for the file <number><suffix>. It returns the first hit with names
     * filled in, or null. It does not pull, so callers pull first.
     */
    private static DuplicateInfo searchFileFromGit(List<RelatedProjectInfo> relatedProjectInfoList, String number,
            String suffix, String cloudCurrentNumber,
            String appCurrentNumber, String metaType) {
        for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoList) {
            // 获取datamodel下的cloud，
            String projectGitPath = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName());
            // Projects without a datamodel folder are skipped. Plain files directly under
            // datamodel are ignored, since only folders are clouds.
            File cloudListFile = new File(projectGitPath + "datamodel" + File.separator);

            if (!cloudListFile.exists() || !cloudListFile.isDirectory()) {
                continue;
            }
            // 遍历云
            for (File cloudFile : Objects.requireNonNull(cloudListFile.listFiles())) {
                // listFiles() can return null on an I/O error, and requireNonNull turns that into
                // a NullPointerException rather than silently skipping.
                if (cloudFile.isFile()) {
                    continue;
                }
                String cloudNumber = cloudFile.getName();

                String dataModelPath = cloudFile.getPath() + File.separator + "datamodel.xml";
                // 遍历应用

                List<String> appList = MetaDataOperationUtil
                        .getAppNumberListFromDatamodel(new File(dataModelPath));
                // The folder of the current cloud and app pair is skipped, because callers already
                // looked at it directly.
                for (String appNumber : appList) {
                    // 如果云编码等于当前云编码并且应用编码也等于当前应用编码，则忽略此次
                    if (cloudNumber.equals(cloudCurrentNumber) && appNumber.equals(appCurrentNumber)) {
                        continue;
                    }
                    File metaPath = new File(MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                            relatedProjectInfo.getBranchName(), cloudNumber, appNumber));
                    if (metaPath.exists() && metaPath.isDirectory()) {
                        File[] files = Objects.requireNonNull(metaPath.listFiles());
                        for (File file : files) {
                            String fileNameCurrent = file.getName();
                            // The name must match exactly, case included. "Form1.dym" does not
                            // match number "form1" with suffix ".dym".
                            if (fileNameCurrent.endsWith(suffix) && (number + suffix).equals(file.getName())) {

                                DuplicateInfo duplicateInfo = new DuplicateInfo();
                                duplicateInfo.setProjectNumber(relatedProjectInfo.getProjectNumber());
                                duplicateInfo.setProjectName(relatedProjectInfo.getProjectName());
                                duplicateInfo.setCloudNumber(cloudNumber);
                                duplicateInfo.setAppNumber(appNumber);
                                duplicateInfo.setMetaNumber(number);
                                fillDuplicateInfo(duplicateInfo, metaPath.getPath(), metaType);
                                logger.info(
                                        "searchFileFromGit 检查到重复元数据：" + SerializationUtils.toJsonString(duplicateInfo));
                                // The first match ends the whole search, so a number present in
                                // several folders reports only the first one visited.
                                return duplicateInfo;
                            }
                        }
                    }
                }
            }
        }
        logger.info("searchFileFromGit 未检查到重复元数据。");
        return null;
    }

    /**
     * 检查重复ID。
     *
     * @param relatedProjectInfoList 相关项目信息列表
     * @param number                 元数据编码
     * @param metaType               元数据类型
     * @param cloudNumber            云编码
     * @param appNumber              应用编码
     * @param id                     元数据ID
     * @param gitLabLoginInfo        Git登录信息
     * @return                       DuplicateInfo 包含检测结果的对象，如果有重复，则返回重复的元数据信息；否则返回 null
     * @throws Exception             异常信息
     */
    private static DuplicateInfo checkDuplicateId(List<RelatedProjectInfo> relatedProjectInfoList, String number,
            String metaType, String cloudNumber, String appNumber,
            String id, GitLabLoginInfo gitLabLoginInfo) throws Exception {
        // The same object is filled and returned when a duplicate is found, carrying the searched
        // number and the given cloud number.
        DuplicateInfo duplicateInfo = new DuplicateInfo();
        duplicateInfo.setMetaNumber(number);
        duplicateInfo.setCloudNumber(cloudNumber);
        // For a cloud, each project is pulled, and the cloud file is looked up in the metadata
        // folder of each app listed in its datamodel.xml.
        if (KEY_CLOUD.equals(metaType)) {
            for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoList) {
                MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName(), relatedProjectInfo.getWarehouseUrl(),
                        gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
                String projectGitPath = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName());
                File dataModelFile = new File(projectGitPath + File.separator + "datamodel" + File.separator
                        + cloudNumber + File.separator + "datamodel.xml");
                // A project without datamodel.xml for this cloud, or one listing no apps, is
                // skipped.
                if (!dataModelFile.exists()) {
                    continue;
                }
                // 遍历应用
                List<String> appList = MetaDataOperationUtil
                        .getAppNumberListFromDatamodel(dataModelFile);
                if (appList.size() == 0) {
                    continue;
                }

                for (String appCurrentNumber : appList) {
                    File metaPath = new File(MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                            relatedProjectInfo.getBranchName(), cloudNumber, appCurrentNumber));
                    // App folders without <cloud>.cld are skipped. The first folder that has it
                    // decides the result for the whole call.
                    File cloudPathMeta = new File(metaPath.getPath() + File.separator + cloudNumber + ".cld");
                    if (!cloudPathMeta.exists()) {
                        continue;
                    }
                    // The Id element of the repository file is compared with the caller's id.
                    String cloudId = MetaDataOperationUtil.searchInfoFromXml(cloudPathMeta.getPath(), "Id");
                    // For id "100" and a file Id of "200", a duplicate is reported. If the file Id
                    // is also "100", the record is the caller's own, so null is returned.
                    if (cloudId != null && !StringUtil.equals(id, cloudId)) {

                        duplicateInfo.setAppNumber(appCurrentNumber);
                        duplicateInfo.setProjectName(relatedProjectInfo.getProjectName());
                        duplicateInfo.setProjectNumber(relatedProjectInfo.getProjectNumber());
                        fillDuplicateInfo(duplicateInfo, metaPath.getPath(), KEY_CLOUD);
                        return duplicateInfo;
                    }
                    // Reaching this point means the first cloud file found either had no Id or
                    // matched the id, so the method returns without visiting further apps or
                    // projects.
                    return null;
                }
            }
            return null;
        } else {
            // 应用或元数据
            MetaOperationUtil.pullGitByProject(relatedProjectInfoList.get(0).getProjectNumber(),
                    relatedProjectInfoList.get(0).getBranchName(), relatedProjectInfoList.get(0).getWarehouseUrl(),
                    gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
            // For apps and forms only the first project is used, which is the single project
            // prepared by checkDuplicateNumber.
            String suffix;
            if (KEY_APP.equals(metaType)) {
                suffix = ".app";
            } else {
                suffix = ".dym";
            }
            // The direct check looks at <number>.app or <number>.dym in the given cloud and app
            // folder.
            File metaPath = new File(MetaOperationUtil.getMetaDataPath(
                    relatedProjectInfoList.get(0).getProjectNumber(),
                    relatedProjectInfoList.get(0).getBranchName(), cloudNumber, appNumber));
            File metaCurrentPath = new File(metaPath.getPath() + File.separator + number + suffix);
            // When the file exists there, its Id decides as in the cloud case: a different
            // non-null Id is a duplicate and a matching one is not.
            if (metaCurrentPath.exists()) {
                String metaId = MetaDataOperationUtil.searchInfoFromXml(metaCurrentPath.getPath(), "Id");
                // Like the cloud branch, no Id element counts as not duplicate.
                if (metaId != null && !StringUtil.equals(id, metaId)) {

                    duplicateInfo.setAppNumber(appNumber);
                    duplicateInfo.setProjectName(relatedProjectInfoList.get(0).getProjectName());
                    duplicateInfo.setProjectNumber(relatedProjectInfoList.get(0).getProjectNumber());
                    // 填充额外信息
                    fillDuplicateInfo(duplicateInfo, metaPath.getPath(), metaType);
                    return duplicateInfo;
                }
                return null;
            } else {
                // When the file is not in the current folder, any same-named file in another cloud
                // or app folder of the project counts as a duplicate, without comparing ids.
                return searchFileFromGit(relatedProjectInfoList, number, suffix, cloudNumber, appNumber, metaType);
            }
        }

    }

    /**
     * 从GitLab仓库中获取元数据的XML表示。
     *
     * @param number       元数据编码
     * @param metaType     元数据类型
     * @param cloudNumber  云编码
     * @param appNumber    应用编码
     * @return 元数据的XML表示
     * @throws Exception   异常
     */
    @SuppressWarnings("all")
    public static String getMetaXml(String number, String metaType, String cloudNumber, String appNumber)
            throws Exception {
        // 登录检验
        GitLabLoginInfo gitLabLoginInfo = checkLogin();

        // The result is always a JSON array of DeployFile entries with each file's name and
        // content, the input checkIn expects.
        switch (metaType) {
            case KEY_CLOUD:
                List<RelatedProjectInfo> relatedProjectInfoAllList = getProjectByCloud(null, number,
                        gitLabLoginInfo);
                // Projects are visited in order, and the first app folder holding the cloud's
                // files supplies the result.
                for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoAllList) {
                    MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                            relatedProjectInfo.getBranchName(), relatedProjectInfo.getWarehouseUrl(),
                            gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
                    // 获取该云下还有多少不同的应用

                    File fileDatamodel = new File(MetaOperationUtil.getProjectGitPath(
                            relatedProjectInfo.getProjectNumber(),
                            relatedProjectInfo.getBranchName())
                            + "datamodel" + File.separator + number + File.separator + "datamodel.xml");
                    // 获取应用编码list
                    List<String> appNumberList = MetaDataOperationUtil.getAppNumberListFromDatamodel(fileDatamodel);
                    for (String appNumberCloud : appNumberList) {
                        String cloudPath = MetaOperationUtil.getMetaDataPath(
                                relatedProjectInfo.getProjectNumber(),
                                relatedProjectInfo.getBranchName(), number, appNumberCloud);
                        // This collects the cloud's language files (.cldx) and its main
                        // <cloud>.cld file.
                        List<File> fileListCloud = getFileListByNumber(cloudPath, number, "cld");
                        if (fileListCloud.size() > 0) {
                            List<DeployFile> deployFileList = getDeployFileList(fileListCloud);
                            return SerializationUtils.toJsonString(deployFileList);
                        }
                    }

                }
                // Reached only when no project and no app folder contained any of the cloud's
                // files.
                throw new NoFoundMetaException(
                        ResManager.loadKDString("未找到对应的元数据", "DcsModelUtil_21", "dcs-dcsplat-common"));

            case KEY_APP:
                // For an app, the app number doubles as the number, so the files are looked up in
                // the app's own metadata folder.
                return getDeployFileByNumber(number, cloudNumber, number, "app", gitLabLoginInfo);
            case KEY_META:
                return getDeployFileByNumber(number, cloudNumber, appNumber, "dym", gitLabLoginInfo);

            default:
                throw new ParameterException(ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17",
                        "dcs-dcsplat-common"));
        }
    }

    /**
     * Each result item carries a versionResult of 0 for the same version, 1 when the repository is
     * newer or the database has no row, and -1 when the database is newer.
     */
    public static List<VerCheck> checkMetaVersion(String number, String metaType, String cloudNumber, String appNumber)
            throws Exception {
        GitLabLoginInfo gitLabLoginInfo = checkLogin();
        switch (metaType) {
            // "project" runs the full project scan without stopping early, so every difference is
            // listed.
            case "project":
                return getVersionCompareFromProject(number, gitLabLoginInfo, false);
            case KEY_CLOUD:
                return getVersionCompareFromCloud(number, gitLabLoginInfo);
            case KEY_APP:
                return getVersionCompareFromApp(cloudNumber, number, gitLabLoginInfo);

            case KEY_META:
                return getVersionCompareFromMeta(number, cloudNumber, appNumber, gitLabLoginInfo);

            default:
                throw new ParameterException(ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17",
                        "dcs-dcsplat-common"));
        }
    }

    /**
     * 从元数据仓库获取指定元数据的版本信息，并与数据库中的版本信息进行比较。
     *
     * @param number        元数据编码
     * @param cloudNumber   云编码
     * @param appNumber     应用编码
     * @param gitLabLoginInfo Git登录信息
     * @return              VerCheck 对象列表，包含版本检查结果
     * @throws Exception    异常
     */
    private static List<VerCheck> getVersionCompareFromMeta(String number, String cloudNumber, String appNumber,
            GitLabLoginInfo gitLabLoginInfo) throws Exception {
        // An empty list means the form file is not in the repository.
        List<VerCheck> verCheckList = new ArrayList<>(1);

        // 将仓库中的元数据xml进行反序列化，与数据库中同编码元数据进行版本校验
        RelatedProjectInfo relatedProject = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        // 拉取仓库
        MetaOperationUtil.pullGitByProject(relatedProject.getProjectNumber(), relatedProject.getBranchName(),
                relatedProject.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
        File metaFile = new File(
                MetaOperationUtil.getMetaDataPath(relatedProject.getProjectNumber(), relatedProject.getBranchName(),
                        cloudNumber, appNumber)
                        + number + ".dym");
        // Only <number>.dym in the app's metadata folder is compared, not its language files.
        if (metaFile.isFile() && metaFile.exists()) {
            String content = MetaOperationUtil.getContent(metaFile);
            DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
            // The repository file is read back as DeployMetadata to get its Version value.
            DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
            // The database row is found by number. No row gives result 1.
            DynamicObject dynamicObject = getPageInfoByNumber(number);
            VerCheck verCheck = new VerCheck();
            verCheck.setNumber(number);
            verCheck.setMetaType(KEY_META);
            verCheck.setAppNumber(appNumber);
            verCheck.setCloudNumber(cloudNumber);
            // Example: a repository version of 5500 and a database version of 5000 differ by 500,
            // which is under 1000, so the result is 0.
            verCheck.setProjectNumber(relatedProject.getProjectNumber());
            // 存在于仓库但是不存在于数据中心
            verCheck.setVersionResult(dynamicObject == null ? 1
                    : compareVersionIgnoreMS(deployNew.getVersion(), Long.parseLong(dynamicObject.getString("version"))));
            verCheckList.add(verCheck);
        }

        return verCheckList;
    }

    /**
     * 从元数据仓库获取指定应用及其元数据的版本信息，并与数据库中的版本信息进行比较。
     *
     * @param cloudNumber   云编码
     * @param appNumber     应用编码
     * @param gitLabLoginInfo Git登录信息
     * @return              VerCheck 对象列表，包含版本检查结果
     * @throws Exception    异常
     */
    private static List<VerCheck> getVersionCompareFromApp(String cloudNumber, String appNumber,
            GitLabLoginInfo gitLabLoginInfo) throws Exception {
        // One entry is produced for each .dym file and each .app file found directly in the app's
        // metadata folder.
        List<VerCheck> verCheckList = new ArrayList<>(1);

        // 将仓库中的元数据及应用xml分别进行反序列化，与数据库中同编码元数据进行版本校验
        RelatedProjectInfo relatedProject = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        // 拉取仓库
        MetaOperationUtil.pullGitByProject(relatedProject.getProjectNumber(), relatedProject.getBranchName(),
                relatedProject.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());

        File metaPath = new File(
                MetaOperationUtil.getMetaDataPath(relatedProject.getProjectNumber(), relatedProject.getBranchName(),
                        cloudNumber, appNumber));

        // Database versions for forms are loaded once as a list and matched by number for each
        // file.
        List<MetaType> metaTypeList = getPageInfoByAppNumber(appNumber);

        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        // listFiles() returns null when the folder is missing, and both loops below then add
        // nothing.
        File[] metaFileList = metaPath.listFiles();
        if (metaFileList != null && metaFileList.length > 0) {
            // Each .dym file is read back as DeployMetadata, the same way
            // getVersionCompareFromMeta handles a single form.
            for (File metaFile : Arrays.stream(metaFileList).filter(c -> c.getName().endsWith(".dym"))
                    .collect(Collectors.toList())) {
                String content = MetaOperationUtil.getContent(metaFile);
                DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);

                VerCheck verCheck = new VerCheck();
                // The number is the file name with every ".dym" removed, so "Form1.dym" gives
                // "Form1".
                verCheck.setNumber(metaFile.getName().replace(".dym", ""));
                verCheck.setMetaType(KEY_META);
                verCheck.setAppNumber(appNumber);
                verCheck.setCloudNumber(cloudNumber);
                verCheck.setProjectNumber(relatedProject.getProjectNumber());

                // A form that is in the repository but not in the database list is marked 1.
                MetaType metaType = metaTypeList.stream()
                        .filter(c -> c.getNumber().equals(metaFile.getName().replace(".dym", ""))).findFirst()
                        .orElse(null);
                if (metaType != null) {
                    verCheck.setVersionResult(
                            compareVersionIgnoreMS(deployNew.getVersion(), Long.parseLong(metaType.getVersion())));
                } else {
                    verCheck.setVersionResult(1);
                }
                verCheckList.add(verCheck);
            }
        }

        // 获取应用xml元数据并组装verCheckList
        DynamicObject appInfo = getAppInfosByNumber(appNumber);
        // App files are compared against the single app row loaded by number. If that row is null,
        // each .app entry is marked 1.
        if (metaFileList != null && metaFileList.length > 0) {
            for (File appFile : Arrays.stream(metaFileList).filter(c -> c.getName().endsWith(".app"))
                    .collect(Collectors.toList())) {
                // The app number is used as the entry number for every .app file in the folder.
                VerCheck verCheckApp = getVersionCompareFromCloudApp(appNumber, relatedProject.getProjectNumber(),
                        appNumber, cloudNumber, appInfo, appFile, KEY_APP);
                verCheckList.add(verCheckApp);
            }
        }

        return verCheckList;
    }

    /**
     * 从元数据仓库获取指定云下应用的版本信息，并与数据库中的版本信息进行比较。
     *
     * @param cloudNumber   云编码
     * @param gitLabLoginInfo Git登录信息
     * @return              VerCheck 对象列表，包含版本检查结果
     * @throws Exception    异常
     */
    private static List<VerCheck> getVersionCompareFromCloud(String cloudNumber, GitLabLoginInfo gitLabLoginInfo)
            throws Exception {
        // One entry is produced for each app listed in the cloud's datamodel.xml whose .app file
        // exists, across all projects of the cloud.
        List<VerCheck> verCheckList = new ArrayList<>(1);

        // 将仓库中的应用xml进行反序列化，与数据库中同编码应用进行版本校验
        List<RelatedProjectInfo> relatedProjectInfoList = getProjectByCloud(null, cloudNumber, gitLabLoginInfo);
        for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoList) {
            // 拉取仓库
            MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(), relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(),
                    gitLabLoginInfo.getPwd());
            // 获取当前云下所有的应用
            DynamicObject[] appInfos = getAppInfosByCloudNumber(cloudNumber);
            // The database apps of the cloud are loaded per project and matched by number below.
            String projectGitPath = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName());
            String datamodelPath = projectGitPath + "datamodel" + File.separator + cloudNumber + File.separator
                    + "datamodel.xml";

            List<String> appList = MetaDataOperationUtil.getAppNumberListFromDatamodel(new File(datamodelPath));
            for (String appNumber : appList) {
                String appPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName(), cloudNumber, appNumber);
                File appFile = new File(appPath + appNumber + ".app");
                if (appFile.isFile() && appFile.exists()) {
                    // An app with no database row is passed on as null, which
                    // getVersionCompareFromCloudApp reports as 1.
                    DynamicObject appDb = Arrays.stream(appInfos)
                            .filter(c -> c.getString("number").equals(appNumber))
                            .findFirst().orElse(null);
                    VerCheck verCheckApp = getVersionCompareFromCloudApp(appNumber,
                            relatedProjectInfo.getProjectNumber(), appNumber, cloudNumber, appDb, appFile, KEY_APP);
                    verCheckList.add(verCheckApp);
                }
            }
        }
        return verCheckList;
    }

    /**
     * 从元数据仓库获取指定项目的版本信息，并与数据库中的版本信息进行比较。
     *
     * @param projectNumber 项目编码
     * @param gitLabLoginInfo Git登录信息
     * @param firstReturn   发现版本差异时是否立即返回null
     * @return              VerCheck 对象列表，包含版本检查结果
     * @throws Exception    异常
     */
    @SuppressWarnings("all")
    private static List<VerCheck> getVersionCompareFromProject(String projectNumber, GitLabLoginInfo gitLabLoginInfo,
            boolean firstReturn) throws Exception {
        // 获取项目信息
        RelatedProjectInfo relatedProjectInfo = MetaDataOperationUtil.getProjectByProjectNumber(null,
                projectNumber);
        // The project is found by number. Then the user must be an approved member with check
        // status "1" and a matching email, ignoring case.
        if (relatedProjectInfo == null) {
            throw new ProjectNoFoundException(
                    ResManager.loadKDString("未找到对应的项目", "DcsModelUtil_22", "dcs-dcsplat-common"));
        }
        // The membership rule here is the same one getProjectByApp and getProjectByCloud apply.
        if (relatedProjectInfo.getMemberInfoList().stream()
                .noneMatch(u -> gitLabLoginInfo.getUser().equalsIgnoreCase(u.getMemberEMail())
                        && "1".equals(u.getUserCheckStatus()))) {
            throw new NoPermissionException(
                    ResManager.loadKDString("当前用户无权访问。", "DcsModelUtil_35",
                            "dcs-dcsplat-common"));
        }
        // 拉取仓库
        MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(), relatedProjectInfo.getBranchName(),
                relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());

        List<String> cloudNumberList = new ArrayList<>(1);
        // Control scope "part" limits the database lookups to the project's listed clouds. With
        // any other scope the lists stay empty and all of the ISV's clouds and apps are loaded.
        if ("part".equals(relatedProjectInfo.getControlScope())) {
            cloudNumberList.addAll(relatedProjectInfo.getLimitClouds().stream().map(LimitCloud::getLimitCloudNumber)
                    .collect(Collectors.toList()));
        }
        // 获取所有云id、编码、版本信息
        DynamicObject[] cloudInfos = getCloudInfosByNumber(cloudNumberList);
        // For each limited cloud, type "part" adds only its listed apps by number. Any other type
        // adds the cloud id so that all of that cloud's apps are loaded.
        List<String> cloudIdAllAppControl = new ArrayList<>(1);
        List<String> appNumberList = new ArrayList<>(1);
        // 现在是按应用管控的过滤
        if ("part".equals(relatedProjectInfo.getControlScope())) {
            for (LimitCloud limitCloud : relatedProjectInfo.getLimitClouds()) {
                if ("part".equals(limitCloud.getLimitType())) {
                    appNumberList.addAll(limitCloud.getLimitAppList().stream().map(LimitApp::getLimitAppNumber)
                            .collect(Collectors.toList()));
                } else {
                    // A limited cloud without a database row adds no id, so its apps are not
                    // loaded and later show as 1.
                    Arrays.stream(cloudInfos).filter(c -> c.getString("number").equals(limitCloud.getLimitCloudNumber()))
                            .findFirst()
                            .ifPresent(c -> cloudIdAllAppControl.add(c.getString("id")));
                }
            }
        }
        // 获取所有应用id、编码、版本信息
        DynamicObject[] appInfos = getAppInfosById(appNumberList, cloudIdAllAppControl);

        // 从源码仓库获取云和应用的版本信息，与DB中对应的版本信息进行比较
        String projectGitPath = MetaOperationUtil.getProjectGitPath(projectNumber, relatedProjectInfo.getBranchName());
        // 获取datamodel下的cloud，
        File cloudListFile = new File(projectGitPath + "datamodel" + File.separator);
        // The returned list holds cloud and app entries in folder order. It is empty when the
        // project has no datamodel folder.
        List<VerCheck> verCheckList = new ArrayList<>(1);
        if (!cloudListFile.exists() || !cloudListFile.isDirectory()) {
            // 找不到云目录
            return verCheckList;
        }
        // Every folder under datamodel is treated as a cloud named after the folder. Folders
        // without datamodel.xml are skipped.
        for (File cloudPath : Objects.requireNonNull(cloudListFile.listFiles())) {
            String cloudNumber = cloudPath.getName();
            // 从云目录获取应用信息
            String dataModelPath = cloudPath.getPath() + File.separator + "datamodel.xml";
            // 遍历应用
            File cloudDataModelFile = new File(dataModelPath);
            if (!cloudDataModelFile.exists() || !cloudDataModelFile.isFile()) {
                continue;
            }
            List<String> appList = MetaDataOperationUtil
                    .getAppNumberListFromDatamodel(cloudDataModelFile);
            // The flag is reset per cloud, so each cloud is compared once, using the first app
            // folder that holds its .cld file.
            boolean isCloudCheckFinish = false;
            for (String appNumber : appList) {
                String metaPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName(), cloudNumber, appNumber);
                File appFile = new File(metaPath + appNumber + ".app");
                File cloudFile = new File(metaPath + cloudNumber + ".cld");
                // Clouds are matched to database rows by number through StringUtils.equals. A
                // cloud without a row is reported as 1.
                if (!isCloudCheckFinish && cloudFile.isFile() && cloudFile.exists()) {
                    // 每个云仅校验一次
                    isCloudCheckFinish = true;
                    // 找到相应的云信息，找不到的返回版本不一致的信息
                    DynamicObject cloudDb = Arrays.stream(cloudInfos)
                            .filter(c -> StringUtils.equals(c.getString("number"), cloudNumber)).findFirst().orElse(null);
                    VerCheck verCheckCloud = getVersionCompareFromCloudApp(cloudNumber,
                            relatedProjectInfo.getProjectNumber(),
                            appNumber, cloudNumber, cloudDb, cloudFile, KEY_CLOUD);
                    // 只校验是否有差异时，发现云版本差异立即返回
                    if (firstReturn && verCheckCloud.getVersionResult() == 1) {
                        return null;
                    }
                    verCheckList.add(verCheckCloud);
                }

                // Every app listed in datamodel.xml that has its .app file is compared. A missing
                // database row gives 1.
                if (appFile.isFile() && appFile.exists()) {
                    // 找到相应的应用信息，找不到的返回版本不一致的信息
                    DynamicObject appDb = Arrays.stream(appInfos)
                            .filter(c -> c.getString("number").equals(appNumber))
                            .findFirst().orElse(null);
                    VerCheck verCheckApp = getVersionCompareFromCloudApp(appNumber,
                            relatedProjectInfo.getProjectNumber(), appNumber, cloudNumber, appDb, appFile, KEY_APP);
                    // 只校验是否有差异时，发现应用版本差异立即返回
                    if (firstReturn && verCheckApp.getVersionResult() == 1) {
                        return null;
                    }
                    verCheckList.add(verCheckApp);
                }
            }
        }
        // In first-return mode, reaching this point means no cloud or app had result 1. A result
        // of -1 never stops the scan early.
        return verCheckList;
    }

    /**
     * 从元数据仓库获取指定云或应用的版本信息，并与数据库中的版本信息进行比较。
     *
     * @param number        元数据编码
     * @param projectNumber 项目编码
     * @param appNumber     应用编码
     * @param cloudNumber   云编码
     * @param cloudAppDb    云或应用的数据库信息
     * @param xmlFile       元数据xml文件
     * @param metaType      元数据类型
     * @return              VerCheck 对象，包含版本检查结果
     * @throws Exception    异常
     */
    private static VerCheck getVersionCompareFromCloudApp(String number, String projectNumber, String appNumber,
            String cloudNumber, DynamicObject cloudAppDb, File xmlFile, String metaType) throws Exception {
        // The entry is filled with its identifying fields before the comparison, so every path
        // returns a complete object.
        VerCheck verCheck = new VerCheck();
        verCheck.setNumber(number);
        verCheck.setCloudNumber(cloudNumber);
        verCheck.setMetaType(metaType);
        verCheck.setAppNumber(appNumber);
        verCheck.setProjectNumber(projectNumber);

        // A missing database row counts as a difference without reading the XML.
        if (cloudAppDb == null) {
            // 物理文件存在，数据库数据不存在，版本有差异
            logger.info("getVersionCompareFromCloudApp 版本有差异 元数据编码：" + number + "，类型为：" + metaType
                    + ",存在于仓库但是不存在于数据中心。");
            verCheck.setVersionResult(1);
        } else {
            // The repository version is the ModifyDate, or else the CreateDate, read from the XML
            // as epoch milliseconds.
            Long versionGit = getMetaVersion(MetaOperationUtil.getContent(xmlFile), metaType);
            logger.info("getVersionCompareFromCloudApp 元数据编码：" + number + ",xml版本为： " + versionGit);
            // The database side uses modifydate and falls back to createdate when that is null or
            // empty.
            String versionDbStr = cloudAppDb.getString("modifydate");
            if (versionDbStr == null || "".equals(versionDbStr)) {
                versionDbStr = cloudAppDb.getString("createdate");
            }
            logger.info("getVersionCompareFromCloudApp 元数据编码：" + number + ",DB版本为： " + versionDbStr);
            // 比较精度，毫秒最多3位
            int index = versionDbStr.lastIndexOf(".");
            // The number of digits after the last dot picks the pattern. ".4" uses S, ".45" uses
            // SS and ".456" uses SSS. A string without a dot uses the seconds-only pattern.
            int msLength = 0;
            if (index > 0) {
                // 截取尾数
                msLength = versionDbStr.substring(index + 1).length();
            }
            DateTimeFormatter formatter;
            // The string must have the form yyyy-MM-dd HH:mm:ss with an optional fraction. Any
            // other form makes LocalDateTime.parse throw DateTimeParseException.
            switch (msLength) {
                case 1:
                    formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
                    break;
                case 2:
                    formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SS");
                    break;
                case 3:
                    formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
                    break;
                default:
                    formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            }
            // 解析 Date 字符串
            LocalDateTime localDateTime = LocalDateTime.parse(versionDbStr, formatter);
            // 转换为 ZonedDateTime
            ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());
            // The database time is read in the server's default zone and turned into epoch
            // milliseconds so it can be compared with the XML value.
            long versionDb = zonedDateTime.toInstant().toEpochMilli();
            // Values less than 1000 ms apart count as the same version, which covers fractions the
            // database string drops.
            if (Math.abs(versionDb - versionGit) < 1000L) {
                // 当前版本和数据中心一致
                verCheck.setVersionResult(0);
            } else {
                // 当前版本和数据中心不一致
                verCheck.setVersionResult(compareVersionIgnoreMS(versionGit, versionDb));
                logger.info("getVersionCompareFromCloudApp 版本有差异 元数据编码：" + number + "，类型为：" + metaType
                        + ",DB版本为： " + versionDb + ",数据库版本为：" + versionGit);
            }
        }
        return verCheck;
    }

    /**
     * 比较版本号(忽略毫秒)。
     *
     * @param versionFirst  版本号1
     * @param versionSecond 版本号2
     * @return              如果版本号相等，返回0；如果版本号1大，返回1；如果版本号2大，返回-1
     */
    private static int compareVersionIgnoreMS(Long versionFirst, Long versionSecond) {
        // 当前版本和数据中心一致
        if (Math.abs(versionFirst - versionSecond) < 1000L) {
            return 0;
        }
        // Example: 5000 and 5999 give 0, 7000 against 5000 gives 1, and 5000 against 7000 gives
        // -1. Both values are unboxed, so a null argument throws NullPointerException.
        return versionFirst.compareTo(versionSecond);
    }

    /**
     * Rows are always limited to the current ISV. A null or empty list adds no number filter,
     * which returns all of the ISV's clouds.
     */
    private static DynamicObject[] getCloudInfosByNumber(List<String> cloudNumberList) {
        String isvCode = MetaDataOperationUtil.getIsv();
        String selectFields = "id,number,name,isv,modifydate,createdate";
        QFilter qViewFilter = new QFilter("isv", "=", isvCode);
        // With a non-empty list, only clouds whose number is in it are loaded.
        if (cloudNumberList != null && cloudNumberList.size() > 0) {
            qViewFilter.and(new QFilter("number", "in", cloudNumberList));
        }
        return BusinessDataServiceHelper.load("bos_devportal_bizcloud", selectFields, new QFilter[] { qViewFilter });
    }

    /**
     * The filter built is isv AND (number in apps OR bizcloud in cloud ids). For apps [a1] and
     * cloud ids [10], app a1 and every app of cloud 10 are loaded.
     */
    private static DynamicObject[] getAppInfosById(List<String> appNumberList, List<String> cloudIdAllAppControlList) {
        String isvCode = MetaDataOperationUtil.getIsv();
        String selectFields = "id, number,name,bizcloud,modifydate,createdate";
        QFilter qViewFilter = new QFilter("isv", "=", isvCode);
        QFilter qfilter = null;
        if (appNumberList != null && appNumberList.size() > 0) {
            qfilter = new QFilter("number", "in", appNumberList);
        }
        if (cloudIdAllAppControlList != null && cloudIdAllAppControlList.size() > 0) {
            QFilter qfilterCloud = new QFilter("bizcloud", "in", cloudIdAllAppControlList);
            // When both lists are present, the two conditions are joined with OR before being
            // ANDed with the ISV filter.
            if (qfilter != null) {
                qfilter = qfilter.or(qfilterCloud);
            } else {
                qfilter = qfilterCloud;
            }
        }
        // When both lists are empty, only the ISV filter applies and every app of the ISV is
        // loaded.
        if (qfilter != null) {
            qViewFilter.and(qfilter);
        }
        return BusinessDataServiceHelper.load("bos_devportal_bizapp", selectFields, new QFilter[] { qViewFilter });
    }

    /**
     * Apps are matched on the cloud's number through the bizcloud reference, limited to the
     * current ISV.
     */
    private static DynamicObject[] getAppInfosByCloudNumber(String cloudNumber) {
        String isvCode = MetaDataOperationUtil.getIsv();
        String selectFields = "id, number,name,bizcloud,modifydate,createdate";
        QFilter qViewFilter = new QFilter("isv", "=", isvCode);
        qViewFilter.and(new QFilter("bizcloud.number", "=", cloudNumber));

        return BusinessDataServiceHelper.load("bos_devportal_bizapp", selectFields, new QFilter[] { qViewFilter });
    }

    /**
     * Returns the single app row of the current ISV with this number, or null.
     */
    private static DynamicObject getAppInfosByNumber(String appNumber) {
        String isvCode = MetaDataOperationUtil.getIsv();
        String selectFields = "id, number,name,bizcloud,modifydate,createdate";
        QFilter qViewFilter = new QFilter("isv", "=", isvCode);
        qViewFilter.and(new QFilter("number", "=", appNumber));

        return BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", selectFields,
                new QFilter[] { qViewFilter });
    }

    /**
     * Builds MetaType entries with id, name, number and version of forms for
     * getVersionCompareFromApp to match by number.
     */
    private static List<MetaType> getPageInfoByAppNumber(String appNumber) {
        String isvCode = MetaDataOperationUtil.getIsv();
        QFilter qFilter = new QFilter("isv", "=", isvCode);
        // The app filter applies to the unit relation dataset, and the ISV filter applies to the
        // form dataset.
        QFilter qFilterApp = new QFilter("bizapp.number", "=", appNumber);
        String formFields = "id,number,name,modifydate,modifierid,version,createdate";
        String unitFormFields = "bizapp,bizunit,form";
        List<MetaType> metaTypes = new ArrayList<>();

        // 动态表单编码和名称
        try (DataSet unitFormDataSet = QueryServiceHelper.queryDataSet("bos_devportal_unitrelform",
                "bos_devportal_unitrelform", unitFormFields, new QFilter[] { qFilterApp }, "form asc");
                DataSet formDataSet = QueryServiceHelper.queryDataSet("bos_formmeta", "bos_formmeta", formFields,
                        new QFilter[] { qFilter }, "modifydate desc");
                DataSet result = unitFormDataSet.join(formDataSet, JoinType.RIGHT).on("form", "id")
                        .select(new String[] { "bizapp", "bizunit", "form" },
                                new String[] { "id", "number", "name", "modifydate", "modifierid", "version",
                                        "createdate" })
                        .finish()
                        .orderBy(new String[] { "modifydate desc" });) {
            // The right join keeps every row of the form dataset, paired with relation rows where
            // form equals id. try-with-resources closes all three datasets after reading.
            for (Row row : result) {
                MetaType metaType = new MetaType();
                metaType.setId(row.getString("id"));
                metaType.setName(row.getString("name"));
                metaType.setNumber(row.getString("number"));
                metaType.setVersion(row.getString("version"));
                metaTypes.add(metaType);
            }
        }
        return metaTypes;
    }

    /**
     * Loads one bos_formmeta row whose number matches, with id, number and version, or returns
     * null when none exists.
     */
    private static DynamicObject getPageInfoByNumber(String number) {
        String isvCode = MetaDataOperationUtil.getIsv();
        new QFilter("isv", "=", isvCode);
        QFilter qFilterApp = new QFilter("number", "=", number);
        String formFields = "id,number,version";

        // 动态表单编码和版本
        return BusinessDataServiceHelper.loadSingle("bos_formmeta", formFields,
                new QFilter[] { qFilterApp });
    }

    /**
     * 获取元数据版本
     *
     * @param xml      deploymentMeta对应的xml
     * @param metaType 元数据类型
     * @return 元数据版本(云，应用为ModifyDate或CreateDate，元数据为Version)
     */
    private static Long getMetaVersion(String xml, String metaType) {
        // Only the first match of the tag is used. The tag must hold digits only, with no
        // attributes or spaces, or it will not match.
        String regex = null;
        switch (metaType) {
            case KEY_CLOUD:
            case KEY_APP: {
                String version = null;
                // ModifyDate is preferred for clouds and apps. CreateDate is used only when no
                // ModifyDate tag is found.
                regex = "<ModifyDate>\\d+</ModifyDate>";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(xml);
                if (matcher.find()) {
                    // replaceAll strips the tag text and leaves the digits, so
                    // "<ModifyDate>123</ModifyDate>" becomes "123".
                    version = matcher.group(0).replaceAll("\\D+", "");
                } else {
                    regex = "<CreateDate>\\d+</CreateDate>";
                    Pattern patternCreateDate = Pattern.compile(regex);
                    Matcher matcherCreateDate = patternCreateDate.matcher(xml);
                    if (matcherCreateDate.find()) {
                        version = matcherCreateDate.group(0).replaceAll("\\D+", "");
                    } else {
                        throw new NoFoundMetaException(
                                ResManager.loadKDString("未找到对应的元数据", "DcsModelUtil_21", "dcs-dcsplat-common"));
                    }
                }
                // The digits are parsed as a long. A value too large for long throws
                // NumberFormatException.
                return Long.parseLong(version);
            }
            case KEY_META:
                regex = "<Version>\\d+</Version>";
                // 正则表达式
                Pattern patternVersion = Pattern.compile(regex);
                Matcher matcherVersion = patternVersion.matcher(xml);
                if (matcherVersion.find()) {
                    // "<Version>42</Version>" gives 42. A form without a Version tag raises
                    // NoFoundMetaException.
                    String version = matcherVersion.group(0).replaceAll("\\D+", "");
                    return Long.parseLong(version);
                } else {
                    throw new NoFoundMetaException(
                            ResManager.loadKDString("未找到对应的元数据", "DcsModelUtil_21", "dcs-dcsplat-common"));
                }
            default:
                throw new ParameterException(ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17",
                        "dcs-dcsplat-common"));
        }
    }

    /**
     * Shared by getMetaXml for apps and forms. It resolves and pulls the project, then returns the
     * main file and its language files as a JSON DeployFile list.
     */
    @SuppressWarnings("all")
    private static String getDeployFileByNumber(String number, String cloudNumber, String appNumber, String suffix,
            GitLabLoginInfo gitLabLoginInfo) throws Exception {
        RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        // 拉取仓库
        MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(), relatedProjectInfo.getBranchName(),
                relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
        String appPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(), cloudNumber, appNumber);
        // For an app the suffix is "app" and for a form "dym". Language files ending in x are
        // collected with the main file.
        List<File> fileListApp = getFileListByNumber(appPath, number, suffix);
        if (fileListApp.size() > 0) {
            List<DeployFile> deployFileList = getDeployFileList(fileListApp);
            return SerializationUtils.toJsonString(deployFileList);
        }
        throw new NoFoundMetaException(
                ResManager.loadKDString("未找到对应文件", "DcsModelUtil_23", "dcs-dcsplat-common"));
    }

    /**
     * Pairs each file's name with its content, keeping list order, which puts language files
     * before the main file.
     */
    private static List<DeployFile> getDeployFileList(List<File> fileList) throws Exception {
        List<DeployFile> deployFileList = new ArrayList<>(1);
        for (File file : fileList) {
            String content = MetaOperationUtil.getContent(file);
            DeployFile deployFile = new DeployFile(file.getName(), content);
            deployFileList.add(deployFile);
        }
        return deployFileList;
    }

    /**
     * 根据传递的旧云编码和项目信息，修改云文件夹和datamodel.xml文件。
     *
     * @param oldNumber             旧云编码
     * @param newNumber             新云编码
     * @param relatedProjectInfo    项目信息
     */
    private static void modifyCloudPath(String oldNumber, String newNumber, RelatedProjectInfo relatedProjectInfo) {
        // Folder names under datamodel are cloud numbers, so renaming the folder renames the cloud
        // in the repository.
        String gitPath = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName());
        File oldNumberFile = new File(gitPath + "datamodel" + File.separator + oldNumber);
        File newNumberFile = new File(gitPath + "datamodel" + File.separator + newNumber);
        // When the old folder is missing, nothing happens and no exception is raised.
        if (oldNumberFile.exists() && oldNumberFile.isDirectory()) {
            boolean result = oldNumberFile.renameTo(newNumberFile);
            if (!result) {
                throw new FliePathErrorException(
                        ResManager.loadKDString("文件夹重命名失败", "DcsModelUtil_24", "dcs-dcsplat-common"));
            } else {
                // datamodel.xml is rewritten only after a successful rename, inside the new
                // folder.
                MetaOperationUtil.modifyCloudDataModelXml(newNumber, newNumberFile.getPath());
            }
        }
    }

    /**
     * 修改应用路径及数据模型XML文件中的应用编码。
     *
     * @param relatedProjectInfo 相关项目信息
     * @param cloudNumber        云编码
     * @param oldNumber          旧应用编码
     * @param newNumber          新应用编码
     */
    private static void modifyAppPath(RelatedProjectInfo relatedProjectInfo, String cloudNumber, String oldNumber,
            String newNumber) {

        // App files sit under datamodel/<cloud>/1.5/main/<app>/, with the path segments used as
        // they stand.
        String gitPath = MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName());
        // 修改应用xml编码
        File oldSqlXmlFile = new File(gitPath + "datamodel" + File.separator + cloudNumber + File.separator
                + "1.5" + File.separator + "main" + File.separator
                + oldNumber + File.separator + oldNumber + ".xml");
        // Both paths point inside the old app folder, because the XML is renamed before the folder
        // is moved.
        File newSqlXmlFile = new File(gitPath + "datamodel" + File.separator + cloudNumber + File.separator
                + "1.5" + File.separator + "main" + File.separator
                + oldNumber + File.separator + newNumber + ".xml");
        if (oldSqlXmlFile.exists() && oldSqlXmlFile.isFile()) {
            // Any file already at the target name is deleted so that renameTo can succeed.
            if (newSqlXmlFile.exists()) {
                newSqlXmlFile.delete();
            }
            boolean result = oldSqlXmlFile.renameTo(newSqlXmlFile);
            if (!result) {
                throw new FliePathErrorException(
                        ResManager.loadKDString("文件xml重命名失败", "DcsModelUtil_25", "dcs-dcsplat-common"));
            }
        }

        // After the XML rename, the whole app folder is renamed from the old number to the new
        // one.
        File oldNumberFile = new File(
                gitPath + "datamodel" + File.separator + cloudNumber + File.separator + "1.5" + File.separator + "main"
                        + File.separator + oldNumber);
        File newNumberFile = new File(
                gitPath + "datamodel" + File.separator + cloudNumber + File.separator + "1.5" + File.separator + "main"
                        + File.separator + newNumber);
        // A missing old folder is skipped silently. A failed rename throws FliePathErrorException.
        if (oldNumberFile.exists() && oldNumberFile.isDirectory()) {
            boolean result = oldNumberFile.renameTo(newNumberFile);
            if (!result) {
                throw new FliePathErrorException(
                        ResManager.loadKDString("文件夹重命名失败", "DcsModelUtil_24", "dcs-dcsplat-common"));
            }

        }
        // The app entry in the cloud's datamodel.xml is changed last, after both renames.
        String datamodelXmlPath = gitPath + "datamodel" + File.separator + cloudNumber;
        // 修改datamodel中appnumber
        MetaOperationUtil.modifyAppNumberDataModelXml(oldNumber, newNumber, cloudNumber, datamodelXmlPath);

    }

    /**
     * 修改文件编码
     *
     * @param filePath       文件路径
     * @param oldNumber      旧编码
     * @param newNumber      新编码
     * @param suffix         文件后缀名
     * @param fileNameCommit 提交文件名集合
     */
    private static void modifyFileNumber(String filePath, String oldNumber, String newNumber, String suffix,
            List<String> fileNameCommit) {
        // The list holds the language files first and then the main file when present. A missing
        // file is only logged.
        List<File> oldFileList = getFileListByNumber(filePath, oldNumber, suffix);
        for (File oldFile : oldFileList) {
            if (oldFile.exists() && oldFile.isFile()) {
                // 文件名称
                String fileName = oldFile.getPath().substring(oldFile.getPath().lastIndexOf(File.separator) + 1);
                // The old name is queued as well as the new one, so the commit list covers both
                // sides of the rename.
                fileNameCommit.add(fileName);
                // 文件名修改
                String newFileName = newNumber + fileName.substring(fileName.indexOf("."));
                // The new name is newNumber plus everything from the first dot of the old name.
                // "Form1.L.dymx" becomes "Form2.L.dymx" and "Form1.dym" becomes "Form2.dym".
                fileNameCommit.add(newFileName);
                File newFile = new File(filePath + File.separator + newFileName);
                // An existing target is deleted first so the rename can replace it. A failed
                // rename throws FliePathErrorException.
                if (newFile.exists()) {
                    newFile.delete();
                }
                boolean flag = oldFile.renameTo(newFile);
                if (!flag) {
                    throw new FliePathErrorException(
                            ResManager.loadKDString("文件重命名失败", "DcsModelUtil_26", "dcs-dcsplat-common"));
                }
            } else {
                logger.info("修改元数据文件名，不存在该文件" + oldFile.getPath());
            }
        }
    }

    /**
     * 遍历指定文件夹下的所有文件，并将文件名加入列表中。
     *
     * @param fileList  文件名列表
     * @param metaPath  要遍历的文件夹路径
     */
    private static void addAllAppMeta(List<String> fileList, String metaPath) {
        // Removing "<sep>metadata<sep>" turns a metadata path into the app folder. If metaPath
        // were "/r/app1/metadata/", the folder would be "/r/app1".
        File appFile = new File(metaPath.replace(File.separator + "metadata" + File.separator, ""));
        if (appFile.exists() && appFile.isDirectory()) {
            for (File file : Objects.requireNonNull(appFile.listFiles())) {
                if (file.isDirectory()) {
                    listAllFiles(file, fileList);
                } else {
                    // Only bare file names are collected, so equal names in different subfolders
                    // are queued more than once.
                    fileList.add(file.getName());
                }
            }
        }
    }

    /**
     * 递归列出指定文件夹中的所有文件，并将文件名加入列表中。
     *
     * @param file      指定文件夹
     * @param fileList  文件名列表
     */
    private static void listAllFiles(File file, List<String> fileList) {
        // A depth-first walk. A null listFiles() result, from a non-folder or an I/O error, is
        // skipped.
        File[] fList = file.listFiles();
        if (fList != null) {
            for (File f : fList) {
                if (f.isDirectory()) {
                    listAllFiles(f, fileList);
                } else {
                    fileList.add(f.getName());
                }
            }
        }
    }

    /**
     * 根据传递的文件路径、文件编码和后缀名，获取该编码的主文件及其语言文件(后缀加x)。
     *
     * @param dir    文件路径
     * @param number 文件编码号码
     * @param suffix 文件后缀
     * @return 符合条件的文件List
     */
    private static List<File> getFileListByNumber(String dir, String number, String suffix) {
        // Language files are matched by a case-insensitive "<number>." prefix and the exact ending
        // ".<suffix>x". The main file is added last by exact name.
        List<File> fileList = new ArrayList<>(1);
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isDirectory()) {
            for (File file : dirFile.listFiles()) {
                // For number "F1" and suffix "dym", "f1.L.dymx" matches while "F10.L.dymx" does
                // not, because the prefix includes the dot.
                if (file.getName().toUpperCase().startsWith(number.toUpperCase() + ".")
                        && file.getName().endsWith("." + suffix + "x")) {
                    fileList.add(file);
                }
            }
        }
        // 主文件存在则加入列表
        File file = new File(dir + number + "." + suffix);
        // The main file path is dir + number + "." + suffix with no separator added, so dir must
        // already end with one.
        if (file.exists()) {
            fileList.add(file);
        }
        return fileList;
    }

    /**
     * Returns the check-out holder's name and email, or null when the item is not checked out. A
     * failed remote call throws.
     */
    public static DcsLoginUserInfo checkOutUserInfo(String number, String metaType, String cloudNumber,
            String appNumber) throws Exception {
        GitLabLoginInfo gitLabLoginInfo = checkLogin();
        RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        // 获取签出人信息
        CheckOutRequest request = new CheckOutRequest();
        MetaDataOperationUtil.getRequestBody(request);
        request.setProjectId(relatedProjectInfo.getProjectId());
        request.setMetadataType(metaType);
        request.setCheckOutNumber(number);
        CustomApiResult<String> memberInfoResult = DcsApiRequestUtil.getCheckOutMemberInfo(request);
        if (!memberInfoResult.isStatus()) {
            throw new Exception(memberInfoResult.getMessage());
        }

        // 返回的data为当前签出人信息，如果没有被签出，则data为null；如果该元数据被签出,则data为签出人信息。
        if (memberInfoResult.getData() != null) {
            // The remote data is the holder's MemberInfo as JSON. Only the name and email are
            // copied.
            MemberInfo memberInfo = SerializationUtils.fromJsonString(
                    memberInfoResult.getData(), MemberInfo.class);
            DcsLoginUserInfo userInfo = new DcsLoginUserInfo();
            userInfo.setDcsName(memberInfo.getMemberName());
            userInfo.setGitEmail(memberInfo.getMemberEMail());

            return userInfo;
        }
        return null;
    }

    /**
     * Writes repository content into the local database, first the requested item and then its
     * parents.
     */
    @SuppressWarnings("all")
    public static void pullMetaDataFromGit(String number, String metaType, String cloudNumber, String appNumber)
            throws Exception {
        // 登录检验
        checkLogin();

        switch (metaType) {
            case KEY_CLOUD:
                // Only pullCloudData skips a missing item quietly. Apps and forms not in the
                // repository throw NoFoundMetaException.
                pullCloudData(number);
                break;
            case KEY_APP:
                pullAppData(number, cloudNumber);
                break;

            case KEY_META:
                pullMetaData(number, cloudNumber, appNumber);
                break;

            default:
                throw new ParameterException(ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17",
                        "dcs-dcsplat-common"));
        }
    }

    /**
     * Each cloud file from the repository is passed to MetadataDao.deployCloud in list order.
     */
    @SuppressWarnings("all")
    public static void pullCloudData(String cloudNumber) throws Exception {
        // 获取云对应的xml内容
        try {
            String cloudXmlStr = getMetaXml(cloudNumber, KEY_CLOUD, null, null);
            Gson gson = new Gson();
            List<DeployFile> deployFileList = gson.fromJson(cloudXmlStr, new TypeToken<List<DeployFile>>() {
            }.getType());

            for (DeployFile deployFile : deployFileList) {
                MetadataDao.deployCloud(deployFile.getFileContent());
            }
        } catch (NoFoundMetaException e) {
            // A cloud missing from every repository is only logged, so an app or form pull still
            // succeeds without it.
            logger.info("pullCloudData未找到编码：" + cloudNumber);
        }
    }

    /**
     * The app's files are deployed first and then its cloud. getMetaXml logs in and pulls again
     * for each level.
     */
    @SuppressWarnings("all")
    public static void pullAppData(String appNumber, String cloudNumber) throws Exception {
        // 获取应用及上级云对应的xml内容
        String appXmlStr = getMetaXml(appNumber, KEY_APP, cloudNumber, null);
        Gson gson = new Gson();
        List<DeployFile> deployFileList = gson.fromJson(appXmlStr, new TypeToken<List<DeployFile>>() {
        }.getType());

        for (DeployFile deployFile : deployFileList) {
            MetadataDao.deployAppMetadata(deployFile.getFileContent(), null);
        }

        // The cloud is deployed after its app, so the child level is always written first.
        pullCloudData(cloudNumber);
    }

    /**
     * The form's files are deployed first, then the app and then the cloud through pullAppData.
     */
    @SuppressWarnings("all")
    public static void pullMetaData(String number, String cloudNumber, String appNumber) throws Exception {
        // 获取元数据及上级应用对应的xml内容
        String metaXmlStr = getMetaXml(number, KEY_META, cloudNumber, appNumber);
        Gson gson = new Gson();
        List<DeployFile> deployFileList = gson.fromJson(metaXmlStr, new TypeToken<List<DeployFile>>() {
        }.getType());

        for (DeployFile deployFile : deployFileList) {
            MetadataDao.deployMetadata(deployFile.getFileContent(), null, null);
        }

        // pullAppData gets the app number as its number, which getMetaXml also uses as the
        // folder's app number.
        pullAppData(appNumber, cloudNumber);
    }

    /**
     * checkIn uses this to decide whether a parent app or cloud must be checked in too. A form
     * always reports false.
     */
    public static boolean checkMetaExistGit(String number, String metaType, String cloudNumber, String appNumber)
            throws Exception {
        GitLabLoginInfo gitLabLoginInfo = checkLogin();

        switch (metaType) {
            case KEY_CLOUD:
                return checkCloudExistGit(number, gitLabLoginInfo);

            case KEY_APP:
                return checkAppExistGit(number, cloudNumber, gitLabLoginInfo);
            case KEY_META:
                // 元数据不做校验
                return false;
            default:
                throw new ParameterException(ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17",
                        "dcs-dcsplat-common"));
        }
    }

    /**
     * Each project of the cloud is pulled in turn until one app folder is found holding
     * <cloud>.cld.
     */
    @SuppressWarnings("all")
    private static boolean checkCloudExistGit(String cloudNumber, GitLabLoginInfo gitLabLoginInfo)
            throws Exception {
        List<RelatedProjectInfo> relatedProjectInfoAllList = getProjectByCloud(null, cloudNumber, gitLabLoginInfo);
        for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoAllList) {
            MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName(),
                    relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
            // 获取该云下还有多少不同的应用

            File fileDatamodel = new File(MetaOperationUtil.getProjectGitPath(relatedProjectInfo.getProjectNumber(),
                    relatedProjectInfo.getBranchName()) + "datamodel" + File.separator + cloudNumber
                    + File.separator + "datamodel.xml");
            // 获取应用编码list
            List<String> appNumberList = MetaDataOperationUtil.getAppNumberListFromDatamodel(fileDatamodel);
            for (String appNumberCloud : appNumberList) {
                String cloudPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                        relatedProjectInfo.getBranchName(), cloudNumber, appNumberCloud);
                // One app folder holding the cloud file is enough for true. If no project has one,
                // the result is false.
                File fileCloud = new File(cloudPath + cloudNumber + ".cld");
                if (fileCloud.exists()) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Checks for <app>.app in the app's own metadata folder after pulling its project.
     */
    private static boolean checkAppExistGit(String appNumber, String cloudNumber, GitLabLoginInfo gitLabLoginInfo)
            throws Exception {
        RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(),
                relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
        String appPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(), cloudNumber, appNumber);
        File fileMeta = new File(appPath + File.separator + appNumber + ".app");
        if (fileMeta.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Same check as checkAppExistGit but for <number>.dym in the app's metadata folder.
     */
    private static boolean checkMetaExist(String number, String cloudNumber, String appNumber,
            GitLabLoginInfo gitLabLoginInfo) throws Exception {
        RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, gitLabLoginInfo);
        MetaOperationUtil.pullGitByProject(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(),
                relatedProjectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
        String appPath = MetaOperationUtil.getMetaDataPath(relatedProjectInfo.getProjectNumber(),
                relatedProjectInfo.getBranchName(), cloudNumber, appNumber);
        File fileMeta = new File(appPath + File.separator + number + ".dym");
        return fileMeta.exists();

    }

    /**
     * Returns the service's check-out record parsed into a CheckOutRequest, used by checkIn to get
     * the branch. null or empty data means no record.
     */
    private static CheckOutRequest getCheckOutInfo(Long projectId, String cloudNumber, String appNumber, String number,
            String metaType) throws Exception {
        CheckOutRequest checkOutRequest = new CheckOutRequest();
        checkOutRequest.setCheckOutAppNumber(appNumber);
        checkOutRequest.setCheckOutCloudNumber(cloudNumber);
        checkOutRequest.setCheckOutNumber(number);
        checkOutRequest.setMetadataType(metaType);
        checkOutRequest.setProjectId(projectId);
        MetaDataOperationUtil.getRequestBody(checkOutRequest);
        CustomApiResult<String> result = DcsApiRequestUtil.getCheckOutInfo(checkOutRequest);
        // A failed status becomes a RuntimeException carrying the service message.
        if (result.isStatus()) {
            if (result.getData() != null && result.getData().length() > 0) {
                return SerializationUtils.fromJsonString(result.getData(),
                        CheckOutRequest.class);
            } else {
                return null;
            }

        } else {
            throw new RuntimeException(result.getMessage());
        }
    }

    /**
     * Lists the projects holding a cloud or an app, with only approved members. Other metaType
     * values throw ParameterException.
     */
    public static List<DcsProject> getProjectListByCloudAppNumber(String number, String metaType, String cloudNumber) {
        GitLabLoginInfo gitLabLoginInfo = checkLogin();

        List<DcsProject> projectList = new ArrayList<>();
        List<RelatedProjectInfo> relatedProjectInfoAllList = new ArrayList<>(1);
        switch (metaType) {
            case KEY_CLOUD:
                relatedProjectInfoAllList = getProjectByCloud(null, number, gitLabLoginInfo);
                break;
            case KEY_APP:
                relatedProjectInfoAllList.add(getProjectByApp(null, cloudNumber, number, gitLabLoginInfo));
                break;
            default:
                throw new ParameterException(
                        ResManager.loadKDString("metaType参数错误", "DcsModelUtil_17", "dcs-dcsplat-common"));
        }
        // 遍历项目集合
        if (relatedProjectInfoAllList.size() > 0) {
            // Both lookup helpers throw instead of giving an empty result, so this loop always has
            // at least one project.
            for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoAllList) {
                DcsProject dcsProject = new DcsProject();
                dcsProject.setProjectName(relatedProjectInfo.getProjectName());
                dcsProject.setProjectNumber(relatedProjectInfo.getProjectNumber());
                dcsProject.setGitRepository(relatedProjectInfo.getWarehouseUrl());
                List<MemberDcsInfo> memberList = new ArrayList<>(1);
                for (MemberInfo memberInfo : relatedProjectInfo.getMemberInfoList()) {
                    if ("1".equals(memberInfo.getUserCheckStatus())) {
                        MemberDcsInfo memberDcsInfo = new MemberDcsInfo();
                        memberDcsInfo.setMemberEmail(memberInfo.getMemberEMail());
                        memberDcsInfo.setMemberName(memberInfo.getMemberName());
                        memberList.add(memberDcsInfo);
                    }
                }

                dcsProject.setMemberList(memberList);
                projectList.add(dcsProject);
            }
            return projectList;
        }
        return null;

    }

    /**
     * Every caller passes null for the list, and
     * MetaDataOperationUtil.getProjectByControlScopeUncheckUser is given that null as it stands.
     */
    private static RelatedProjectInfo getProjectByApp(List<RelatedProjectInfo> projectInfoList, String cloudNumber,
            String appNumber,
            GitLabLoginInfo gitLabLoginInfo) {

        // 获取云和应用所属的项目
        RelatedProjectInfo relatedProjectInfo = MetaDataOperationUtil.getProjectByControlScopeUncheckUser(
                projectInfoList,
                cloudNumber,
                appNumber);
        if (relatedProjectInfo == null) {
            throw new ProjectNoFoundException(ResManager
                    .loadKDString("未找到关联的项目。", "DcsModelUtil_29", "dcs-dcsplat-common"));
        } else {
            // The user must be a member with check status "1" and an email that matches ignoring
            // case, or NoPermissionException is thrown.
            if (relatedProjectInfo.getMemberInfoList().stream()
                    .noneMatch(u -> gitLabLoginInfo.getUser().equalsIgnoreCase(u.getMemberEMail())
                            && "1".equals(u.getUserCheckStatus()))) {
                throw new NoPermissionException(ResManager
                        .loadKDString("当前用户无权访问。", "DcsModelUtil_35", "dcs-dcsplat-common"));
            }
        }
        return relatedProjectInfo;
    }

    /**
     * Returns every project holding the cloud. The user must be an approved member of all of them.
     */
    private static List<RelatedProjectInfo> getProjectByCloud(List<RelatedProjectInfo> projectInfoList,
            String cloudNumber,
            GitLabLoginInfo gitLabLoginInfo) {

        // 获取云所属的所有项目
        List<RelatedProjectInfo> relatedProjectInfoAllList = MetaDataOperationUtil.getProjectByCloudProject(
                projectInfoList,
                cloudNumber);

        // A single project where the user is not an approved member fails the whole call. An empty
        // or null result throws ProjectNoFoundException.
        if (relatedProjectInfoAllList != null && relatedProjectInfoAllList.size() != 0) {
            for (RelatedProjectInfo relatedProjectInfo : relatedProjectInfoAllList) {
                if (relatedProjectInfo.getMemberInfoList().stream()
                        .noneMatch(u -> gitLabLoginInfo.getUser().equalsIgnoreCase(u.getMemberEMail())
                                && "1".equals(u.getUserCheckStatus()))) {
                    throw new NoPermissionException(ResManager
                            .loadKDString("当前用户无权访问。", "DcsModelUtil_35", "dcs-dcsplat-common"));
                }
            }
        } else {
            throw new ProjectNoFoundException(ResManager
                    .loadKDString("未找到关联的项目。", "DcsModelUtil_29", "dcs-dcsplat-common"));
        }
        return relatedProjectInfoAllList;

    }

    /**
     * 校验邮箱格式是否正确
     *
     * @param email 邮箱
     * @return boolean 是否正确
     */
    private static boolean validate(String email) {
        // The pattern is compiled on each call and must match the whole string, not just a part of
        // it.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 加密
     *
     * @param content 需要加密的原文
     * @return 加密后的密文
     * @throws Exception 异常
     */
    private static String encrypt(String content) throws Exception {
        // The key is read from a system parameter and passed with the text to AesUtil.encrypt.
        // login treats an empty result as a failure.
        String key = SysParamsUtil.getValue("secret_key");
        return AesUtil.encrypt(content, key);
    }

    /**
     * 判断应用下是否有元数据被签出
     * 
     * @param cloudNumber 云编码
     * @param appNumber   应用编码
     * @return true：有人签出，false：无人签出
     */
    public static boolean hasCheckOutByApp(String cloudNumber, String appNumber) {
        // Failures of every kind, including not logged in, no project, no permission or a failed
        // remote call, are logged and rethrown as one RuntimeException with a localized message
        // and the original cause.
        try {
            // 1.获取云和应用所属的项目
            RelatedProjectInfo relatedProjectInfo = getProjectByApp(null, cloudNumber, appNumber, checkLogin());

            // 2.获取该项目下该应用的签出清单
            CheckOutExistByAppRequest request = new CheckOutExistByAppRequest();
            request.setProjectId(relatedProjectInfo.getProjectId());
            request.setAppNumber(appNumber);
            MetaDataOperationUtil.getRequestBody(request);
            CustomApiResult<String> result = DcsApiRequestUtil.getCheckOutListByApp(request);
            if (!result.isStatus()) {
                throw new RuntimeException(result.getMessage());
            }

            // 3.判断是否有人签出
            List<CheckOutObject> checkOutList = SerializationUtils.fromJsonStringToList(result.getData(),
                    CheckOutObject.class);
            // A null or empty check-out list means nobody has checked out anything in this app.
            return checkOutList != null && !checkOutList.isEmpty();
        } catch (Exception e) {
            logger.error("获取应用签出列表失败", e);
            throw new RuntimeException(
                    ResManager.loadKDString("获取应用签出列表失败", "DcsModelUtil_36", "dcs-dcsplat-common"), e);
        }
    }
}
