/*
 * Builds platform queries that fetch business clouds, applications and form metadata for one isv,
 * optionally narrowed by modifier and a modification-time window. The id-based loaders return the
 * union of two sets: records whose id is in the given list, and records of the isv that pass the
 * optional filters. The number-based loaders match a single number within the isv returned by
 * MetaDataOperationUtil.getIsv(). loadMetaInfos joins form metadata with unit relations to attach
 * each form's application id, and flags forms that also exist as extension metadata.
 */
package kd.dcs.dcsplat.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.dcs.dcsplat.common.model.MetaType;

/**
 * 云、应用及元数据查询工具类
 */
public final class MetaPushQueryHelper {

    private static final Log logger = LogFactory.getLog(MetaPushQueryHelper.class);

    private MetaPushQueryHelper() {
    }

    /**
     * Returns the current moment as a Date. The round trip through the system default zone gives
     * back the instant just read from the clock.
     */
    public static Date today() {
        LocalDateTime today = LocalDateTime.now();
        return Date.from(today.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * 通过id查询应用
     */
    public static DynamicObject[] loadAppInfosById(Set<String> appIds, String modifierId, String modifyDateStart, String modifyDateEnd, String isvCode) {
        // The result is the union of two branches. The first is any app whose id is in appIds,
        // whatever its isv, dates or modifier. The second is any app of isvCode that passes the
        // optional filters below. The isv field is selected so the caller can compare each app's
        // isv with its own.
        String selectFields = "id, number,name,bizcloud,modifydate,modifier.name,createdate,isv";
        QFilter qFilter = new QFilter("id", "in", appIds);
        QFilter qViewFilter = new QFilter("isv", "=", isvCode);
        // The date window applies only when both bounds are non-blank; a single bound is ignored.
        // An app qualifies if either its modification time or its creation time falls in the
        // window, so a newly created, never-edited app is still found.
        if (!StringUtils.isBlank(modifyDateStart) && !StringUtils.isBlank(modifyDateEnd)) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // Both bounds must be full "yyyy-MM-dd HH:mm:ss" strings or parse throws. The time part
            // is kept, so a range within one day works.
            QFilter dateFilter = new QFilter("modifydate", ">=", LocalDateTime.parse(modifyDateStart,formatter));
            dateFilter.and(new QFilter("modifydate", "<=", LocalDateTime.parse(modifyDateEnd, formatter)));

            QFilter createDateFilter = new QFilter("createdate", ">=", LocalDateTime.parse(modifyDateStart,formatter));
            createDateFilter.and(new QFilter("createdate", "<=", LocalDateTime.parse(modifyDateEnd, formatter)));

            dateFilter.or(createDateFilter);
            qViewFilter = qViewFilter.and(dateFilter);
        }

        // modifierId must be a decimal long string, e.g. "1024". Any other text makes
        // Long.parseLong throw NumberFormatException out of this method.
        if (!StringUtils.isBlank(modifierId)) {
            qViewFilter = qViewFilter.and(new QFilter("modifier", "=", Long.parseLong(modifierId)));
        }

        // The OR is applied last, so the id list is never narrowed by isv or the optional filters.
        // For example, appIds {"A"} with isvCode "x" still returns A when A belongs to another
        // isv.
        qFilter = qFilter.or(qViewFilter);
        return BusinessDataServiceHelper.load("bos_devportal_bizapp", selectFields, new QFilter[]{qFilter});
    }

    /**
     * 通过number查询应用
     */
    public static DynamicObject[] loadAppInfosByNumber(String appNumber) {
        // Both the number and the isv from MetaDataOperationUtil.getIsv() must match. Unlike
        // loadAppInfosById, no id list widens the match and the isv field is not selected.
        String selectFields = "id, number,name,bizcloud,modifier.name,modifydate,createdate";
        QFilter qFilter = new QFilter("number", "=", appNumber);
        qFilter.and(new QFilter("isv", "=", MetaDataOperationUtil.getIsv()));
        return BusinessDataServiceHelper.load("bos_devportal_bizapp", selectFields, new QFilter[]{qFilter});
    }

    /**
     * 通过number查询云
     */
    public static DynamicObject[] loadCloudInfosByNumber(String cloudNumber) {
        // Same lookup as loadAppInfosByNumber, run against the cloud entity, so only a cloud of
        // the current isv with this number is returned.
        String selectFields = "id, number,name,modifier.name,modifydate,createdate";
        QFilter qFilter = new QFilter("number", "=", cloudNumber);
        qFilter.and(new QFilter("isv", "=", MetaDataOperationUtil.getIsv()));
        return BusinessDataServiceHelper.load("bos_devportal_bizcloud", selectFields, new QFilter[]{qFilter});
    }

    /**
     * 通过id查询云
     */
    public static DynamicObject[] loadCloudInfosById(List<String> cloudIds, String modifierId, String modifyDateStart, String modifyDateEnd, String isvCode) {
        // Uses the same id-or-filtered-isv union as loadAppInfosById, but the date window here
        // checks modifydate only. A cloud created inside the window but last modified outside it
        // is therefore not picked up by the isv branch.
        String selectFields = "id, number,name,modifier.name,modifydate,createdate,isv";
        QFilter qFilter = new QFilter("id", "in", cloudIds);
        QFilter qViewFilter = new QFilter("isv", "=", isvCode);

        if (!StringUtils.isBlank(modifyDateStart) && !StringUtils.isBlank(modifyDateEnd)) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            // Both bounds are inclusive. A string that doesn't fit the pattern throws
            // DateTimeParseException out of this method.
            qViewFilter = qViewFilter.and(new QFilter("modifydate", ">=", LocalDateTime.parse(modifyDateStart, formatter)));
            qViewFilter = qViewFilter.and(new QFilter("modifydate", "<=", LocalDateTime.parse(modifyDateEnd, formatter)));
        }

        if (!StringUtils.isBlank(modifierId)) {
            qViewFilter = qViewFilter.and(new QFilter("modifier", "=", Long.parseLong(modifierId)));
        }
        qFilter = qFilter.or(qViewFilter);
        return BusinessDataServiceHelper.load("bos_devportal_bizcloud", selectFields, new QFilter[]{qFilter});
    }

