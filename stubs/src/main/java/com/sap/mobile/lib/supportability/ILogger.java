/*
 * Stand-in for the SDM logging library's ILogger (an outside library that cannot be had here): the
 * logger type that the SDM preferences take.
 */
package com.sap.mobile.lib.supportability;

public interface ILogger {
}
