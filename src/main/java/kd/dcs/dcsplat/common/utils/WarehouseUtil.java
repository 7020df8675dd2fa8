/*
 * Builds an in-memory tree of clouds, their apps and each app's deployable files from a project
 * branch's local checkout, and answers lookups against that tree. getGitFile reads each cloud
 * folder's datamodel.xml through readCloudXml, which calls loadCloudAppName per app to fill
 * display names, language files and app groups; names still missing afterwards are read from the
 * platform database. loadMetaDataAndSql then fills one app's SQL, dym, bur, cr and ksc entries,
 * deserializing each registry file for its id and version. It relies on the app groups and the
 * cloud source flag that loadCloudAppName sets. Every file is kept with both an absolute path and
 * a path relative to the project checkout.
 */
package kd.dcs.dcsplat.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.balance.DesignBalanceRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.deploy.DeployAppMetadata;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppTemplate;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.devportal.DesignAppMetaL;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.dcs.dcsplat.common.exception.DcsplatException;
import kd.dcs.dcsplat.common.model.MetaDataFileInfo;
import kd.dcs.dcsplat.common.model.RelatedProjectInfo;
import kd.dcs.dcsplat.common.model.gitfile.AppGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.AppGroupInfo;
import kd.dcs.dcsplat.common.model.gitfile.BurGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.CloudGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.CrGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.GitlabFile;
import kd.dcs.dcsplat.common.model.gitfile.KscGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.MetaDataGitInfo;
import kd.dcs.dcsplat.common.model.gitfile.MetaTypeEnum;
import kd.dcs.dcsplat.common.model.gitfile.SqlGitInfo;
import kd.dcs.dcsplat.common.response.CheckOutObject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 拉取本地仓库文件结构，加载元数据列表（实例）
 *
 * 返回元数据列表：
 * List<CloudGitInfo> cloudList
 * 结构：CloudGitInfo可认为是一个文件夹（云），其下面的AppGitInfo可认为是子文件夹（应用），也包括一个与该应用同级的cld文件。
 *      在AppGitInfo下面还有对应的内容：元数据(metaDataInfoList)、业务组件(burInfoList)、转换规则(crInfoList)、SQL脚本(sqlInfoList)、前端脚本(kscInfoList)
 */
public class WarehouseUtil {
    /**
     * Shared by the catch blocks below, which log parse failures and carry on instead of
     * rethrowing.
     */
    private static final Log logger = LogFactory.getLog(WarehouseUtil.class);

