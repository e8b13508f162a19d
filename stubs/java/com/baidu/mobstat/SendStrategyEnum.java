/*
 * Stands in for com.baidu.mobstat.SendStrategyEnum (Baidu mobile statistics SDK, served by no
 * Maven registry): when records would be sent.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    SET_TIME_INTERVAL
}
