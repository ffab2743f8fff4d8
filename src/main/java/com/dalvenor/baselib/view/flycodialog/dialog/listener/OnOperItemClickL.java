/*
 * Receives the item click forwarded from the ActionSheetDialog list. The dialog stays open unless
 * the callback closes it.
 */
package com.dalvenor.baselib.view.flycodialog.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/** ActionSheetDialog 选项的点击回调，参数同 AdapterView.OnItemClickListener。 */
public interface OnOperItemClickL {
	void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
