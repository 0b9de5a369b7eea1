/*
 * Launcher activity whose whole content is SignInFragment; startActivity opens it as the root of a
 * fresh task.
 */
package com.jaldavan.cnwmobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaldavan.cnwmobile.ui.uiFragments.signIn.SignInFragment;

/**
 * The launcher: hosts the sign-in form.
 */
public class LoginActivity extends BaseActivity
{
	// ---------------------------------------------------------------------------------------------
	// Static Members
	// ---------------------------------------------------------------------------------------------

	public static void startActivity(Context fromContext)
	{
		Intent intent = new Intent(fromContext, LoginActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK. The two drop every activity already
		// in the task, so Back cannot return to screens left behind.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		fromContext.startActivity(intent);
	}

	// ---------------------------------------------------------------------------------------------
	// Lifecycle Overrides
	// ---------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the fragment itself, and replacing it again
		// would discard that restored instance.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, SignInFragment.newInstance()).commit();
	}
}
