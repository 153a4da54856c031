// Stand-in for the Bmob cloud SDK (cn.bmob.v3.BmobQuery): a query over one table of the local JSON store
// (see BmobStore). The table and row class come from the FindListener's type argument. Conditions are
// equal-to and contains; order is "a,-b" (a leading '-' sorts descending); skip, then limit (unset = all).
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BmobQuery<T> {
	private final List<Object[]> mEquals = new ArrayList<Object[]>();
	private final List<String[]> mContains = new ArrayList<String[]>();
	private String mOrder;
	private int mLimit = -1;
	private int mSkip = 0;

	public BmobQuery<T> addWhereEqualTo(String key, Object value) {
		mEquals.add(new Object[]{key, value});
		return this;
	}

	public BmobQuery<T> addWhereContains(String key, String value) {
		mContains.add(new String[]{key, value});
		return this;
	}

	public BmobQuery<T> order(String order) {
		mOrder = order;
		return this;
	}

	public BmobQuery<T> setLimit(int limit) {
		mLimit = limit;
		return this;
	}

	public BmobQuery<T> setSkip(int skip) {
		mSkip = skip;
		return this;
	}

	public void findObjects(final FindListener<T> listener) {
		List<T> result = null;
		BmobException error = null;
		try {
			result = find(rowClass(listener));
		} catch (Exception e) {
			error = new BmobException(e);
		}
		final List<T> list = result;
		final BmobException e = error;
		BmobStore.post(new Runnable() {
			@Override
			public void run() {
				listener.done(list, e);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private Class<T> rowClass(FindListener<T> listener) {
		Type type = listener.getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof ParameterizedType) {
				arg = ((ParameterizedType) arg).getRawType();
			}
			if (arg instanceof Class) {
				return (Class<T>) arg;
			}
		}
		throw new IllegalArgumentException("FindListener needs a concrete type argument");
	}

	private List<T> find(Class<T> c) throws Exception {
		JSONArray rows = BmobStore.read(c.getSimpleName());
		List<JSONObject> matched = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && matches(row)) {
				matched.add(row);
			}
		}
		if (mOrder != null && mOrder.trim().length() > 0) {
			final String[] keys = mOrder.split(",");
			Collections.sort(matched, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					for (String key : keys) {
						key = key.trim();
						boolean desc = key.startsWith("-");
						String name = desc ? key.substring(1) : key;
						int r = BmobStore.compare(a.opt(name), b.opt(name));
						if (r != 0) {
							return desc ? -r : r;
						}
					}
					return 0;
				}
			});
		}
		List<T> list = new ArrayList<T>();
		for (int i = Math.max(mSkip, 0); i < matched.size() && (mLimit < 0 || list.size() < mLimit); i++) {
			list.add(BmobStore.fromRow(matched.get(i), c));
		}
		return list;
	}

	private boolean matches(JSONObject row) {
		for (Object[] eq : mEquals) {
			Object v = row.opt((String) eq[0]);
			if (v == null || v == JSONObject.NULL || eq[1] == null || BmobStore.compare(v, eq[1]) != 0) {
				return false;
			}
		}
		for (String[] c : mContains) {
			Object v = row.opt(c[0]);
			if (v == null || v == JSONObject.NULL || c[1] == null || !String.valueOf(v).contains(c[1])) {
				return false;
			}
		}
		return true;
	}
}
