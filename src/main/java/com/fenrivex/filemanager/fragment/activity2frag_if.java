/*
 * Declares boolean hooks for an upload check, login status, a mobile flag, key-up handling and
 * exit.
 */
package com.fenrivex.filemanager.fragment;

import android.view.KeyEvent;

public interface activity2frag_if {
	public boolean judgeUpload();
	public boolean setLoginStatus(boolean isLogin);
	public boolean setMobileFlag();
	public boolean fragOnKeyUp(int keyCode , KeyEvent event);
	public boolean exit();
}
