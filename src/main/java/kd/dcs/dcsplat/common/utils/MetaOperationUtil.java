/*
 * Maintains a local Git working copy per tenant and data-center account, used for pushing
 * metadata. It writes and edits the cloud-level datamodel.xml and the per-app SQL-script XML,
 * clones or pulls the repository, and saves script and TypeScript sources under path-built
 * folders. It also checks relative paths before resolving them under a root. Every folder path
 * starts from getProjectGitPath, which reads RequestContext and the current sign from
 * SysParamsUtil, so createNewGitSign changes where every later path points. deleteOldPath removes
 * folders of earlier signs. New XML files are streamed through a handler from
 * getTransformerHandler, existing ones are parsed with dom4j, changed in memory and rewritten
 * whole, and failures surface as KDBizException.
 */
package kd.dcs.dcsplat.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployScript;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.util.FileUtils;
import kd.dcs.dcsplat.common.model.MetaDataFileInfo;
import kd.sdk.kingscript.lib.crypto.meta.MetaCryptoUtil;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.helpers.AttributesImpl;

public class MetaOperationUtil {
    private static Log logger = LogFactory.getLog(MetaOperationUtil.class);
	/**
	 * File name that the datamodel methods append to a directory; savePath also adds it to the
	 * commit list.
	 */
	private final static String DatamodelString = "datamodel.xml";

	/**
	 * Used as a fixed folder segment in getAppPath, saveKSCFile and savePath, not as the branch
	 * passed to clone or pull.
	 */
	private final static String KEY_Git_Branch = "main";
	/**
	 * Starts with a separator, so every path built from it is absolute from the filesystem root,
	 * e.g. /DCSTempGitPath/ on Unix.
	 */
	private final static String GITROOTPATH = File.separator+"DCSTempGitPath"+File.separator;

	/**
	 * 当前循环标识
	 */
	private final static String KEY_GIT_PATH_CURRENT_SIGN = "gitCurrentSign";
	/**
	 * 上一次存放目录的标识。。。多个使用下划线隔开。
	 */
	private final static String KEY_GIT_PATH_OLD = "gitOldSign";
	private final static String KEY_BRANCH_CACHE = "app_current_branch";


	// =============== dataModel xml begin ===============
	/**
	 * 新建或者写入appnumber
	 * @param appNumber
	 * @param cloudNumber
	 * @param datamodelPath
	 */
	public static void createOrWriteDataModelXml(String appNumber, String cloudNumber, String datamodelPath) {
		// The file path is the given directory, a separator and datamodel.xml, cleaned by
		// FileUtils.cleanString; e.g. "/r/datamodel/cw" gives "/r/datamodel/cw/datamodel.xml".
		String dataModelPath = FileUtils.cleanString(String.format("%1$s%2$s%3$s", datamodelPath, File.separator, DatamodelString));

		// dev、sys、wfs 归属 bos 云
		List<String> bosAppNumList = Arrays.asList("dev", "sys", "wfs");
		// The mapped value is used for the root name and every pkname, e.g. cloud "dev" with app
		// "ap" gives name "bos" and pkname "bos-ap".
		cloudNumber = bosAppNumList.contains(cloudNumber) ? "bos" : cloudNumber;
		
        Path dataModelXmlFilePath = Paths.get(dataModelPath);
        try {
			// A missing file is streamed from scratch with one item. An existing file is parsed
			// and gets an item appended only when the app is absent.
			if (!Files.exists(dataModelXmlFilePath)) {
				// 文件不存在直接新建文件
				OutputStream out = null;
				try {
					out = Files.newOutputStream(dataModelXmlFilePath);
					TransformerHandler handler = getTransformerHandler(out);
					// 添加文档头部
					handler.startDocument();
					// Only the first character, the newline, is written after the XML declaration.
					handler.characters("\n    ".toCharArray(), 0, 1);

					// 构建xml文档元素
					AttributesImpl rootImple = new AttributesImpl();
					rootImple.addAttribute("", "", "name", "string", cloudNumber);
					handler.startElement("", "", "Package", rootImple);

					// 创建ver节点
					createElementWithoutAttribute(handler, null, "\n    ", getAppVerion(appNumber), "ver");

					handler.characters("\n    ".toCharArray(), 0, "\n    ".length());
					AttributesImpl appAttrImple = new AttributesImpl();
					handler.startElement("", "", "app", appAttrImple);

					// 构建子节点
					AttributesImpl attrImple = new AttributesImpl();
					attrImple.addAttribute("", "", "id", "string", appNumber);
					attrImple.addAttribute("", "", "name", "string", appNumber);
					// For cloud "cw" and app "ap" the item gets pkname "cw-ap" and path "main/ap".
					attrImple.addAttribute("", "", "pkname", "string", String.format("%1$s-%2$s", cloudNumber, appNumber));
					attrImple.addAttribute("", "", "path", "string", String.format("main/%s", appNumber));
					handler.characters("\n        ".toCharArray(), 0, "\n        ".length());
					handler.startElement("", "", "item", attrImple);
					handler.endElement("", "", "item");

					handler.characters("\n    ".toCharArray(), 0, "\n    ".length());
					handler.endElement("", "", "app");

					// 关闭根节点
					handler.endElement("", "", "Package");

					// 关闭文档
					handler.endDocument();
					out.close();
				} catch (Exception ex) {
					logger.error("createOrWriteDataModelXml", ex);
					throw new KDBizException(ex.getMessage());
				} finally {
					if (out != null)
						out.close();
				}
			} else {
				XMLWriter writer = null;
				OutputStream outputStream = null;
				try {
					SAXReader reader = new SAXReader();
					reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					Document doc = reader.read(dataModelXmlFilePath.toFile());

					// Only the first Package/app is searched. Each of its child elements must
					// carry an id attribute, or getValue throws and the error surfaces as
					// KDBizException.
					Element nodes = (Element) doc.selectSingleNode("Package/app");
					if (nodes != null) {
						List<Element> itemList = nodes.elements(); // 必须保证只有一个app节点
						for(Element item : itemList) {
							String appNumberXml = item.attribute("id").getValue();
						    if (StringUtils.equals(appNumber, appNumberXml)) {
						    	// The app is already listed, so the file is left untouched.
						    	return;
						    }
						}
						// 新建itemele
						Element itemNew = nodes.addElement("item");
						itemNew.addAttribute("id", appNumber);
						// addAttribute returns the element, so setData applies to the item itself
						// and not to the name attribute.
						itemNew.addAttribute("name", appNumber).setData("");
						itemNew.addAttribute("pkname", String.format("%1$s-%2$s", cloudNumber, appNumber));
						itemNew.addAttribute("path", String.format("main/%s", appNumber));
					}

					// 设置xml文件
					OutputFormat format = OutputFormat.createPrettyPrint();// 美化格式
					// The document is already in memory, so truncating the file here loses nothing
					// unless writing fails midway. When no app node exists, the parsed document is
					// still rewritten pretty-printed.
					outputStream = Files.newOutputStream(dataModelXmlFilePath);
					writer = new XMLWriter(outputStream, format);
					writer.write(doc);
					writer.close();
					outputStream.close();
				}  catch (Exception ex) {
					logger.error("createOrWriteDataModelXml", ex);
					throw new KDBizException(ex.getMessage());
				} finally {
					if (writer != null)
						writer.close();
					if (outputStream != null)
						outputStream.close();
				}
			}
		} catch (Exception ex) {
        	logger.error("createOrWriteDataModelXml", ex);
        	throw new KDBizException(ex.getMessage());
		}
	}

