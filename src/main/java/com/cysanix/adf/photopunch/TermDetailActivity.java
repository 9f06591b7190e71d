/*
 * Displays one bundled HTML terms page in a WebView, with a matching title, chosen by the integer
 * "index" extra that startActivity puts into the launch intent.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class TermDetailActivity extends Activity {

	/**
	 * titles and urls are parallel arrays: one index selects both a title and its asset page, so
	 * entries must be added to both at the same position.
	 */
	String[] titles = new String[] { "서비스 이용약관", "개인정보 취급 방침",
			"개인정보 수집 이용" };
	String[] urls = new String[] {
			"file:///android_asset/photopunch_service.html",
			"file:///android_asset/photopunch_private1.html",
			"file:///android_asset/photopunch_private2.html" };

	public static void startActivity(Context context, int index) {
		Intent intent = new Intent(context, TermDetailActivity.class);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_detail);

		TextView titleTextView = (TextView) findViewById(R.id.term_title);
		Button btnClose = (Button) findViewById(R.id.btn_close);
		WebView webview = (WebView) findViewById(R.id.webview);

		Intent intent = getIntent();
		// Index defaults to 0 when the intent or the extra is absent; a value outside 0 to 2
		// throws when the arrays are read.
		int index = 0;
		if (intent != null) {
			index = intent.getIntExtra("index", index);
		}
		String title = titles[index];
		String url = urls[index];

		titleTextView.setText(title);

		webview.loadUrl(url);
		btnClose.setOnClickListener(new CloseClickListener(this));
	}
}
