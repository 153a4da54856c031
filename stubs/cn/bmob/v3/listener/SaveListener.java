// Stand-in for the Bmob cloud SDK (cn.bmob.v3): result callback of BmobObject.save, called on the main
// looper with the new objectId.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
	public abstract void done(T objectId, BmobException e);
}
