/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: ViewUtils.inject(Activity) and ViewUtils.inject(Object handler, View root).
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Annotation-driven view binding.
 * <ul>
 * <li>{@code @ContentView(layout)} on the activity class (or a superclass): inject(Activity) calls
 * the activity's own {@code setContentView(int)} first, so an override of it runs.</li>
 * <li>{@code @ViewInject(id)} fields, in the class and its own superclasses (a base activity's
 * fields too), get the view with that id when it exists.</li>
 * <li>{@code @OnClick(ids)} methods are called with the clicked view.</li>
 * <li>{@code @OnItemClick(ids)} methods are called with (parent, view, position, id) through the
 * view's public {@code setOnItemClickListener(AdapterView.OnItemClickListener)}, found by
 * reflection, so wrappers that are not AdapterViews work as well.</li>
 * </ul>
 * Ids with no view are skipped, as in xUtils. Classes of the android, androidx and java packages are
 * not searched.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/** Sets the @ContentView layout, then binds fields and events against the activity. */
	public static void inject(Activity activity) {
		ContentView contentView = findContentView(activity.getClass());
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		injectObject(activity, new Finder(null, activity));
	}

	/** Binds fields and events of a fragment or view holder against {@code root}. */
	public static void inject(Object handler, View root) {
		injectObject(handler, new Finder(root, null));
	}

	private static final class Finder {
		final View root;
		final Activity activity;

		Finder(View root, Activity activity) {
			this.root = root;
			this.activity = activity;
		}

		View find(int id) {
			if (root != null) {
				return root.findViewById(id);
			}
			return activity.findViewById(id);
		}
	}

	private static ContentView findContentView(Class<?> type) {
		for (Class<?> c : ownClasses(type)) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				return cv;
			}
		}
		return null;
	}

	/** The class and its superclasses, most derived first, leaving out platform classes. */
	private static List<Class<?>> ownClasses(Class<?> type) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")
					|| name.startsWith("javax.") || name.startsWith("com.android.")) {
				break;
			}
			list.add(c);
		}
		return list;
	}

	private static void injectObject(Object handler, Finder finder) {
		List<Class<?>> classes = ownClasses(handler.getClass());
		// Superclass first, so that a subclass's binding of the same id wins.
		for (int i = classes.size() - 1; i >= 0; i--) {
			for (Field field : classes.get(i).getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				View view = finder.find(vi.value());
				if (view == null) {
					continue;
				}
				if (!field.getType().isInstance(view)) {
					throw new IllegalStateException("@ViewInject " + field.getDeclaringClass().getName() + "."
							+ field.getName() + " is a " + field.getType().getName() + " but view 0x"
							+ Integer.toHexString(vi.value()) + " is a " + view.getClass().getName());
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot set " + field, e);
				}
			}
		}
		// Only @OnClick and @OnItemClick are bound; other xUtils event annotations, such as
		// @OnLongClick, bind nothing here.
		for (int i = classes.size() - 1; i >= 0; i--) {
			for (Method method : classes.get(i).getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					bindClick(handler, method, onClick.value(), finder);
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					bindItemClick(handler, method, onItemClick.value(), finder);
				}
			}
		}
	}

	private static void bindClick(final Object handler, final Method method, int[] ids, Finder finder) {
		method.setAccessible(true);
		for (int id : ids) {
			View view = finder.find(id);
			if (view == null) {
				continue;
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(handler, method, v);
				}
			});
		}
	}

	private static void bindItemClick(final Object handler, final Method method, int[] ids, Finder finder) {
		method.setAccessible(true);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				call(handler, method, parent, view, position, id);
			}
		};
		for (int id : ids) {
			View view = finder.find(id);
			if (view == null) {
				continue;
			}
			Method setter;
			try {
				setter = view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("@OnItemClick on " + view.getClass().getName()
						+ ", which has no setOnItemClickListener(AdapterView.OnItemClickListener)", e);
			}
			try {
				setter.setAccessible(true);
				setter.invoke(view, listener);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot call " + setter, e);
			} catch (InvocationTargetException e) {
				throw rethrow(e.getCause());
			}
		}
	}

	/** Calls the handler method with the listener's arguments, or with none if it takes none. */
	private static void call(Object handler, Method method, Object... args) {
		try {
			if (method.getParameterTypes().length == 0) {
				method.invoke(handler);
			} else {
				method.invoke(handler, args);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("cannot call " + method, e);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		}
	}

	private static RuntimeException rethrow(Throwable t) {
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new RuntimeException(t);
	}
}
