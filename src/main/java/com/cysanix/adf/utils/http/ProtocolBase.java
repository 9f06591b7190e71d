/*
 * Empty base class that ProtocolRequest extends; it declares no members.
 */
package com.cysanix.adf.utils.http;

public class ProtocolBase {
}
