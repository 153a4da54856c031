// Stand-in for the Bmob cloud SDK (cn.bmob.v3): button pressed in the update dialog. Status 6 = update
// now, 7 = later.
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {
	void onClick(int status);
}
