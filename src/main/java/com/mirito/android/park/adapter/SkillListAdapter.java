/*
 * Lists a user's SpacialtyVO entries, one text line per row, with an icon that is a plain arrow in
 * look mode and a delete button otherwise. Delete opens a two-button confirm dialog; confirming
 * starts DelSkillTask, which runs DelSkillService in the background with the entry id. On success
 * the adapter's list is replaced by the returned data, that same list is stored on the current
 * user in BaseApplication, and the view is refreshed; on failure the returned message is shown as
 * a toast.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.animation.Attention.Swing;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.NormalDialog;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
import com.mirito.android.park.service.DelSkillService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;

public class SkillListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<SpacialtyVO> dataList;
	/**
	 * Stays false when the two-argument constructor is used, so those rows offer deletion.
	 */
	private boolean isLook;//是否是查看模式
	public SkillListAdapter(Context context,ArrayList<SpacialtyVO> dataList){
		mContext=context;
		this.dataList=dataList;
		inflater = LayoutInflater.from(context);
	}

	public SkillListAdapter(Context context,ArrayList<SpacialtyVO> dataList,boolean isLook){
		mContext=context;
		this.dataList=dataList;
		inflater = LayoutInflater.from(context);
		this.isLook = isLook;
	}
	/**
	 * Only swaps the list reference; callers must call notifyDataSetChanged themselves.
	 */
	public void setDataList(ArrayList<SpacialtyVO> dataList){
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_skill_list,null);
			holder.content_txt=(TextView) convertView.findViewById(R.id.content_txt);
			holder.del_img=(ImageView) convertView.findViewById(R.id.del_img);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final SpacialtyVO item = dataList.get(position);
		holder.content_txt.setText(dataList.get(position).getSpacialty());
		// In look mode only the icon image is changed; no click listener is attached here.
		if(isLook){
			holder.del_img.setImageResource(R.drawable.arrow_icon);
		}else{
			// The listener captures this call's item, so a recycled row is re-bound to the id of
			// the entry it now shows.
			holder.del_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						showDelkillDialog(item.getId());
				}
			});
		}

		return convertView;
	}
	class ViewHolder{
		ImageView del_img;
		TextView content_txt;
	}

	private void showDelkillDialog( final String id) {
		final NormalDialog dialog = new NormalDialog(mContext);
		dialog.content("确定要删除吗?")
				.style(NormalDialog.STYLE_TWO)
				.titleTextSize(23)
				.btnText("取消", "确定")
				.btnTextColor(Color.parseColor("#383838"),
						Color.parseColor("#383838"))
				.btnTextSize(16f, 16f);
		// 显示
		dialog.showAnim(new Swing()).show();

		// The left button just dismisses; the right one closes with superDismiss and then starts
		// the delete with the captured id.
		dialog.setOnBtnClickL(
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}
				},
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						dialog.superDismiss();
						new DelSkillTask().execute(id);
					}
				});
	}
	/**
	 * The progress HUD lives from onPreExecute until onPostExecute or a cancel of the HUD; this
	 * task is its cancel listener.
	 */
	public class DelSkillTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener{

		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// This task is passed as the HUD's cancel listener, so cancelling the HUD calls
			// onCancel below.
			mProgressHUD = ProgressHUD.show(mContext,"加载中", false,
					true, this);
			super.onPreExecute();
		}

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new DelSkillService().getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if(result.isSuccess()){
				// The server's returned list replaces the local one, so the rows shown after
				// deletion are whatever the service sends back rather than a local removal.
				dataList= (ArrayList<SpacialtyVO>) result.getReturnData();
				BaseApplication.getInstance().currentUser.setSpacialtys(dataList);
				notifyDataSetChanged();
			}else{
				BaseUtil.showToast(mContext, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Only the HUD is closed; the background task is not cancelled and onPostExecute still
			// runs when it ends.
			mProgressHUD.cancel();
		}

	}
}
