/*
 * Fragment with no members of its own; BaseFragment supplies everything it does.
 */
package com.miladex.debug;

import com.miladex.base.BaseFragment;

public class DeviceInfoFragment extends BaseFragment {
}
