package com.zalbezo.sdkactivity.fb;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalbezo.gp.utils.MResource;

/**
 * UIShareLayout's explanation popup: shows the share event's rules (the server's shareExplain).
 */
class ShareExplainDialog {

	ShareExplainDialog(Activity activity, String explain) {
		// The only button is close, and its null listener just dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setMessage(explain)
				.setPositiveButton(MResource.getIdByName(activity, "string", "eyou_close"), null)
				.show();
	}
}
