package com.garmevan.express.bean;

/**
 * Declaration order fixes ordinal() and values() order, so reordering changes any stored ordinal.
 */
public enum DriverState {
    WaitingOrder, // 等单状态
    StartOrder, // 开始接单
    ExecuteOrder; // 执行订单
}
