// Replacement of xUtils' ViewUtils: fills @ViewInject fields and wires @OnClick methods of an activity.
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {
	public static void inject(final Activity activity) {
		try {
			// Handles only @ViewInject and @OnClick, whereas xUtils' inject also applies other
			// annotations such as @ContentView and @ResInject.
			for (Field f : activity.getClass().getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					f.setAccessible(true);
					f.set(activity, activity.findViewById(vi.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method m : activity.getClass().getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc == null) {
				continue;
			}
			m.setAccessible(true);
			for (int id : oc.value()) {
				activity.findViewById(id).setOnClickListener(v -> {
					try {
						m.invoke(activity, v);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
			}
		}
	}
}
