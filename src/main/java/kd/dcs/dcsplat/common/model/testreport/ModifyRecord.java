package kd.dcs.dcsplat.common.model.testreport;

import java.io.Serializable;

/**
 * 修改记录
 */
public class ModifyRecord implements Serializable {
}
