/*
 * Empty class with no fields or methods, usable as a shared base type.
 */
package com.cysanix.adf.utils.jsonparser;

public class JSONBaseItem {
}
