/*
 * Four log levels, passed to the SDK inside InitConfigParams.
 */
package com.beldatro.ailib.constants;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
