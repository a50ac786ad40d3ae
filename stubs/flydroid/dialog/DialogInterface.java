// Stand-in for the outside flydroid library: dialog callbacks that receive the flydroid dialog.
package flydroid.dialog;

public interface DialogInterface extends android.content.DialogInterface {

	interface OnClickListener {
		void onClick(DialogInterface dialog, int which);
	}

	interface OnCancelListener {
		void onCancel(DialogInterface dialog);
	}
}
