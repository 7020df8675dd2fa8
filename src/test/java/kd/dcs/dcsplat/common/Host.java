/*
 * Gives each test the same starting host. reset clears the business data store, the app cache and
 * two system properties, then sets data centre dc1, ISV isv1 and a request context for the given
 * user. connect adds the server's settings and the saved-login key, and row saves one row. The
 * static block runs once per JVM, before any of these.
 */
package kd.dcs.dcsplat.common;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.cache.AppCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.dcs.dcsplat.common.utils.AppCacheUtil;
import kd.dcs.dcsplat.common.utils.SysParamsUtil;
import stubs.server.DcsStandInServer;

/** The host's part for tests: a fresh store and cache, a current user, ISV and data centre. */
public final class Host {
    /** The repository code works under /DCSTempGitPath/<tenant>/: one tenant a test JVM, removed when it ends. */
    public static final String TENANT = "tenant" + ProcessHandle.current().pid();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
                org.apache.commons.io.FileUtils.deleteQuietly(new java.io.File("/DCSTempGitPath/" + TENANT))));
        // jgit runs its automatic gc after a pull in a background thread, which writes into a working copy that a test
        // is removing; in the tests it runs in the caller's thread (in memory only, no user file is written)
        try {
            org.eclipse.jgit.util.SystemReader.getInstance().getUserConfig().setBoolean("gc", null, "autoDetach", false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Host() {
    }

    public static RequestContext reset(long userId) {
        BusinessDataServiceHelper.clear();
        AppCache.clear();
        // Both properties are cleared so a value one test sets does not reach the next.
        System.clearProperty("IsGlobalDeploy");
        System.clearProperty("licenseModeType");
        AccountUtils.addAccount(new Account("dc1", "DC01", "Data centre 1"));
        ISVServiceHelper.setISVInfo(new ISVInfo("isv1"));
        RequestContext rc = new RequestContext();
        rc.setCurrUserId(userId);
        // The name is derived from the id, so user 7 is user7, which the tests expect the server
        // to send back.
        rc.setUserName("user" + userId);
        rc.setTenantId(TENANT);
        rc.setTenantCode(TENANT);
        rc.setAccountId("dc1");
        rc.setClientUrl("http://127.0.0.1/ierp");
        RequestContext.set(rc);
        return rc;
    }

    /** A fresh host for user 7 that reaches the stand-in server, its AES key made as the first use does. */
    public static void connect(DcsStandInServer server) {
        reset(7L);
        server.settings().forEach(SysParamsUtil::setValue);
        AppCacheUtil.getGitLabLoginInfo();
    }

    public static DynamicObject row(String entity, Object... nameValues) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        // Unlike a plain builder, this saves the row and returns the saved copy, the first entry
        // of the one-element array that save gives back.
        return SaveServiceHelper.save(new DynamicObject[]{row})[0];
    }
}
