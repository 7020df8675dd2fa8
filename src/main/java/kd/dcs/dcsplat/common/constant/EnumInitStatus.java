package kd.dcs.dcsplat.common.constant;

/**
 * Finish is the only success value. Every other constant names a failure cause.
 */
public enum EnumInitStatus {
    Finish, // 初始化成功
    ProductEnvError, // 产品环境调用失败
    NoImportIsv, // 没有导入Isv，或导入的Isv列表中没有当前环境
    HelperUrlError, // 配置禾匠服务器地址异常
    NoLoginError, // 禾匠登录失败
    DBInitError, // 数据中心初始化未成功
    OtherError, // 其他错误
}
