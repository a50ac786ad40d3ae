// Stand-in for the outside flydroid library: a platform dialog that hands itself to flydroid listeners.
package flydroid.dialog;

import android.content.Context;

public class Dialog extends android.app.Dialog implements DialogInterface {

	public Dialog(Context context) {
		super(context);
	}

	public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener == null ? null : new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface dialog) {
				listener.onCancel(Dialog.this);
			}
		});
	}
}
