/*
 * Page of notifications with an int hasMore flag and a notification count.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Notifications;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class GetNotificationsResponse extends ProtocolResponse {
    public int hasMore;
    public int notificationsCount;
    public ArrayList<Notifications> notifications;
}
