/*
 * Contract for objects that write their state to a DataOutputStream and read it back in the same
 * order.
 */
package net.cybelia.spring2011.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface IDataCache {

	/**
	 * 保存缓存数据
	 */
	void saveData(DataOutputStream dos);

	/**
	 * 读取缓存数据
	 */
	void loadData(DataInputStream dis);
}
