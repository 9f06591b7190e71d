/*
 * Process-wide wrapper around the Google Analytics tracker. The first getInstance call starts a
 * tracker session, and only if the application context is available. Without that context the
 * tracker stays null and every tracking call does nothing. Events and page views are tagged with
 * the app version from Constants. destroy stops the session and drops the singleton, so the next
 * getInstance starts a fresh session.
 */
package com.cysanix.adf.utils;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class AnalyticsUtils {
    private static final String TAG = AnalyticsUtils.class.getCanonicalName();

    private static AnalyticsUtils mInstance = null;
    GoogleAnalyticsTracker mTracker;
 
     /**
      * Synchronized with destroy, so creation and teardown of the singleton cannot interleave.
      */
     public static synchronized AnalyticsUtils getInstance() {
         if (mInstance == null) {
             mInstance = new AnalyticsUtils();
             mInstance.init();
         }
 
         return mInstance;
     }
 
     private void init() {
         Context context = AppUtils.getApplicationContext();
         // A null context leaves mTracker null, which makes trackEvent and trackPage silent no-ops
         // for this instance.
         if (context == null) {
             mTracker = null;
         } else {
             mTracker = GoogleAnalyticsTracker.getInstance();
             mTracker.startNewSession("UA-XXXXXXXX-X", 30, context);
         }
     }
 
     /**
      * Shorthand event: action "version" and value 0, with the label filled from the app version
      * by trackEvent.
      */
     public void track(String category) {
         trackEvent(
                 category,
                 "version",
                 0);
     }

     public void trackEvent( String category, String action, int value ) {
         try {
        	 if( mTracker != null) {
        		 // The current app version is sent as the event label; any exception from the
        		 // tracker is logged and swallowed.
        		 mTracker.trackEvent(category, action, Constants.getCurrentAppVersion(), value);
             }
         } catch (Exception e) {
             LogU.e(TAG, e.getMessage());
         }
     }
     
     public void trackPage(String page) {
         if( mTracker != null ) {
             try {
                 // Custom variable slot 1 is set to the app version before each page view so the
                 // view carries it.
                 mTracker.setCustomVar(1, "version", Constants.getCurrentAppVersion());
                 mTracker.trackPageView(page);
             } catch (Exception e) {
                 LogU.e(TAG, e.getMessage());
             }
         }
     }
     
     private void _destory() {
         if( mTracker != null ) {
             mTracker.stopSession();
         }
         mTracker = null;
     }
 
     /**
      * After this, getInstance builds a new instance and calls init again.
      */
     public static synchronized void destroy() {
         if (mInstance != null) {
             mInstance._destory();
         }
         mInstance = null;
     }

}
