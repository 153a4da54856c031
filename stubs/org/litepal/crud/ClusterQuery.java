// Stand-in for the LitePal ORM (org.litepal.crud.ClusterQuery): the fluent query started by
// DataSupport.where/order/limit/offset, e.g. where("columnId = ?", "3").order("updatedAt desc").limit(20)
// .offset(40).find(LocalMessage.class). Conditions and order are SQL over the model's table.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {
	private String[] mConditions;
	private String mOrder;
	private int mLimit = -1;
	private int mOffset = 0;

	public ClusterQuery where(String... conditions) {
		mConditions = conditions;
		return this;
	}

	public ClusterQuery order(String column) {
		mOrder = column;
		return this;
	}

	public ClusterQuery limit(int value) {
		mLimit = value;
		return this;
	}

	public ClusterQuery offset(int value) {
		mOffset = value;
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(DataSupport.table(modelClass));
		String clause = DataSupport.clause(mConditions, null);
		if (clause != null) {
			sql.append(" WHERE ").append(clause);
		}
		if (mOrder != null && mOrder.trim().length() > 0) {
			sql.append(" ORDER BY ").append(mOrder);
		}
		sql.append(" LIMIT ").append(mLimit).append(" OFFSET ").append(Math.max(mOffset, 0));
		List<T> list = new ArrayList<T>();
		Cursor cursor = DataSupport.db(modelClass).rawQuery(sql.toString(), DataSupport.args(mConditions));
		try {
			while (cursor.moveToNext()) {
				list.add(DataSupport.fromCursor(cursor, modelClass));
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + modelClass.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