	/**
	 * 修改云名称
	 * @param newCloudNumber
	 * @param datamodelPath
	 */
	public static void modifyCloudDataModelXml(String newCloudNumber, String datamodelPath) {
		// No existence check here: a missing file makes the read throw, which surfaces as
		// KDBizException. This method logs nothing.
		String dataModelPath = FileUtils.cleanString(String.format("%1$s%2$s%3$s", datamodelPath, File.separator, DatamodelString));
        Path dataModelXmlFilePath = Paths.get(dataModelPath);
        try {
        	XMLWriter writer = null;
			OutputStream outputStream = null;
			try {
				SAXReader reader = new SAXReader();
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = reader.read(dataModelXmlFilePath.toFile());

				// 修改云名称
				Element nodeCloud = (Element) doc.selectSingleNode("Package");
				// The root must have a name attribute, or setValue is called on null and fails.
				nodeCloud.attribute("name").setValue(newCloudNumber);

				// 遍历修改应用名称
				Element nodeAppList = (Element) doc.selectSingleNode("Package/app");
				if (nodeAppList != null) {
					List<Element> itemList = nodeAppList.elements(); // 必须保证只有一个app节点
					for(Element item : itemList) {
						// pkname is rebuilt from each item's name attribute, so new cloud "cz" and
						// name "ap" give "cz-ap". The id and path attributes stay unchanged.
						String appNumber = item.attribute("name").getValue();
						item.attribute("pkname").setValue(String.format("%1$s-%2$s", newCloudNumber, appNumber));
					}
				}

				// 设置xml文件
				OutputFormat format = OutputFormat.createPrettyPrint();// 美化格式
				outputStream = Files.newOutputStream(dataModelXmlFilePath);
				writer = new XMLWriter(outputStream, format);
				writer.write(doc);
				writer.close();
				outputStream.close();
			}  catch (Exception ex) {
				throw new KDBizException(ex.getMessage());
			} finally {
				if (writer != null)
					writer.close();
				if (outputStream != null)
					outputStream.close();
			}

        } catch (Exception ex) {
        	throw new KDBizException(ex.getMessage());
		}
	}

