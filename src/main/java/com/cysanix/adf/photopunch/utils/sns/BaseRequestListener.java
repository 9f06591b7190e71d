/*
 * Gives Facebook request listeners one shared error handling: each of the four error callbacks
 * logs the exception message under the tag "Facebook" and prints its stack trace. The state
 * argument is ignored. Subclasses supply the remaining callbacks of the interface.
 */
package com.cysanix.adf.photopunch.utils.sns;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.cysanix.adf.utils.LogU;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	@Override
	public void onFacebookError(FacebookError e, Object state) {

		LogU.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		LogU.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onIOException(IOException e, Object state) {
		LogU.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		LogU.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

}
