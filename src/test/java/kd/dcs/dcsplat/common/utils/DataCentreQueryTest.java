/*
 * Before each test, Host.reset(7L) builds a small data centre: users, clouds, apps, forms,
 * scripts, balance rules and conversion rules. The tests then check that the query helpers in
 * MetaPushQueryHelper and MetaDataOperationUtil filter these rows by ISV code, modifier id and a
 * date window. FROM and TO bound the window inclusively, and at() puts every row at 10:00 on its
 * day, so each row falls clearly inside or outside a range. Conversion rules are inserted by SQL
 * into T_BOTP_ConvertRule and its localized-name table. The language is set back after each test
 * because one test switches it.
 */
package kd.dcs.dcsplat.common.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.lang.Lang;
import kd.dcs.dcsplat.common.Host;
import kd.dcs.dcsplat.common.model.CrDataInfo;
import kd.dcs.dcsplat.common.model.MetaType;

/** Job 20: apps, clouds, forms, scripts, balance and conversion rules of the data centre, with modifier and date filters. */
class DataCentreQueryTest {
    static final String FROM = "2024-03-01 00:00:00";
    static final String TO = "2024-03-31 23:59:59";

    /**
     * A fixed time of day, so a one-day window from 00:00:00 to 23:59:59 always contains the row.
     */
    static Timestamp at(String day) {
        return Timestamp.valueOf(day + " 10:00:00");
    }

    /** The data centre of ISV isv1 (user 7 edits in March 2024), a cloud and an app of another ISV. */
    static void dataCentre() {
        // Clouds, apps, scripts and balance rules reference these user rows as modifier objects,
        // while forms store a numeric modifierid instead.
        DynamicObject u7 = Host.row("bos_user", "id", 7L, "name", "Dev Seven");
        DynamicObject u8 = Host.row("bos_user", "id", 8L, "name", "Dev Eight");
        DynamicObject c1 = Host.row("bos_devportal_bizcloud", "id", "CL1", "number", "c1", "name", "Cloud one", "isv", "isv1",
                "modifier", u7, "modifydate", at("2024-03-10"), "createdate", at("2024-01-01"));
        // c2 belongs to another ISV and lies outside the window by both its dates, so only an
        // explicit id brings it back.
        DynamicObject c2 = Host.row("bos_devportal_bizcloud", "id", "CL2", "number", "c2", "name", "Cloud two", "isv", "other",
                "modifier", u8, "modifydate", at("2023-05-01"), "createdate", at("2023-05-01"));
        Host.row("bos_devportal_bizapp", "id", "AP1", "number", "a1", "name", "App one", "bizcloud", c1, "isv", "isv1",
                "modifier", u7, "modifydate", at("2024-03-10"), "createdate", at("2024-01-01"));
        // AP2 was last modified by user 8 outside the window but created inside it, which
        // separates the date filter from the modifier filter.
        Host.row("bos_devportal_bizapp", "id", "AP2", "number", "a2", "name", "App two", "bizcloud", c2, "isv", "isv1",
                "modifier", u8, "modifydate", at("2023-05-01"), "createdate", at("2024-03-12"));
        Host.row("bos_devportal_bizapp", "id", "AP3", "number", "b1", "name", "Other app", "bizcloud", c2, "isv", "other",
                "modifier", u7, "modifydate", at("2024-03-10"), "createdate", at("2024-03-10"));
        Host.row("bos_formmeta", "id", "F1", "number", "a1_bill", "name", "Bill one", "type", "bill", "isv", "isv1",
                "modifierid", 7L, "modifydate", at("2024-03-10"), "version", "1700000400000", "createdate", at("2024-01-01"));
        // F2 has no unitrelform row, so it has no app; the bos_bizextmeta row with the same id is
        // what marks it as an extension.
        Host.row("bos_formmeta", "id", "F2", "number", "a1_ext", "name", "Bill ext", "type", "bill", "isv", "isv1",
                "modifierid", 7L, "modifydate", at("2024-03-11"), "version", "1700000500000", "createdate", at("2024-03-11"));
        Host.row("bos_formmeta", "id", "F3", "number", "b1_bill", "name", "Other bill", "type", "bill", "isv", "other",
                "modifierid", 7L, "modifydate", at("2024-03-10"), "version", "1", "createdate", at("2024-03-10"));
        Host.row("bos_devportal_unitrelform", "bizapp", "AP1", "bizunit", "U1", "form", "F1");
        Host.row("bos_devportal_unitrelform", "bizapp", "AP3", "bizunit", "U3", "form", "F3");
        Host.row("bos_bizextmeta", "id", "F2");
        // The expected results contain S1 and never S2, so the enginetype value is what separates
        // these otherwise parallel scripts.
        Host.row("ide_pluginscript", "id", "S1", "txt_scriptnumber", "a1_script", "txt_scriptname", "Script one", "bizappid", "AP1",
                "isv", "isv1", "enginetype", "1", "modifier", u7, "modifydate", at("2024-03-10"));
        Host.row("ide_pluginscript", "id", "S2", "txt_scriptnumber", "a1_old", "txt_scriptname", "Old engine", "bizappid", "AP1",
                "isv", "isv1", "enginetype", "0", "modifier", u7, "modifydate", at("2024-03-10"));
        Host.row("bal_balanceupdaterule", "id", "B1", "number", "a1_bur", "name", "Balance rule one", "bizappid", "AP1",
                "isv", "isv1", "modifier", u7, "modifytime", at("2024-03-10"));
        // B2's modifytime falls after the window; balance rules are dated by modifytime, not
        // modifydate.
        Host.row("bal_balanceupdaterule", "id", "B2", "number", "a1_bur2", "name", "April rule", "bizappid", "AP1",
                "isv", "isv1", "modifier", u7, "modifytime", at("2024-04-02"));
        // Both tables are emptied before the inserts, so every test sees exactly the three rules
        // below.
        DB.execute("DELETE FROM T_BOTP_ConvertRule");
        DB.execute("DELETE FROM T_BOTP_ConvertRule_L");
        // The columns are id, source form, target form, app id, modify time, modifier id, a fixed
        // '1', ISV code and version in milliseconds.
        String rule = "INSERT INTO T_BOTP_ConvertRule VALUES (?, ?, ?, ?, ?, ?, '1', ?, ?)";
        DB.execute(rule, "CR1", "a1_bill", "a1_order", "AP1", at("2024-03-10"), 7L, "isv1", at("2024-03-10").getTime());
        DB.execute(rule, "CR2", "a1_bill", "a1_stock", "AP1", at("2024-04-02"), 7L, "isv1", at("2024-04-02").getTime());
        DB.execute(rule, "CR3", "b1_bill", "b1_order", "AP3", at("2024-03-10"), 7L, "other", at("2024-03-10").getTime());
        // Only CR1 gets names, one per language, which is what the language switch in the rule
        // test reads.
        DB.execute("INSERT INTO T_BOTP_ConvertRule_L VALUES ('CR1', 'zh_CN', 'Conversion one'), ('CR1', 'en_US', 'Conversion one (en)')");
    }

