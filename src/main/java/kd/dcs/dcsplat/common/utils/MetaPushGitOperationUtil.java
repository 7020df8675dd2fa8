/*
 * Wraps JGit operations on a local working copy: cloning, pulling and switching branches, reading
 * a file's history and its content at a commit, deleting files from the index, committing selected
 * files and force-pushing, plus plain file reads and writes and listing remote branches.
 * Repository paths pass through AppUtils.checkFilePath before Git.open. commitAndPush runs a fixed
 * chain: the .gitignore check, then a pull, then commit on its own Git handle, then a forced push.
 * Git failures whose message mentions an authorization problem become a localized expired-login
 * message; some methods throw it as KDBizException and others return it as a string.
 */
package kd.dcs.dcsplat.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.RefNotAdvertisedException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.jgit.treewalk.TreeWalk;

/**
 * All methods are static and keep no state besides the logger; each method that opens a repository
 * closes its Git handle in a finally block.
 */
public class MetaPushGitOperationUtil {
	public final static Log logger = LogFactory.getLog(MetaPushGitOperationUtil.class);

	/**
	 * pull
	 * 
	 * @param personalGitRepository 本地路径
	 * @param userName              用户名
	 * @param passWord              密码
	 * @throws IOException
	 * @throws GitAPIException
	 */
	public static void pull(String personalGitRepository, String gitBranch, String userName, String passWord)
			throws IOException, GitAPIException {

		String projectURL = personalGitRepository + File.separator + ".git";
		Git git = null;
		try {
			String checkProjectURL = AppUtils.checkFilePath(projectURL);
			git = Git.open(new File(checkProjectURL));
			// Discards staged and tracked local edits before pulling, so the pull starts from the
			// last commit of the current branch.
			git.reset().setMode(ResetCommand.ResetType.HARD).call();
			PullCommand pullCommand = git.pull();
			CredentialsProvider credentialsProvider = new UsernamePasswordCredentialsProvider(userName, passWord);
			pullCommand.setCredentialsProvider(credentialsProvider);
			pullCommand.call();
			// A second hard reset after the pull, followed by a forced checkout, leaves the
			// working tree matching the target branch whatever the pull left behind.
			git.reset().setMode(ResetCommand.ResetType.HARD).call();
			// An existing local branch is checked out as is; otherwise a local branch is created
			// from the remote one, e.g. "dev" starts at "origin/dev".
			if (branchNameExist(git, gitBranch)) {
				git.checkout().setCreateBranch(false).setName(gitBranch).setForced(true).call();
			} else {
				git.checkout().setForced(true).setCreateBranch(true).setName(gitBranch)
						.setStartPoint("origin/" + gitBranch).call();
			}
			// After the branch switch, the "code" folder under the working copy is passed to
			// deleteAllFilesOfDir whenever it exists.
			File fileJava = new File(personalGitRepository + File.separator + "code");
			if (fileJava.exists()) {
				MetaOperationUtil.deleteAllFilesOfDir(fileJava);
			}

		} catch (RefNotAdvertisedException e) {
			// A branch deleted on the remote reaches the caller as it is.
			throw e;
		} catch (Exception e) {
			logger.error("pull error:", e);
			// Other messages containing "Auth fail", "not authorized" or "origin" are all reported as
			// an expired login. Any other failure is rethrown with the raw message appended.
			if (e.getMessage().contains("Auth fail") || e.getMessage().contains("not authorized")
					|| e.getMessage().contains("origin")) {
				throw new KDBizException(
						ResManager.loadKDString("登录已过期，请回到项目管理界面重新登录", "MetaPushGitOperationUtil_2", "dcs-dcsplat-common"));
			} else {
				throw new KDBizException("dcsplat.common.git.pull.error," + e.getMessage());
			}

		} finally {
			if (git != null) {
				git.close();
			}
		}

	}

