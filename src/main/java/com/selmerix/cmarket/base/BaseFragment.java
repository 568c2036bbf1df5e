/*
 * Empty support-library Fragment that the app's fragments can share as a common base.
 */
package com.selmerix.cmarket.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
