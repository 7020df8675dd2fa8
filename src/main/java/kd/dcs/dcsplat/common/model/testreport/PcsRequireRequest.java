package kd.dcs.dcsplat.common.model.testreport;

import java.io.Serializable;

/**
 * 需求信息
 */
public class PcsRequireRequest implements Serializable {
}