    /**
     * 根据编号，业务对象类型查找元数据信息
     * @param cloudGitInfoList
     * @param number
     * @param metaTypeEnum
     * @return
     */
    public static GitlabFile findMetaDataFromCloudList(List<CloudGitInfo> cloudGitInfoList, String number, MetaTypeEnum metaTypeEnum){
        // A null or empty cloud list returns null at once. Otherwise number must be non-null,
        // because number.equals is called on it.
        if(cloudGitInfoList!=null && cloudGitInfoList.size()>0){
            for(CloudGitInfo cloudGitInfo:cloudGitInfoList){
                if(cloudGitInfo.getAppInfoList()==null){
                    continue;
                }
                // Within each app the lists are searched in this order: metadata, SQL, ksc, bur,
                // cr. The first hit across clouds and apps in list order is returned. The metadata
                // list also holds the cloud and app entries added by loadCloudAppInfo, so CLOUD
                // and APP types are found there.
                for(AppGitInfo appGitInfo: cloudGitInfo.getAppInfoList()){
                    if(appGitInfo.getMetaDataInfoList()!=null){
                        for(MetaDataGitInfo metaDataGitInfo:appGitInfo.getMetaDataInfoList()){
                            // Both the number and the type must match. The number comparison is
                            // case-sensitive here, unlike getGitFileInfoByCloudList, which ignores
                            // case.
                            if(number.equals(metaDataGitInfo.getNumber()) && metaTypeEnum == metaDataGitInfo.getMetaType()){
                                return metaDataGitInfo;
                            }
                        }
                    }
                    if(appGitInfo.getSqlInfoList()!=null){
                        for(SqlGitInfo sqlGitInfo:appGitInfo.getSqlInfoList()){
                            if(number.equals(sqlGitInfo.getNumber()) && metaTypeEnum == sqlGitInfo.getMetaType()){
                                return sqlGitInfo;
                            }
                        }
                    }
                    if(appGitInfo.getKscInfoList()!=null){
                        for(KscGitInfo kscGitInfo:appGitInfo.getKscInfoList()){
                            if(number.equals(kscGitInfo.getNumber()) && metaTypeEnum == kscGitInfo.getMetaType()){
                                return kscGitInfo;
                            }
                        }
                    }
                    if(appGitInfo.getBurInfoList()!=null){
                        for(BurGitInfo burGitInfo:appGitInfo.getBurInfoList()){
                            if(number.equals(burGitInfo.getNumber()) && metaTypeEnum == burGitInfo.getMetaType()){
                                return burGitInfo;
                            }
                        }
                    }
                    if(appGitInfo.getCrInfoList()!=null){
                        for(CrGitInfo crGitInfo:appGitInfo.getCrInfoList()){
                            if(number.equals(crGitInfo.getNumber()) && metaTypeEnum == crGitInfo.getMetaType()){
                                return crGitInfo;
                            }
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * 从数据库加载云的多语言设置
     * @param cloudList
     */
    public static void loadCloudLangByDB(List<CloudGitInfo> cloudList){
        if(cloudList!=null){
            // Only clouds whose name is exactly null trigger the query. A cloud with a blank but
            // non-null name is refilled in the loop below only when some other cloud caused a
            // query.
            List<String> cloudNoNameList = cloudList.stream().filter(c-> c.getName()==null).map(GitlabFile::getCloudNumber).collect(Collectors.toList());
            if(cloudNoNameList.size()>0){
                QFilter qFilter = new QFilter("number", "in", cloudNoNameList);
                // One database read fetches the number and name of every unnamed cloud at once,
                // and the rows are matched in memory.
                DynamicObject[] cloudNameList = BusinessDataServiceHelper.load("bos_devportal_bizcloud", "number,name", new QFilter[]{qFilter});
                for(CloudGitInfo cloudGitInfo:cloudList){
                    if(cloudGitInfo.getName()==null || StringUtils.isBlank(cloudGitInfo.getName())){
                        // Rows are matched on the exact cloud number, and the first matching row
                        // wins.
                        Arrays.stream(cloudNameList).filter(c-> cloudGitInfo.getCloudNumber().equals(c.getString("number"))).findFirst().ifPresent(cloudName->{
                            cloudGitInfo.setName(cloudName.getString("name"));
                        });
                    }
                    // Falls back to the number, which readCloudXml sets equal to the cloud number.
                    // After a query every cloud therefore has a non-null name.
                    if(cloudGitInfo.getName()==null){
                        cloudGitInfo.setName(cloudGitInfo.getNumber());
                    }
                }
            }
        }
    }

    /**
     * 从选定的应用xml文件列表中提取元数据信息（包括元数据、SQL脚本、业务组件、转换规则、前端脚本）
     *
     * 需要提取的内容：
     * 1、SQL的编号（平台的路径及路径下的文件名）及其相关属性
     * 2、各种dym和dymx的编号及其多语言
     *
     * @param appPath
     * @param appGitInfo
     */
    public static void loadMetaDataAndSql(String appPath, String gitPath, CloudGitInfo cloudGitInfo, AppGitInfo appGitInfo, String projectNumber, String branch){
        // appPath ends with a separator (see readCloudXml), so this names "<appNumber>.xml" inside
        // the app folder.
        String xmlPath = appPath + appGitInfo.getAppNumber() + ".xml";
        Document doc = MetaOperationUtil.getXmlDocument(xmlPath);
        // When no document is returned, nothing on appGitInfo changes and the load flag stays
        // unset.
        if(doc!=null) {
            //SQL注意没有多语言，只有一个文件，先加载，再加载元数据，这样元数据更清晰
            //需要知道这些SQL是定义在哪个应用下面的
            List<SqlGitInfo> sqlGitInfoList = new ArrayList<SqlGitInfo>(0);
            // Each SqlScript node's text is a path relative to the app folder, written with
            // forward slashes.
            List<Node> sqlNodeList = doc.selectNodes("DataModel/SqlScript");
            if (sqlNodeList == null || sqlNodeList.size() == 0) {
            } else {
                for(Node sqlNode:sqlNodeList){
                    SqlGitInfo sqlGitInfo = new SqlGitInfo();
                    String sqlRelativePath = sqlNode.getText().replace("/",File.separator);
                    String sqlPath = appPath + sqlRelativePath;
                    // Drops the first path segment. With '/' as separator, "sql/a/b.sql" gives
                    // "a/b.sql". If there is no separator, indexOf returns -1, so the whole path
                    // is kept.
                    String sqlName = sqlRelativePath.substring(sqlRelativePath.indexOf(File.separator)+1);
                    sqlGitInfo.setId(sqlName);
                    sqlGitInfo.setFullFileName(sqlPath);
                    sqlGitInfo.setName(sqlName);
                    sqlGitInfo.setAppNumber(appGitInfo.getAppNumber());
                    sqlGitInfo.setCloudNumber(cloudGitInfo.getCloudNumber());
                    // The number is "<cloud>-<app>-<sqlName>", for example "c1-a1-a/b.sql", so
                    // equal file names in different apps stay distinct. Callers looking up SQL
                    // must pass this composite form.
                    sqlGitInfo.setNumber(sqlGitInfo.getCloudNumber() + "-" + sqlGitInfo.getAppNumber() + "-" + sqlName);
                    sqlGitInfo.setRelativeFileName(getRelativeFileName(sqlGitInfo.getFullFileName(), projectNumber, branch));
                    sqlGitInfoList.add(sqlGitInfo);
                }
            }
            // Always assigned, as an empty list when there are no SqlScript nodes.
            appGitInfo.setSqlInfoList(sqlGitInfoList);

            // 加载metadata目录下的内容
            String metaDataPathName = ((Element) doc.selectSingleNode("DataModel")).attributeValue("dympath");
            File metaDataPath = new File(appPath + metaDataPathName);
            // listFiles returns null when the path is not a readable directory. In that case the
            // metadata, bur and cr lists are not assigned by this call.
            File[] metaDataFileList = metaDataPath.listFiles();
            if (metaDataFileList == null || metaDataFileList.length == 0) {
            } else {
                //这里获取当前用户的语言，以便于只获取当前数据的多语言文件，避免加载无用的内容
                String langStr = getCurrentLang();

                //元数据
                List<File> metaList = Arrays.stream(metaDataFileList).filter(c -> c.getName().endsWith(".dym")).collect(Collectors.toList());
                // Metadata goes first; besides the dym entries, this step also adds the cloud and
                // app entries through loadCloudAppInfo.
                pushMetaDataInAppInfo(cloudGitInfo, appGitInfo, metaList, metaDataFileList, projectNumber, branch, langStr);

                //业务组件
                List<File> burList = Arrays.stream(metaDataFileList).filter(c -> c.getName().endsWith(".bur")).collect(Collectors.toList());
                pushBurInAppInfo(cloudGitInfo, appGitInfo, burList, metaDataFileList, projectNumber, branch, langStr);

                //转换规则
                List<File> crList = Arrays.stream(metaDataFileList).filter(c -> c.getName().endsWith(".cr")).collect(Collectors.toList());
                pushCrInAppInfo(cloudGitInfo, appGitInfo, crList, metaDataFileList, projectNumber, branch, langStr);
            }

            // 加载ksc文件，开发时格式为：ks\.datamodel\<云>\1.5\main\<应用>\metadata；多语言不处理
            // 该级目录下的ksc文件，其名称是编号
            String kscPathStr = gitPath + "ks" + File.separator + ".datamodel" + File.separator + cloudGitInfo.getCloudNumber()
                    + File.separator + "1.5" + File.separator + "main" + File.separator + appGitInfo.getAppNumber() + File.separator + "metadata";
            // The ksc folder is built from gitPath with fixed "1.5" and "main" segments,
            // independent of the version folder read from datamodel.xml.
            File kscPath = new File(kscPathStr);
            File[] ksFileList = kscPath.listFiles();
            if (ksFileList == null || ksFileList.length == 0) {
                // A missing or empty ksc folder still yields an empty list, not null.
                appGitInfo.setKscInfoList(new ArrayList<>(0));
            } else {
                List<File> kscFileList = Arrays.stream(ksFileList).filter(c -> c.getName().endsWith(".ksc")).collect(Collectors.toList());
                List<KscGitInfo> kscGitInfoList = new ArrayList<>(1);
                for(File kscFile:kscFileList){
                    KscGitInfo kscGitInfo = new KscGitInfo();
                    // The number is the file name without its last extension, so "abc.ksc" gives
                    // "abc". Number, name and file name are all set to it.
                    String metaNumber = kscFile.getName().substring(0,kscFile.getName().lastIndexOf('.'));
                    kscGitInfo.setNumber(metaNumber);
                    kscGitInfo.setName(metaNumber);
                    kscGitInfo.setFileName(metaNumber);
                    kscGitInfo.setFullFileName(kscPathStr + File.separator + kscFile.getName());
                    kscGitInfo.setRelativeFileName(getRelativeFileName(kscGitInfo.getFullFileName(), projectNumber, branch));
                    kscGitInfo.setAppNumber(appGitInfo.getAppNumber());
                    kscGitInfo.setCloudNumber(cloudGitInfo.getCloudNumber());
                    kscGitInfoList.add(kscGitInfo);
                }
                appGitInfo.setKscInfoList(kscGitInfoList);
            }

            // Set whenever the xml was read, even if the metadata or ksc folders were absent.
            appGitInfo.setLoad(true);
        }
    }

    /**
     * 加载bur业务组件实例
     * @param cloudGitInfo:云对象
     * @param appGitInfo:应用模型对象
     * @param burList:业务组件文件列表
     * @param metaDataFileList：所有元数据文件列表
     * @param projectNumber：当前项目的 number
     * @param branch：当前分支的 name
     * @param langStr：当前用户的语言选项
     */
    private static void pushBurInAppInfo(CloudGitInfo cloudGitInfo, AppGitInfo appGitInfo, List<File> burList, File[] metaDataFileList, String projectNumber, String branch, String langStr){
        // The list is attached to the app before it is filled, so the app holds a list even when
        // burList is empty; items are appended in place.
        List<BurGitInfo> burGitInfoList = new ArrayList<>(0);
        appGitInfo.setBurInfoList(burGitInfoList);
        for(File burFile:burList){
            BurGitInfo burGitInfo = new BurGitInfo();
            // "x.bur" gives number "x"; this number is also the prefix of the language files.
            String burNumber = burFile.getName().substring(0, burFile.getName().lastIndexOf('.'));
            burGitInfo.setNumber(burNumber);
            burGitInfo.setAppNumber(appGitInfo.getAppNumber());
            burGitInfo.setCloudNumber(cloudGitInfo.getCloudNumber());

            //多语言文件，需过滤
            List<File> burxFileList = Arrays.stream(metaDataFileList).filter(c -> c.getName().endsWith(".burx") && c.getName().startsWith(burNumber+".")).collect(Collectors.toList());
            if (burxFileList.size() != 0) {
                //找到本用户语言文件，以此处获取name
                burxFileList.stream().filter(c -> c.getName().equals(burNumber + "." + langStr + ".burx")).findFirst().ifPresent(currentLangFile -> {
                    getNameByLangFile(currentLangFile, burGitInfo);
                });
                // Every language's file is recorded, not only the current one, so callers can
                // collect all of them.
                List<GitlabFile> langFileList = new ArrayList<>(1);
                burxFileList.forEach(c -> {
                    GitlabFile gitlabFile = new GitlabFile();
                    gitlabFile.setFullFileName(c.getPath());
                    gitlabFile.setRelativeFileName(getRelativeFileName(gitlabFile.getFullFileName(), projectNumber, branch));
                    langFileList.add(gitlabFile);
                });
                burGitInfo.setLangFileList(langFileList);
            }

            //bur文件
            getMetaDataByDym(burFile, burGitInfo, projectNumber, appGitInfo.getAppGroupInfoList(), branch);
            burGitInfoList.add(burGitInfo);
        }
    }

    /**
     * 加载cr转换规则实例
     * @param cloudGitInfo:云对象
     * @param appGitInfo:应用模型对象
     * @param crList:转换规则文件列表
     * @param metaDataFileList：所有元数据文件列表
     * @param projectNumber：当前项目的 number
     * @param branch：当前分支的 name
     * @param langStr：当前用户的语言选项
     */
    private static void pushCrInAppInfo(CloudGitInfo cloudGitInfo, AppGitInfo appGitInfo, List<File> crList, File[] metaDataFileList, String projectNumber, String branch, String langStr){
        // Same flow as pushBurInAppInfo, but for conversion-rule (.cr) files with ".crx" language
        // files.
        List<CrGitInfo> crGitInfoList = new ArrayList<>(0);
        appGitInfo.setCrInfoList(crGitInfoList);
        for(File crFile:crList){
            CrGitInfo crGitInfo = new CrGitInfo();
            String crNumber = crFile.getName().substring(0, crFile.getName().lastIndexOf('.'));
            crGitInfo.setNumber(crNumber);
            crGitInfo.setAppNumber(appGitInfo.getAppNumber());
            crGitInfo.setCloudNumber(cloudGitInfo.getCloudNumber());

            //多语言文件，需过滤
            List<File> crxFileList = Arrays.stream(metaDataFileList).filter(c -> c.getName().endsWith(".crx") && c.getName().startsWith(crNumber+".")).collect(Collectors.toList());
            if (crxFileList.size() != 0) {
                //找到本用户语言文件，以此处获取name
                crxFileList.stream().filter(c -> c.getName().equals(crNumber + "." + langStr + ".crx")).findFirst().ifPresent(currentLangFile -> {
                    getNameByLangFile(currentLangFile, crGitInfo);
                });
                List<GitlabFile> langFileList = new ArrayList<>(1);
                crxFileList.forEach(c -> {
                    GitlabFile gitlabFile = new GitlabFile();
                    gitlabFile.setFullFileName(c.getPath());
                    gitlabFile.setRelativeFileName(getRelativeFileName(gitlabFile.getFullFileName(), projectNumber, branch));
                    langFileList.add(gitlabFile);
                });
                crGitInfo.setLangFileList(langFileList);
            }

            //cr文件
            getMetaDataByDym(crFile, crGitInfo, projectNumber, appGitInfo.getAppGroupInfoList(), branch);
            crGitInfoList.add(crGitInfo);
        }
    }

    /**
     * 加载元数据实例
     * @param cloudGitInfo:云对象
     * @param appGitInfo:应用模型对象
     * @param metaList:元数据dym文件列表
     * @param metaDataFileList：所有元数据文件列表
     * @param projectNumber：当前项目的 number
     * @param branch：当前分支的 name
     * @param langStr：当前用户的语言选项
     */
    private static void pushMetaDataInAppInfo(CloudGitInfo cloudGitInfo, AppGitInfo appGitInfo, List<File> metaList, File[] metaDataFileList, String projectNumber, String branch, String langStr){
        // The list must be attached before loadCloudAppInfo runs, because that method appends to
        // the app's metadata list in place.
        List<MetaDataGitInfo> metaDataGitInfoList = new ArrayList<>(0);
        appGitInfo.setMetaDataInfoList(metaDataGitInfoList);

        //云、应用
        loadCloudAppInfo(cloudGitInfo, appGitInfo ,metaDataFileList, projectNumber, branch);

        for(File metaFile:metaList){
            MetaDataGitInfo metaDataGitInfo = new MetaDataGitInfo();
            String metaNumber = metaFile.getName().substring(0, metaFile.getName().lastIndexOf('.'));
            metaDataGitInfo.setNumber(metaNumber);
            metaDataGitInfo.setAppNumber(appGitInfo.getAppNumber());
            metaDataGitInfo.setCloudNumber(cloudGitInfo.getCloudNumber());

            //多语言文件，需过滤
            List<File> dymxFileList = Arrays.stream(metaDataFileList).filter(c -> c.getName().endsWith(".dymx") && c.getName().startsWith(metaNumber+".")).collect(Collectors.toList());
            if (dymxFileList.size() != 0) {
                //找到本用户语言文件，以此处获取name
                dymxFileList.stream().filter(c -> c.getName().equals(metaNumber + "." + langStr + ".dymx")).findFirst().ifPresent(currentLangFile -> {
                    getNameByLangFile(currentLangFile, metaDataGitInfo);
                });
                List<GitlabFile> langFileList = new ArrayList<>(1);
                dymxFileList.forEach(c -> {
                    GitlabFile gitlabFile = new GitlabFile();
                    gitlabFile.setFullFileName(c.getPath());
                    gitlabFile.setRelativeFileName(getRelativeFileName(gitlabFile.getFullFileName(), projectNumber, branch));
                    langFileList.add(gitlabFile);
                });
                metaDataGitInfo.setLangFileList(langFileList);
            }

            //dym文件
            getMetaDataByDym(metaFile, metaDataGitInfo, projectNumber, appGitInfo.getAppGroupInfoList(), branch);
            metaDataGitInfoList.add(metaDataGitInfo);
        }
    }

    /**
     * 取得云和应用的信息
     * @param cloudGitInfo:云对象
     * @param appGitInfo:应用模型对象
     * @param metaList:所有元数据文件列表
     */
    public static void loadCloudAppInfo(CloudGitInfo cloudGitInfo, AppGitInfo appGitInfo, File[] metaList, String projectNumber, String branch){
        // A null app does nothing.
        if (appGitInfo == null) {
        } else {
            // Entries are added to this existing list in place, so it must already be set;
            // pushMetaDataInAppInfo ensures that.
            List<MetaDataGitInfo> metaDataGitInfoList = appGitInfo.getMetaDataInfoList();

            // The first .cld and first .app file in listing order are used; listFiles gives no
            // ordering guarantee.
            File cloudFile = Arrays.stream(metaList).filter(c -> c.getName().endsWith(".cld")).findFirst().orElse(null);
            File appFile = Arrays.stream(metaList).filter(c -> c.getName().endsWith(".app")).findFirst().orElse(null);

            //云
            if (cloudFile != null && cloudGitInfo.getExistSourceFile()==true) {
                // The JSON round trip yields a new CloudGitInfo, so clearing appInfoList and
                // setting appNumber below change only this entry and not the shared cloud.
                CloudGitInfo cloudMetaInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(cloudGitInfo), CloudGitInfo.class);
                cloudMetaInfo.setAppInfoList(null);
                cloudMetaInfo.setAppNumber(appGitInfo.getAppNumber());
                //云的多语言文件
                List<File> cloudLangFile = Arrays.stream(metaList).filter(c -> c.getName().endsWith(".cldx")).collect(Collectors.toList());
                List<GitlabFile> langFileList = new ArrayList<>(1);
                cloudLangFile.forEach(c -> {
                    GitlabFile gitlabFile = new GitlabFile();
                    gitlabFile.setFullFileName(c.getPath());
                    gitlabFile.setRelativeFileName(getRelativeFileName(gitlabFile.getFullFileName(), projectNumber, branch));
                    langFileList.add(gitlabFile);
                });
                cloudMetaInfo.setLangFileList(langFileList);
                metaDataGitInfoList.add(cloudMetaInfo);

                // No app groups are passed, because the group link applies only to the METADATA
                // type.
                getMetaDataByDym(cloudFile, cloudMetaInfo, projectNumber, null, branch);
            }

            //应用
            AppGitInfo appMetaInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(appGitInfo), AppGitInfo.class);
            appMetaInfo.setMetaDataInfoList(null);
            if (appFile != null) {
                getMetaDataByDym(appFile, appMetaInfo, projectNumber, null, branch);
                metaDataGitInfoList.add(appMetaInfo);
            }
        }
    }

    /**
     * dym文件中取得元数据信息
     * @param dymFile:元数据登记表文件
     * @param metaDataGitInfo：元数据实例
     * @param projectNumber：当前项目的 number
     * @param branch：：当前分支的 name
     */
    public static void getMetaDataByDym(File dymFile, MetaDataGitInfo metaDataGitInfo, String projectNumber, List<AppGroupInfo> appGroupInfoList, String branch){
        // Any failure is logged and swallowed. This includes unreadable content, an unexpected
        // design-meta class, or both dates being null. The entry keeps the fields already set, and
        // its relative path may not be updated.
        try{
            String formRepository = MetaOperationUtil.getContent(dymFile);
            DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
            serializer.setColloctionIgnorePKValue(true);
            // With no meta type no branch runs, and only the relative path is recomputed from
            // whatever full file name the entry already holds.
            if(metaDataGitInfo.getMetaType()!=null){
                if(MetaTypeEnum.METADATA == metaDataGitInfo.getMetaType()){
                    DeployMetadata deployMeta = (DeployMetadata) serializer.deserializeFromString(formRepository, null);
                    metaDataGitInfo.setId(deployMeta.getId());
                    metaDataGitInfo.setFullFileName(dymFile.getPath());
                    metaDataGitInfo.setVersion(deployMeta.getVersion());

                    if(appGroupInfoList!=null){
                        // The group is matched case-insensitively on the deploy metadata's
                        // bizunitId; with no match, none is set.
                        appGroupInfoList.stream().filter(c->StringUtils.equalsIgnoreCase(c.getAppGroupId(), deployMeta.getBizunitId())).findFirst().ifPresent(metaDataGitInfo::setAppGroupInfo);
                    }

                }else if(MetaTypeEnum.BUR == metaDataGitInfo.getMetaType()){
                    DeployMetadata deployMeta = (DeployMetadata) serializer.deserializeFromString(formRepository, null);
                    metaDataGitInfo.setId(deployMeta.getId());
                    metaDataGitInfo.setFullFileName(dymFile.getPath());
                    // The version comes from the first design meta, which must be a balance-rule
                    // meta; otherwise the cast fails and the error is logged.
                    DesignBalanceRuleMeta burMetaDesign = (DesignBalanceRuleMeta)deployMeta.getDesignMetas().get(0);
                    metaDataGitInfo.setVersion(burMetaDesign.getVersion());

                }else if(MetaTypeEnum.CR == metaDataGitInfo.getMetaType()){
                    DeployMetadata deployMeta = (DeployMetadata) serializer.deserializeFromString(formRepository, null);
                    metaDataGitInfo.setId(deployMeta.getId());
                    metaDataGitInfo.setFullFileName(dymFile.getPath());
                    AbstractDesignMeta crDesignMeta = (AbstractDesignMeta) deployMeta.getDesignMetas().get(0);
                    // For conversion rules the version is likewise read from the first design
                    // meta.
                    metaDataGitInfo.setVersion(((DesignConvertRuleMeta) (Object) crDesignMeta).getVersion());

                }else if(MetaTypeEnum.APP == metaDataGitInfo.getMetaType()){
                    DeployAppMetadata deployApp = (DeployAppMetadata) serializer.deserializeFromString(formRepository, null);
                    metaDataGitInfo.setId(deployApp.getId());
                    metaDataGitInfo.setFullFileName(dymFile.getPath());
                    DesignAppMeta appMetaDesign = (DesignAppMeta)deployApp.getDesignMetas().get(0);
                    // For apps the version is the modify time in epoch milliseconds, or the create
                    // time when no modify time is stored.
                    Date modifyDate = appMetaDesign.getModifyDate();
                    if(modifyDate==null){
                        modifyDate = appMetaDesign.getCreateDate();
                    }
                    metaDataGitInfo.setVersion(modifyDate.getTime());


                }else if(MetaTypeEnum.CLOUD == metaDataGitInfo.getMetaType()) {
                    DeployMetadata deployCloud = (DeployMetadata) serializer.deserializeFromString(formRepository, null);
                    DesignCloudMeta cloudMetaDesign = (DesignCloudMeta)deployCloud.getDesignMetas().get(0);
                    metaDataGitInfo.setId(deployCloud.getId());
                    metaDataGitInfo.setFullFileName(dymFile.getPath());
                    // Same date fallback as for apps, taken from the cloud design meta.
                    Date modifyDate = cloudMetaDesign.getModifyDate();
                    if(modifyDate==null){
                        modifyDate = cloudMetaDesign.getCreateDate();
                    }
                    metaDataGitInfo.setVersion(modifyDate.getTime());
                }
            }
            // Uses the full file name set in the branch above.
            metaDataGitInfo.setRelativeFileName(getRelativeFileName(metaDataGitInfo.getFullFileName(), projectNumber, branch));

        }catch (Exception ex){
            logger.error("getMetaDataByDym",ex);
        }
    }

    /**
     * 将绝对路径缩短为项目内相对路径
     * @param fullFileName:文件绝对路径
     * @param projectNumber：当前项目的 number
     * @param branch：当前分支的 name
     */
    public static String getRelativeFileName(String fullFileName, String projectNumber, String branch){
        // Every occurrence of the project path is removed, not only a leading one. A path outside
        // the project comes back unchanged.
        String projectPath = MetaOperationUtil.getProjectGitPath(projectNumber, branch);
        // For example, with project path "/r/p", "/r/p/datamodel/a.dym" becomes
        // "/datamodel/a.dym".
        return fullFileName.replace(projectPath,"");
    }

    /**
     * 取得元数据多语言下的信息
     * @param langFile:多语言登记表文件
     * @param gitlabFile：元数据实例
     */
    public static void getNameByLangFile(File langFile, GitlabFile gitlabFile){
        // The language file is deserialized like a dym, and only its first design meta is
        // inspected. Errors are logged and leave gitlabFile unchanged.
        try{
            String formRepository = MetaOperationUtil.getContent(langFile);
            DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
            serializer.setColloctionIgnorePKValue(true);
            DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(formRepository, null);
            // The checks run in this order, and the first matching class wins. If none match,
            // neither name nor id is set.
            if (deployNew.getDesignMetas().get(0) instanceof DesignAppMetaL) {
                gitlabFile.setName(((DesignAppMetaL) deployNew.getDesignMetas().get(0)).getName());
                gitlabFile.setId(((AbstractDesignMeta) deployNew.getDesignMetas().get(0)).getId());
            }else if(deployNew.getDesignMetas().get(0) instanceof DesignCloudMetaL){
                gitlabFile.setName(((DesignCloudMetaL) deployNew.getDesignMetas().get(0)).getName());
                gitlabFile.setId(((AbstractDesignMeta) deployNew.getDesignMetas().get(0)).getId());
            } else if(deployNew.getDesignMetas().get(0) instanceof DesignMetaL){
                gitlabFile.setName(((DesignMetaL) deployNew.getDesignMetas().get(0)).getName());
                gitlabFile.setId(((AbstractDesignMeta) deployNew.getDesignMetas().get(0)).getId());
            }

        }catch (Exception ex){
            logger.error("getNameByLangFile",ex);
        }
    }

    /**
     * 通过git实体与相关参数取得GitlabFile实例
     * @param cloudGitList,cloudNumber,appNumber,metaType,number
     */
    public static GitlabFile getGitFileInfoByCloudList(List<CloudGitInfo> cloudGitList,String cloudNumber, String appNumber, String metaType, String number){
        GitlabFile gitlabFile = null;
        // Cloud, app and item numbers are compared case-insensitively. cloudNumber, appNumber and
        // number must not be null. A missing cloud, app, empty metaType or a list the app has not
        // loaded yields null.
        CloudGitInfo cloudGitInfo = cloudGitList.stream().filter(c -> cloudNumber.equalsIgnoreCase(c.getCloudNumber())).findFirst().orElse(null);
        if(cloudGitInfo != null){
            // Clouds built by readCloudXml get appInfoList together with their cloud number, so a
            // cloud found here has a list to search.
            AppGitInfo appGitInfo = cloudGitInfo.getAppInfoList().stream().filter(a-> appNumber.equalsIgnoreCase(a.getAppNumber())).findFirst().orElse(null);
            if(appGitInfo != null && StringUtils.isNotEmpty(metaType)){
                // The switch on metaType is case-sensitive. "sql", "ksc", "bur" and "cr" search
                // their own lists by number only, and any other value searches the metadata list.
                switch (metaType){
                    // SQL numbers are stored as "<cloud>-<app>-<name>", so number must be given in
                    // that form.
                    case "sql": gitlabFile = appGitInfo.getSqlInfoList() == null ? null : appGitInfo.getSqlInfoList().stream().filter(m-> number.equalsIgnoreCase(m.getNumber())).
                            findFirst().orElse(null);
                        break;
                    case "ksc": gitlabFile = appGitInfo.getKscInfoList() == null ? null : appGitInfo.getKscInfoList().stream().filter(m-> number.equalsIgnoreCase(m.getNumber())).
                            findFirst().orElse(null);
                        break;
                    case "bur": gitlabFile = appGitInfo.getBurInfoList() == null ? null : appGitInfo.getBurInfoList().stream().filter(m-> number.equalsIgnoreCase(m.getNumber())).
                            findFirst().orElse(null);
                        break;
                    case "cr": gitlabFile = appGitInfo.getCrInfoList() == null ? null : appGitInfo.getCrInfoList().stream().filter(m-> number.equalsIgnoreCase(m.getNumber())).
                            findFirst().orElse(null);
                        break;
                    // The metadata list mixes types, so the entry's type code must also equal
                    // metaType, ignoring case. Entries whose number matches need a non-null meta
                    // type.
                    default: gitlabFile = appGitInfo.getMetaDataInfoList() == null ? null : appGitInfo.getMetaDataInfoList().stream().filter(m-> number.equalsIgnoreCase(m.getNumber())
                            && StringUtils.equalsIgnoreCase(m.getMetaType().getMetaType(), metaType)).
                            findFirst().orElse(null);
                }
            }
        }
        return gitlabFile;
    }

    /**
     * 通过git文件对象获取其包含多语言文件对应的元数据文件对象
     * @param gitlabFile：git文件对象
     * @param cloudNumber：云编号
     * @param appNumber：应用编号
     */
    public static List<MetaDataFileInfo> getMetaDataByGitFile(GitlabFile gitlabFile, String cloudNumber, String appNumber){
        // Returns an empty list when the file is null or either number is blank.
        List<MetaDataFileInfo> allBuildFileList = new ArrayList<>(1);
        if(gitlabFile != null && StringUtils.isNotBlank(cloudNumber) && StringUtils.isNotBlank(appNumber)){
            MetaDataFileInfo metaDataFileInfo = new MetaDataFileInfo();
            // The app and cloud numbers, not display names, go into the name fields of every
            // entry.
            metaDataFileInfo.setAppName(appNumber);
            metaDataFileInfo.setCloudName(cloudNumber);
            // The main file comes first, followed by one entry per language file, all using
            // relative paths.
            metaDataFileInfo.setFileName(gitlabFile.getRelativeFileName());
            allBuildFileList.add(metaDataFileInfo);
            //多语言文件
            if(gitlabFile.getLangFileList() != null && gitlabFile.getLangFileList().size() > 0){
                for(GitlabFile langFile : gitlabFile.getLangFileList()){
                    MetaDataFileInfo metaDataFileInfoLg = new MetaDataFileInfo();
                    metaDataFileInfoLg.setAppName(appNumber);
                    metaDataFileInfoLg.setCloudName(cloudNumber);
                    metaDataFileInfoLg.setFileName(langFile.getRelativeFileName());
                    allBuildFileList.add(metaDataFileInfoLg);
                }
            }
        }
        return allBuildFileList;
    }

    /**
     * 从应用的app文件中加载应用分组
     * @param appGitInfo：应用元数据实例
     * @param appFile：app文件
     */
    public static void loadAppGroup(AppGitInfo appGitInfo, File appFile){
        try {
            // Reads the .app registry, then deserializes the first design meta's data xml. A blank
            // AppMetadata from AppTemplate is passed in as the second argument.
            String formRepository = MetaOperationUtil.getContent(appFile);
            DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
            serializer.setColloctionIgnorePKValue(true);
            DeployAppMetadata deployApp = (DeployAppMetadata) serializer.deserializeFromString(formRepository, null);
            DesignAppMeta appMetaDesign = (DesignAppMeta) deployApp.getDesignMetas().get(0);

            AppTemplate template = new AppTemplate();
            AppMetadata metadata = template.CreateBlankAppMetadata();
            metadata = (AppMetadata) serializer.deserializeFromString(appMetaDesign.getDataXml(), metadata);
            List<AppGroupInfo> appGroupInfoList = new ArrayList<>(1);
            // Each function packet becomes one group carrying its name, number and id. The id is
            // what getMetaDataByDym compares with bizunitId.
            for(AppFunctionPacketElement appFunctionPacketElement: metadata.getAppFunctionPackets()){
                AppGroupInfo appGroupInfo = new AppGroupInfo();
                appGroupInfo.setAppGroupName(appFunctionPacketElement.getName().toString());
                appGroupInfo.setAppGroupNumber(appFunctionPacketElement.getNumber());
                appGroupInfo.setAppGroupId(appFunctionPacketElement.getId());
                appGroupInfoList.add(appGroupInfo);
            }
            // Replaces the app's group list as a whole. On any error the old list stays and the
            // failure is logged.
            appGitInfo.setAppGroupInfoList(appGroupInfoList);

        } catch (Exception ex) {
            logger.error("getMetaDataByDym",ex);
        }
    }

    /**
     * 取得云和应用的多语言信息
     * @param appPath:应用文件夹路径
     * @param cloudGitInfo：云元数据实例
     * @param appGitInfo：应用元数据实例
     * @param projectNumber：当前项目的 number
     * @param branch：：当前分支的 name
     */
    public static void loadCloudAppName(String appPath, CloudGitInfo cloudGitInfo, AppGitInfo appGitInfo, String projectNumber, String branch){
        // Reads the same app xml as loadMetaDataAndSql to locate the metadata folder through
        // dympath.
        Document doc = MetaOperationUtil.getXmlDocument(appPath + appGitInfo.getAppNumber() + ".xml");
        if (doc == null) {
        } else {
            String metaDataPathName = ((Element) doc.selectSingleNode("DataModel")).attributeValue("dympath");
            File metaDataPath = new File(appPath + metaDataPathName);
            File[] metaDataList = metaDataPath.listFiles();
            // With no files there are no names or groups to load, and the DB fallback in
            // readCloudXml covers the names.
            if (metaDataList == null || metaDataList.length == 0) {
                return;
            }
            //这里获取当前用户的语言，以便于只获取当前数据的多语言文件，避免加载无用的内容
            String langStr = getCurrentLang();

            // Every app of a cloud shares cloudGitInfo. The first app whose current-language cldx
            // yields a name sets the cloud name and flag, and later apps skip this step.
            if(cloudGitInfo.getName() == null) {
                List<File> cldxAllFile = Arrays.stream(metaDataList).filter(c -> c.getName().endsWith(".cldx")).collect(Collectors.toList());
                // Matches files ending in "<lang>.cldx"; the first in listing order is used.
                File cldxCurrentLngFile = cldxAllFile.stream().filter(c -> c.getName().endsWith(langStr + ".cldx")).findFirst().orElse(null);
                if (cldxCurrentLngFile != null && cldxCurrentLngFile.exists()) {
                    getNameByLangFile(cldxCurrentLngFile, cloudGitInfo);
                    // Marks that the cloud's registry files live in this checkout, which lets
                    // loadCloudAppInfo add a cloud entry.
                    cloudGitInfo.setExistSourceFile(true);
                }
            }

            //应用的多语言文件，取name
            List<File> appAllFile = Arrays.stream(metaDataList).filter(c -> c.getName().endsWith(".appx")).collect(Collectors.toList());
            // Without a current-language appx, no groups, name or language files are loaded here.
            // The name is then left for loadAppNameByDb.
            File appxCurrentLangFile = appAllFile.stream().filter(c -> c.getName().endsWith(langStr + ".appx")).findFirst().orElse(null);
            if (appxCurrentLangFile != null) {
                //加载应用分组
                File appFile = Arrays.stream(metaDataList).filter(c-> c.getName().equalsIgnoreCase(appGitInfo.getAppNumber() + ".app")).findFirst().orElse(null);
                if(appFile != null){
                    loadAppGroup(appGitInfo, appFile);
                }
                // May also set the app id from the language file.
                getNameByLangFile(appxCurrentLangFile, appGitInfo);
                List<GitlabFile> langFileList = new ArrayList<>(1);
                // All appx files are recorded, whatever their language.
                appAllFile.forEach(c -> {
                    GitlabFile gitlabFile = new GitlabFile();
                    gitlabFile.setFullFileName(c.getPath());
                    gitlabFile.setRelativeFileName(getRelativeFileName(gitlabFile.getFullFileName(), projectNumber, branch));
                    langFileList.add(gitlabFile);
                });
                appGitInfo.setLangFileList(langFileList);
            }
        }
    }

    /**
     * 开始拉取本地仓库文件结构并读取注册表文件
     *
     * 要拉取到的数据是这样的结构：
     * List<CloudGitInfo> cloudList
     * 结构：CloudGitInfo可认为是一个文件夹（云），其下面的AppGitInfo可认为是子文件夹（应用）。
     *
     * @return List<CloudGitInfo>
     */
    public static List<CloudGitInfo> getGitFile(String projectNumber, String branch){
        List<CloudGitInfo> cloudList = new ArrayList<CloudGitInfo>(1);
        String gitPath = MetaOperationUtil.getProjectGitPath(projectNumber, branch);
        // Clouds are read from the "datamodel" folder at the checkout root.
        File datamodelFile = new File(gitPath + File.separator + "datamodel");
        // datamodel下的每个子目录作为一个云处理
        File[] datamodelDir = datamodelFile.listFiles(File::isDirectory);
        if (datamodelDir != null) {
            for (File cloudDir : datamodelDir){
                CloudGitInfo cloudGitInfo = createCloudInfo(cloudDir, projectNumber, branch);
                // A cloud whose datamodel.xml could not be read keeps a null number and is left
                // out.
                if(cloudGitInfo.getCloudNumber()!=null) {
                    cloudList.add(cloudGitInfo);
                }
            }
            //如果云没有多语言文件，从数据库取云的名称
            loadCloudLangByDB(cloudList);
        }
        return cloudList;
    }

    /**
     * 逐云查找云里面的应用文件
     * @param cloudDir：文件夹对象
     * @param projectNumber：项目名称
     * @param branch：分支名称
     */
    public static CloudGitInfo createCloudInfo(File cloudDir, String projectNumber, String branch) {
        // The trailing separator lets readCloudXml append file and folder names directly.
        String cloudPath = cloudDir.getPath() + File.separator;
        CloudGitInfo cloudInfo = new CloudGitInfo();
        readCloudXml(cloudPath, cloudInfo, projectNumber, branch);
        return cloudInfo;
    }

    /**
     * 读取云的datamodel.xml，逐应用加载
     * @param fileCloudPath：当前云的路径
     * @param cloudInfo：云实例
     * @param projectNumber：当前项目名称
     * @param branch：当前分支名称
     */
    public static void readCloudXml(String fileCloudPath, CloudGitInfo cloudInfo, String projectNumber, String branch) {
        String datamodelXmlFilePath = "datamodel.xml";
        // When no document is returned, cloudInfo stays empty and getGitFile drops it.
        Document doc = MetaOperationUtil.getXmlDocument(fileCloudPath + datamodelXmlFilePath);
        if (doc == null) {
        } else {
            Element packageNode = (Element) doc.selectSingleNode("Package");
            // The Package root's name attribute is the cloud number, and it is also stored as
            // number, which loadCloudLangByDB uses as a fallback name.
            cloudInfo.setCloudNumber(packageNode.attributeValue("name"));
            cloudInfo.setNumber(cloudInfo.getCloudNumber());
            // The version folder comes from Package/ver, or from the fallback constant when that
            // node is absent.
            Element nodeVer = (Element) doc.selectSingleNode("Package/ver");
            String ver = null;
            if (nodeVer != null) {
                ver = nodeVer.getText();
            } else {
                ver = MetaPushConstants.FALLBACK_VERSION;
            }
            List<AppGitInfo> appGitInfoList = new ArrayList<>(1);
            List<Node> appNodeList = doc.selectNodes("Package/app/item");
            for (Node appNode : appNodeList) {
                // Each Package/app/item must carry name and path attributes; a missing one makes
                // attribute() return null.
                String appNumber = ((Element) appNode).attribute("name").getValue();
                // With '/' as separator, cloud folder "/r/datamodel/c1/", ver "v" and path "a/b"
                // give "/r/datamodel/c1/v/a/b/".
                String appPath = fileCloudPath + ver + File.separator + ((Element) appNode).attribute("path").getValue().replace("/", File.separator) + File.separator;
                AppGitInfo appGitInfo = new AppGitInfo();
                appGitInfo.setAppNumber(appNumber);
                appGitInfo.setCloudNumber(cloudInfo.getCloudNumber());
                appGitInfo.setNumber(appNumber);
                appGitInfo.setAppXmlPath(appPath);
                // Names, language files and groups are loaded here, while items are loaded later
                // by loadMetaDataAndSql.
                loadCloudAppName(appPath, cloudInfo, appGitInfo, projectNumber, branch);
                appGitInfoList.add(appGitInfo);
            }
            //如果应用没有多语言文件，从数据库取应用的名称
            loadAppNameByDb(appGitInfoList);
            cloudInfo.setAppInfoList(appGitInfoList);
        }
    }

    /**
     * 从数据库加载应用名称
     *
     * @param appGitInfoList:应用集合
     */
    public static void loadAppNameByDb(List<AppGitInfo> appGitInfoList) {
        // Same pattern as loadCloudLangByDB: only apps with a null name are queried.
        List<String> appNumberListWithoutName = appGitInfoList.stream().filter(c->c.getName()==null).map(GitlabFile::getAppNumber).collect(Collectors.toList());
        if(appNumberListWithoutName.size()>0) {
            QFilter qFilter = new QFilter("number", "in", appNumberListWithoutName);

            // Names are read from the platform's app table by number.
            DynamicObject[] appNameList = BusinessDataServiceHelper.load("bos_devportal_bizapp", "number,name", new QFilter[]{qFilter});
            if (appNameList==null){
            }else {
                for (AppGitInfo appGitInfo : appGitInfoList) {
                    if (appGitInfo.getName() == null || StringUtils.isBlank(appGitInfo.getName())) {
                        // Rows are matched on the exact app number, and the first row wins.
                        Arrays.stream(appNameList).filter(c -> appGitInfo.getAppNumber().equals(c.getString("number"))).findFirst().ifPresent(appDynamicObject -> {
                            appGitInfo.setName(appDynamicObject.getString("name"));
                        });
                    }
                    if (appGitInfo.getName() == null) {
                        // Falls back to the app number, which readCloudXml also stores as number.
                        appGitInfo.setName(appGitInfo.getNumber());
                    }
                }
            }
        }
    }

    /**
     * Resolves the project's id from the related projects, then asks the remote service for that
     * project's check-out objects.
     */
    public static List<CheckOutObject> getCheckOutObjectList(String projectNumber) throws DcsplatException {
        List<RelatedProjectInfo> relatedProjectInfoList = MetaDataOperationUtil.getProjectInfoList(false);
        // No related projects means the project is no longer linked, so a RuntimeException with a
        // localized message is thrown.
        if(relatedProjectInfoList==null || relatedProjectInfoList.size()==0){
            //当前项目已解除关联，无法操作，请退出当前界面重新进入。
            throw new RuntimeException(ResManager.loadKDString("当前项目已解除关联，无法操作，请退出当前界面重新进入。", "WarehouseUtil_0", "dcs-dcsplat-common"));
        }else {
            // The project is looked up by number among the related projects.
            RelatedProjectInfo projectInfo = MetaDataOperationUtil.getProjectByProjectNumber(relatedProjectInfoList, projectNumber);
            List<Long> projectIdList = new ArrayList<>(1);
            if (projectInfo != null) {
                projectIdList.add(projectInfo.getProjectId());
                // The request is made with a one-element id list.
                return DcsApiRequestUtil.getCheckOutListByProjectId(projectIdList);
            } else {
                // A null project means the link has changed, which also raises a localized
                // RuntimeException.
                throw new RuntimeException(ResManager.loadKDString("关联项目已被修改，请退出当前页面重新进入。", "WarehouseUtil_1", "dcs-dcsplat-common"));
            }
        }
    }

    /**
     * Returns the constant name of the current Lang. Other methods embed it in language file names
     * such as "<number>.<lang>.dymx".
     */
    public static String getCurrentLang(){
        Lang lang = Lang.get();
        return lang.name();
    }
}
