package kd.dcs.dcsplat.common.request;

import java.io.Serializable;

/**
 * 签出的文件
 */
public class CheckOutFile implements Serializable {
}
