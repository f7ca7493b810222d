/*
 * Adds nothing to Fragment, so it shows no view of its own.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.support.v4.app.Fragment;

public class EmptyFragment extends Fragment {
}
