// Stand-in for the Bmob cloud SDK (cn.bmob.v3): result of a BmobUpdateAgent check. Status 0 = a newer
// version exists, 1 = no newer version, -1 = the AppVersion table could not be read.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