	/**
	 * 移除仓库上的文件
	 * 
	 * @param personalGitRepository 本地路径
	 * @param userName              用户名
	 * @param passWord              密码
	 * @param deletefilePathList    移除文件的本地路径
	 * @return 成功消息
	 * @throws IOException
	 * @throws GitAPIException
	 */
	public static String deleteFile(String personalGitRepository, String userName, String passWord,
			List<String> deletefilePathList) throws Exception {
		// The repository path is joined to ".git" and to each entry with no separator, so the
		// caller's path has to end with one.
		String projectURL = personalGitRepository + ".git";
		Git git = null;
		try {
			String checkProjectURL = AppUtils.checkFilePath(projectURL);
			git = Git.open(new File(checkProjectURL));
			for (String deletefilePath : deletefilePathList) {
				File filefullPath = new File(personalGitRepository + deletefilePath);
				if (filefullPath.exists()) {
					// Entries missing on disk are skipped; for the rest, the file is deleted and
					// its removal is staged with git rm. Nothing is committed or pushed here.
					filefullPath.delete();
					git.rm().addFilepattern(filefullPath.getPath()).call();
				}
			}
		} catch (Exception e) {
			logger.error("deleteFile error:", e);
			if (e.getMessage().contains("Auth fail") || e.getMessage().contains("not authorized")
					|| e.getMessage().contains("origin")) {
				throw new KDBizException(
						ResManager.loadKDString("登录已过期，请回到项目管理界面重新登录", "MetaPushGitOperationUtil_2", "dcs-dcsplat-common"));
			} else {
				throw new KDBizException("dcsplat.common.git.deleteFile.error," + e.getMessage());
			}
		} finally {
			if (git != null) {
				git.close();
			}
		}

		// Reached only when every entry was handled; any failure has already been thrown as
		// KDBizException.
		return "success";
	}

	/**
	 * 获取Git提交历史记录
	 * 
	 * @param personalGitRepository 本地路径
	 * @param filePath              文件路径
	 * @return 提交记录
	 * @throws Exception
	 */
	public static Iterable<RevCommit> getCommitHistory(String personalGitRepository, String filePath) throws Exception {
		String projectURL = personalGitRepository + File.separator + ".git";
		Git git = null;
		try {
			String checkProjectURL = AppUtils.checkFilePath(projectURL);
			git = Git.open(new File(checkProjectURL));
			// Git paths use "/", so platform separators are converted first, e.g.
			// "datamodel\a.dym" becomes "datamodel/a.dym"; the log holds only commits that touch
			// that path.
			return git.log().addPath(filePath.replace(File.separator, "/")).call();
		} catch (Exception e) {
			logger.error("getCommitHistory error:", e);
			if (e.getMessage().contains("Auth fail") || e.getMessage().contains("not authorized")
					|| e.getMessage().contains("origin")) {
				throw new KDBizException(
						ResManager.loadKDString("登录已过期，请回到项目管理界面重新登录", "MetaPushGitOperationUtil_2", "dcs-dcsplat-common"));
			} else {
				throw new KDBizException("dcsplat.common.git.getCommitHistory.error," + e.getMessage());
			}

		} finally {
			if (git != null) {
				git.close();
			}
		}
	}

