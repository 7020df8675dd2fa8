/*
 * Reads and writes key/value system parameters kept as records of the dcsplat_keyparams entity,
 * looked up by their key field. getValue and setValue do the storage work, and the other methods
 * are thin wrappers over fixed keys. setDbUniqueId keeps a stored id of the form
 * dbId_milliseconds; when the stored dbId part differs from the one passed in, it clears
 * dcsplat_linkproject and writes a new id. initEnvType derives the environment type from whether
 * any link project exists, and from the global deploy flag when none does, then stores it for
 * getEnvType.
 */
package kd.dcs.dcsplat.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SysParamsUtil {
    private static Log logger = LogFactory.getLog(SysParamsUtil.class);

    //系统参数基础资料
    public  final static String DCS_PLAT_KEY_PARAMS = "dcsplat_keyparams";

    //数据中心ID与当前数据库的唯一ID
    public  final static String DB_ID_UNIQUE_ID = "db_id_unique_id";

    //验证密钥
    public  final static String SECRET_KEY = "secret_key";

    //加密初始向量
    public  final static String SECRET_IV = "secret_iv";

    /**
     * Parameter key under which initEnvType stores the environment type; its stored value is one
     * of the two constants below.
     */
    public  final static String ENVTYPE = "envtype";

    public  final static String ENVTYPE_GALAXY = "galaxy";
    public  final static String ENVTYPE_GALAXY_CG = "galaxy_cg";

    /**
     * 获取系统参数基础资料值
     * @param key 系统参数基础资料key
     * @return 参数值
     */
    public static String getValue(String key){
        // Null or empty keys skip the query and are reported as not found.
        if (key == null || "".equals(key)){
            return null;
        }

        QFilter qFilter = new QFilter("key","=",key);

        // If several records share the key, only the first element of the loaded array is used.
        DynamicObject[] values = BusinessDataServiceHelper.load(DCS_PLAT_KEY_PARAMS, "id,key,value", new QFilter[]{qFilter});

        if (values != null && values.length > 0){
            return values[0].getString("value");
        }

        return null;
    }

    /**
     * 获取当前集群唯一id
     * @return 当前数据库唯一id
     */
    public static String getDbIdUniqueId(){
        return SysParamsUtil.getValue(DB_ID_UNIQUE_ID);
    }

    /**
     * 设置系统参数基础资料值
     * @param key 系统参数key
     * @param value 系统参数值
     * @return 是否保存成功
     */
    public static Boolean setValue(String key, String value) {

        if (key == null || "".equals(key)){
            // An empty or null key returns true with nothing written.
            return true;
        }

        QFilter qFilter = new QFilter("key","=",key);

        DynamicObject[] values = BusinessDataServiceHelper.load(DCS_PLAT_KEY_PARAMS, "id,key,value", new QFilter[]{qFilter});

        // No record for the key yet, so a new one is built and inserted.
        if (values == null || values.length == 0){

            DynamicObject valueDyObj = BusinessDataServiceHelper.newDynamicObject(DCS_PLAT_KEY_PARAMS);

            valueDyObj.set("key", key);
            valueDyObj.set("value", value);

            DynamicObject[] dyObjSaves = SaveServiceHelper.save(new DynamicObject[]{valueDyObj});

            // A null or empty result from save is taken as failure; the method then logs and
            // returns false.
            if (dyObjSaves == null || dyObjSaves.length == 0) {
                logger.error("保存系统参数key:{},value:{} 失败", key, value);
                return false;
            }
        }else {

            // Only the first record gets the new value, but the whole loaded array is saved.
            values[0].set("value", value);

            DynamicObject[] dyObjSaves = SaveServiceHelper.save(values);

            if (dyObjSaves == null || dyObjSaves.length == 0) {
                logger.error("更新系统参数key:{},value:{} 失败", key, value);
                return false;
            }
        }

        return true;
    }



    /**
     * 保存本机数据库ID
     * @param dbId 数据中心id
     * @return 保存结果
     */
    public static Boolean setDbUniqueId(String dbId){
        String uniqueID = SysParamsUtil.getValue(DB_ID_UNIQUE_ID);
        // 首次保存
        if (uniqueID == null) {
            // The stored id is the data centre id, an underscore, then the current time in
            // milliseconds, e.g. dbId "a_b" becomes "a_b_42" at time 42.
            String dbUniqueID = dbId + "_" + TimeServiceHelper.now().getTime();
            return setValue(DB_ID_UNIQUE_ID,dbUniqueID);
        }

        // Only the text before the last underscore is compared with dbId, so dbId may hold
        // underscores of its own.
        String[] split = uniqueID.split("_(?=[^_]*$)");
        // 如果部署的账套未变，进入正常逻辑
        if (split.length <= 1 || StringUtils.equals(dbId,split[0])) {
            // With "a_b_42" the split gives ["a_b","42"], so dbId "a_b" matches. A stored value
            // without any underscore gives one element and is accepted as unchanged.
            return true;
        }

        logger.info("检测到系统当前的数据中id：{}和数据库中保存的数据中id：{}不一致", dbId, split[0]);
        //如果跟之前不一致，表示在新的数据中心部署了，就删除之前的galaxy项目关联
        DeleteServiceHelper.delete("dcsplat_linkproject",new QFilter[]{});
        //保存新的唯一id
        String dbUniqueID = dbId + "_" + TimeServiceHelper.now().getTime();

        // The new id gets a fresh timestamp suffix, so it differs from the old one even for the
        // same dbId.
        return setValue(DB_ID_UNIQUE_ID,dbUniqueID);
    }

    /**
     * 获取环境类型 galaxy galaxy_cg
     * @return galaxy galaxy_cg
     */
    public static String getEnvType(){
        return SysParamsUtil.getValue(ENVTYPE);
    }

    /**
     * 初始化环境类型
     * @return 环境类型
     */
    public static String initEnvType(){

        DynamicObject[] linkProjects = BusinessDataServiceHelper.load("dcsplat_linkproject", "id,creator,project", new QFilter[]{});

        String envType;

        // Any existing link project means galaxy, whatever the deploy flag says.
        if (linkProjects != null && linkProjects.length > 0){
            envType = ENVTYPE_GALAXY;
        }else {
            // 没有项目关联数据，且是全球研发，就是galaxy_cg
            if (AppCacheUtil.isGlobalDeploy()){
                envType = ENVTYPE_GALAXY_CG;
            }else {
                //非全球研发的当前环境没有项目关联数据，就按galaxy环境来说
                envType = ENVTYPE_GALAXY;
            }
        }

        // The result of setValue is ignored, so the computed type is returned even when saving it
        // fails.
        setValue(ENVTYPE, envType);

        return envType;
    }
}
