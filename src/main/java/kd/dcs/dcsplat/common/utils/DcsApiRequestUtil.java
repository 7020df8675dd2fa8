/*
 * Sends signed requests to a remote dcsplat open API and returns each answer as a CustomApiResult
 * of String. Every public endpoint method hands its request object to doApiRequest, either
 * directly with a full path or through requestHttp, which prepends the shared pbmg base path.
 * doApiRequest reads the environment type, loads the matching credential and URL-prefix parameters
 * into the static fields, serializes the request with fastjson and sends it through
 * OpenApiSignAuthUtil, then localizes any non-blank message. The two helpers at the end build a
 * request, call an endpoint and decode the returned JSON data into Java lists.
 */
package kd.dcs.dcsplat.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.security.model.EncryptionEnum;
import kd.dcs.dcsplat.common.constant.DcsApiResponseEnum;
import kd.dcs.dcsplat.common.model.testreport.LastTestReportInfo;
import kd.dcs.dcsplat.common.model.testreport.ReportInfoRequest;
import kd.dcs.dcsplat.common.model.testreport.RequireRequest;
import kd.dcs.dcsplat.common.model.testreport.TestReportRequest;
import kd.dcs.dcsplat.common.openapi.sdk.auth.signauth.OpenApiSignAuthUtil;
import kd.dcs.dcsplat.common.openapi.sdk.auth.signauth.SignAuthParamDto;
import kd.dcs.dcsplat.common.request.AcknowledgeApiRequest;
import kd.dcs.dcsplat.common.request.BuildProject;
import kd.dcs.dcsplat.common.request.BuildVersionRequest;
import kd.dcs.dcsplat.common.request.CheckOutExistByAppRequest;
import kd.dcs.dcsplat.common.request.CheckOutRequest;
import kd.dcs.dcsplat.common.request.DcsModLogRequest;
import kd.dcs.dcsplat.common.request.GetCustomValueRequest;
import kd.dcs.dcsplat.common.request.GetEnvVersionRequest;
import kd.dcs.dcsplat.common.request.ModifyNumberRequest;
import kd.dcs.dcsplat.common.request.ModifyProjectBranchRequst;
import kd.dcs.dcsplat.common.request.PartBuildParam;
import kd.dcs.dcsplat.common.request.PartBuildVersionParam;
import kd.dcs.dcsplat.common.request.PushLadder;
import kd.dcs.dcsplat.common.request.PushMetaDataRequest;
import kd.dcs.dcsplat.common.request.QueryPatchListRequest;
import kd.dcs.dcsplat.common.request.QueryPatchUrlRequest;
import kd.dcs.dcsplat.common.request.QueryPushRecordRequest;
import kd.dcs.dcsplat.common.request.QueryRelateProject;
import kd.dcs.dcsplat.common.request.RelateProject;
import kd.dcs.dcsplat.common.request.RelateProjectListRequest;
import kd.dcs.dcsplat.common.request.RequestBody;
import kd.dcs.dcsplat.common.request.SendLogRequest;
import kd.dcs.dcsplat.common.request.TestReportStatusRequest;
import kd.dcs.dcsplat.common.response.CheckOutObject;

public class DcsApiRequestUtil {

    /**
     * Used only by the logged build and patch wrappers and by the checked-out list helper.
     */
    private static final Log logger = LogFactory.getLog(DcsApiRequestUtil.class);

    /**
     * Public and static, so they hold whatever doApiRequest loaded on its latest call; each call
     * overwrites all four before signing, so a value set from outside lasts only until the next
     * request.
     */
    public static String bosPublickBase64Key;
    public static String openApiSign;
    public static String appSecret;
    public static String urlPrefix;

    /**
     * Paths relative to /kapi/v2/pbmg/dcsplat/, passed as the method argument of requestHttp
     * rather than straight to doApiRequest.
     */
    private static final String QUERYPROJECT = "project/queryProject";

    private static final String GETRELATEDPROJECTS = "project/getRelatedProjects";