	/**
	 * 获取不同commitId的内容
	 *
	 * @param personalGitRepository 本地路径
	 * @param filePath              文件路径
	 * @param commitId              提交ID
	 * @return 文件内容
	 */
	public static String getcontentByCommitId(String personalGitRepository, String filePath, String commitId)
			throws Exception {
		String projectURL = personalGitRepository + File.separator + ".git";
		Git git = null;
		String content = null;
		RevWalk revWalk = null;
		try {
			String checkProjectURL = AppUtils.checkFilePath(projectURL);
			git = Git.open(new File(checkProjectURL));
			revWalk = new RevWalk(git.getRepository());
			// commitId is resolved as a revision string and parsed into the commit whose tree is
			// searched.
			RevCommit commit = revWalk.parseCommit(git.getRepository().resolve(commitId));
			// 获取指定路径文件信息
			TreeWalk treeWalk = TreeWalk.forPath(git.getRepository(), filePath.replace(File.separator, "/"),
					commit.getTree());
			try {
				// TreeWalk.forPath yields null when the path is not in that commit's tree; content
				// then stays null and null is returned.
				if (treeWalk != null) {
					ObjectId objectId = treeWalk.getObjectId(0);
					ObjectLoader loader = git.getRepository().open(objectId);
					// The whole blob is loaded into memory and decoded as UTF-8.
					content = new String(loader.getCachedBytes(), StandardCharsets.UTF_8);
				}
			} finally {
				if (treeWalk != null) {
					treeWalk.close();
				}
			}
		} catch (Exception e) {
			logger.error("getcontentByCommitId error:", e);
			if (e.getMessage().contains("Auth fail") || e.getMessage().contains("not authorized")
					|| e.getMessage().contains("origin")) {
				throw new KDBizException(
						ResManager.loadKDString("登录已过期，请回到项目管理界面重新登录", "MetaPushGitOperationUtil_2", "dcs-dcsplat-common"));
			} else {
				throw new KDBizException("dcsplat.common.git.getcontentByCommitId.error," + e.getMessage());
			}
		} finally {
			if (revWalk != null) {
				revWalk.close();
			}
			if (git != null) {
				git.close();
			}
		}
		return content;
	}

