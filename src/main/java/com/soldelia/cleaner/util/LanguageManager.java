package com.soldelia.cleaner.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.soldelia.cleaner.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the app's language: stored in PrefsManager, applied to the resources of the application
 * and of the current activity, and told to every observer when it changes.
 */
public class LanguageManager {

	private static LanguageManager sInstance;

	private final AppController mApp;
	private final List<LangChangeObserver> mObservers = new ArrayList<>();

	private LanguageManager(AppController app) {
		mApp = app;
	}

	/**
	 * One manager for each application instance, so observers never outlive their process.
	 */
	public static synchronized LanguageManager getInstance() {
		if (sInstance == null || sInstance.mApp != AppController.getInstance()) {
			sInstance = new LanguageManager(AppController.getInstance());
		}
		return sInstance;
	}

	public void addObserver(LangChangeObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	/**
	 * Returns the stored language and applies it.
	 */
	public String getLang() {
		final String lang = PrefsManager.getLang(mApp);
		apply(lang);
		return lang;
	}

	public void setLang(String lang) {
		PrefsManager.setLang(mApp, lang);
		apply(lang);
		for (LangChangeObserver observer : new ArrayList<>(mObservers)) {
			observer.onLangChange();
		}
	}

	private void apply(String lang) {
		final Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		update(mApp.getResources(), locale);
		final Activity activity = mApp.getActivity();
		if (activity != null) {
			update(activity.getResources(), locale);
		}
	}

	private static void update(Resources resources, Locale locale) {
		final Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public interface LangChangeObserver {
		void onLangChange();
	}
}
