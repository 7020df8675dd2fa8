/*
 * Holds static helpers for a metadata sync tool. They load script, balance-update-rule and
 * conversion-rule records for one ISV, optionally narrowed by modifier and a modify-time range,
 * and read app names from a datamodel XML file. They also resolve the current user's related
 * projects. Project lookups all go through getProjectInfoList, which either asks the platform API
 * through refreshExistProject (caching the raw JSON in the "dcs" app cache) or reads a list from
 * AppCacheUtil, keeping only entries whose link status is "related". The remaining helpers fill
 * request bodies from cache and request context, pull a project's Git branch, validate entry rows
 * and SQL text, and convert between date-time strings and epoch milliseconds.
 */
package kd.dcs.dcsplat.common.utils;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dc.api.model.Account;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.dcs.dcsplat.common.api.exception.NetDownException;
import kd.dcs.dcsplat.common.model.CrDataInfo;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.model.RelatedProjectInfo;
import kd.dcs.dcsplat.common.request.GetCustomValueRequest;
import kd.dcs.dcsplat.common.request.QueryRelateProject;
import kd.dcs.dcsplat.common.request.RequestBody;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.jgit.api.errors.RefNotAdvertisedException;

public class MetaDataOperationUtil {
    private final static Log logger = LogFactory.getLog(MetaDataOperationUtil.class);
    /**
     * Length of a "yyyy-MM-dd HH:mm:ss" value: 10 date characters, 1 space, 8 time characters.
     * convertToTimestamp also uses it as the index where the '.' before milliseconds must sit.
     */
    private final static int BASE_LENGTH = 19;
    public static final String KEY_DLOCK_SIGN = "DCS-metapushDLock";

    /**
     * 查询脚本数据
     *
     * @param name           修改人
     * @param modifydate_start 修改时间开始
     * @param modifydate_end   修改时间结束
     * @return
     */
    public static DynamicObject[] getKingdeeScript(String name, String modifydate_start, String modifydate_end, String isvCode) {
        // The ISV filter and the engine-type filter are always applied; modifier and date range
        // are added only when supplied.
        QFilter qFilter = new QFilter("isv", "=", isvCode);
        List<QFilter> filters = new ArrayList<>();
        filters.add(qFilter);
        filters.add(new QFilter("enginetype", "=", "1"));
        if (!StringUtils.isBlank(name)) {
            // The modifier is matched by numeric user id, so a non-numeric name throws
            // NumberFormatException instead of matching nothing.
            filters.add(new QFilter("modifier", "=", Long.parseLong(name)));
        }
        // The range is applied only when both bounds are non-blank; a single bound on its own is
        // silently ignored.
        if (!StringUtils.isBlank(modifydate_start) && !StringUtils.isBlank(modifydate_end)) {
            // 定义日期时间格式
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // The whole string must match "yyyy-MM-dd HH:mm:ss" or parsing throws; date and time
            // both reach the filter.
            filters.add(new QFilter("modifydate", ">=", LocalDateTime.parse(modifydate_start, formatter)));
            filters.add(new QFilter("modifydate", "<=", LocalDateTime.parse(modifydate_end, formatter)));
        }
        String selectFields = "id, txt_scriptnumber,txt_scriptname,bizappid,modifydate";
        // Only the listed fields are loaded, so callers must not read other properties from the
        // returned objects.
        return BusinessDataServiceHelper.load("ide_pluginscript", selectFields, filters.toArray(new QFilter[0]));
    }

    /**
     * 查询余额更新规则
     *
     * @param name           修改人
     * @param modifydate_start 修改时间开始
     * @param modifydate_end   修改时间结束
     * @return
     */
    public static DynamicObject[] getBurData(String name, String modifydate_start, String modifydate_end, String isvCode) {
        // Same filter building as getKingdeeScript without the engine-type restriction; the time
        // field here is modifytime, not modifydate.
        QFilter qFilter = new QFilter("isv", "=", isvCode);
        List<QFilter> filters = new ArrayList<>();
        filters.add(qFilter);
        if (!StringUtils.isBlank(name)) {
            // Non-numeric modifier text throws NumberFormatException.
            filters.add(new QFilter("modifier", "=", Long.parseLong(name)));
        }
        if (!StringUtils.isBlank(modifydate_start) && !StringUtils.isBlank(modifydate_end)) {
            // 定义日期时间格式
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // Both bounds must match "yyyy-MM-dd HH:mm:ss" exactly or DateTimeParseException is
            // thrown.
            filters.add(new QFilter("modifytime", ">=", LocalDateTime.parse(modifydate_start, formatter)));
            filters.add(new QFilter("modifytime", "<=", LocalDateTime.parse(modifydate_end, formatter)));
        }
        String selectFields = "id,number, name,bizappid.id,modifytime";
        return BusinessDataServiceHelper.load("bal_balanceupdaterule", selectFields, filters.toArray(new QFilter[0]));
    }

