// Stand-in for the outside flydroid library: a footer menu showing the primary items and a "more" entry for the rest.
package flydroid.widget.FooterBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.selrelio.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class FooterBarMenu extends FooterBarType {

	private int mPrimaryItemCount = Integer.MAX_VALUE;

	public FooterBarMenu(Context context) {
		super(context);
	}

	public FooterBarMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The first count items added show on the bar; any others go under "more". */
	public void setPrimaryItemCount(int count) {
		mPrimaryItemCount = count;
	}

	@Override
	protected List<? extends View> visibleItems() {
		if (mItems.size() <= mPrimaryItemCount) {
			return mItems;
		}
		final List<FooterBarItem> rest = new ArrayList<FooterBarItem>(mItems.subList(mPrimaryItemCount, mItems.size()));
		FooterBarItem more = new FooterBarItem(getContext(), 0, getResources().getText(R.string.hw_more),
				rest.get(0).getCompoundDrawables()[1]);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(getContext(), v);
				for (int i = 0; i < rest.size(); i++) {
					FooterBarItem item = rest.get(i);
					popup.getMenu().add(Menu.NONE, i, i, item.getText()).setEnabled(item.isEnabled());
				}
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						performItemClick(rest.get(menuItem.getItemId()));
						return true;
					}
				});
				popup.show();
			}
		});
		List<View> shown = new ArrayList<View>(mItems.subList(0, mPrimaryItemCount));
		shown.add(more);
		return shown;
	}
}
