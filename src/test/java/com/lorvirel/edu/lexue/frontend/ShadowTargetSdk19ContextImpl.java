package com.lorvirel.edu.lexue.frontend;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * 应用的 targetSdkVersion 是 19：那时可以只按 action 绑定服务（桌面的 UnifiedDataService）。
 * Robolectric 总是要求显式 Intent，这里按目标 SDK 19 的规则放行。
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowTargetSdk19ContextImpl extends ShadowContextImpl {

	/**
	 * Empty body: action-only (implicit) service intents are accepted instead of rejected, as a
	 * target SDK 19 app expects.
	 */
	@Override
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
