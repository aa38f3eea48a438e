package com.dtf.elemeverify.ui;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the liveness SDK's Eleme-style verify fragment (the SDK is not served): an empty
 * fragment; no camera or face check runs in it.
 */
public class ElemeFragment extends Fragment {
}
