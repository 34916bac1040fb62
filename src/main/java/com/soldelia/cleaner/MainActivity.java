/*
 * Hosts a three-tab screen (cleaner, memory, system) whose tab views sit layered in one
 * RelativeLayout and are reordered by bringing views to front, with each tab's content held in a
 * fragment in its own frame. onCreate sets up analytics, language observation and ads, starts
 * MemoryService, and adds the memory and system fragments. When the system fragment reports it has
 * loaded, the welcome wizard is scheduled and the tabs are revealed on timers. Cleaning callbacks
 * toggle a busy flag that blocks tab switching, and dialog callbacks drive exit, the rating prompt
 * and the tab reveal.
 */
package com.soldelia.cleaner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldelia.cleaner.cleaner.CleanerFragment;
import com.soldelia.cleaner.dialogs.CleanResultDialog;
import com.soldelia.cleaner.dialogs.ExitDialog;
import com.soldelia.cleaner.dialogs.LikeDialog;
import com.soldelia.cleaner.dialogs.WizardDialog;
import com.soldelia.cleaner.memory.MemoryFragment;
import com.soldelia.cleaner.services.MemoryService;
import com.soldelia.cleaner.system.SystemFragment;
import com.soldelia.cleaner.util.LanguageManager;
import com.soldelia.cleaner.util.PrefsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs and fragments call back straight into this activity through these interfaces; the
 * dialogs receive it through their newInstance calls.
 */
