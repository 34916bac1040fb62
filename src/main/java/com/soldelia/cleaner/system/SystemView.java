/*
 * Callbacks the presenter makes into the system screen, for the language selector and for toasts.
 */
package com.soldelia.cleaner.system;

public interface SystemView {
	public void showLangSelect();

	public void hideLangSelect();

	public void showAssitantToast(int resId);
}
