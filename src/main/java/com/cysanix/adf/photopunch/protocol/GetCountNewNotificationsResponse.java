/*
 * Reply holding only the count of new notifications.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class GetCountNewNotificationsResponse extends ProtocolResponse {
    public int notificationsCount;
}
