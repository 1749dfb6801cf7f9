package com.melnolix.locationlib.sevice;

/**
 * 核心服务: 与LocationUpService为同一服务, 读取相同的启动参数
 */
public class MelnolixCoreService extends LocationUpService {
}