    /**
     * 查询单据转换
     *
     * @param name           修改人
     * @param modifydate_start 修改时间开始
     * @param modifydate_end   修改时间结束
     * @return
     */
    public static CrDataInfo[] getCrData(String name, String modifydate_start, String modifydate_end, String isvCode) {
        // Uses raw SQL on the meta route because the localized rule name lives in a separate
        // table. The LEFT JOIN keeps rules that have no row for the current language, with fname
        // then null.
        String langStr = WarehouseUtil.getCurrentLang();
        StringBuilder sql = new StringBuilder("SELECT t0.FId as id, t0.FSourceEntityNumber, t0.FTargetEntityNumber, t0.FBizAppId as fbizappid, t0.FModifyDate as fmodifydate, t0.FModifierId as fmodifierid, t0.FEnabled as fenabled, t0.FIsv as fisv, t0.FVersion as fversion, t1.FName as fname FROM T_BOTP_ConvertRule t0 LEFT JOIN T_BOTP_ConvertRule_L t1 ON (t0.FId = t1.FId AND t1.FLocaleId = ?) WHERE t0.FIsv = ?");
        // 参数列表，使用SqlParameter对象
        List<Object> params = new ArrayList<>();
        // Parameters are added in the same order as the '?' placeholders appear: locale, ISV, then
        // optional modifier, then the optional version range. Any new condition must keep the
        // append order and the add order in step.
        params.add(new SqlParameter(":FLocaleId", Types.VARCHAR, langStr));
        params.add(new SqlParameter(":FIsv", Types.VARCHAR, isvCode));

        if (!StringUtils.isBlank(name)) {
            sql.append(" AND t0.FModifierId = ?");
            // 修改人需要转换为Long类型
            Long nameId = Long.parseLong(name);
            params.add(new SqlParameter(":FModifierId", Types.BIGINT, nameId));
        }
        if (!StringUtils.isBlank(modifydate_start) && !StringUtils.isBlank(modifydate_end)) {
            // Timestamp.valueOf needs "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and throws
            // IllegalArgumentException otherwise. The values become epoch milliseconds in the JVM
            // default zone and are compared with FVersion rather than FModifyDate.
            long tsStart = Timestamp.valueOf(modifydate_start).getTime();
            long tsEnd = Timestamp.valueOf(modifydate_end).getTime();
            sql.append(" AND t0.FVersion >= ? AND t0.FVersion <= ?");
            params.add(new SqlParameter(":FVersionStart", Types.BIGINT, tsStart));
            params.add(new SqlParameter(":FVersionEnd", Types.BIGINT, tsEnd));
        }
        List<CrDataInfo> result = DB.query(DBRoute.meta, sql.toString(), params.toArray(), (resultSet) -> {
            // Collects every row in result-set order; the initial capacity is only a sizing hint.
            List<CrDataInfo> list = new ArrayList<>(2);
            while (resultSet.next()) {
                CrDataInfo info = new CrDataInfo();
                String fid = resultSet.getString("id");
                String fSourceEntityNumber = resultSet.getString("FSourceEntityNumber");
                String fTargetEntityNumber = resultSet.getString("FTargetEntityNumber");
                info.setId(fid);
                // Builds the number as source, target and id joined by underscores. For example
                // source "a", target "b" and id "100" give "a_b_100".
                String number = fSourceEntityNumber + "_" + fTargetEntityNumber + "_" + fid;
                info.setNumber(number);
                info.setName(resultSet.getString("fname"));
                info.setBizAppId(resultSet.getString("fbizappid"));
                info.setModifyDate(resultSet.getString("fmodifydate"));
                info.setModifierId(resultSet.getString("fmodifierid"));
                info.setEnabled(resultSet.getString("fenabled"));
                info.setIsv(resultSet.getString("fisv"));
                info.setVersion(resultSet.getLong("fversion"));
                list.add(info);
            }
            return list;
        });
        return result.toArray(new CrDataInfo[0]);
    }

    /**
     * Returns an empty list when the file is null or missing. Parse errors are logged, not thrown,
     * so a failure mid-loop returns the names added so far.
     */
    public static List<String> getAppNumberListFromDatamodel(File datamodelFile) {
        List<String> appNumberList = new ArrayList<>();
        if (datamodelFile == null || !datamodelFile.exists()) {
            return appNumberList;
        }
        try {
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(datamodelFile);
            // Only the first Package/app node is read. Each of its child elements adds its name
            // attribute, which is null when the attribute is absent.
            Element nodes = (Element) doc.selectSingleNode("Package/app");
            if (nodes != null) {
                for (Element app : nodes.elements()) {
                    String appCode = app.attributeValue("name");
                    appNumberList.add(appCode);
                }
            }
        } catch (Exception e) {
            logger.error("getAppNumberListFromDatamodel fail", e);
        }
        return appNumberList;
    }

