/*
 * Stand-in for the SDM logging library's Logger (an outside library that cannot be had here): the
 * plain logger the logon core hands to the SDM preferences, which log nothing.
 */
package com.sap.mobile.lib.supportability;

public class Logger implements ILogger {
}