    /**
     * The ids are sorted so the assertions do not depend on the query's row order.
     */
    static List<String> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(r -> r.getString("id")).sorted().collect(Collectors.toList());
    }

    @BeforeEach
    void setUp() {
        Host.reset(7L);
        dataCentre();
    }

    @AfterEach
    void defaultLang() {
        // Lang is global, and the rule test switches it to en_US, so the default is restored here.
        Lang.set(Lang.zh_CN);
    }

    @Test
    void appsAndCloudsByIdOrByIsvWithModifierAndDates() {
        // AP2 passes the dates by its create date but not the modifier; AP3 (another ISV) comes by its id
        assertEquals(List.of("AP1", "AP3"), ids(MetaPushQueryHelper.loadAppInfosById(Set.of("AP3"), "7", FROM, TO, "isv1")));
        // With no modifier filter, AP2 joins because its create date lies inside the window.
        assertEquals(List.of("AP1", "AP2"), ids(MetaPushQueryHelper.loadAppInfosById(Set.of(), null, FROM, TO, "isv1")));
        // An empty modifier and an empty start behave like no filter, leaving only the end bound
        // and the ISV.
        assertEquals(List.of("AP1", "AP2"), ids(MetaPushQueryHelper.loadAppInfosById(Set.of(), "", "", TO, "isv1")));
        assertEquals(List.of("CL1", "CL2"), ids(MetaPushQueryHelper.loadCloudInfosById(List.of("CL2"), "7", FROM, TO, "isv1")));
        // No cloud was modified or created by user 8 inside the window, so the result is empty.
        assertEquals(List.of(), ids(MetaPushQueryHelper.loadCloudInfosById(List.of(), "8", FROM, TO, "isv1")));

        assertEquals(List.of("AP1"), ids(MetaPushQueryHelper.loadAppInfosByNumber("a1")));
        // Look-ups by number return nothing for b1 and c2, which belong to the other ISV.
        assertEquals(List.of(), ids(MetaPushQueryHelper.loadAppInfosByNumber("b1")));
        assertEquals(List.of("CL1"), ids(MetaPushQueryHelper.loadCloudInfosByNumber("c1")));
        assertEquals(List.of(), ids(MetaPushQueryHelper.loadCloudInfosByNumber("c2")));
    }

    @Test
    void formsJoinTheirAppAndCarryTheExtensionFlag() {
        List<MetaType> forms = MetaPushQueryHelper.loadMetaInfos("7", FROM, TO, "isv1");
        // F2 comes before F1 and is the later of the two by both modifydate and version.
        assertEquals(List.of("F2", "F1"), forms.stream().map(MetaType::getId).collect(Collectors.toList()));
        assertNull(forms.get(0).getAppId());
        assertEquals("1", forms.get(0).getBizObjExt());
        assertEquals("AP1", forms.get(1).getAppId());
        assertNull(forms.get(1).getBizObjExt());
        assertEquals("a1_bill", forms.get(1).getNumber());
        assertEquals(at("2024-03-10"), forms.get(1).getModifyDate());
        assertTrue(MetaPushQueryHelper.loadMetaInfos("8", null, null, "isv1").isEmpty());
        // A start date without a time part makes the query throw.
        assertThrows(RuntimeException.class, () -> MetaPushQueryHelper.loadMetaInfos(null, "2024-03-01", TO, "isv1"));
    }

    @Test
    void scriptsBalanceAndConversionRulesByModifierAndDates() {
        // S2 is excluded even though it matches the modifier and the dates.
        assertEquals(List.of("S1"), ids(MetaDataOperationUtil.getKingdeeScript("7", FROM, TO, "isv1")));
        assertEquals(List.of(), ids(MetaDataOperationUtil.getKingdeeScript("8", null, null, "isv1")));
        assertEquals(List.of("B1"), ids(MetaDataOperationUtil.getBurData("7", FROM, TO, "isv1")));
        // With no modifier and no dates, B2 from outside the window is returned too.
        assertEquals(List.of("B1", "B2"), ids(MetaDataOperationUtil.getBurData(null, null, null, "isv1")));

        CrDataInfo[] rules = MetaDataOperationUtil.getCrData("7", FROM, TO, "isv1");
        assertEquals(1, rules.length);
        // A rule's number is built as source form, target form and rule id joined by "_".
        assertEquals("a1_bill_a1_order_CR1", rules[0].getNumber());
        assertEquals("Conversion one", rules[0].getName());
        assertEquals("AP1", rules[0].getBizAppId());
        assertEquals(at("2024-03-10").getTime(), rules[0].getVersion());
        // Without filters, CR1 and CR2 come back, and CR3 of the other ISV is excluded.
        assertEquals(2, MetaDataOperationUtil.getCrData(null, null, null, "isv1").length);
        assertEquals(0, MetaDataOperationUtil.getCrData("8", null, null, "isv1").length);
        Lang.set(Lang.en_US);
        // The rule name is taken from the row of the current language.
        assertEquals("Conversion one (en)", MetaDataOperationUtil.getCrData(null, FROM, TO, "isv1")[0].getName());
    }

    @Test
    void rangeOfOneDayKeepsWhatChangedDuringThatDay() {
        String from = "2024-03-10 00:00:00";
        String to = "2024-03-10 23:59:59";
        // AP2 (created on another day) and F2 (modified the next day) fall outside this one-day
        // window.
        assertEquals(List.of("AP1"), ids(MetaPushQueryHelper.loadAppInfosById(Set.of(), "7", from, to, "isv1")));
        assertEquals(List.of("CL1"), ids(MetaPushQueryHelper.loadCloudInfosById(List.of(), "7", from, to, "isv1")));
        assertEquals(List.of("F1"), MetaPushQueryHelper.loadMetaInfos("7", from, to, "isv1").stream()
                .map(MetaType::getId).collect(Collectors.toList()));
        assertEquals(List.of("S1"), ids(MetaDataOperationUtil.getKingdeeScript("7", from, to, "isv1")));
        assertEquals(List.of("B1"), ids(MetaDataOperationUtil.getBurData("7", from, to, "isv1")));
    }
}