    private static final String GETDBRELATEDPROJECTS = "project/getDbRelatedProjects";

    private static final String RELATEPROJECT = "project/relateProject";

    private static final String CANCELRELATE = "project/cancelRelate";

    private static final String PARTBUILD = "build/partBuild";

    private static final String PARTBUILDVERSION = "build/partBuildIncludeVersion";

    private static final String PUSHTOGIT = "metadata/pushToGit";

    /**
     * Public, unlike the private relative paths above, so other classes can pass it to requestHttp
     * themselves.
     */
    public static final String PUSHPRIVATECLOUD = "patch/pushPrivateCloud";

    private static final String GITLOGIN = "login/gitLogin";

    public static final String GUIDEURL = "login/getGuideUrl";

    public static final String SENDLOG = "log/saveApiLog";

    public static final String SENDCSDLOG = "log/saveDcsModApiLog";

    /**
     * Like the other wrappers, declares Exception because failures in parameter loading, signing
     * or sending propagate unchanged; a result with a false status is returned, not thrown.
     */
    public static CustomApiResult<String> queryProject(RequestBody queryProject) throws Exception {
        return requestHttp(QUERYPROJECT, queryProject);
    }

    public static CustomApiResult<String> gitLogin(RequestBody requestBody) throws Exception {
        return requestHttp(GITLOGIN, requestBody);
    }
    public static CustomApiResult<String> getRelatedProjects(QueryRelateProject queryRelateProject) throws Exception {
        return requestHttp(GETRELATEDPROJECTS, queryRelateProject);
    }

    public static CustomApiResult<String> getDbRelatedProjects(RequestBody queryProject) throws Exception {
        return requestHttp(GETDBRELATEDPROJECTS, queryProject);
    }

    public static CustomApiResult<String> relateProject(RelateProject relateProject) throws Exception {
        return requestHttp(RELATEPROJECT, relateProject);

    }

    public static CustomApiResult<String> cancelRelate(RelateProject relateProject) throws Exception {
        return requestHttp(CANCELRELATE, relateProject);
    }

    public static CustomApiResult<String> partBuild(PartBuildParam partBuildParam) throws Exception {
        return requestHttp(PARTBUILD, partBuildParam);
    }

    public static CustomApiResult<String> partBuildVersion(PartBuildVersionParam partBuildParam) throws Exception {
        return requestHttp(PARTBUILDVERSION, partBuildParam);
    }

    public static CustomApiResult<String> pushToGit(PushMetaDataRequest pushToGitParam) throws Exception {
        return requestHttp(PUSHTOGIT, pushToGitParam);
    }

    /**
     * Passes null as the request object, so the body is whatever fastjson produces for null rather
     * than a JSON object.
     */
    public static CustomApiResult<String> getGuideUrl() throws Exception{
        return requestHttp(GUIDEURL, null);
    }

    public static CustomApiResult<String> sendLog(SendLogRequest sendLogRequest) throws Exception{
        return requestHttp(SENDLOG, sendLogRequest);
    }

    public static CustomApiResult<String> sendDcsModLog(DcsModLogRequest dcsModLogRequest) throws Exception{
        return requestHttp(SENDCSDLOG, dcsModLogRequest);
    }

