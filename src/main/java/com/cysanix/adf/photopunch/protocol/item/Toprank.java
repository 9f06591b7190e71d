package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * Ranking part of a board detail. The app reads none of its members.
 */
public class Toprank extends JSONBaseItem {
}