	/**
	 * 修改应用编码
	 * @param oldAppNumber
	 * @param newAppNumber
	 * @param cloudNumber
	 * @param datamodelPath
	 */
	public static void modifyAppNumberDataModelXml(String oldAppNumber, String newAppNumber, String cloudNumber, String datamodelPath) {
		String dataModelPath = FileUtils.cleanString(String.format("%1$s%2$s%3$s", datamodelPath, File.separator, DatamodelString));
        Path dataModelXmlFilePath = Paths.get(dataModelPath);
        // A missing datamodel.xml is ignored silently rather than created.
        if (!dataModelXmlFilePath.toFile().exists()) {
        	return;
        }
        try {
			XMLWriter writer = null;
			OutputStream outputStream = null;
			try {
				SAXReader reader = new SAXReader();
				reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = reader.read(dataModelXmlFilePath.toFile());

				Element nodes = (Element) doc.selectSingleNode("Package/app");
				if (nodes != null) {
					List<Element> itemList = nodes.elements(); // 必须保证只有一个app节点
					for(Element item : itemList) {
						String appNumberXml = item.attribute("id").getValue();
					    // Every item whose id matches is renamed. The pkname uses the cloudNumber
					    // argument as given, with no mapping to bos.
					    if (StringUtils.equals(oldAppNumber, appNumberXml)) {
					    	item.attribute("id").setValue(newAppNumber);
					    	item.attribute("name").setValue(newAppNumber);
					    	item.attribute("pkname").setValue(String.format("%1$s-%2$s", cloudNumber, newAppNumber));
					    	item.attribute("path").setValue(String.format("main/%s", newAppNumber));
					    }
					}
				}

				// 设置xml文件
				OutputFormat format = OutputFormat.createPrettyPrint();// 美化格式
				outputStream = Files.newOutputStream(dataModelXmlFilePath);
				writer = new XMLWriter(outputStream, format);
				writer.write(doc);
				writer.close();
				outputStream.close();
			}  catch (Exception ex) {
				logger.error("createOrWriteDataModelXml", ex);
				throw new KDBizException(ex.getMessage());
			} finally {
				if (writer != null)
					writer.close();
				if (outputStream != null)
					outputStream.close();
			}

        }
		catch (Exception ex) {
			logger.error("createOrWriteDataModelXml", ex);
			throw new KDBizException(ex.getMessage());
		}
	}

	/**
	 * Returns "1.5" for every app regardless of the argument; getAppPath and saveKSCFile hard-code
	 * the same literal.
	 */
	public static String getAppVerion(String appNum) {
		// 暂时统一版本号
        return "1.5";
	}

	// =============== dataModel xml end ===============

	// =============== sql xml begin ===============