    /**
     * 生成随机字符串
     *
     * @param length
     * @return
     */
    public static String generateRandomString(int length) {
        // 使用UUID生成唯一字符串并去除短横线
        String randomString = UUID.randomUUID().toString();
        // A UUID without dashes has 32 hex characters, so length must be between 0 and 32;
        // anything outside that makes substring throw StringIndexOutOfBoundsException.
        randomString = randomString.replace("-", "");
        // 截取指定长度的子字符串
        return randomString.substring(0, length);
    }

    /**
     * Returns null when the platform reports no ISV info; callers such as getProjectByControlScope
     * treat that as "no match".
     */
    public static String getIsv() {
        ISVInfo isvInfo = ISVServiceHelper.getISVInfo();
        if (isvInfo == null) {
            return null;
        }
        return isvInfo.getId();
    }

    /**
     * Fills the passed object in place and returns the same instance, so callers may ignore the
     * return value. Account and Git credentials are set only when present, leaving any earlier
     * values otherwise. RequestContext.get() must be available on the calling thread.
     */
    public static RequestBody getRequestBody(RequestBody requestBody) {
        Account account = AppCacheUtil.getCurrentCenter();
        if (account != null) {
            requestBody.setDbNumber(account.getAccountNumber());
            requestBody.setDbId(account.getAccountId());
            requestBody.setDbName(account.getAccountName());
        }
        GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
        if (gitLabLoginInfo != null && StringUtils.isNotBlank(gitLabLoginInfo.getUser())) {
            requestBody.setGitAccount(gitLabLoginInfo.getUser());
            requestBody.setGitPassword(gitLabLoginInfo.getPwd());
        }
        requestBody.setIsvCode(AppCacheUtil.getValue("isvCode", String.class));
        requestBody.setUserId(RequestContext.get().getCurrUserId());
        requestBody.setUserName(RequestContext.get().getUserName());
        requestBody.setTenant(RequestContext.get().getTenantId());
        requestBody.setDomain(RequestContext.get().getClientUrl());
        requestBody.setProductType(AppCacheUtil.getProductType());
        requestBody.setDbUniqueId(SysParamsUtil.getDbIdUniqueId());
        return requestBody;
    }

    /**
     * 取得当前用户参与的关联项目，返回的关联项目的状态均为"related"
     *
     * @param fromDcs
     * @return
     */
    public static List<RelatedProjectInfo> getProjectInfoList(boolean fromDcs) {
        // true fetches fresh data from the platform; false reads the cached list. Both return null
        // on missing or failed data, but the filtered result can be an empty list when no project
        // is "related".
        if (fromDcs) {
            return refreshExistProject();
        } else {
            String data = AppCacheUtil.getLinkProjectList();
            if (data == null) {
                return null;
            }
            List<RelatedProjectInfo> projectInfoList = SerializationUtils.fromJsonStringToList(data, RelatedProjectInfo.class);
            if (projectInfoList == null || projectInfoList.size() == 0) {
                return null;
            }
            return projectInfoList.stream().filter(c -> "related".equals(c.getLinkStatus())).collect(Collectors.toList());
        }
    }

    /**
     * Loads every link-project row without a filter, sends their project ids to the platform and
     * returns only the "related" ones. Returns null when no rows exist, the error code is not "0",
     * the data is empty, or any exception other than NetDownException occurs (that one is logged).
     */
    public static List<RelatedProjectInfo> refreshExistProject() {
        // 取得原有项目列表
        DynamicObject[] linkProjects = BusinessDataServiceHelper.load("dcsplat_linkproject", "id,creator,project", new QFilter[]{});
        List<RelatedProjectInfo> projectInfoList = null;
        if (linkProjects != null && linkProjects.length > 0) {
            List<Long> projectIds = new ArrayList<>(8);
            for (DynamicObject project : linkProjects) {
                projectIds.add(project.getLong("project"));
            }
            QueryRelateProject queryRelateProject = new QueryRelateProject();
            // Sets the account, credential and context fields before the project ids are attached.
            getRequestBody(queryRelateProject);
            queryRelateProject.setProjectIds(projectIds);
            try {
                CustomApiResult<String> customApiResult = DcsApiRequestUtil.getRelatedProjects(queryRelateProject);
                // An error code of "0" means the platform call succeeded; any other code is logged
                // and yields null.
                if ("0".equals(customApiResult.getErrorCode())) {
                    String data = customApiResult.getData();
                    if (data == null || "".equals(data)) {
                        logger.error("refreshExistProject fail:" + SerializationUtils.toJsonString(customApiResult));
                    } else {
                        IAppCache cache = AppCache.get("dcs");
                        // The full unfiltered JSON is cached, so readers of this cache entry must
                        // apply the "related" filter again themselves.
                        cache.put("link_project_list", data);
                        projectInfoList = SerializationUtils.fromJsonStringToList(data, RelatedProjectInfo.class);
                        projectInfoList = projectInfoList.stream().filter(c -> "related".equals(c.getLinkStatus())).collect(Collectors.toList());
                    }
                } else {
                    logger.error("refreshExistProject fail:" + SerializationUtils.toJsonString(customApiResult));
                }
            } catch (NetDownException e) {
                logger.error("refreshExistProject fail:", e);
                // A network outage is rethrown with a localized message so callers can tell it
                // apart from other failures, which are swallowed here.
                throw new NetDownException(ResManager.loadKDString("请求协同开发平台失败", "MetaDataOperationUtil_6", "dcs-dcsplat-common"));
            } catch (Exception ex) {
                logger.error("请求协同开发平台错误", ex);
            }
        }
        return projectInfoList;
    }

