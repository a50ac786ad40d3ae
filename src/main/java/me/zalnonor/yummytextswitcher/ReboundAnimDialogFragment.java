/*
 * Base for dialog fragments whose content springs in from half size. A subclass names the layout
 * to inflate and receives the inflated view once, to bind its widgets. A fresh spring then drives
 * both scale axes of that view from 0.5 toward 1.
 */
package me.zalnonor.yummytextswitcher;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

/**
 * A dialog showing the layout getDialogLayoutResId() names; onFindView gets its view to fill in.
 * The view springs in from half its size.
 */
public abstract class ReboundAnimDialogFragment extends DialogFragment {

    public abstract int getDialogLayoutResId();

    protected abstract void onFindView(View v);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false so that the dialog framework adds the returned view
        // itself.
        final View v = inflater.inflate(getDialogLayoutResId(), container, false);
        onFindView(v);
        Spring spring = SpringSystem.create().createSpring();
        // The listener holds the view, so each step of the spring rescales the view to the
        // spring's current value.
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                v.setScaleX((float) spring.getCurrentValue());
                v.setScaleY((float) spring.getCurrentValue());
            }
        });
        // The current value is set first so that the view starts at half size. Setting the end
        // value afterwards starts the motion toward full size.
        spring.setCurrentValue(0.5).setEndValue(1);
        return v;
    }
}
