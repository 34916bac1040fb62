/*
 * Builds the system screen as a list of RAM usage, internal storage usage and an options row, and
 * acts as the view for its presenter. Creating the view fills the items and creates the presenter.
 * It hands both to the list adapter and then registers itself with the presenter. The presenter
 * calls back to animate the language selector in or out and to show toasts. Language buttons pass
 * the chosen code to the language manager. On resume, the host activity is told the fragment has
 * loaded.
 */
package com.soldelia.cleaner.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.Toast;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.model.SystemItem;
import com.soldelia.cleaner.util.InternalMemoryInfo;
import com.soldelia.cleaner.util.LanguageManager;
import com.soldelia.cleaner.util.RAMMemoryInfo;

import java.util.ArrayList;

public class SystemFragment extends Fragment implements SystemView,
		View.OnClickListener {

	private static final String TAG = "SystemFragment";

	private ArrayList<SystemItem> mItems;
	private RecyclerView mRecyclerView;

	private View mLangDe;
	private View mLangFr;
	private View mLangEs;
	private View mLangEn;
	private ViewGroup mLangSelector;
	private CheckBox mNotificationsCheck;
	private SystemFragmentLoadedListener mListener;
	private SystemPresenter mPresenter;

	public static Fragment newInstance() {
		return new SystemFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host gets the loaded callback only if it implements the listener; otherwise the
		// field stays null.
		if (context instanceof SystemFragmentLoadedListener) {
			mListener = (SystemFragmentLoadedListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_list, container, false);

		// The items must exist before the adapter is built, because the adapter keeps this same
		// list.
		fillData();

		mPresenter = new SystemPresenter();
		mRecyclerView = (RecyclerView) view.findViewById(R.id.listView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(new SystemListAdapter(getActivity(), mPresenter, mItems));

		mPresenter.addSystemView(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on the host activity implementing the listener, since onAttach sets it only in
		// that case.
		mListener.onSystemFragmentLoaded();
	}

	@Override
	public void showLangSelect() {
		// The selector and its four language buttons are looked up on each call and wired to this
		// fragment's click handler.
		mLangSelector = (ViewGroup) getView().findViewById(R.id.lang_selector);
		mLangDe = mLangSelector.findViewById(R.id.lang_de);
		mLangFr = mLangSelector.findViewById(R.id.lang_fr);
		mLangEs = mLangSelector.findViewById(R.id.lang_es);
		mLangEn = mLangSelector.findViewById(R.id.lang_en);
		mLangDe.setOnClickListener(this);
		mLangFr.setOnClickListener(this);
		mLangEs.setOnClickListener(this);
		mLangEn.setOnClickListener(this);

		mLangSelector.setVisibility(View.VISIBLE);
		final int langsSize = mLangSelector.getChildCount();
		for (int i = 0; i < langsSize; i++) {
			View langButton = mLangSelector.getChildAt(i);
			langButton.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.expand));
			// Staggers the buttons by 400 ms per index, so the first three children begin at 0,
			// 400 and 800 ms.
			langButton.getAnimation().setStartOffset(i * 400);
		}
		mLangSelector.getChildAt(0).getAnimation().start();
	}

	@Override
	public void hideLangSelect() {
		// Nothing to hide before showLangSelect has found the selector.
		if (mLangSelector == null || mLangSelector.getChildCount() == 0) {
			return;
		}
		final int langsSize = mLangSelector.getChildCount();
		for (int i = 0; i < langsSize; i++) {
			View langButton = mLangSelector.getChildAt(i);
			langButton.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.contract));
			// Uses the same 400 ms stagger as when showing, with the contract animation.
			langButton.getAnimation().setStartOffset(i * 400);
		}

		mLangSelector.getChildAt(0).getAnimation().start();
		mLangSelector.setVisibility(View.GONE);
	}

	@Override
	public void showAssitantToast(int resId) {
		Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
	}

	private void fillData() {
		// The fill order fixes positions: RAM at 0, internal storage at 1 and options at 2. The
		// adapter's view type check relies on this.
		mItems = new ArrayList<>();

		fillRAMmemoryData();
		fillInternalMemoryData();
		fillOptionsData();
	}

	private void fillRAMmemoryData() {
		RAMMemoryInfo ramInfo = new RAMMemoryInfo(getActivity());

		SystemItem ramItem = new SystemItem(getString(R.string.ram_memory));
		// Takes the total first and then the free amount, both from the RAM info.
		ramItem.setMemoryStatus(ramInfo.getTotalMem(),
				ramInfo.getFreeMem());

		mItems.add(ramItem);
	}

	private void fillInternalMemoryData() {
		SystemItem internalMemoryItem = new SystemItem(getString(R.string.internal_memory));
		internalMemoryItem.setMemoryStatus(InternalMemoryInfo.getTotalInternalMemorySize(),
				InternalMemoryInfo.getAvailableInternalMemorySize());

		mItems.add(internalMemoryItem);
	}

	private void fillOptionsData() {
		SystemItem optionsItem = new SystemItem(getString(R.string.options));
		mItems.add(optionsItem);
	}

	@Override
	public void onClick(View v) {
		// The language manager stores and applies the choice, and its observers rebuild the texts.
		switch (v.getId()) {
			case R.id.lang_de:
				LanguageManager.getInstance().setLang("de");
				break;
			case R.id.lang_fr:
				LanguageManager.getInstance().setLang("fr");
				break;
			case R.id.lang_es:
				LanguageManager.getInstance().setLang("es");
				break;
			case R.id.lang_en:
				LanguageManager.getInstance().setLang("en");
				break;
		}
	}

	/**
	 * Implemented by the host activity to learn when this fragment has resumed.
	 */
	public interface SystemFragmentLoadedListener {
		void onSystemFragmentLoaded();
	}
}