    /**
     * Takes the same PushLadder type as pushLadder below but posts to patch/pushPrivateCloud
     * through requestHttp.
     */
    public static CustomApiResult<String> pushPrivateCloud(PushLadder pushLadder) throws Exception {
        return requestHttp(PUSHPRIVATECLOUD, pushLadder);
    }
    /**
     * Joins the relative path onto the pbmg base; for example QUERYPROJECT gives
     * /kapi/v2/pbmg/dcsplat/project/queryProject, and doApiRequest then puts urlPrefix in front.
     */
    public static CustomApiResult<String> requestHttp(String method, Object paramObj) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/" + method, paramObj);

    }

    private static CustomApiResult<String> doApiRequest(String url, Object paramObj) throws Exception {
        // Falls back to initEnvType when no type has been read yet; the type only decides which
        // parameter set is loaded below.
        String envType = SysParamsUtil.getEnvType();
        if (envType == null) {
            envType = SysParamsUtil.initEnvType();
        }
        // Only the exact, case-sensitive value galaxy_cg selects the keys ending in _cg; any other
        // type, null included after initialization, uses the unsuffixed keys.
        if ("galaxy_cg".equals(envType)) {
            bosPublickBase64Key = SysParamsUtil.getValue("bosPublickBase64Key_cg");
            openApiSign = SysParamsUtil.getValue("openApiSign_cg");
            appSecret = SysParamsUtil.getValue("appSecret_cg");
            urlPrefix = SysParamsUtil.getValue("urlPrefix_cg");
        } else {
            bosPublickBase64Key = SysParamsUtil.getValue("bosPublickBase64Key");
            openApiSign = SysParamsUtil.getValue("openApiSign");
            appSecret = SysParamsUtil.getValue("appSecret");
            urlPrefix = SysParamsUtil.getValue("urlPrefix");
        }
        // Arguments go in the order public key, app secret, sign, then the AES encryption id as a
        // Long; the DTO constructor decides which slot each fills, so keep this order when
        // editing.
        SignAuthParamDto params = new SignAuthParamDto(bosPublickBase64Key,appSecret, openApiSign, Long.valueOf(EncryptionEnum.AES.getId()));
        // Turns on the print flag of the sign-auth parameters; what gets printed is decided inside
        // OpenApiSignAuthUtil.
        params.setPrint(true);
        // The target is urlPrefix plus the absolute /kapi path, so a prefix that already ended in
        // that path would repeat it; the body is the fastjson text of paramObj and the data is
        // typed as String.
        CustomApiResult<String> result = OpenApiSignAuthUtil.sendSignApiRequest(JSON.toJSONString(paramObj), urlPrefix + url, String.class, params);
        // Null or blank messages are left untouched; any other message is replaced by what
        // DcsApiResponseEnum.convertToKDString makes of it.
        if(StringUtils.isNotBlank(result.getMessage())){
        	result.setMessage(DcsApiResponseEnum.convertToKDString(result.getMessage()));
        }
        // The status is not inspected here; callers such as getVersionList and the list helper
        // check isStatus themselves.
        return result;
    }

    /**
     * From here on, methods give doApiRequest the full absolute path instead of going through
     * requestHttp, and the first several write a start marker to the log before sending.
     */
    public static CustomApiResult<String> fullBuild(BuildProject buildProject) throws Exception {
        logger.info("------------------------fullBuild start");
        return doApiRequest("/kapi/v2/pbmg/dcsplat/build/fullBuild", buildProject);
    }

    public static CustomApiResult<String> getEvnVersion(GetEnvVersionRequest envVersionRequest) throws Exception {
        logger.info("------------------------getEvnVersion start");
        return doApiRequest("/kapi/v2/pbmg/dcsplat/build/getEvnVersion", envVersionRequest);
    }

    public static CustomApiResult<String> startBuild(BuildVersionRequest buildProject) throws Exception {
        logger.info("------------------------startBuild start");
        return doApiRequest("/kapi/v2/pbmg/dcsplat/build/startBuild", buildProject);
    }

    /* 推送补丁到阶梯版 */
    public static CustomApiResult<String> pushLadder(PushLadder pushLadder) throws Exception {
        logger.info("------------------------pushLadder start");
        return doApiRequest("/kapi/v2/pbmg/dcsplat/patch/pushLadder", pushLadder);
    }

    /* 查询补丁 */
    public static CustomApiResult<String> queryPatch(RelateProject relateProject) throws Exception {
        logger.info("------------------------queryPatch start");
        return doApiRequest("/kapi/v2/pbmg/dcsplat/patch/queryPatch", relateProject);
    }

    public static CustomApiResult<String> checkPrivateLink(RelateProject relateProject) throws Exception {
        logger.info("------------------------checkPrivateLink start");
        return doApiRequest("/kapi/v2/pbmg/dcsplat/patch/checkPrivateLink", relateProject);
    }

    public static CustomApiResult<String> queryLadderRelation(RelateProject relateProject) throws Exception {
        logger.info("------------------------queryLadderRelation start");
        return doApiRequest("/kapi/v2/pbmg/dcsplat/patch/queryLadderRelation", relateProject);
    }

    public static CustomApiResult<String> queryPatchList(QueryPatchListRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/patch/listPatch", request);
    }

    public static CustomApiResult<String> getPatchUrl(QueryPatchUrlRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/patch/getPatchUrl", request);
    }

    public static CustomApiResult<String> queryPublicPushRecord(QueryPushRecordRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/push/queryPublicPushRecord", request);
    }

    public static CustomApiResult<String> queryPrivatePushRecord(QueryPushRecordRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/push/queryPrivatePushRecord", request);
    }
    public static CustomApiResult<String> getCustomValue(GetCustomValueRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/login/getCustomValue", request);
    }

    public static CustomApiResult<String> getLastBuildLog(RelateProject request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/buildlog/getLastBuildLog", request);
    }

    public static CustomApiResult<String> queryReportById(ReportInfoRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/queryReport", request);
    }

    public static CustomApiResult<String> saveReportById(TestReportRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/saveReport", request);
    }

    public static CustomApiResult<String> getTestReportSwitch(RelateProject relateProject) throws  Exception{
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/getReportSwitch", relateProject);
    }

    public static CustomApiResult<String> getReportListByProjectId(RelateProject relateProject) throws  Exception{
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/getReportListByProjectId", relateProject);
    }

    public static CustomApiResult<String> changeTestReportStatus(TestReportStatusRequest testReportStatusRequest) throws Exception{
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/changeReportStatus", testReportStatusRequest);
    }

    public static CustomApiResult<String> getProjectRequireList(RequireRequest request) throws Exception{
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/getProjectRequireList", request);
    }

    /**
     * Despite the method name, posts a LastTestReportInfo to TestReport/getLastTestReport.
     */
    public static CustomApiResult<String> getLastRequireList(LastTestReportInfo request) throws Exception{
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/getLastTestReport", request);
    }

    public static CustomApiResult<String> getSystemConfig(RelateProject request) throws Exception{
        return doApiRequest("/kapi/v2/pbmg/dcsplat/TestReport/getSystemConfig", request);
    }

    public static CustomApiResult<String> getExceptionInfo(RelateProject request) throws Exception{
        // These three calls post under /kapi/v2/opmg/dcsplat/ instead of the pbmg base used by
        // every other path in this class.
        return doApiRequest("/kapi/v2/opmg/dcsplat/TestReport/getExceptionInfo", request);
    }

    public static CustomApiResult<String> getAllReviewList(RelateProject request) throws Exception{
        return doApiRequest("/kapi/v2/opmg/dcsplat/TestReport/getAllReviewList", request);
    }

    public static CustomApiResult<String> acknowledge(AcknowledgeApiRequest request) throws Exception{
        return doApiRequest("/kapi/v2/opmg/dcsplat/TestReport/acknowledge", request);
    }
    /**
     * 修改工程分支
     */
    public static CustomApiResult<String> modifyBranch(ModifyProjectBranchRequst request)throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/project/modifyBranch", request);
    }
    /**
     * 元数据重发布:签出元数据
     */
    public static CustomApiResult<String> checkOut(CheckOutRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/checkOut", request);
    }
    /**
     * 元数据重发布:重发布元数据
     */
    public static CustomApiResult<String> checkIn(CheckOutRequest request) throws Exception {
        // checkIn and checkInForce take the same CheckOutRequest and differ only in the endpoint
        // they post to.
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/checkIn", request);
    }
    /**
     * 元数据重发布:异常时强制重发布
     */
    public static CustomApiResult<String> checkInForce(CheckOutRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/checkInForce", request);
    }

    /**
     * 元数据重发布:签出用户信息
     */
    public static CustomApiResult<String> getCheckOutMemberInfo(CheckOutRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/getCheckOutMemberInfo", request);
    }

    /**
     * 元数据重发布:获取某工程下已签出的元数据
     */
    public static CustomApiResult<String> getCheckOutListByProjectId(CheckOutRequest request) throws Exception {
        // Shares its endpoint with the RelateProjectListRequest overload below; Java picks between
        // them from the argument's static type.
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/getCheckOutListByProjectId", request);
    }

    /**
     * 元数据重发布:修改标识
     */
    public static CustomApiResult<String> modifyNumber(ModifyNumberRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/modifyNumber", request);
    }

    /**
     * 元数据重发布:获取工程下所有已签出的元数据
     */
    public static CustomApiResult<String> getCheckOutListByProjectId(RelateProjectListRequest request) throws Exception {
        // Overload used by the list helper further down, which passes a RelateProjectListRequest
        // built from a list of project ids.
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/getCheckOutListByProjectId", request);
    }

    /**
     * 元数据重发布:获取签出信息
     */
    public static CustomApiResult<String> getCheckOutInfo(CheckOutRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/getCheckOutInfo", request);
    }

    /**
     * 元数据重发布:获取应用下所有签出数据
     */
    public static CustomApiResult<String> getCheckOutListByApp(CheckOutExistByAppRequest request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/getCheckOutListByApp", request);
    }

    /**
     * 元数据重发布:获取工程下所有检入数据
     */
    public static CustomApiResult<String> getCheckHistoryByProjectId(RelateProject request) throws Exception {
        return doApiRequest("/kapi/v2/pbmg/dcsplat/metaManager/getCheckHistoryByProjectId", request);
    }


    /**
     * Starts from an empty list and replaces it only when the call reports success, so a false
     * status yields an empty list; an exception from preparing, sending or parsing is logged and
     * rethrown as an unchecked exception with a localized message.
     */
    public static List<CheckOutObject> getCheckOutListByProjectId(List<Long> projectIdList){
        List<CheckOutObject> checkOutList = new ArrayList<>(1);
        try {
            RelateProjectListRequest relateProjectListRequest = new RelateProjectListRequest();
            relateProjectListRequest.setProjectIdList(projectIdList);
            // Called on the request before sending, the same way getVersionList prepares its
            // request.
            MetaDataOperationUtil.getRequestBody(relateProjectListRequest);
            CustomApiResult<String> result = getCheckOutListByProjectId(relateProjectListRequest);
            if (result.isStatus()){
                checkOutList = SerializationUtils.fromJsonStringToList(result.getData(), CheckOutObject.class);
            }
            return checkOutList;
        } catch (Exception e) {
            logger.error("获取已签出数据失败", e);
            // Keeps the original exception as the cause; the message is loaded by key from the
            // dcs-dcsplat-common resource project.
            throw new RuntimeException(ResManager.loadKDString("获取已签出数据失败", "DcsApiRequestUtil_1", "dcs-dcsplat-common", new Object[0]), e);
        }
    }

    /**
     * Returns null, not an empty list, when the call reports failure or its data is blank, and
     * lets request exceptions propagate, so callers need a null check.
     */
    public static List<String> getVersionList(Long projectId) throws Exception {
        GetEnvVersionRequest getEnvVersionRequest = new GetEnvVersionRequest();
        MetaDataOperationUtil.getRequestBody(getEnvVersionRequest);
        getEnvVersionRequest.setProjectId(projectId);
        CustomApiResult<String> customApiResult = getEvnVersion(getEnvVersionRequest);
        List<String> versionList = null;
        if (customApiResult.isStatus()) {
            String data = customApiResult.getData();
            if (StringUtils.isNotBlank(data)) {
                // the payload is a JSON string that itself holds the JSON array of versions
                versionList = SerializationUtils
                        .fromJsonStringToList(SerializationUtils.fromJsonString(data, String.class), String.class);
            }
        }
        return versionList;
    }
}
