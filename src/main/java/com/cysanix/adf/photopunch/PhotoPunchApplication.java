/*
 * Runs once when the process starts: it sets up crash logging, keeps the application context in a
 * static field, loads the constants, and then sets the image library's service id, WebP mode and
 * quality mode.
 */
package com.cysanix.adf.photopunch;

import android.app.Application;
import android.content.Context;

import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.crashlogger.CrashLogger;
import com.skplanet.pics.PicsContext;

public class PhotoPunchApplication extends Application {
	private static Context context;

	@Override
	public void onCreate(){
        super.onCreate();
        
        CrashLogger.init(this, false, false);
        CrashLogger.setLogcatMode(0);
        CrashLogger.setNetworkMode(1);

		initContext(this);
		PhotoPunchConstants.init();

		PicsContext.getInstance().setServiceID("photopunch");
		PicsContext.getInstance().setWebPMode(true);
		PicsContext.getInstance().setImageQualityMode(true);
	}
	
    private static void initContext(Application application) {
        context = application.getApplicationContext();
    }

    /**
     * Returns null until onCreate has run initContext.
     */
    public static Context getAppContext() {
        return context;
    } 

}
