/*
 * Declares no fields of its own; only inherited ProtocolResponse fields are read.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class DeleteBoardResponse extends ProtocolResponse {
}
