/*
 * Two named SLF4J loggers that the mod shares as static constants, one for user messages and one
 * for developer detail.
 */
package com.galnelio.plsnerfmodcheck.util;

import org.slf4j.LoggerFactory;

public class Logger {
    public static final org.slf4j.Logger USER_LOGGER = LoggerFactory.getLogger("com.galnelio.user");
    public static final org.slf4j.Logger DEV_LOGGER = LoggerFactory.getLogger("com.galnelio.dev");
}
