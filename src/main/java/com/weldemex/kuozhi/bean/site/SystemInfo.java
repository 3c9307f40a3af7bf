/*
 * Empty type with no fields or methods.
 */
package com.weldemex.kuozhi.bean.site;

public class SystemInfo {
}
