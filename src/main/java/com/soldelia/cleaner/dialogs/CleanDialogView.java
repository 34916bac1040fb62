/*
 * Receives the preformatted figures that CleanerPresenter.getCleaningData pushes into a dialog.
 */
package com.soldelia.cleaner.dialogs;

public interface CleanDialogView {
	void setCacheSize(String size);

	void setNavigatorsTempSize(String size);

	void setRamSize(String size);

	void setSmartCleanResult(String result);
}
