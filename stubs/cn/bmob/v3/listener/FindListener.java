// Stand-in for the Bmob cloud SDK (cn.bmob.v3): result callback of BmobQuery.findObjects, called on the
// main looper. The row class T is read from the type argument of the caller's anonymous subclass.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
	public abstract void done(List<T> list, BmobException e);
}
