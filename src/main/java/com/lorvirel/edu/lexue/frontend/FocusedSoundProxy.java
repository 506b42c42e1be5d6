/*
 * Wraps a listener in a dynamic proxy: bind stores the target and Context and returns a proxy for
 * every interface on the target's class chain. Each call on that proxy goes through invoke, which
 * may play the SoundUtil sound and then forwards the same method and arguments to the stored
 * target.
 */
package com.lorvirel.edu.lexue.frontend;

import android.content.Context;

import com.lorvirel.edu.lexue.frontend.util.SoundUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * 焦点音效代理：包装一个监听器，所有调用原样转给它，
 * 获得焦点（onFocusChange 的 hasFocus 为 true）或选中（onItemSelected、onItemCurrentSelected）时播放焦点音效
 */
public class FocusedSoundProxy implements InvocationHandler {

	private Object mTarget;
	private Context mContext;

	/**
	 * 返回实现了 target 所有接口的代理对象，调用方再转成需要的监听器类型
	 */
	public Object bind(Object target, Context context) {
		mTarget = target;
		mContext = context;
		List<Class<?>> interfaces = new ArrayList<Class<?>>();
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				// Proxy.newProxyInstance rejects a repeated interface, so an interface listed by
				// both a class and its superclass is added only once.
				if (!interfaces.contains(i)) {
					interfaces.add(i);
				}
			}
		}
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
				interfaces.toArray(new Class<?>[interfaces.size()]), this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (("onFocusChange".equals(name) && Boolean.TRUE.equals(args[1]))
				|| "onItemSelected".equals(name)
				|| "onItemCurrentSelected".equals(name)) {
			SoundUtil.getInstance(mContext).playSound();
		}
		try {
			return method.invoke(mTarget, args);
		} catch (InvocationTargetException e) {
			// Rethrows the target's own exception, so callers see it instead of the reflection
			// wrapper.
			throw e.getCause();
		}
	}
}