    /**
     * 查询元数据
     */
    public static List<MetaType> loadMetaInfos(String modifierId, String modifyDateStart, String modifyDateEnd, String isvCode) {
        try {
            // Every filter gathered in this list is applied to the bos_formmeta query only, passed
            // as separate entries of its filter array.
            QFilter qFilter = new QFilter("isv", "=", isvCode);
            List<QFilter> filters = new ArrayList<>();
            filters.add(qFilter);
            if (!StringUtils.isBlank(modifierId)) {
                // Unlike the app and cloud loaders, modifierid is compared as the raw string,
                // without parsing to long.
                filters.add(new QFilter("modifierid", "=", modifierId));
            }
            if (!StringUtils.isBlank(modifyDateStart) && !StringUtils.isBlank(modifyDateEnd)) {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                filters.add(new QFilter("modifydate", ">=", LocalDateTime.parse(modifyDateStart, formatter)));
                filters.add(new QFilter("modifydate", "<=", LocalDateTime.parse(modifyDateEnd, formatter)));
            }
            String formFields = "id,number,name,type,modifydate,modifierid,version,createdate";
            String unitFormFields = "bizapp,bizunit,form";
            List<MetaType> metaTypes = new ArrayList<>();
            // The unit-relation query has no filter, so every relation row is read. The RIGHT join
            // keeps every filtered form: a form with no relation gets a null bizapp, and a form
            // with several relations produces one row per relation. try-with-resources closes all
            // three data sets even when an exception is thrown.
            try (DataSet unitFormDataSet = QueryServiceHelper.queryDataSet("bos_devportal_unitrelform", "bos_devportal_unitrelform", unitFormFields, null, "form asc");
                 DataSet formDataSet = QueryServiceHelper.queryDataSet("bos_formmeta", "bos_formmeta", formFields, filters.toArray(new QFilter[]{}), "modifydate desc");
                 DataSet result = unitFormDataSet.join(formDataSet, JoinType.RIGHT).on("form", "id")
                         .select(new String[]{"bizapp", "bizunit", "form"}, new String[]{"id", "number", "name", "type", "modifydate", "modifierid", "version", "createdate"})
                         .finish().orderBy(new String[]{"modifydate desc",})
            ) {
                for (Row row : result) {
                    MetaType metaType = new MetaType();
                    // The row's bizapp becomes the MetaType app id. MetaPushTreeHelper compares
                    // that id with app ids to place each form under its app; a null app id places
                    // it nowhere.
                    metaType.setId(row.getString("id"));
                    metaType.setName(row.getString("name"));
                    metaType.setNumber(row.getString("number"));
                    metaType.setModifyDate(row.getDate("modifydate"));
                    metaType.setModifier(row.getString("modifierid"));
                    metaType.setVersion(row.getString("version"));
                    metaType.setAppId(row.getString("bizapp"));
                    metaTypes.add(metaType);
                }
                // Forms whose id also appears in bos_bizextmeta get bizObjExt "1", and the others
                // are left untouched. For example, forms [10, 11] with extension ids [11] flag
                // only 11.
                List<String> metaIdList = metaTypes.stream().map(MetaType::getId).collect(Collectors.toList());
                QFilter qFilterExt = new QFilter("id", "in", metaIdList);
                DynamicObject[] bizObjExt = BusinessDataServiceHelper.load("bos_bizextmeta", "id", new QFilter[]{qFilterExt});
                List<String> bizObjExtIdList = Arrays.stream(bizObjExt).map(c -> c.getString("id")).collect(Collectors.toList());
                // The size check only skips the loop. Because contains runs on a list, flagging
                // costs forms times extensions comparisons.
                if(bizObjExtIdList.size()>0){
                    metaTypes.forEach(c -> {
                        if (bizObjExtIdList.contains(c.getId())) {
                            c.setBizObjExt("1");
                        }
                    });
                }

                return metaTypes;

            }
        } catch (Exception ex) {
            // Every failure is logged and rethrown wrapped in RuntimeException, including a bad
            // date string or a query error, so callers only ever see an unchecked exception.
            logger.error("loadMetaInfos", ex);
            throw new RuntimeException(ex);
        }
    }

}
