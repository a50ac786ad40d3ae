// Stand-in for the outside flydroid library: a list entry that knows its mode and check state and makes its row view.
package flydroid.widget.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class Item {

	public enum Type {
		NORMAL_MODE, CHECK_MODE
	}

	private Type mTypeMode = Type.NORMAL_MODE;
	private boolean mChecked;

	public void setTypeMode(Type type) {
		mTypeMode = type;
	}

	public Type getTypeMode() {
		return mTypeMode;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public abstract View newView(Context context, ViewGroup parent);
}
