/*
 * Empty fragment; all of its behaviour comes from BaseFragment.
 */
package com.miladex.debug;

import com.miladex.base.BaseFragment;

public class DebugOptionFragment extends BaseFragment {
}
