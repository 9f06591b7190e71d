/*
 * Shows a terms-agreement screen whose confirm button is enabled only while all three checkboxes
 * are checked. The all-terms box pushes its state to the two term boxes through a click listener.
 * Each term box's checked-change listener then recomputes the all-terms box and the confirm
 * button. Tapping a terms row opens TermDetailActivity at an index. Confirming starts a login
 * through LoginManager with this activity as completion listener, and the activity finishes on
 * cancel or when login completes.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.LoginManager.CompleteListener;

public class TermActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener, CompleteListener {
	CheckBox allCheckBox;
	CheckBox disposalCheckBox;
	CheckBox collectionCheckBox;
	LinearLayout serviceTermsLayout;
	LinearLayout collectionTermsLayout;
	Button cancelButton;
	Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term);

		initViews();
		// bindListeners ends by calling updateConfirmButton, so the views must be found first;
		// that initial check disables confirm unless the layout starts with all three boxes
		// checked.
		bindListeners();
	}

	private void initViews() {
		allCheckBox = (CheckBox) findViewById(R.id.all_terms_checkbox);
		disposalCheckBox = (CheckBox) findViewById(R.id.disposal_terms_checkbox);
		collectionCheckBox = (CheckBox) findViewById(R.id.collection_terms_checkbox);
		serviceTermsLayout = (LinearLayout) findViewById(R.id.service_terms_layout);
		collectionTermsLayout = (LinearLayout) findViewById(R.id.collection_information_layout);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
	}

	private void bindListeners() {
		// A click listener rather than a checked-change listener is used here, so the setChecked
		// call in syncAllCheckBox does not cascade back into the term boxes.
		allCheckBox.setOnClickListener(this);
		disposalCheckBox.setOnCheckedChangeListener(this);
		collectionCheckBox.setOnCheckedChangeListener(this);
		serviceTermsLayout.setOnClickListener(this);
		collectionTermsLayout.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		updateConfirmButton();
	}

	private void updateConfirmButton() {
		if (allCheckBox.isChecked() && disposalCheckBox.isChecked()
				&& collectionCheckBox.isChecked()) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}

	private void syncAllCheckBox() {
		boolean newChecked = disposalCheckBox.isChecked()
				&& collectionCheckBox.isChecked();
		allCheckBox.setChecked(newChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.disposal_terms_checkbox:
		case R.id.collection_terms_checkbox:
			syncAllCheckBox();
			updateConfirmButton();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_terms_checkbox:
			// Example: disposal is checked and collection is not. Clicking all checks it,
			// collection then changes and fires onCheckedChanged, which syncs all to true and
			// enables confirm.
			boolean newChecked = allCheckBox.isChecked();
			disposalCheckBox.setChecked(newChecked);
			collectionCheckBox.setChecked(newChecked);
			break;
		case R.id.service_terms_layout:
			TermDetailActivity.startActivity(this, 0);
			break;
		case R.id.collection_information_layout:
			TermDetailActivity.startActivity(this, 2);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_confirm:
			// The listener passed here receives onComplete, which closes this screen.
			LoginManager.getInstance().login(this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE, this);
			break;
		}
	}

	@Override
	public void onComplete() {
		finish();
	}
}
