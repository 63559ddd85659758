/*
 * Shows one layout resource as a fragment page. newInstance stores the layout id,
 * onSaveInstanceState writes it into the state bundle, and onCreate and onCreateView read it back,
 * so a recreated fragment inflates the same layout.
 */
package net.obmevia.aws.view.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class OObeFragment extends Fragment {

	private static final String KEY_CONTENT = "OObeFragment:Content";
	/**
	 * Set directly by newInstance rather than through fragment arguments, so after recreation only
	 * the saved bundle restores it; a fragment built with the bare constructor keeps 0, which
	 * names no layout, and inflating it throws.
	 */
	private int mContent = 0;

	public static OObeFragment newInstance(int content) {
		OObeFragment fragment = new OObeFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getInt(KEY_CONTENT);
		}

		// Inflating with a null root makes the layout's own root the returned view, and no layout
		// parameters from the container are applied.
		return inflater.inflate(mContent, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT, mContent);
	}
}