	public static boolean createOrWriteSQLXml(String sqlXmlPath, List<String> sqlFileList, String dbKey, String sqlType) {
		Path sqlXmlFilePath = Paths.get(sqlXmlPath);
		
        try {
			if (!Files.exists(sqlXmlFilePath)) {
				// 文件不存在直接新建文件
				try (OutputStream out = Files.newOutputStream(sqlXmlFilePath)) {
				    TransformerHandler handler = getTransformerHandler(out);
					// 添加文档头部
					handler.startDocument();
					// Again only the newline of the indent string is written after the
					// declaration.
					handler.characters("\n    ".toCharArray(), 0, 1);

					// 构建xml文档元素
					AttributesImpl rootImple = new AttributesImpl();
					rootImple.addAttribute("", "", "dympath", "string", "metadata");
					handler.startElement("", "", "DataModel", rootImple);
					// An empty list, as passed by savePath, produces a DataModel root with no
					// scripts.
					for (String sqlFile : sqlFileList) {
						// 构建sql脚本节点元素
						AttributesImpl attrImple = new AttributesImpl();
						attrImple.addAttribute("", "", "TYPE", "string", "KSQL");
						attrImple.addAttribute("", "", "Separator", "string", ";");
						attrImple.addAttribute("", "", "dbKey", "string", dbKey);
						handler.characters("\n        ".toCharArray(), 0, "\n        ".length());
						handler.startElement("", "", "SqlScript", attrImple);
						handler.characters(sqlFile.toCharArray(), 0, sqlFile.length());
						handler.endElement("", "", "SqlScript");
					}

					handler.characters("\n    ".toCharArray(), 0, "\n    ".length());
					// 关闭根节点
					handler.endElement("", "", "DataModel");

					// 关闭文档
					handler.endDocument();
					out.close();
				} catch (Exception ex) {
					logger.error("createOrWriteDataModelXml", ex);
					throw new KDBizException(ex.getMessage());
				}
			} else {
				XMLWriter writer = null;
				OutputStream outputStream = null;
				try {
					SAXReader reader = new SAXReader();
					reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					Document doc = reader.read(sqlXmlFilePath.toFile());

					// The existing file must have DataModel as its root; otherwise nothing is
					// inserted but the file is still rewritten.
					Element nodes = (Element) doc.selectSingleNode("DataModel");
					if (nodes != null) {
						// dom4j returns a live list backed by the element, so inserting into it
						// changes the document directly.
						List<Element> itemList = nodes.elements();
						int i = 0;
						// Schema scripts go before the first entry whose text starts with
						// "preinsdata". For entries [a.sql, b.sql, preinsdata/x.sql] i becomes 2;
						// with no such entry it becomes the list size. Other types always append
						// at the end.
						if ("dbschema".equals(sqlType)) { //表结构的脚本插入在预置数据脚本之前
							for(Element item : itemList) {
								String sqlName = item.getText();
								if (sqlName.startsWith("preinsdata")) {
									break;
								}
								i++;
							}
						} else {
							i = itemList.size();
						}
						for (String sqlPath : sqlFileList) {
							// Because the list is live, names inserted earlier in this loop are
							// also checked. A name repeated in sqlFileList is therefore added
							// once.
							if (itemList.stream().anyMatch(c->sqlPath.equals(c.getText()))) {
								continue;
							}
							// 新建itemele
							Element itemNew = DocumentHelper.createElement("SqlScript");
							itemNew.addAttribute("Type", "KSQL");
							itemNew.addAttribute("Separator", ";");
							itemNew.addAttribute("dbkey", dbKey);
							itemNew.setText(sqlPath);
							itemList.add(i, itemNew);
							// Advancing the index keeps several new scripts in their input order
							// at the insertion point.
							i++;
						}
					}

					// 设置xml文件
					OutputFormat format = OutputFormat.createPrettyPrint();// 美化格式
					outputStream = Files.newOutputStream(sqlXmlFilePath);
					writer = new XMLWriter(outputStream, format);
					writer.write(doc);
					writer.close();
					outputStream.close();
				}  catch (Exception ex) {
					logger.error("createOrWriteDataModelXml", ex);
					throw new KDBizException(ex.getMessage());
				} finally {
					if (writer != null) {
						writer.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				}
			}
        	
        	return true;
		} catch (Exception ex) {
			logger.error("createOrWriteDataModelXml", ex);
			throw new KDBizException(ex.getMessage());
		}
	}
	
	/**
	 * Removes script entries from an app SQL XML and rewrites it; a failure surfaces as
	 * KDBizException, otherwise the result is true.
	 */
	public static boolean deleteSqlInfoFromappXml(String appxmlPath, List<String> sqlNameList) throws Exception {
		Path appXml = Paths.get(appxmlPath);
		XMLWriter writer = null;
		OutputStream outputStream = null;
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(appXml.toFile());

			Element nodes = (Element) doc.selectSingleNode("DataModel");
			if (nodes != null) {
				List<Element> itemList = nodes.elements();
				for (String sqlName : sqlNameList) {
					// Both sides have slashes turned into backslashes, and a name matches an entry
					// when it ends with the entry's text. So "C:/r/dbschema/a.sql" matches entry
					// "dbschema/a.sql", and an entry with empty text matches any name. Only the
					// first match per name is removed, after findFirst has finished iterating.
					itemList.stream().filter(c->(sqlName.replace("/", "\\").endsWith(c.getText().replace("/", "\\")))).findFirst().ifPresent((sqlItem)->sqlItem.getParent().remove(sqlItem));
				}
			}

			// 设置xml文件
			OutputFormat format = OutputFormat.createPrettyPrint();// 美化格式
			outputStream = Files.newOutputStream(appXml);
			writer = new XMLWriter(outputStream, format);
			writer.write(doc);
			writer.close();
			outputStream.close();
		}  catch (Exception ex) {
			logger.error("createOrWriteDataModelXml", ex);
			throw new KDBizException(ex.getMessage());
		} finally {
			if (writer != null) {
				writer.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return true;
	}
	
	// =============== sql xml end ===============
	

	// =============== git operation begin ===============

	/**
	 * 本地仓库存在则pull，否则clone
	 * @param projectNumber
	 * @param branchName
	 * @param gitUrl
	 * @param user
	 * @param psw
	 * @throws Exception
	 */
	public static void pullGitByProject(String projectNumber, String branchName, String gitUrl, String user, String psw) throws Exception {
		// The folder includes the current sign, so after a new sign is created the next call
		// clones into a fresh folder.
		String pathStr = getProjectGitPath(projectNumber, branchName);
		File gitPath = new File(pathStr);
		File gitFile = new File(pathStr + File.separator + ".git");
		// Pull needs both the folder and its .git subfolder. Otherwise clone runs, which first
		// clears any leftover folder.
		if (gitPath.exists() && gitFile.exists()) {
			//存在执行pull
			logger.info("metapush 当前操作为pull");
			MetaPushGitOperationUtil.pull(gitPath.getPath(), branchName, user, psw);
		} else {
			//不存在执行clone
			logger.info("metapush 当前操作为clone");
			cloneGitByProject(projectNumber, branchName, gitUrl, user, psw);
		}
	}


	/**
	 * 删除当前租户与数据中心的git根路径
	 * @return
	 */
	public static boolean deleteGitPath(){
		// Deletes the whole account folder, covering every project, sign and branch. When no
		// account is found, dbID stays empty and the path reduces to the tenant folder, e.g.
		// /DCSTempGitPath/t1/.
		RequestContext rc = RequestContext.get();
		String tenantId = rc.getTenantId();
		String sessionId = rc.getTenantCode();
		Account currentCenter = AccountUtils.getCorrectAccount(rc.getAccountId(),sessionId);
		String dbID = "";
		if(currentCenter != null) {
			dbID = currentCenter.getAccountId();
		}
		File gitRootDir = new File(GITROOTPATH+tenantId+File.separator+dbID);
		return deleteAllFilesOfDir(gitRootDir);
	}

	/**
	 * Reads the parameter from the main view's show parameter, not from the given view. It returns
	 * its toString, or null when the parameters are empty, the key is missing or any exception
	 * occurs.
	 */
	public static String getExpParamValue(IFormView currentView,String paramName){
		try
		{
			Map<String, Object> customParams = currentView.getMainView().getFormShowParameter().getCustomParams();
			if(isEmpty(customParams))
			{
				logger.info("getExpParamValue is empty:"+paramName);
				return null;
			}
			if( customParams.get(paramName) == null)
			{
				logger.info("getExpParamValue is empty:"+paramName);
				return null;
			}
			return customParams.get(paramName).toString();
		}catch (Exception ex)
		{
			logger.error("getExpParamValue", ex);
			return null;
		}
	}

	/**
	 * 判断是否为空
	 * @param value
	 * @return
	 */
	public static boolean isEmpty(Map value){
		// Null and a map with zero entries both count as empty.
		if (value == null
				|| value.size() == 0){
			return true;
		}
		return false;
	}

	public static boolean cloneGitByProject(String projectNumber, String branchName, String gitUrl, String user, String psw) throws Exception {
		String pathStr = getProjectGitPath(projectNumber, branchName);
		File gitPath = new File(pathStr);
		// The target folder is cleared first so the clone starts in an empty location; the
		// deletion result is not checked.
		if (gitPath.exists()) {
			deleteAllFilesOfDir(gitPath);
		}
		// Any result other than exactly "success" is treated as an error message and thrown as a
		// plain Exception.
		String cloneResult = MetaPushGitOperationUtil.cloneRepository(gitUrl, gitPath.getPath(), branchName, null, user, psw);

		if (!"success".equals(cloneResult)) {
			//clone失败
			logger.error("cloneGitByProject clone fail:"+cloneResult);
			throw new Exception(cloneResult);
		}
		// After a successful clone, the code subfolder of the working copy is removed when
		// present.
		File fileJava = new File(pathStr + File.separator+"code");
		if(fileJava.exists()) {
			deleteAllFilesOfDir(fileJava);
		}
		return true;
	}

	/**
	 * 删除一个文件或目录（包括其中所有文件与子目录以及目录本身）
	 * @param path 该目录应不存在符号连接。
	 * @return true:删除成功；false:删除失败；已删除的文件不会恢复。
	 */
	public static boolean deleteAllFilesOfDir(File path)
	{
		// Files are deleted directly. Directories are emptied depth-first, because File.delete
		// only removes empty directories. The result reflects only the final delete of path, so a
		// failed child leaves the parent non-empty and yields false. A nonexistent path also
		// returns false.
		if (path.isFile()) {
			boolean result = path.delete();
			if(!result) {
				return false;
			}
			return true;
		}
		File[] files = path.listFiles();
		if (files != null) {
			for (int i = 0; i < Objects.requireNonNull(files).length; i++) {
				deleteAllFilesOfDir(files[i]);
			}
		}

		boolean resultTail =  path.delete();
		if(!resultTail) {
			return false;
		}
		return true;
	}
	// =============== git operation end ===============


	// =============== common begin ===============

	/**
	 * 创建transformer
	 * @param fileOutputStream
	 * @return
	 * @throws Exception
	 */
	public static TransformerHandler getTransformerHandler(OutputStream fileOutputStream) throws Exception {
		// The caller owns the stream. It must call startDocument and endDocument on the handler,
		// and it must close the stream itself.
		Result resultXml = new StreamResult(fileOutputStream);// 转换结果
        SAXTransformerFactory saxTransformerFactory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        // An empty string allows no protocol, so the transformer fetches no external DTD or
        // stylesheet.
        saxTransformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
        saxTransformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
		TransformerHandler transformerHandle = saxTransformerFactory.newTransformerHandler();
		// 获取并设置transfomer
		Transformer transformer = transformerHandle.getTransformer();
		// 美化层级
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// 设置编码格式
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// 最终结果为xml文档
		transformerHandle.setResult(resultXml);

		return transformerHandle;
	}

	/**
	 * 删除旧的文件夹，删除失败的标识与当前标识重新记录
	 */
	public static void deleteOldPath(String projectNumber){
		// Signs are stored as one underscore-joined string. When nothing is stored, nothing is
		// deleted or recorded, not even the current sign. An empty stored string yields one empty
		// sign, which maps to the project folder with no sign appended.
		String oldsignListStr = SysParamsUtil.getValue(KEY_GIT_PATH_OLD);
		String currentSign = SysParamsUtil.getValue(KEY_GIT_PATH_CURRENT_SIGN);
		if (oldsignListStr != null){
			List<String> deleteFailPath = new ArrayList<>(1);
			String[] signList = oldsignListStr.split("_");
			for (String sign:signList){
				String oldPathStr= getProjectGitPathOld(projectNumber, sign);
				File oldPath = new File(oldPathStr);
				// Missing folders count as deleted and are not recorded again. With stored "11_22"
				// and current "33", if only 22 fails to delete, "22_33" is stored.
				if (oldPath.exists()) {
					boolean result = deleteAllFilesOfDir(oldPath);
					if (!result) {
						deleteFailPath.add(sign);
					}
				}
			}
			// 失败的和当前的，重新记录
			deleteFailPath.add(currentSign);
			SysParamsUtil.setValue(KEY_GIT_PATH_OLD,String.join("_",deleteFailPath));
		}
	}

	/**
	 * 创建一个新的出来用
	 */
	public static void createNewGitSign(){
		// nextInt can be negative, so a sign like "-123" makes project "p" resolve to folder
		// "p-123" in getProjectGitPath.
		SecureRandom sr = new SecureRandom();
		String sign = String.valueOf(sr.nextInt());
		SysParamsUtil.setValue(KEY_GIT_PATH_CURRENT_SIGN,sign);
	}

	/**
	 * 获取git根路径
	 * @return
	 */
	public static String getProjectGitPath(String projectNumber, String branch){
		// With tenant "t1", account "a1", project "p", sign "7" and branch "dev", this gives
		// /DCSTempGitPath/t1/a1/NEW/p7/dev/ on Unix. Without an account the dbID segment is empty.
		// The trailing separator lets callers append names directly.
		RequestContext rc = RequestContext.get();
		String tenantId = rc.getTenantId();
		String sessionId = rc.getTenantCode();
		Account currentCenter = AccountUtils.getCorrectAccount(rc.getAccountId(),sessionId);
		String dbID = "";
		if(currentCenter != null) {
			dbID = currentCenter.getAccountId();
		}
		//增加一个sign,方便合成的时候新的和旧的同时存在,避免同名文件。
		String sign = SysParamsUtil.getValue(KEY_GIT_PATH_CURRENT_SIGN);
		if (sign !=null && !sign.isEmpty()){
			projectNumber = projectNumber +sign;
		}

		return GITROOTPATH+tenantId+File.separator+dbID+File.separator+"NEW"+File.separator+projectNumber+File.separator+branch+File.separator;
	}

	/**
	 * 获取git metadata路径
	 */
	public static String getMetaDataPath(String projectNumber, String branch, String cloudNumber, String appNumber){
		// E.g. /DCSTempGitPath/t1/a1/NEW/p7/dev/datamodel/cw/1.5/main/ap/metadata/.
		return getAppPath(projectNumber,branch,cloudNumber,appNumber) + "metadata" + File.separator;
	}

	/**
	 * 获取git app路径
	 */
	public static String getAppPath(String projectNumber, String branch, String cloudNumber, String appNumber){
		return getProjectGitPath(projectNumber,branch)+"datamodel"+File.separator+cloudNumber+File.separator+"1.5"+File.separator+ KEY_Git_Branch + File.separator+appNumber + File.separator;
	}

	/**
	 * Returns null when the file already exists, otherwise its bare name, e.g. "ap.xml". The file
	 * has an empty DataModel root with dympath and xmlpath attributes. appPath must already exist,
	 * or FileWriter fails and a KDBizException is thrown.
	 */
	public static String createAppXml(String appNumber,String appPath) {
		try
		{
			String filePath = appPath + File.separator + appNumber + ".xml";
			File fileAppXml = new File(filePath);
			if (fileAppXml.exists()){
				return null;
			}
			XMLWriter writer = null;
			FileWriter fileWriter = null;
			try {
				OutputFormat format = OutputFormat.createPrettyPrint();
				format.setEncoding("utf-8");
				Document document = DocumentHelper.createDocument();
				Element root =document.addElement("DataModel");
				root.addAttribute("dympath", "metadata");
				root.addAttribute("xmlpath", "preinsdata/xml");

				fileWriter = new FileWriter(fileAppXml);
				writer = new XMLWriter(fileWriter, format);
				writer.write(document);
				writer.close();
				fileWriter.close();
				return appNumber + ".xml";
			} catch (Exception e) {
				logger.error("createAppXml", e);
				throw new KDBizException(e.getMessage());
			} finally {
				if (writer != null)
					writer.close();
				if (fileWriter != null)
					fileWriter.close();
			}
		}
		catch (Exception e){
			logger.error("createAppXml", e);
			throw new KDBizException(e.getMessage());
		}
	}

	public static String getProjectGitPathOld(String projectNumber, String sign) {
		RequestContext rc = RequestContext.get();
		String tenantId = rc.getTenantId();
		String sessionId = rc.getTenantCode();
		Account currentCenter = AccountUtils.getCorrectAccount(rc.getAccountId(),sessionId);
		String dbID = "";
		if(currentCenter != null) {
			dbID = currentCenter.getAccountId();
		}
		// The project folder of getProjectGitPath under that sign, holding every branch. Project "p"
		// with sign "7" gives /DCSTempGitPath/t1/a1/NEW/p7/, and an empty or null sign gives
		// /DCSTempGitPath/t1/a1/NEW/p/.
		String path = GITROOTPATH+tenantId+File.separator+dbID+File.separator+"NEW"+File.separator+projectNumber;
		if (sign !=null && !sign.isEmpty()){
			path += sign + File.separator;
		}else {
			path+=File.separator;
		}
		return path;
	}


	/**
	 * 创建有子节点,但无属性字段的节点元素
	 *
	 * @throws Exception
	 *
	 */
	public static void createElementWithoutAttribute(TransformerHandler transformerHandle,AttributesImpl attributesImple, String indent,String text, String elementName)
			throws Exception {
		// Falls back to a new empty attribute set whenever StringUtils.isBlank accepts the given
		// one; otherwise the caller's set is used as is.
		AttributesImpl attriImple = null;
		if (StringUtils.isBlank(attributesImple)) {
			attriImple = new AttributesImpl();
		}
		else {
			attriImple = attributesImple;
		}
		// indent is written before the start tag. text becomes the element text only
		// when it is not blank; otherwise the element is empty.
		transformerHandle.characters(indent.toCharArray(), 0, indent.length());
		transformerHandle.startElement("", "", elementName, attriImple);
		if (StringUtils.isNotBlank(text)) {
			transformerHandle.characters(text.toCharArray(), 0, text.length());
		}

		transformerHandle.endElement("", "", elementName);
	}

	/**
	 * 获取dym文件内容
	 */
	public static String getContent(File dymFile) throws Exception
	{
		// Returns null for a null or missing file. An empty file gives "", because reading into a
		// zero-length buffer returns 0 and skips the loop. Otherwise the whole buffer, sized to
		// the file length, is decoded as UTF-8 after each read.
		String formRepository = null;
		if (dymFile != null){
			if (dymFile.exists())
			{
				FileInputStream in = null;
				try
				{
					in = new FileInputStream(dymFile);
					long filelength = dymFile.length();
					byte[] filecontent = new byte[(int) filelength];
					formRepository = "";
					while (in.read(filecontent) > 0)
					{
						formRepository = new String(filecontent,StandardCharsets.UTF_8);
					}
				}
				finally
				{
					if (in != null)
						in.close();
				}
			}
		}
		return formRepository;
	}

	/**
	 * 根据文件路径获取document
	 * @return
	 */
	public static Document getXmlDocument(String filePath){
		// Returns null both for a missing file and for any parse failure. Documents with a DOCTYPE
		// are rejected by the feature set below, so they also yield null.
		try {
			File appGitXmlFile = new File(filePath);
			if (!appGitXmlFile.exists()) {
				return null;
			}
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return reader.read(appGitXmlFile);
		}
		catch (Exception e){
			logger.error("getXmlDocument", e);
			return null;
		}
	}

	/**
	 * 保存源码文件
	 */
	public static void saveKSCFile(String projectNumber,String branchName,String cloudNumber,String appNumber,String kscNumber,byte[] content,List<String> commitFileList,List<MetaDataFileInfo> buildFileNames) throws IOException {
		// Files go under ks/.datamodel/<cloud>/1.5/main/<app>/metadata/ inside the project folder.
		// The commit list gets only the file name, e.g. "s1.ksc", while buildFileNames gets the
		// path relative to the project folder.
		String kscPathStr = "ks"+File.separator+".datamodel"+File.separator+cloudNumber+File.separator+"1.5"+File.separator+ KEY_Git_Branch + File.separator+appNumber+ File.separator + "metadata" + File.separator;
		String kscFileName = kscNumber+".ksc";
		String kscFullPath = getProjectGitPath(projectNumber,branchName)+kscPathStr + kscFileName;
		// Both caller lists are extended before writing, so they already hold the entry if the
		// write then throws IOException.
		commitFileList.add(kscFileName);
		buildFileNames.add(new MetaDataFileInfo(kscPathStr + kscFileName, appNumber, cloudNumber));

		Path kscPath = Paths.get(getProjectGitPath(projectNumber,branchName)+kscPathStr);
		Files.createDirectories(kscPath);
		try (FileOutputStream fileOutputStream = new FileOutputStream(kscFullPath, false)) {
			fileOutputStream.write(content);
		}
	}

	/**
	 * 保存.ts文件
	 */
	public static void saveTSFile(String projectNumber,String branchName,String cloudNumber,String appNumber,String tsNumber,String content,String productType,List<String> commitFileList) throws IOException {
		// Files go under ks/src/<productType>/<cloud>/<app>/. FilenameUtils.normalize collapses
		// "." and ".." segments and doubled separators before the folders are created and the file
		// is overwritten.
		String tsPathStr = "ks"+File.separator+"src"+File.separator+productType+ File.separator+cloudNumber+ File.separator+appNumber+ File.separator;
		String tsFileName = tsNumber+".ts";
		String tsFullPath = FilenameUtils.normalize(getProjectGitPath(projectNumber,branchName)+tsPathStr + tsFileName);
		commitFileList.add(tsFileName);

		Path tsPath = Paths.get(FilenameUtils.normalize(getProjectGitPath(projectNumber,branchName)+tsPathStr));
		Files.createDirectories(tsPath);
		try (FileOutputStream fileOutputStream = new FileOutputStream(tsFullPath, false)) {
			fileOutputStream.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}


	/**
	 * 新建路径
	 */
	public static void savePath(String gitPath ,String cloudNumber,String appNumber,String defaultVersion,List<String> commitFileList) throws IOException {
		// defaultVersion fills the folder segment that getAppPath hard-codes as 1.5.
		String appPath = gitPath + File.separator + "datamodel" + File.separator+cloudNumber + File.separator + defaultVersion + File.separator + KEY_Git_Branch + File.separator + appNumber;
		String metaPath = appPath + File.separator + "metadata";
		File metaFilePath = new File(metaPath);
		// Setup runs only when metadata is missing, is not a directory or is empty, and the inner
		// block only when .gitkeep is absent. An app is therefore registered once, and an empty
		// metadata folder still gets a .gitkeep.
		if (!metaFilePath.exists() || !metaFilePath.isDirectory() || Objects.requireNonNull(metaFilePath.list()).length == 0) {
			metaFilePath.mkdirs();
			File gitkeep = new File(metaPath + File.separator + ".gitkeep");
			if (!gitkeep.exists()) {
				gitkeep.createNewFile();
				//先提交.gitkeep,同时新建datamodel与appnumber.xml
				commitFileList.add(".gitkeep");

				String dataModelXmlPath = gitPath+ File.separator + "datamodel"+ File.separator + cloudNumber;
				createOrWriteDataModelXml(appNumber, cloudNumber, dataModelXmlPath);
				commitFileList.add(MetaOperationUtil.DatamodelString);
				String sqlXmlPath = appPath + File.separator + appNumber + ".xml";
				// 创建或写入数据建模sql文件. 第一次创建为空。
				List<String> tempList = new ArrayList<>(0);
				// With an empty list and a null type, a missing file is created with an empty
				// root, and an existing one gets nothing appended but is rewritten.
				createOrWriteSQLXml(sqlXmlPath, tempList, null, null);
				commitFileList.add(appNumber + ".xml");
			}
		}
	}

	/**
	 * 获取控制台脚本数据
	 */
	public static DynamicObject getScripts(String scriptId){
		// Loads by id with the entity type read from ScriptEntity.xml among DeployScriptBinder's
		// resources. It returns the first loaded object, or null when none is returned.
		DynamicObject[] objects  = BusinessDataReader.load( new String[]{scriptId},
				EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/ScriptEntity.xml")), false );

		return Arrays.stream(objects).findFirst().orElse(null);
	}

	/**
	 * 加密方式,返回byte[]
	 */
	public static byte[] exportScriptCallBack(DynamicObject scriptObject){
		// Only the file content is used, not the file name. The name still depends on enginetype:
		// "1" gives ".ksc", anything else ".ks", so Number "MyScript" gives "myscript.ksc". The
		// content bytes are UTF-8 before being passed to MetaCryptoUtil.encrypt.
		List<DeployFile> deployFileList = new ArrayList<>(10);
		DeployScript deploy = new DeployScript();

		String enginetype = scriptObject.getString("enginetype");
		String suffix = "1".equals(enginetype) ? ".ksc" : ".ks";
		deploy.getScripts().add(scriptObject);
		deployFileList.add(deploy.toDeployFile(scriptObject.getString("Number").toLowerCase() + suffix));
		DeployFile df = deployFileList.get(0);
		String content = df.getFileContent();
		return MetaCryptoUtil.encrypt(content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 校验相对路径是否存在路径遍历风险
	 * @param root
	 * @param relative
	 */
	public static void validateRelativePath(String root,String relative) {
		// Rejects a null root, a blank relative path, any "..", a NUL character or any colon, e.g.
		// "C:x". It also rejects a path starting with two backslashes or two slashes. A single
		// leading separator is allowed.
		if (root == null || StringUtils.isBlank(relative)
				|| relative.contains("..")
				|| relative.indexOf(0x0) >= 0
				|| relative.contains(":")
				|| relative.startsWith("\\\\")
				|| relative.startsWith("//")) {
			logger.error("validateRelativePath", relative);
			throw new KDBizException(ResManager.loadKDString("非法的文件路径。",
					"MetaOperationUtil_0", "dcs-dcsplat-common"));
		}
	}

	/**
	 * 校验传入文件路径是否存在路径遍历风险
	 */
	public static File resolveSafeFile(String root,String relative) {
		validateRelativePath(root,relative);
		String child = relative;
		// 跳过最前面的 /
		while (!child.isEmpty() && (child.charAt(0) == '/' || child.charAt(0) == '\\')) {
			child = child.substring(1);
		}
		try {
			File rootFile = new File(root).getCanonicalFile();
			File target = new File(rootFile,child).getCanonicalFile();
			// Canonical paths resolve symbolic links before the check. Path.startsWith compares
			// whole name elements, so /r/ab is not under /r/a.
			if(!target.toPath().startsWith(rootFile.toPath())) {
				logger.error("resolveSafeFile", relative);
				throw new KDBizException(ResManager.loadKDString("非法的文件路径。",
						"MetaOperationUtil_0", "dcs-dcsplat-common"));
			}
			return target;
		} catch(IOException e) {
			throw new KDBizException(ResManager.loadKDString("文件路径解析失败。",
					"MetaOperationUtil_1", "dcs-dcsplat-common"));
		}
	}

	// =============== common end ===============
}
