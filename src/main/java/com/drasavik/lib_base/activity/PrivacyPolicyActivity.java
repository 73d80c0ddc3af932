/*
 * Shows the privacy policy by loading a URL from a string resource into a WebView, under a toolbar
 * whose back arrow finishes the activity. The binding is inflated and stored first in onCreate.
 * Each later read of the field is guarded by a null check that throws an uninitialized-property
 * exception.
 */
package com.drasavik.lib_base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import com.drasavik.ui.BaseActivity;
import kotlin.jvm.internal.Intrinsics;
import com.drasavik.ui.PrivacyPolicyBinding;
import com.drasavik.ui.StringRes;

public final class PrivacyPolicyActivity extends BaseActivity {
	private PrivacyPolicyBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation must come before setContentView, which takes the binding's root LinearLayout.
		PrivacyPolicyBinding inflate = PrivacyPolicyBinding.inflate(getLayoutInflater());
		Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
		this.binding = inflate;
		if (inflate == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			inflate = null;
		}
		LinearLayout root = inflate.getRoot();
		Intrinsics.checkNotNullExpressionValue(root, "binding.root");
		setContentView(root);
		PrivacyPolicyBinding privacyPolicyBinding = this.binding;
		if (privacyPolicyBinding == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			privacyPolicyBinding = null;
		}
		// Unlike the feedback screen, this one tolerates a null action bar and just skips the up
		// arrow.
		setupToolbar(privacyPolicyBinding.toolbar);
		ActionBar actionBarCompat = getActionBarCompat();
		if (actionBarCompat != null) {
			actionBarCompat.setDisplayHomeAsUpEnabled(true);
		}
		PrivacyPolicyBinding privacyPolicyBinding2 = this.binding;
		if (privacyPolicyBinding2 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			privacyPolicyBinding2 = null;
		}
		// The navigation click calls finish, closing this screen and returning to whatever started
		// it.
		privacyPolicyBinding2.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			private final void invokeSuspend(View p1) {
				PrivacyPolicyActivity.onNavigationClicked(PrivacyPolicyActivity.this, p1);
			}

			@Override
			public void onClick(View p1) {
				invokeSuspend(p1);
			}
		});
		PrivacyPolicyBinding privacyPolicyBinding3 = this.binding;
		if (privacyPolicyBinding3 == null) {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			privacyPolicyBinding3 = null;
		}
		// getString resolves the URL resource for the current configuration, and loadUrl starts
		// loading it into the bound WebView.
		privacyPolicyBinding3.webView.loadUrl(getString(StringRes.privacyPolicyUrl));
	}

	/**
	 * Static target of the navigation listener; the view argument is unused.
	 */
	private static final void onNavigationClicked(PrivacyPolicyActivity activity, View it) {
		Intrinsics.checkNotNullParameter(activity, "this$0");
		activity.finish();
	}
}
