/*
 * Wraps a flydroid AlertDialog that shows a progress bar, a message line and a count line. The
 * constructor builds the whole dialog, so the setters can be called at any time afterwards. Each
 * setter writes straight into the inflated views. Changes to progress or max queue a redraw
 * message, and the Handler redraws the count line as the action string followed by
 * "(progress/max)". Buttons, cancel listener, showing and dismissing are passed straight to the
 * underlying dialog.
 */
package com.fenrivex.filemanager.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrelio.filemanager.R;

import flydroid.dialog.AlertDialog;
import flydroid.dialog.DialogInterface;

@SuppressLint("HandlerLeak")
public class CustomProgressDialog {

    private ProgressBar mProgressView;
    private TextView mMessageView;
    private CharSequence mMessage;

    private TextView mProgressNumberView;
    /**
     * Holds two %d slots that are filled, in this order, with the bar's current progress and its
     * max.
     */
    private String mProgressNumberFormat;

    private Handler mViewUpdateHandler;

    Context mContext;

    AlertDialog mAlertDialog;

    private String mActionString;

    /**
     * The dialog must be created before onCreate() runs, because onCreate() installs its content
     * view on mAlertDialog.
     */
    public CustomProgressDialog(Context context, String action) {
        mContext = context;
        mActionString = action;
        initFormats();

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mAlertDialog = mBuilder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        onCreate();
    }



    private void initFormats() {
        mProgressNumberFormat = "(%d/%d)";
    }

    public static CustomProgressDialog create(Context context, String action) {
        return new CustomProgressDialog(context, action);
    }



    /**
     * The text is always kept in mMessage, but it only reaches the screen if the message view was
     * found.
     */
    public void setMessage(CharSequence message){
        mMessage = message;
        if (mMessageView != null){
            mMessageView.setText(mMessage);
        }
    }

    protected void onCreate() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.custom_progress_dialog_layout,null);
        mProgressView = (ProgressBar)contentView.findViewById(com.fly.lib.R.id.progress);
        mMessageView = (TextView) contentView .findViewById(R.id.progress_message);
        mProgressNumberView = (TextView) contentView.findViewById(com.fly.lib.R.id.progress_percent);

        // A very large minimum width makes the content ask for as much width as the dialog window
        // will give it.
        contentView.setMinimumWidth(10000);

        // The Handler is bound to the looper of the thread that constructs this object, and it
        // reads the bar values only when the message is handled; for example, action "Copying " at
        // progress 3 of max 10 shows "Copying (3/10)".
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = mProgressView.getProgress();
                int max = mProgressView.getMax();
                if (mProgressNumberFormat != null) {
                    String format = mProgressNumberFormat;
                    mProgressNumberView.setText(mActionString
                            + String.format(format, progress, max));
                }
            }
        };
        mAlertDialog.setView(contentView);
    }

    public void setProgress(int value){
        // Progress is dropped while the dialog is hidden, so values set before show() are lost;
        // setMax has no such check.
        if (mAlertDialog.isShowing()){
            mProgressView.setProgress(value);
            onProgressChanged();
        }
    }

    public void setMax(int max){
        if (mProgressView != null) {
            mProgressView.setMax(max);
            onProgressChanged();
        }
    }

    private void onProgressChanged() {
        // Only one redraw is ever queued at a time, because the handler reads the latest bar
        // values anyway, so later changes are still covered.
        if(mViewUpdateHandler != null &&
                !mViewUpdateHandler.hasMessages(0) ) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }

    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener onClickListener){
        mAlertDialog.setButton(whichButton, text, onClickListener);
    }

    public void show(){
        mAlertDialog.show();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mAlertDialog.setOnCancelListener(onCancelListener);
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }
}
