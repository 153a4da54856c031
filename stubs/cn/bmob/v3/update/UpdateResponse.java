// Stand-in for the Bmob cloud SDK (cn.bmob.v3.update.UpdateResponse): the newest AppVersion row found by
// BmobUpdateAgent (see there for the table's fields).
package cn.bmob.v3.update;

public class UpdateResponse {
	public int version_i;
	public String version;
	public String updateLog;
	public String path;
	public boolean isforce;
}