public class MainActivity extends AppCompatActivity implements
                                      WizardDialog.WellcomDialogListener,
                                      ExitDialog.ExitDialogListener,
                                      OnCleaningListener,
                                      View.OnClickListener,
                                      LanguageManager.LangChangeObserver,
                                      SystemFragment.SystemFragmentLoadedListener,
                                      LikeDialog.LikeDialogListener,
                                      CleanResultDialog.CleanDialogListener {

    private static final String TAG = "MainActivity";

    /**
     * Set when back is pressed while an interstitial is loaded; the next onResume shows the exit
     * dialog in place of the one skipped for the ad.
     */
    private boolean mShowExitDialog;

    private FragmentManager mFragmentManager;
    private View mTabsButtons;
    private View mTab1;
    private View mTab2;
    private View mTab3;
    private View mTabBackground;

    private boolean mIsClean;
    /**
     * True from onCleanStart until onCleanFisnish; while it is set, tab clicks only show a toast.
     */
    private boolean mIsWorking;
    /**
     * Per-instance flags so each tab schedules its wizard at most once per activity; the persisted
     * once-only check is in wizardShowed.
     */
    private boolean mMemoryWizardShowed;
    private boolean mSystemWizardShowed;
    /**
     * Guards onSystemFragmentLoaded, since a new system fragment is added in onCreate and on every
     * visit to tab 3.
     */
    private boolean mIsInitialiced;

    private InterstitialAd mInterstitialAd;
    /**
     * Kept so onPause can drop reveal callbacks still queued when the activity finishes; each
     * setUpTabsReveal replaces it with a new Handler.
     */
    private Handler mRevealHandler;
    /**
     * Wizard runnable that fired after state was saved; onResume runs it once and clears it, and a
     * later deferral replaces an earlier one.
     */
    private Runnable mPendingWizard;
    private Tracker mTracker;

    /**
     * Request code for the combined permission request in checkPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must follow setContentView because it looks up the ad view, and must come before the tab
        // and fragment steps because it sets mTracker, which they use.
        initApp();
        mIsClean = false;
        initViews();

        // Started on every creation; startService on a running service delivers a new start
        // command rather than creating a second instance.
        final Intent serviceIntent = new Intent(this, MemoryService.class);
        startService(serviceIntent);

        // Must be assigned before the inflate calls below, which all use it.
        mFragmentManager = getSupportFragmentManager();
        // The memory fragment is added only if its frame is empty, while the system fragment is
        // always removed and added again.
        inflateMemoryLayout();
        inflateSystemLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A screen-view hit is sent on every resume, not only on first creation.
        mTracker.setScreenName("com.soldelia.cleaner");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (mShowExitDialog) {
            DialogFragment exitDialog = ExitDialog.newInstance(this);
            exitDialog.show(mFragmentManager, "exitDialog");
        }

        // Cleared even when false, so only the resume that follows one interstitial shows the
        // deferred dialog.
        mShowExitDialog = false;

        // A wizard that came due while this activity was stopped is shown on return.
        if (mPendingWizard != null) {
            mPendingWizard.run();
            mPendingWizard = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A pause without finishing leaves pending reveals queued, so the tabs still appear on
        // schedule.
        if (this.isFinishing()) {
            if (mRevealHandler != null) {
                // A null token removes every callback and message queued on this handler.
                mRevealHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it shows the ad first when one is ready, and
        // the process ends only through onAppExit.
        if (mInterstitialAd.isLoaded()) {
            mShowExitDialog = true;
            mInterstitialAd.show();
        } else {
            DialogFragment exitDialog = ExitDialog.newInstance(this);
            exitDialog.show(mFragmentManager, "exitDialog");
        }
    }

    @Override
    public void onClick(View view) {
        if (mIsWorking) {
            Toast.makeText(this, getString(R.string.working), Toast.LENGTH_LONG).show();
        } else {
            // Only the three tab button ids wired in initViews are handled; any other id is
            // ignored.
            switch (view.getId()) {
                case R.id.tab1_button:
                    setTab1Active();
                    break;
                case R.id.tab2_button:
                    setTab2Active();
                    break;
                case R.id.tab3_button:
                    setTab3Active();
                    break;
            }
        }
    }

    /// OnCleaningListener ///////////////////////////////////////////////////////////////////
    @Override
    public void onCleanStart() {
        mIsWorking = true;
    }

    @Override
    public void onCleanFisnish() {
	    // Clearing the busy flag re-enables tab switching in onClick.
	    mIsClean = true;
        mIsWorking = false;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    /// WellcomDialogListener ///////////////////////////////////////////////////////////////////
	@Override
    public void onDialogClose() {
        // Re-running the reveal does not duplicate the cleaner fragment, because
        // inflateCleanerLayout only adds one when the frame is empty. A dialog also closes when
        // this activity is destroyed; its replacement runs its own reveal.
        if (!mFragmentManager.isStateSaved()) {
            setUpTabsReveal();
        }
    }
    /**
     * Leaves the tabs as they are; the reveal starts only from onDialogClose or
     * onSystemFragmentLoaded.
     */
    @Override
    public void onLater() {

    }
    @Override
    public void onClean() {
        // Showing a dialog commits a fragment transaction, which cannot be done once state is
        // saved, so the rating prompt is skipped then.
        if (!mFragmentManager.isStateSaved()) {
            showLikeDialog();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    /////////// ExitDialogListener //////////////////////////////////////////////////////////////
    @Override
    public void onAppExit() {
        // Ends the process at once, so no further lifecycle callbacks such as onPause or onDestroy
        // run.
        System.exit(0);
    }

    @Override
    public void onExitCancel() {
        // Requests a fresh interstitial so a later back press can show one, since a shown
        // InterstitialAd must be loaded again before reuse.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    //////////// END ExitDialogListener ////////////////////////////////////////////////////////

    /**
     * Language was changed. Must update fragments for reflect new texts.
     */
    @Override
    public void onLangChange() {
        // Needed because initApp registers this observer before mFragmentManager is assigned in
        // onCreate.
        if (mFragmentManager != null) {
            int[] frames = {R.id.system_frame, R.id.memory_frame};
            for (int i = 0; i < frames.length; i++) {
                // One transaction per frame; detaching and attaching in the same transaction
                // rebuilds the fragment's view so it reads the new strings. The cleaner frame is
                // not refreshed here.
                FragmentTransaction ftr = mFragmentManager.beginTransaction();
                Fragment fragment = mFragmentManager.findFragmentById(frames[i]);
                if (fragment != null) {
                    ftr.detach(fragment);
                    ftr.attach(fragment);
                    // Committed only when the frame holds a fragment; an uncommitted transaction
                    // is simply dropped.
                    ftr.commit();
                }
            }
        }

    }
    // END LangChangeObserver /////////////////

    /**
     * Called when System fragments loaded. Need for sequence main tasks.
     */
    @Override
    public void onSystemFragmentLoaded() {
        // Runs once per activity instance: the first load schedules the welcome wizard after 2000
        // ms and starts the reveal (cleaner at 0 ms, tab 2 at 2100 ms, tab 3 at 2500 ms); later
        // loads are ignored.
        if (!mIsInitialiced) {
            mIsInitialiced = true;
            showWizardDialog(R.string.welcome_text, 2000);
            setUpTabsReveal();
        }
    }

    /**
     *  Initialize application.
     */
    private void initApp() {

        AppController appController = AppController.getInstance();
        appController.setActivity(this);

        // The tracker comes from the application object, shared with the rest of the app.
        mTracker = ((AppController) getApplication()).getDefaultTracker();

        // Lang:
        LanguageManager lm = LanguageManager.getInstance();
        // Registers this activity so onLangChange refreshes the fragments when the language
        // changes.
        lm.addObserver(this);
        lm.getLang();

        // keep screen on:
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Wizard:
        mMemoryWizardShowed = false;
        mSystemWizardShowed = false;

        // Ads:
        AdRequest adRequest = new AdRequest.Builder().build();
        // The same AdRequest serves the banner and the interstitial.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interistitial_id));
        mInterstitialAd.loadAd(adRequest);
    }

    private void checkPermissions() {
        // Only permissions not yet granted are collected, so one system prompt asks for both, for
        // the missing one, or nothing is requested when both are granted.
        int readPhoneState = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE);
        int writeExternalStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    ///////////////////////// TABS METHODS ////////////////////////////////////////////////////////
    /**
     *  Initialize tab views.
     */
    private void initViews() {
        // bringToFront casts each view's parent to RelativeLayout, so these views must be direct
        // children of one.
        mTabsButtons = findViewById(R.id.tab_buttons);
        mTab1 = findViewById(R.id.tab1_view);
        mTab2 = findViewById(R.id.tab2_view);
        mTab3 = findViewById(R.id.tab3_view);
        mTabBackground = findViewById(R.id.tab1_background_view);

        // for animating showing:
        mTab2.setVisibility(View.GONE);
        // Tabs 2 and 3 stay hidden until the reveal runnables show them 2100 ms and 2500 ms after
        // setUpTabsReveal.
        mTab3.setVisibility(View.GONE);

        // => tab listeners => tab action
        View tabListener1 = findViewById(R.id.tab1_button);
        View tabListener2 = findViewById(R.id.tab2_button);
        View tabListener3 = findViewById(R.id.tab3_button);
        // All three buttons route to onClick, which picks the tab by view id.
        tabListener1.setOnClickListener(this);
        tabListener2.setOnClickListener(this);
        tabListener3.setOnClickListener(this);

    }

    /**
     * Each bringToFront puts its view on top, so the last call ends frontmost: here the stack from
     * top is buttons, tab 1, background, tab 2.
     */
    private void setTab1Active() { // Cleaner button

        // memory tab must be behind background:
        bringToFront(mTab2);

        //background must be in front of tabs:
        bringToFront(mTabBackground);

        // tabs must be in front (close look):
        bringToFront(mTab1);
        bringToFront(mTabsButtons);

        // No intro animation on a click, and an existing cleaner fragment is reused since one is
        // only added to an empty frame.
        inflateCleanerLayout(false);

    }

    private void setTab2Active() { // Memory button
        // background and tabs must be in front of cleaner tab:
        bringToFront(mTabBackground);
        // Tab 2 goes above the background, leaving tabs 1 and 3 below it, with the buttons on top.
        bringToFront(mTab2);
        bringToFront(mTabsButtons);

        // The persisted prefs are checked as well inside showWizardDialog, so this wizard may
        // still not appear.
        if (!mMemoryWizardShowed) {
            mMemoryWizardShowed = true;
            showWizardDialog(R.string.memory_wizard, 100);
        }

        // Adds the memory fragment only if its frame is empty.
        inflateMemoryLayout();

        // start Analytics:
        Log.i("Analytics", "Setting screen name: " + MemoryFragment.class.getName());
        mTracker.setScreenName(MemoryFragment.class.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setTab3Active() { // System button
        // tab2 goes behind the background, then the background and tab3 go on top:
        bringToFront(mTab2);
        bringToFront(mTabBackground);
        bringToFront(mTab3);
        bringToFront(mTabsButtons);

        if (!mSystemWizardShowed) {
            mSystemWizardShowed = true;
            showWizardDialog(R.string.system_wizard, 100);
        }
        // Each visit replaces the system fragment with a new instance.
        inflateSystemLayout();

        // start Analytics:
        Log.i("Analytics", "Setting screen name: " + SystemFragment.class.getName());
        mTracker.setScreenName(SystemFragment.class.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    // END TAB METHODS ////////////////////////////////////////////////////////////////////////

    ///////////////////////// FRAGMENTS MANIPULATING //////////////////////////////////////////
    /**
     * Adds new cleaner tab fragment in cleaner_frame.
     * @param animateIntro whether the cleaner fragment shows its intro animated.
     */
    private void inflateCleanerLayout(boolean animateIntro) {
        // The screen hit is sent on every call, from the reveal and from each tab 1 click, even
        // when no fragment is added.
        Log.i("Analytics", "Setting screen name: " + CleanerFragment.class.getName());
        mTracker.setScreenName(CleanerFragment.class.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Lookup is by container id while the add uses a tag; deinflateView finds it by that tag.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.cleaner_frame);
        if (fragment == null) {
            fragment = CleanerFragment.newInstance(animateIntro);
            mFragmentManager.beginTransaction()
                    .add(R.id.cleaner_frame, fragment, "cleanerFragment")
                    .commit();
        }

    }

    private void deinflateCleanerLayout() {
        deinflateView("cleanerFragment");
    }

    private void inflateMemoryLayout() {
        Fragment fragment = mFragmentManager.findFragmentById(R.id.memory_frame);
        if (fragment == null) {
            fragment = MemoryFragment.newInstance();
            mFragmentManager.beginTransaction()
                    .add(R.id.memory_frame, fragment, "memoryFragment")
                    .commit();
        }
    }

    private void deinflateMemoryLayout() {
        deinflateView("memoryFragment");
    }

    /**
     * Reset current system fragment and adds new for get properly scans.
     */
    private void inflateSystemLayout() {
        // Remove and add are separate commits; queued transactions run in commit order on the main
        // thread, so the old fragment goes before the new one arrives.
        deinflateSystemLayout();
        Fragment fragment = SystemFragment.newInstance();
        mFragmentManager.beginTransaction()
                .add(R.id.system_frame, fragment, "systemFragment")
                .commit();
    }

    private void deinflateSystemLayout() {
        deinflateView("systemFragment");
    }

    /**
     * Does nothing when no fragment carries the tag.
     */
    private void deinflateView(String tag) {
        final Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }
    // END FRAGMENT MANIPULATORS ////////////////////////////////////////////////////////////////

    ///////////////////////////// DRAWING /////////////////////////////////////////////////////
    /**
     * Helper for bringing to front different views no matter how it was layered to each other.
     * For example: tab1_background and tab3_view.
     * @param view for bringing to front.
     */
    private void bringToFront(View view) {
        // Throws ClassCastException if the parent is not a RelativeLayout.
        RelativeLayout parentView = (RelativeLayout) view.getParent();
        view.bringToFront();
        parentView.invalidate();
        // Invalidating and re-laying out the parent makes the new child order take effect in
        // drawing and layout.
        parentView.requestLayout();
    }
    ///////////////////////////// END DRAWING /////////////////////////////////////////////////

    //////////////////////////// ANIMATION and TIMING ////////////////////////////////////////
    private void setUpTabsReveal() {
        // A Handler built with no arguments posts to the calling thread's looper, here the main
        // thread.
        mRevealHandler = new Handler();

        Runnable revealTab1 = new Runnable() {
            @Override
            public void run() {
                inflateCleanerLayout(true);
            }
        };

        Runnable revealTab2 = new Runnable() {
            @Override
            public void run() {
                mTab2.setVisibility(View.VISIBLE);
            }
        };

        Runnable revealTab3 = new Runnable() {
            @Override
            public void run() {
                mTab3.setVisibility(View.VISIBLE);
            }
        };

        mRevealHandler.post(revealTab1);
        mRevealHandler.postDelayed(revealTab2, 2100L);
        // Delays are measured from this call: the cleaner fragment is added on the next loop pass,
        // tab 2 appears at 2100 ms and tab 3 at 2500 ms.
        mRevealHandler.postDelayed(revealTab3, 2500L);

    }

    private void showWizardDialog(final int textRes, int delay) {
        // The assistant is marked as shown when it is scheduled, before it appears. If the
        // activity is stopped within the delay, it appears on return; if it ends, never.
        if (!wizardShowed(textRes)) {
            final String text = this.getString(textRes);

            // A new main-thread handler per call; this one is not kept, so onPause cannot cancel
            // it.
            Handler handler = new Handler();
            Runnable showDialog = new Runnable() {
                @Override
                public void run() {
                    // No dialog can be committed once the state is saved, so onResume runs this.
                    if (mFragmentManager.isStateSaved()) {
                        // this is the Runnable itself, so onResume reruns the same check and shows
                        // the dialog then.
                        mPendingWizard = this;
                        return;
                    }
                    DialogFragment wizardDialog = WizardDialog.newInstance(MainActivity.this, text);
                    wizardDialog.show(mFragmentManager, "wizardDialog");
                    // Check for ask permissions:
                    checkPermissions();
                }
            };
            // For example the welcome wizard appears 2000 ms after the system fragment loads, and
            // tab wizards after 100 ms.
            handler.postDelayed(showDialog, delay);
        }
    }

    /**
     * Returns true if the assistant for this text must not be shown; otherwise marks it as shown.
     */
    private boolean wizardShowed(int textRes) {
        // Each text id maps to its own pref pair; any other id returns false with no pref written,
        // so its wizard always shows.
        if (textRes == R.string.memory_wizard) {
            if (!PrefsManager.showMemoryAssistant(this)) {
                return true;
            }
            // The pref is written as soon as the wizard is scheduled, before it is actually
            // displayed.
            PrefsManager.setMemoryAssistanStatus(this, true);
        } else if (textRes == R.string.system_wizard) {
            if (!PrefsManager.showSystemAssistant(this)) {
                return true;
            }
            PrefsManager.setSystemAssistanStatus(this, true);
        } else if (textRes == R.string.welcome_text) {
            if (!PrefsManager.showCleanerAssistant(this)) {
                return true;
            }
            PrefsManager.setCleanerAssistanStatus(this, true);
        }
        return false;
    }
    ////////////////////////// END ANIMATION and TIMING ////////////////////////////////////////

    /////////////////////////// LIKE DIALOG /////////////////////////////////////////////////////

    private boolean showLikeDialog() {
        // The dialog appears only when the prefs say to ask; the return value reports whether it
        // was shown.
        if (PrefsManager.mustAskForRating(this)) {
            DialogFragment likeDialog = LikeDialog.newInstance(this);
            likeDialog.show(mFragmentManager, "likeDialog");
            return true;
        } else {
            return false;
        }

    }
    ///////////////////// END LIKE DIALOG /////////////////////////////////////////////////////
}
