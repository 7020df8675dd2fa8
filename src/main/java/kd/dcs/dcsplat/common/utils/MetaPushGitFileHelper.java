/*
 * Builds file paths inside a datamodel directory tree. It also writes deployment files for pages,
 * apps and product lines into local git working directories. Most path helpers are built on join,
 * and cloudDir feeds appDir, which feeds metadataRepo. Each add method fetches a list of
 * DeployFile objects and saves each one through MetaPushGitOperationUtil.saveFile. It then appends
 * to the caller's fileNames and buildFileList in place, so the caller must pass lists that can
 * grow. Product-line files are written to every repository in the given list, and a copy whose
 * name starts with the wrong letter case is deleted first.
 */
package kd.dcs.dcsplat.common.utils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.dcs.dcsplat.common.model.MetaDataFileInfo;

/**
 * 元数据推送GIT公共辅助类
 */
public final class MetaPushGitFileHelper {

    /**
     * Last path segment that metadataRepo appends to the app directory.
     */
    private static final String METADATA_SUB_DIR = "metadata";

    private MetaPushGitFileHelper() {}

    /**
     * 路径拼接
     */
    public static String join(String base, String... segments) {
        // With no segments, base comes back unchanged, even when it is null.
        if (segments == null || segments.length == 0) {
            return base;
        }
        // A null base counts as empty, and null segments are skipped. A separator goes in only
        // when the text so far is non-empty and does not already end with one. For example,
        // join("/repo/", "a", "b") gives "/repo/a/b" on Unix, and join(null, "a") gives "a".
        StringBuilder sb = new StringBuilder(base == null ? "" : base);
        for (String seg : segments) {
            if (seg == null) {
                continue;
            }
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar) {
                sb.append(File.separator);
            }
            sb.append(seg);
        }
        return sb.toString();
    }

    /**
     * 构建基础元数据目录： {repoRoot}/datamodel
     */
    public static String datamodelDir(String repoRoot) {
        return join(repoRoot, "datamodel");
    }

    /**
     * 构建云目录： {repoRoot}/datamodel/{cloudNumber}
     */
    public static String cloudDir(String repoRoot, Object cloudNumber) {
        // String.valueOf turns a null cloudNumber into the literal segment "null" rather than
        // skipping it.
        return join(repoRoot, "datamodel", String.valueOf(cloudNumber));
    }

    /**
     * 构建云级数据模型文件路径： {repoRoot}/datamodel/{cloudNumber}/datamodel.xml
     */
    public static String cloudDatamodelXml(String repoRoot, Object cloudNumber) {
        return join(cloudDir(repoRoot, cloudNumber), "datamodel.xml");
    }

    /**
     * 构建模型目录下的 datamodel.xml 路径： {dirPath}/datamodel.xml
     *
     * @param dirPath 模型目录
     * @return datamodel.xml完整路径
     */
    public static String datamodelXml(String dirPath) {
        return join(dirPath, "datamodel.xml");
    }

    /**
     * 应用根目录： {repoRoot}/datamodel/{cloudNumber}/{version}/main/{appNumber}
     */
    public static String appDir(String repoRoot, String cloudNumber, String version, String appNumber) {
        // Because join skips null segments, a null version gives
        // {repoRoot}/datamodel/{cloudNumber}/main/{appNumber} instead of failing.
        return join(cloudDir(repoRoot, cloudNumber), version, "main", appNumber);
    }

    /**
     * 应用元数据仓库目录： {repoRoot}/datamodel/{cloudNumber}/{version}/main/{appNumber}/metadata
     */
    public static String metadataRepo(String repoRoot, String cloudNumber, String version, String appNumber) {
        return join(appDir(repoRoot, cloudNumber, version, appNumber), METADATA_SUB_DIR);
    }

    /**
     * 应用相对路径（用于 buildFileList）： datamodel/{cloudNumber}/{version}/main/{appNumber}
     */
    public static String appRelativePath(String cloudNumber, String version, String appNumber) {
        // Uses plain concatenation rather than join, so there is no repository root in front. A
        // null part here becomes the text "null".
        return "datamodel" + File.separator + cloudNumber + File.separator + version
                + File.separator + "main" + File.separator + appNumber;
    }

    /**
     * 添加页面到发布文件输入流列表，同时生成部署文件到本地git工作目录中，以及构建输入信息模型列表
     *
     * @param id                      页面id
     * @param metaDataGitRepository   本地git工作目录
     * @param fileNames               发布文件名称列表
     * @param buildPath               构建路径
     * @param buildFileList           构建输入信息模型列表
     * @param cloudNumber             产品线编码(云编码，写入构建输入信息)
     * @param appNumber               应用编码(写入构建输入信息)
     */
    public static void addPageToCommitFiles(String id, String metaDataGitRepository, List<String> fileNames,
                                            String buildPath, List<MetaDataFileInfo> buildFileList,
                                            String cloudNumber, String appNumber) {
        // 获取页面发布文件列表
        List<DeployFile> deployFileList = MetadataDao.getFormDeployFile(id);
        // Page and app deployment share the same write-and-record loop. Only the source of the
        // DeployFile list differs.
        writeDeployFiles(deployFileList, metaDataGitRepository, fileNames, buildPath, buildFileList, cloudNumber, appNumber);
    }

    /**
     * 添加应用到发布文件输入流列表，同时生成部署文件到本地git工作目录中，以及构建输入信息模型列表
     *
     * @param bizAppId                业务模型id
     * @param metaDataGitRepository   本地git工作目录
     * @param fileNames               发布文件名称列表
     * @param buildPath               构建路径
     * @param buildFileList           构建输入信息模型列表
     * @param cloudNumber             产品线编码(云编码，写入构建输入信息)
     * @param appNumber               应用编码(写入构建输入信息)
     */
    public static void addAppToCommitFiles(String bizAppId, String metaDataGitRepository, List<String> fileNames,
                                           String buildPath, List<MetaDataFileInfo> buildFileList,
                                           String cloudNumber, String appNumber) {
        // 获取应用发布文件列表
        List<DeployFile> deployFileList = AppMetaServiceHelper.getAppDeployFile(bizAppId);
        writeDeployFiles(deployFileList, metaDataGitRepository, fileNames, buildPath, buildFileList, cloudNumber, appNumber);
    }

    /**
     * 将部署文件写入本地git工作目录并更新相关列表（公共提取逻辑）
     * @param deployFileList        部署文件列表
     * @param metaDataGitRepository 本地git工作目录
     * @param fileNames             发布文件名称列表
     * @param buildPath             构建路径
     * @param buildFileList         构建输入信息模型列表
     * @param cloudNumber           产品线编码(写入构建输入信息)
     * @param appNumber             应用编码(写入构建输入信息)
     */
    private static void writeDeployFiles(List<DeployFile> deployFileList, String metaDataGitRepository, List<String> fileNames,
                                         String buildPath, List<MetaDataFileInfo> buildFileList, String cloudNumber, String appNumber) {
        // Each file is saved under the repository, and its bare name goes into fileNames. The name
        // joined to buildPath goes into buildFileList. For example, buildPath
        // "datamodel/c/v/main/a" and file "x.xml" give "datamodel/c/v/main/a/x.xml" on Unix.
        for (DeployFile deployFile : deployFileList) {
            String fileName = deployFile.getFileName();
            String fileContent = deployFile.getFileContent();
            MetaPushGitOperationUtil.saveFile(fileName, fileContent, metaDataGitRepository);
            fileNames.add(fileName);
            MetaDataFileInfo buildInfo = new MetaDataFileInfo();
            buildInfo.setAppName(appNumber);
            buildInfo.setCloudName(cloudNumber);
            buildInfo.setFileName(buildPath + File.separator + fileName);
            buildFileList.add(buildInfo);
        }
    }

    /**
     * 添加产品线到发布文件输入流列表，同时生成部署文件到本地git工作目录中，以及构建输入信息模型列表
     *
     * @param cloudNumber             产品线编码
     */
    public static void addCloudToCommitFiles(String id, List<String> metaDataGitRepositoryList, List<String> fileNames,
        String defaultAppPath, List<MetaDataFileInfo> buildFileList, String cloudNumber, String appNumber
    ) {
        // 获取产品线发布文件列表
        List<DeployFile> deployFileList = MetadataDao.getCloudDeployFile(id);
        // 写入本地git
        for (DeployFile deployFile : deployFileList) {
            // 文件名开头的产品线编码大小写不正确时，需要修正为正确的大小写形式
            boolean cloudNumberCorrect = true;
            // Read only when cloudNumberCorrect is false, and by then it holds the original name.
            String oldCloudFileName = "";
            String fileName = deployFile.getFileName();
            // startsWith is case-sensitive, so "abc/x.xml" fails this test when cloudNumber is
            // "ABC".
            if (!fileName.startsWith(cloudNumber)) {
                // 如果文件路径名字开头不是产品线编码，说明文件名中的编码不是大小写正确的形式。
                // 保留错误形式以及修正后的形式，用来判断是否需要删除错误的文件
                cloudNumberCorrect = false;
                // Pattern.quote and Matcher.quoteReplacement make the cloud number match and
                // replace as literal text, even if it holds regex characters. The anchored pattern
                // only rewrites an all-lowercase prefix, so "abc/x.xml" becomes "ABC/x.xml".
                oldCloudFileName = fileName;
                // 大小写的修正
                fileName = fileName.replaceFirst("^" + Pattern.quote(cloudNumber.toLowerCase()), Matcher.quoteReplacement(cloudNumber));
            }
            String fileContent = deployFile.getFileContent();
            // 将该文件分别输出到每个仓库的路径下
            for (String metaDataGitRepository : metaDataGitRepositoryList) {
                // The wrongly cased file is deleted before the corrected one is saved, so the two
                // names do not both stay in the working directory. The old name is also added to
                // fileNames, so the deletion goes into the commit.
                if (!cloudNumberCorrect) {
                    // 如果原文件名不是产品线编码的正确大小写形式，且该文件存在，则删除该文件
                    File fileCloud = new File(metaDataGitRepository + File.separator + oldCloudFileName);
                    if (fileCloud.exists() && fileCloud.isFile()) {
                        fileCloud.delete();
                        fileNames.add(oldCloudFileName);
                    }
                }
                // 将文件内容写入到metaDataGitRepository路径的fileName文件中
                MetaPushGitOperationUtil.saveFile(fileName, fileContent, metaDataGitRepository);
                // This runs once per repository, so with several repositories the same name is
                // added to fileNames several times.
                fileNames.add(fileName);
            }
            // Only one build entry is made per deployment file, however many repositories there
            // are. It uses the corrected name under defaultAppPath.
            MetaDataFileInfo buildInfo = new MetaDataFileInfo();
            buildInfo.setAppName(appNumber);
            buildInfo.setCloudName(cloudNumber);
            buildInfo.setFileName(defaultAppPath + File.separator + fileName);
            buildFileList.add(buildInfo);
        }
    }

}
