package com.gallaza.idenfysdk.core.extensions.livedataextensions;

import android.support.v4.app.Fragment;

/**
 * The SDK's fragments: their LiveData observers are bound to getViewLifecycleOwner(), so they go
 * with the fragment's view.
 */
public abstract class ViewLifecycleFragment extends Fragment {
}
