/*
 * Declares a BaseFragment subclass that adds no fields or methods of its own.
 */
package com.miladex.billing;

import com.miladex.base.BaseFragment;

public class SelectPaymentFragment extends BaseFragment {
}
