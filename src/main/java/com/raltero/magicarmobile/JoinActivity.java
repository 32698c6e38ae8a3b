package com.raltero.magicarmobile;

/**
 * The sign-up form of JoinActivityDark on the light layout, for the device code that
 * TermsActivity accepted.
 */
public class JoinActivity extends JoinActivityDark {

	@Override
	protected int getLayout() {
		return R.layout.join;
	}
}