	/**
	 * 克隆仓库
	 * 
	 * @param gitUrl      git地址
	 * @param repository  本地仓库路径
	 * @param gitBranch   分支
	 * @param gitRootpath 根路径
	 * @param userName    用户名
	 * @param passWord    密码
	 * @return 错误信息
	 */
	public static String cloneRepository(String gitUrl, String repository, String gitBranch, String gitRootpath,
			String userName, String passWord) {

		Git git = null;
		try {
			// The target directory is handed to deleteKd and then recreated before the clone
			// writes into it.
			String checkRepository = AppUtils.checkFilePath(repository);
			File rootPath = new File(checkRepository);
			AppUtils.deleteKd(rootPath);
			rootPath.mkdir();
			CloneCommand cloneCommand = Git.cloneRepository();
			cloneCommand.setURI(gitUrl);
			cloneCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, passWord));
			cloneCommand.setDirectory(new File(checkRepository));
			// A blank branch clones all branches; otherwise only the named branch is cloned and
			// checked out.
			if (!StringUtils.isBlank(gitBranch)) {
				cloneCommand.setBranch(gitBranch);
			} else {
				cloneCommand.setCloneAllBranches(true);
			}
			git = cloneCommand.call();
			// Errors are never thrown: the caller gets "success", the expired-login text, or the
			// raw exception message.
			return "success";
		} catch (Exception e) {
			logger.error("cloneRepository error:", e);
			if (e.getMessage().contains("Auth fail") || e.getMessage().contains("not authorized")
					|| e.getMessage().contains("origin")) {
				String result = ResManager.loadKDString("登录已过期，请回到项目管理界面重新登录", "MetaPushGitOperationUtil_2",
						"dcs-dcsplat-common");
				logger.info("cloneRepository finish");
				return result;
			} else {
				return e.getMessage();
			}
		} finally {
			if (git != null) {
				git.close();
			}
		}
	}

	/**
	 * 分支名称是否存在
	 * 
	 * @param git
	 * @param branchName
	 * @return
	 * @throws GitAPIException
	 */
	public static boolean branchNameExist(Git git, String branchName) throws GitAPIException {

		// branchList without a list mode returns local branches only, so a branch that exists only
		// on origin gives false.
		List<Ref> refs = git.branchList().call();
		for (Ref ref : refs) {
			// The full ref name must be the branch's: "refs/heads/dev" matches "dev", and
			// "refs/heads/develop" does not.
			if (ref.getName().equals("refs/heads/" + branchName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存代码分支文件
	 * 
	 * @param fileName   文件名称
	 * @param content    内容
	 * @param exportPath 路径
	 */
	public static boolean saveFile(String fileName, String content, String exportPath) {
		String checkedFilePath = AppUtils.checkFilePath(exportPath + File.separator + fileName);
		try {
			String checkExportPath = AppUtils.checkFilePath(exportPath);
			File fileAbovePath = new File(checkExportPath);
			if (!fileAbovePath.exists()) {
				fileAbovePath.mkdirs();
			}
			File targetFile = new File(checkedFilePath);
			boolean isSuccess = false;
			// An existing file is deleted and recreated so the write starts from an empty file;
			// content is written only when createNewFile reports success.
			if (targetFile.exists()) {
				boolean isDelete = targetFile.delete();
				if (isDelete) {
					isSuccess = targetFile.createNewFile();
				}
			} else {
				isSuccess = targetFile.createNewFile();
			}
			if (isSuccess) {
				Path path = Paths.get(checkedFilePath);
				OutputStream outputStream = Files.newOutputStream(path);
				// Closing the writer also closes the underlying output stream.
				try (OutputStreamWriter outStream = new OutputStreamWriter(outputStream,
						StandardCharsets.UTF_8)) {
					outStream.write(content);
				}
			}
		} catch (IOException e) {
			logger.error("saveFile error:", e);
			throw new KDBizException(e.getMessage());
		}
		return true;
	}

	/**
	 * 读取本地仓库文件信息
	 *
	 * @param metadataGitRepository 元数据仓库路径
	 * @param fileName              文件名称
	 * @return 文件信息
	 */
	public static String readFromRepository(String metadataGitRepository, String fileName) {
		byte[] filecontent = null;
		String filePath = metadataGitRepository + File.separator + fileName;
		File file = new File(filePath);
		try {
			// The buffer is sized from the file length, narrowed to int.
			Long filelength = file.length();
			filecontent = new byte[filelength.intValue()];
			try (FileInputStream input = new FileInputStream(file)) {
				String formRepository = "";
				while (input.read(filecontent) > 0) {
					formRepository = new String(filecontent, StandardCharsets.UTF_8);
				}
				return formRepository;
			}
		} catch (FileNotFoundException e) {
			// A missing file gives the "nofile" marker; any other failure returns the exception
			// message in place of content.
			return "nofile";
		} catch (Exception e) {
			logger.error("readFromRepository error:", e);
			return e.getMessage();
		}
	}

	/**
	 * 提交代码
	 * 
	 * @param personalGitRepository 本地路径
	 * @param userName              用户名
	 * @param passWord              密码
	 * @param annotation            注释
	 * @param fileNames             文件
	 * @return 错误信息
	 */
	public static String commitAndPush(String personalGitRepository, String userName, String passWord, String annotation,
			List<String> fileNames) {
		String projectURL = personalGitRepository + File.separator + ".git";
		Git git = null;
		StringBuilder failures = new StringBuilder();
		try {
			// Metadata excluded by .gitignore is reported before the repository is even opened.
			if (!checkIgnoreFile(personalGitRepository)) {
				return ResManager.loadKDString(".gitignore禁止元数据上传", "MetaPushGitOperationUtil_1", "dcs-dcsplat-common");
			}
			String checkProjectURL = AppUtils.checkFilePath(projectURL);
			git = Git.open(new File(checkProjectURL));

			// 拉取代码
			PullCommand pullCommand = git.pull();
			CredentialsProvider credentialsProvider = new UsernamePasswordCredentialsProvider(userName, passWord);
			pullCommand.setCredentialsProvider(credentialsProvider);
			// Pulls with the same credentials before committing, so the push that follows is built
			// on the remote state.
			pullCommand.call();
			// A failed commit stops here; with no change the push still goes on.
			String commitResult = commit(personalGitRepository, annotation, fileNames, userName);
			if (!"success".equals(commitResult) && !"nochange".equals(commitResult)) {
				return commitResult;
			}
			PushCommand pushCommand = git.push();
			pushCommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, passWord));
			// The push is forced. Every ref update whose status is neither OK nor UP_TO_DATE adds
			// a line "STATUS:message\r\n", e.g. "REJECTED_OTHER_REASON:<message>"; no such line
			// means "success_commitandpush".
			Iterable<PushResult> pushResultlist = pushCommand.setForce(true).call();
			for (PushResult pushResult : pushResultlist) {
				for (RemoteRefUpdate remoteRefUpdate : pushResult.getRemoteUpdates()) {
					if (remoteRefUpdate.getStatus() != RemoteRefUpdate.Status.OK
							&& remoteRefUpdate.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE) {
						failures.append(remoteRefUpdate.getStatus().toString()).append(":")
								.append(remoteRefUpdate.getMessage()).append("\r\n");
					}
				}
			}
			if (failures.length() == 0) {
				return "success_commitandpush";
			} else {
				return failures.toString();
			}
		} catch (Exception e) {
			logger.error("commitAndPush error:", e);
			// Unlike the other methods, "origin" in the message is not mapped to the expired-login
			// text here.
			if (e.getMessage().contains("Auth fail") || e.getMessage().contains("not authorized")) {
				return ResManager.loadKDString("登录已过期，请回到项目管理界面重新登录", "MetaPushGitOperationUtil_2", "dcs-dcsplat-common");
			} else {
				return "dcsplat.common.git.commitAndPush.error," + e.getMessage();
			}
		} finally {
			if (git != null) {
				git.close();
			}
		}
	}

	/**
	 * Stages and commits only the changed files whose last path segment is in fileNames. Returns
	 * "nochange" when nothing qualifies, "success" after a commit, or the exception message on
	 * failure. It opens its own Git handle, separate from commitAndPush's.
	 */
	public static String commit(String personalGitRepository, String annotation, List<String> fileNames,
			String userName) {
		String projectURL = personalGitRepository + File.separator + ".git";
		String checkProjectURL = AppUtils.checkFilePath(projectURL);
		Git git = null;
		try {
			logger.debug("commit{projectURL:" + projectURL + ";checkProjectURL:" + checkProjectURL + "}");
			git = Git.open(new File(checkProjectURL));
			// 检查本地是否有修改
			List<DiffEntry> diffEntries = git.diff().call();
			if (diffEntries == null || diffEntries.size() == 0) {
				return "nochange";
			}
			List<String> addFiles = new ArrayList<>();
			List<String> diffFiles = new ArrayList<>();
			boolean needCommit = false;
			// Additions are staged later by their new path. Modifications and deletions use the
			// old path, since a deleted entry's new path is /dev/null. Renames and copies use the
			// new path.
			for (DiffEntry diffEntry : diffEntries) {
				DiffEntry.ChangeType changeType = diffEntry.getChangeType();
				switch (changeType) {
				case ADD:
					addFiles.add(diffEntry.getNewPath());
					break;
				case MODIFY:
					diffFiles.add(diffEntry.getOldPath());
					break;
				case DELETE:
					diffFiles.add(diffEntry.getOldPath());
					break;
				case RENAME:
					diffFiles.add(diffEntry.getNewPath());
					break;
				case COPY:
					diffFiles.add(diffEntry.getNewPath());
					break;
				default:
				}
			}
			// 首先add文件
			if (!fileNames.isEmpty()) {
				boolean flag = false;
				AddCommand addCmd = git.add();
				for (String addfileName : addFiles) {
					// Matching uses only the file name, e.g. "datamodel\bill\a.dym" becomes
					// "a.dym", so a same-named file in another folder matches too.
					String[] splitFileNames = addfileName.replaceAll("\\\\", "/").split("/");
					String fileName = splitFileNames[splitFileNames.length - 1];
					if (fileNames.contains(fileName)) {
						addCmd.addFilepattern(addfileName);
						flag = true;
					}
				}

				// add is called only when at least one new file matched.
				if (flag) {
					needCommit = true;
					addCmd.call();
				}
			}

			CommitCommand commitCmd = git.commit();
			boolean isSetOnly = false;
			for (String diffFileName : diffFiles) {
				String[] splitFileNames = diffFileName.replaceAll("\\\\", "/").split("/");
				String fileName = splitFileNames[splitFileNames.length - 1];
				if (fileNames.contains(fileName)) {
					// setOnly restricts the commit to the listed paths instead of the whole index.
					commitCmd.setOnly(diffFileName);
					isSetOnly = true;
				}
			}
			// 只有addFiles,没有diffFile时,diffFile为空,若直接执行commitCmd.call()则会将未选中仓库的新文件也提交
			if (isSetOnly) {
				needCommit = true;
				for (String addfileName : addFiles) {
					String[] splitFileNames = addfileName.replaceAll("\\\\", "/").split("/");
					String fileName = splitFileNames[splitFileNames.length - 1];
					if (fileNames.contains(fileName)) {
						commitCmd.setOnly(addfileName);
					}
				}
			}
			// With an empty fileNames list nothing matches, so the result is "nochange" even when
			// the diff had entries.
			if (needCommit) {
				// The author email is the user name followed by a fixed domain.
				commitCmd.setMessage(annotation).setAuthor(userName, userName + "@vendor.example").call();
				return "success";
			} else {
				return "nochange";
			}
		} catch (Exception e) {
			logger.error("commit error:", e);
			return e.getMessage();
		} finally {
			if (git != null) {
				git.close();
			}
		}

	}

	/**
	 * Returns false when the working copy's .gitignore excludes the datamodel folder; a missing
	 * .gitignore counts as allowed.
	 */
	public static boolean checkIgnoreFile(String personalGitRepository) throws IOException {
		String path = personalGitRepository + File.separator + ".gitignore";
		if (!Files.exists(Paths.get(path))) {
			return true;
		}
		List<String> lines = Files.readAllLines(Paths.get(path));
		for (String line : lines) {
			if (line.trim().equals("datamodel") || line.trim().equals("datamodel/") || line.trim().equals("datamodel/*")
					|| line.trim().equals("/datamodel")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取仓库分支
	 */
	public static List<String> getBranchs(String gitUrl, String userName, String passWord) throws GitAPIException {
		List<String> result = null;
		try {
			result = new ArrayList<>(1);
			CredentialsProvider credentialsProvider = new UsernamePasswordCredentialsProvider(userName, passWord);
			// Lists the remote's branch heads without cloning, using the given credentials.
			Map<String, Ref> callAsMap = Git.lsRemoteRepository().setRemote(gitUrl).setHeads(true)
					.setCredentialsProvider(credentialsProvider)
					.callAsMap();
			for (Map.Entry<String, Ref> entry : callAsMap.entrySet()) {
				String fullName = entry.getKey();
				if ("HEAD".equals(fullName)) {
					continue;
				}
				if (!fullName.startsWith("refs/heads/")) {
					continue;
				}
				// Strips the prefix, e.g. "refs/heads/feature/x" becomes "feature/x".
				String branchName = fullName.replace("refs/heads/", "");
				if (!StringUtils.isBlank(branchName)) {
					result.add(branchName);
				}
			}
		} catch (GitAPIException e) {
			logger.error("getBranchs", e);
			// Only "not authorized" is mapped to the expired-login text, here as a
			// RuntimeException. Other GitAPIExceptions are rethrown, and any other exception
			// yields null, so callers must handle both null and an empty list.
			if (e.getMessage().contains("not authorized")) {
				throw new RuntimeException(
						ResManager.loadKDString("登录已过期，请回到项目管理界面重新登录", "MetaPushGitOperationUtil_2", "dcs-dcsplat-common"));
			}
			throw e;
		} catch (Exception e) {
			logger.error("getBranchs", e);
			return null;
		}
		return result;
	}
}
