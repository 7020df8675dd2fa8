/*
 * Static helpers around the "dcs" application cache: each value is read from the cache first and,
 * on a miss, rebuilt from stored data or the request context and written back. GitLab credentials
 * are cached per current user and loaded from the dcsplat_gitlabaccount entity, decrypted with the
 * AES key kept in the secret_key system parameter; logoutAccount clears both the cache entry and
 * the stored rows. The data center account and the linked-project JSON list are cached under fixed
 * keys shared by all users. The product type is derived from the license mode type and a
 * per-tenant property.
 */
package kd.dcs.dcsplat.common.utils;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.session.SystemPropertyUtils;
import kd.dcs.dcsplat.common.model.GitLabLoginInfo;
import kd.dcs.dcsplat.common.model.RelatedProjectInfo;

public class AppCacheUtil {

    private static Log logger = LogFactory.getLog(AppCacheUtil.class);

    /**
     * 获取gitlab账号信息
     */
    public static GitLabLoginInfo getGitLabLoginInfo() {
        // Returns null when no key exists, when the user has no stored account, or when any step
        // throws, since exceptions are logged rather than rethrown.
        try {
            String key = getAesKey();
            // Without a key the stored credentials cannot be decrypted, so dcsplat_gitlabaccount
            // rows are deleted with a null filter entry, a newly generated key is saved, and null
            // is returned.
            if (key == null || key.isEmpty()) {
                DeleteServiceHelper.delete("dcsplat_gitlabaccount", new QFilter[]{null});
                SysParamsUtil.setValue("secret_key", AesUtil.generateAESKey());
                return null;
            }
            IAppCache cache = AppCache.get("dcs");
            long currUserId = RequestContext.get().getCurrUserId();
            // The cache key is per user, e.g. user 1001 reads gitlab_login_info_1001.
            GitLabLoginInfo info = cache.get("gitlab_login_info_" + currUserId, GitLabLoginInfo.class);
            if (info != null) {
                return info;
            }
            QFilter qFilter = new QFilter("user", "=",
                    currUserId);
            DynamicObject[] dcsPlatGitlabAccounts = BusinessDataServiceHelper.load("dcsplat_gitlabaccount",
                    "id,user,gitlabuser,gitlabpwd",
                    new QFilter[]{qFilter});
            // Only the first matching row is used; its user and password are decrypted and cached,
            // so later calls skip the load.
            if (dcsPlatGitlabAccounts != null && dcsPlatGitlabAccounts.length > 0) {
                String gitlabUser = AesUtil.decrypt(dcsPlatGitlabAccounts[0].getString("gitlabuser"), key);
                String gitlabPwd = AesUtil.decrypt(dcsPlatGitlabAccounts[0].getString("gitlabpwd"), key);
                GitLabLoginInfo gitLabLoginInfo = new GitLabLoginInfo(gitlabUser, gitlabPwd);
                setGitLabLoginInfo(gitLabLoginInfo);
                return gitLabLoginInfo;
            }

        } catch (Exception ex) {
            logger.error("getGitLabLoginInfo", ex);
        }
        return null;
    }

    private static String getAesKey() {
        return SysParamsUtil.getValue("secret_key");
    }

    public static void setGitLabLoginInfo(GitLabLoginInfo info) {
        IAppCache cache = AppCache.get("dcs");
        long currUserId = RequestContext.get().getCurrUserId();
        cache.put("gitlab_login_info_" + currUserId, info);
    }

    /**
     * 获得当前登录的数据中心
     */
    public static Account getCurrentCenter() {
        IAppCache cache = AppCache.get("dcs");
        // This key has no user or tenant suffix, so one cached account serves every caller of this
        // cache.
        Account account = cache.get("data_center_info", Account.class);
        // 缓存命中则直接返回
        if (account != null) {
            return account;
        }
        // 为空就根据请求上下文获取数据中心
        RequestContext rc = RequestContext.get();
        if (rc != null) {
            // The tenant code is passed as the session id, falling back to the trace id when it is
            // null.
            String sessionId = rc.getTenantCode();
            if (sessionId == null) {
                sessionId = rc.getTraceId();
            }
            Account currentCenter = AccountUtils.getCorrectAccount(rc.getAccountId(), sessionId);
            setCurrentCenter(currentCenter);
            return currentCenter;
        }
        // Reached only when there is no request context; nothing is cached then.
        return null;
    }

    public static void setCurrentCenter(Account currentCenter) {
        IAppCache cache = AppCache.get("dcs");
        cache.put("data_center_info", currentCenter);
    }

    /**
     * 获取缓存的依赖工程列表
     */
    public static String getLinkProjectList() {
        return getValue("link_project_list", String.class);
    }

    /**
     * 删除指定id的工程缓存
     * @param projectId 工程id
     */
    public static void deleteLinkProjectList(Long projectId) {
        IAppCache cache = AppCache.get("dcs");
        String linkProjectListStr = cache.get("link_project_list", String.class);
        if (linkProjectListStr == null) {
            return;
        }
        // Entries are matched by projectId: with cached ids [1, 2] and projectId 2 the cache then
        // holds [1], while projectId 3 removes nothing and leaves the cache untouched.
        List<RelatedProjectInfo> projectInfoList = SerializationUtils.fromJsonStringToList(linkProjectListStr, RelatedProjectInfo.class);
        if (projectInfoList == null || projectInfoList.size() == 0) {
            return;
        }
        if (!projectInfoList.removeIf(projectInfo -> projectInfo.getProjectId().equals(projectId))) {
            return;
        }
        // An emptied list removes the key instead of storing an empty JSON array.
        if (projectInfoList.size() != 0) {
            cache.put("link_project_list", SerializationUtils.toJsonString(projectInfoList));
        } else {
            cache.remove("link_project_list");
        }
    }

    public static <T> T getValue(String key, Class<T> clazz) {
        IAppCache cache = AppCache.get("dcs");
        return cache.get(key, clazz);
    }

    /**
     * 获取当前部署模式类型
     */
    public static String getProductType() {
        String productType = "galaxy";
        ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
        // Mode types 2 and 4 give galaxy, or galaxycg when isGlobalDeploy is true; any other value
        // gives cosmic. For example, 4 with IsGlobalDeploy set to true yields galaxycg.
        int modelType = licenseService.getModeType();
        // 银河部署, 判断是否国别化部署
        if (modelType == 2 || modelType == 4) {
            if (isGlobalDeploy()) {
                productType = "galaxycg";
            }
        } else {
            productType = "cosmic";
        }
        return productType;
    }

    /**
     * 是否国别化部署
     */
    public static boolean isGlobalDeploy() {
        // parseBoolean yields false for null or for any value other than true in any letter case.
        return Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant("IsGlobalDeploy", RequestContext.get().getTenantId()));
    }

    public static void logoutAccount() {
        IAppCache cache = AppCache.get("dcs");
        Long currUserId = RequestContext.get().getCurrUserId();
        // Both the cached credentials and the stored rows for the user are dropped, so the next
        // getGitLabLoginInfo finds no account and returns null.
        cache.remove("gitlab_login_info_" + currUserId);

        QFilter qFilter = new QFilter("user", "=",
                currUserId);
        DeleteServiceHelper.delete("dcsplat_gitlabaccount", new QFilter[]{qFilter});
    }
}