    /**
     * Treats the value as epoch milliseconds and formats it in the JVM default time zone.
     */
    public static String getDateTimeByVersion(Long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String getDateTimeByVersion(int timestamp) {
        // Treats the int as epoch seconds. Multiplying by 1000L widens to long first, so
        // 2,000,000,000 seconds becomes 2,000,000,000,000 ms without int overflow.
        Date date = new Date(timestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Adds one calendar day in the default zone. Month and year roll over, so the 31st of a 31-day
     * month becomes the 1st of the next, and the wall-clock time is kept.
     */
    public static Date addDay(Date day) {
        Calendar calendar = Calendar.getInstance();

        // 将 Date 转换为 Calendar
        calendar.setTime(day);

        // 加上1天
        calendar.add(Calendar.DATE, 1);

        // 转换回 Date
        return calendar.getTime();
    }

    /**
     * Produces a 14-digit local time stamp with no separators, usable as a sortable suffix.
     */
    public static String getTimeStampFormat() {
        // 获取当前时间
        LocalDateTime now = LocalDateTime.now();

        // 定义时间格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

        // 格式化时间为字符串
        return now.format(formatter);
    }

    /**
     * 获取项目
     *
     * @param projectList
     * @param projectId
     * @return
     */
    public static RelatedProjectInfo getProjectByProjectId(List<RelatedProjectInfo> projectList, Long projectId) {
        // Only a null list triggers loading the cached projects; an empty list is searched as is
        // and yields null.
        if (projectList == null) {
            projectList = MetaDataOperationUtil.getProjectInfoList(false);
            if (projectList == null) {
                return null;
            }
        }
        // Compares Long values with equals, so boxed ids match by value and not by identity; the
        // first match in list order wins.
        return projectList.stream().filter(c -> c.getProjectId().equals(projectId)).findFirst().orElse(null);
    }

    public static RelatedProjectInfo getProjectByProjectNumber(List<RelatedProjectInfo> projectList, String projectNumber) {
        if (projectList == null) {
            projectList = MetaDataOperationUtil.getProjectInfoList(false);
            if (projectList == null) {
                return null;
            }
        }
        // StringUtils.equals is null-safe, so a null projectNumber matches a project whose number
        // is also null.
        return projectList.stream().filter(c -> StringUtils.equals(projectNumber, c.getProjectNumber())).findFirst().orElse(null);
    }

    /**
     * 获取项目分支
     *
     * @param projectId
     * @return
     */
    public static String getBranchByProjectId(Long projectId) {
        // Falls back to "main" only when no project is found. A found project with a null branch
        // name returns null.
        RelatedProjectInfo projectInfo = MetaDataOperationUtil.getProjectByProjectId(null, projectId);
        if (projectInfo != null) {
            return projectInfo.getBranchName();
        }
        return "main";
    }

    /**
     * 获取项目分支
     *
     * @param projectNumber
     * @return
     */
    public static String getBranchByProjectNumber(String projectNumber) {
        // Same fallback rule as getBranchByProjectId, but matched by project number.
        RelatedProjectInfo projectInfo = MetaDataOperationUtil.getProjectByProjectNumber(null, projectNumber);
        if (projectInfo != null) {
            return projectInfo.getBranchName();
        }
        return "main";
    }

    /**
     * 取得指定云的项目
     *
     * @param cloudNumber
     * @param appNumber
     * @return
     */
    public static RelatedProjectInfo getProjectByControlScope(List<RelatedProjectInfo> projectInfoList, String cloudNumber, String appNumber) {
        // A null or empty list is replaced by the cached projects, and a still-empty result means
        // no match.
        if (projectInfoList == null || projectInfoList.size() == 0) {
            projectInfoList = MetaDataOperationUtil.getProjectInfoList(false);
            if (projectInfoList == null || projectInfoList.size() == 0) {
                return null;
            }
        }
        // Without an ISV or a logged-in GitLab user no project is matched. The first project in
        // list order that passes the filter wins.
        String isvCode = getIsv();
        GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
        if (isvCode == null || gitLabLoginInfo == null || gitLabLoginInfo.getUser() == null) {
            return null;
        }
        // A scope of "all" matches any cloud. "part" matches only when some limit cloud equals
        // cloudNumber and lists appNumber: limit cloud X with apps [A] matches (X, A) but not (X,
        // B). The user must also be a member with check status "1", matched by email ignoring
        // case, and the project's ISV code must equal the current ISV.
        return projectInfoList.stream()
                .filter(c -> ("all".equals(c.getControlScope())
                        || ("all".equals(c.getControlScope()) && c.getLimitClouds().stream().anyMatch(t -> StringUtils.equals(cloudNumber, t.getLimitCloudNumber())))
                        || ("part".equals(c.getControlScope()) && c.getLimitClouds().stream().anyMatch(t ->
                        StringUtils.equals(cloudNumber, t.getLimitCloudNumber())
                                && t.getLimitAppList().stream().anyMatch(app -> StringUtils.equals(appNumber, app.getLimitAppNumber())))))
                        && c.getMemberInfoList().stream().anyMatch(u -> gitLabLoginInfo.getUser().equalsIgnoreCase(u.getMemberEMail()) && "1".equals(u.getUserCheckStatus()))
                        && (isvCode.equals(c.getIsvCodeBack()))
                ).findFirst().orElse(null);
    }

    /**
     * 取得指定云的项目（不校验用户）
     *
     * @param cloudNumber
     * @param appNumber
     * @return
     */
    public static RelatedProjectInfo getProjectByControlScopeUncheckUser(List<RelatedProjectInfo> projectInfoList, String cloudNumber, String appNumber) {
        // Reloads the cached projects for a null or empty list, exactly as
        // getProjectByControlScope does.
        if (projectInfoList == null || projectInfoList.size() == 0) {
            projectInfoList = MetaDataOperationUtil.getProjectInfoList(false);
            if (projectInfoList == null || projectInfoList.size() == 0) {
                return null;
            }
        }
        String isvCode = getIsv();
        GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
        if (isvCode == null || gitLabLoginInfo == null || gitLabLoginInfo.getUser() == null) {
            return null;
        }
        // Same match as getProjectByControlScope without the member check, although an ISV and a
        // GitLab login are still required.
        return projectInfoList.stream()
                .filter(c -> ("all".equals(c.getControlScope())
                        || ("all".equals(c.getControlScope()) && c.getLimitClouds().stream().anyMatch(t -> StringUtils.equals(cloudNumber, t.getLimitCloudNumber())))
                        || ("part".equals(c.getControlScope()) && c.getLimitClouds().stream().anyMatch(t ->
                        StringUtils.equals(cloudNumber, t.getLimitCloudNumber())
                                && t.getLimitAppList().stream().anyMatch(app -> StringUtils.equals(appNumber, app.getLimitAppNumber())))))
                        && (isvCode.equals(c.getIsvCodeBack()))
                ).findFirst().orElse(null);
    }

    /**
     * 取得指定云相关的项目
     *
     * @param cloudNumber
     * @return
     */
    public static List<RelatedProjectInfo> getProjectByCloudProject(List<RelatedProjectInfo> projectInfoList, String cloudNumber) {
        // Unlike the single-project lookups, no ISV or login check is made, and "part" needs only
        // a matching cloud, ignoring apps. Returns every match, possibly as an empty list, or null
        // when no project list exists.
        if (projectInfoList == null || projectInfoList.size() == 0) {
            projectInfoList = MetaDataOperationUtil.getProjectInfoList(false);
        }
        if (projectInfoList == null || projectInfoList.size() == 0) {
            return null;
        }
        return projectInfoList.stream()
                .filter(c -> ("all".equals(c.getControlScope())
                        || ("all".equals(c.getControlScope()) && c.getLimitClouds().stream().anyMatch(t -> StringUtils.equals(cloudNumber, t.getLimitCloudNumber())))
                        || ("part".equals(c.getControlScope()) && c.getLimitClouds().stream().anyMatch(t ->
                        StringUtils.equals(cloudNumber, t.getLimitCloudNumber()))))
                ).collect(Collectors.toList());
    }

    /**
     * 判断所有的SQL是否都符合正则表达式要求
     *
     * @param sqlFileContent
     * @param patternContent
     * @return false则为不符合
     */
    public static boolean checkSqlByRegex(String sqlFileContent, String patternContent) {
        // A null or empty pattern imposes no rule and passes everything.
        if (patternContent == null || patternContent.isEmpty()) {
            return true;
        }
        // split drops trailing empty pieces. An empty string still yields one empty piece, so the
        // false branch is reached only for text made solely of semicolons, such as ";;".
        String[] sqlList = sqlFileContent.split(";");
        if (sqlList.length == 0) {
            return false;
        }
        Pattern pattern = Pattern.compile(patternContent);
        // Each piece only needs a match somewhere (find, not matches), so anchors are needed to
        // constrain whole statements. Whitespace after the last semicolon, as in "a;\n", forms a
        // piece of its own that must also match.
        for (String sql : sqlList) {
            Matcher matcher = pattern.matcher(sql);
            if (!matcher.find()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 移除字符串中的毫秒部分
     *
     * @param dateTimeStr
     * @return
     */
    public static String removeMilliseconds(String dateTimeStr) {
        try {
            // The optional fraction must be exactly three digits. A value ending in ".5" fails to
            // parse and falls back to cutting at the first '.'; text with no dot that fails to
            // parse comes back unchanged.
            DateTimeFormatter parser = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]");
            LocalDateTime dateTime = LocalDateTime.parse(dateTimeStr, parser);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            return dateTime.format(formatter);
        } catch (Exception ex) {
            // 如果有错误就不处理了
            int dotIndex = dateTimeStr.indexOf('.');
            if (dotIndex != -1) {
                return dateTimeStr.substring(0, dotIndex);
            }
        }
        return dateTimeStr;
    }

    /**
     * 判断单据体是否包含应用所在的云信息
     *
     * @param entrys
     * @return 返回缺失的应用
     */
    public static String checkCloudInfoInEntry(DynamicObjectCollection entrys) {
        // Checks app rows whose cloudingit is "0". Each needs a cloud row in the same collection
        // whose number equals the app's cloudNumber. Returns the names of apps lacking one, joined
        // by commas, or null when none is missing.
        String appLackCloudName = null;
        List<DynamicObject> cloudNotInGit = entrys.stream()
                .filter(c -> "0".equals(c.getString("cloudingit")) && "app".equals(c.getString("metatype")))
                .collect(Collectors.toList());
        if (cloudNotInGit.size() == 0) {
            return null;
        }
        List<DynamicObject> appEntryNotCloudInfo = null;
        List<String> cloudNumberEntryList = entrys.stream()
                .filter(c -> "cloud".equals(c.getString("metatype")))
                .map(c -> c.getString("number"))
                .collect(Collectors.toList());
        // With no cloud rows at all, every unresolved app row is reported. For example, apps P
        // (cloud C1) and Q (cloud C2) with cloud rows [C1] report "Q".
        if (cloudNumberEntryList.size() == 0) {
            appEntryNotCloudInfo = cloudNotInGit;
        } else {
            // 筛选出单据体中找不到所在云信息的应用
            appEntryNotCloudInfo = cloudNotInGit.stream().filter(c -> cloudNumberEntryList.stream().noneMatch(t -> t.equals(c.getString("cloudNumber")))).collect(Collectors.toList());
        }
        if (appEntryNotCloudInfo.size() != 0) {
            appLackCloudName = appEntryNotCloudInfo.stream().map(c -> c.getString("name")).collect(Collectors.joining(","));
        }
        return appLackCloudName;
    }

    /**
     * 判断单据体是否包含应用信息
     *
     * @param entrys
     * @return 返回缺失的元数据
     */
    public static String checkAppinfoInEntry(DynamicObjectCollection entrys) {
        // Considers rows that are neither app nor cloud and have appingit "0", and reports those
        // whose app row is missing from the same collection.
        List<DynamicObject> metaNotInGit = entrys.stream()
                .filter(c -> "0".equals(c.getString("appingit")) && !"app".equals(c.getString("metatype")) && !"cloud".equals(c.getString("metatype")))
                .collect(Collectors.toList());
        if (metaNotInGit.size() == 0) {
            return null;
        }
        List<String> metaNotAppInfo = null;
        List<String> appInfoList = entrys.stream()
                .filter(c -> "app".equals(c.getString("metatype")))
                .map(c -> c.getString("number"))
                .collect(Collectors.toList());
        // With no app rows, every such row is reported by name. Otherwise only rows whose
        // non-blank appNumber is absent from the app row numbers are reported, so rows with a
        // blank appNumber are never reported in that case.
        if (appInfoList.size() == 0) {
            metaNotAppInfo = metaNotInGit.stream().map(c -> c.getString("name")).collect(Collectors.toList());
        } else {
            List<String> appNotInGit = metaNotInGit.stream().map(c -> c.getString("appNumber")).distinct().filter(StringUtils::isNotBlank).collect(Collectors.toList());
            List<String> appNonexist = appNotInGit.stream().filter(c -> appInfoList.stream().noneMatch(c::equals)).collect(Collectors.toList());
            if (appNonexist.size() != 0) {
                metaNotAppInfo = metaNotInGit.stream().filter(c -> appNonexist.contains(c.getString("appNumber"))).map(c -> c.getString("name")).collect(Collectors.toList());
            }
        }
        if (metaNotAppInfo != null) {
            // Null names are dropped before joining with "、", so a list made only of null names
            // yields an empty string rather than null.
            return metaNotAppInfo.stream().filter(Objects::nonNull).collect(Collectors.joining("、"));
        }
        return null;
    }

    /**
     * 过滤出自己参与的项目
     *
     * @param fromDCS
     * @return
     */
    public static List<RelatedProjectInfo> filterPartInProject(boolean fromDCS) {
        // Keeps projects where the logged-in user is a member with check status "1". Without login
        // info the list is returned unfiltered, and a null source list stays null.
        List<RelatedProjectInfo> projectInfoList = MetaDataOperationUtil.getProjectInfoList(fromDCS);
        if (projectInfoList != null && projectInfoList.size() > 0) {
            GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
            if (gitLabLoginInfo != null) {
                projectInfoList = projectInfoList.stream()
                        .filter(c -> c.getMemberInfoList().stream().anyMatch(u -> u.getMemberEMail().equalsIgnoreCase(gitLabLoginInfo.getUser()) && "1".equals(u.getUserCheckStatus())))
                        .collect(Collectors.toList());
            }
        }
        return projectInfoList;
    }

    /**
     * 切换分支拉取GitLab，返回为空则是拉取成功
     *
     * @param gitBranchName
     * @param projectNumber
     * @return
     */
    public static String pullGit(String gitBranchName, String projectNumber) {
        // Returns null on success and a localized message on every failure; pull errors never
        // propagate. The login, the project list and the project number are checked in that order
        // before the pull starts.
        GitLabLoginInfo gitLabLoginInfo = AppCacheUtil.getGitLabLoginInfo();
        if (gitLabLoginInfo == null) {
            logger.error("pullGit", "gitlab login info is null");
            return ResManager.loadKDString("加载数据失败，GitLab账号未登录。", "MetaDataOperationUtil_4", "dcs-dcsplat-common");
        }
        List<RelatedProjectInfo> projectInfoList = MetaDataOperationUtil.getProjectInfoList(false);
        if (projectInfoList == null || projectInfoList.size() == 0) {
            logger.error("pullGit", "project cannot find");
            return ResManager.loadKDString("当前项目已解除关联，无法操作，请退出当前界面重新进入。", "MetaDataOperationUtil_0", "dcs-dcsplat-common");
        }
        // Matches the project number exactly, so a number that was renamed since the cache was
        // filled produces the "modified" message.
        RelatedProjectInfo projectInfo = projectInfoList.stream().filter(c -> c.getProjectNumber().equals(projectNumber)).findFirst().orElse(null);
        if (projectInfo == null) {
            logger.error("pullGit", "project cannot find");
            return ResManager.loadKDString("关联项目已被修改，请退出当前页面重新进入。", "MetaDataOperationUtil_10", "dcs-dcsplat-common");
        }
        try {
            MetaOperationUtil.pullGitByProject(projectNumber, gitBranchName, projectInfo.getWarehouseUrl(), gitLabLoginInfo.getUser(), gitLabLoginInfo.getPwd());
            return null;
        } catch (RefNotAdvertisedException ex) {
            logger.error("pullGit", ex);
            return ResManager.loadKDString("当前分支已被删除，请联系项目管理员切换分支。", "MetaDataOperationUtil_5", "dcs-dcsplat-common");
        } catch (Exception ex) {
            logger.error("pullGit", ex);
            return String.format(ResManager.loadKDString("初始化数据异常：%s。", "MetaDataOperationUtil_2", "dcs-dcsplat-common"), ex.getMessage());
        }
    }

    /**
     * 搜索XML文件中字段
     *
     * @param xmlPath
     * @param xmlSign
     * @return
     */
    public static String searchInfoFromXml(String xmlPath, String xmlSign) {
        // Scans lines as plain text instead of parsing XML. Only the first line that, trimmed,
        // starts with the opening tag is used, and the tags are stripped textually. So
        // "<id>X1</id>" with xmlSign "id" yields "X1", while a tag carrying attributes or a value
        // split over lines is not handled.
        String xmlSignStart = "<" + xmlSign + ">";
        // 从元数据配置文件中查询云编码和应用编码，形如<id>AFE000000PI6T</id>
        try (BufferedReader reader = new BufferedReader(new FileReader(xmlPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith(xmlSignStart)) {
                    String result = line.trim();
                    result = result.replace(xmlSignStart, "");
                    result = result.replace("</" + xmlSign + ">", "");
                    return result;
                }
            }
        } catch (Exception e) {
            // I/O errors, including a missing file, are rethrown unchecked; reaching the end
            // without a match returns null.
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Numbers are truncated by longValue, so 3.9 becomes 3. Other values are parsed from their
     * text, so "12" gives 12 while "12.0" or "abc" gives null.
     */
    public static Long getAsLong(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else {
            try {
                return Long.valueOf(value.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Blank input maps to 0. Otherwise the text must match the seconds-only pattern exactly and is
     * read as local time in the JVM default zone.
     */
    public static long getTimeStampByDatetime(String dateTime) {
        if (StringUtils.isBlank(dateTime)) {
            return 0L;
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime localDateTime = LocalDateTime.parse(dateTime, formatter);
        return localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static long getTimeStampMillByDatetime(String dateTime) {
        if (StringUtils.isBlank(dateTime)) {
            return 0L;
        }
        // Exactly three fraction digits are required; ".5" or a missing fraction throws
        // DateTimeParseException.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
        LocalDateTime localDateTime = LocalDateTime.parse(dateTime, formatter);
        return localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * 将时间字符串转换为时间戳（自动适配3位或1位毫秒格式，不足3位用0补齐）
     *
     * @param timeStr 时间字符串（支持格式：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm:ss.SSS 或 yyyy-MM-dd HH:mm:ss.S）
     * @return 时间戳（毫秒级）
     * @throws ParseException         时间字符串格式不合法时抛出
     * @throws IllegalArgumentException 入参为null或空字符串时抛出
     */
    public static long convertToTimestamp(String timeStr) throws ParseException {
        // 1. 空值校验
        if (timeStr == null || timeStr.trim().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("时间字符串不能为空", "MetaDataOperationUtil_8", "dcs-dcsplat-common"));
        }

        // 2. 去除首尾空白字符（如空格、换行）
        timeStr = timeStr.trim();
        // Input shorter than 19 characters fails here with StringIndexOutOfBoundsException, before
        // any format check runs.
        String basePart = timeStr.substring(0, BASE_LENGTH); // 提取基础部分

        // 3. 判断是否为无毫秒格式（长度等于基础长度 → 直接用标准格式解析）
        if (timeStr.length() == BASE_LENGTH) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setLenient(false); // 严格模式（禁止非法日期如2月30日）
            // A 19-character string is parsed strictly, so out-of-range fields cause
            // ParseException instead of rolling over.
            return sdf.parse(basePart).getTime();
        }

        // 4. 校验毫秒分隔符是否正确（第20个字符是否为'.'）
        if (timeStr.charAt(BASE_LENGTH) != '.') {
            throw new ParseException(ResManager.loadKDString("时间格式不正确，毫秒分隔符必须是'.'", "MetaDataOperationUtil_9", "dcs-dcsplat-common"), BASE_LENGTH);
        }

        // 5. 提取毫秒部分并不足3位用0补齐（如"9"→"900"，"12"→"120"，"789"→"789"）
        String millisPart = timeStr.substring(BASE_LENGTH + 1);
        String millisPadded = (millisPart + "000").substring(0, 3); // 补0到3位

        // 6. 拼接标准化时间字符串，按含毫秒格式解析（此时毫秒为3位，解析不会报错）
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setLenient(false); // 严格模式
        // Parsed in the JVM default time zone, so the same text gives different epoch values on
        // hosts with different zones.
        return sdf.parse(basePart + "." + millisPadded).getTime();
    }

    /**
     * 校验元数据信息状态
     *
     * @param metaDbId
     * @param gitDbId
     * @param metaVersion
     * @param gitVersion
     * @return "0"校验通过，"1"则为数据库不一致，"2"元数据相对gitLab较新，"4"元数据相对gitLab较旧
     */
    public static String checkGitLabInfoStatus(String metaDbId, String gitDbId, Long metaVersion, Long gitVersion) {
        // A database mismatch is detected only when metaDbId is non-blank; a blank metaDbId skips
        // straight to the version check.
        if (StringUtils.isNotBlank(metaDbId) && !metaDbId.equals(gitDbId)) {
            return "1";
        }
        // 如果gitVersion为0的话则不进行控制
        if (gitVersion != 0L) {
            // metaVersion和gitVersion文件版本时间至少差3秒
            if (metaVersion == 0L || Math.abs(metaVersion - gitVersion) >= 3000L) {
                if (metaVersion != 0L && metaVersion > gitVersion) {
                    // 当前元数据较新
                    return "2";
                }
                //元数据较旧
                return "4";
            }
        }
        return "0";
    }

    /**
     * 查询是否需要校验Qing扩展
     *
     * @return true：需校验环境 false：无需校验
     */
    public static boolean isCheckQingExt() {
        // Defaults to true, meaning checking is required, when the call fails, reports a failed
        // status or returns no data. Only a payload that fastjson decodes to the string "1"
        // switches checking off.
        try {
            GetCustomValueRequest request = new GetCustomValueRequest();
            request.setKey("check_qing_param");
            CustomApiResult<String> result = DcsApiRequestUtil.getCustomValue(request);
            if (!result.isStatus() || result.getData() == null) {
                return true;
            } else {
                return !"1".equals(JSON.parseObject(result.getData(), String.class));
            }
        } catch (Exception ex) {
            logger.error("isCheckQingExt fail", ex);
            return true;
        }
    }
}
