/*
 * Lets the user pick a video from external media storage. loadVideos fills three parallel lists
 * (ids, paths, durations) from one MediaStore query, newest first. VideoAdapter reads those lists
 * by position to draw thumbnails and durations, and a tap returns that position's path and whole
 * seconds. loadVideos runs synchronously before the grid gets its adapter, and the lists are not
 * changed afterward.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirito.android.park.R;

import java.util.ArrayList;

/**
 * 从手机里的视频中选一个：返回 RESULT_OK，extras path(文件路径)和 dur(时长，秒)。
 */
public class ImageGridActivity extends Activity {
	/**
	 * Parallel lists: index i in paths, ids and durations always describes the same video row.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<Long> ids = new ArrayList<Long>();
	private ArrayList<Integer> durations = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_image_grid_fragment);
		((TextView) findViewById(R.id.title_txt)).setText("选择视频");
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadVideos();
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new VideoAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("path", paths.get(position));
				// MediaStore durations are in milliseconds; integer division truncates, so 90500
				// ms is returned as 90.
				data.putExtra("dur", durations.get(position) / 1000);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// With no videos the grid stays blank; the toast is the only feedback and the activity
		// stays open.
		if (paths.isEmpty()) {
			Toast.makeText(this, "手机里没有视频", Toast.LENGTH_SHORT).show();
		}
	}

	private void loadVideos() {
		// The projection order matters: the loop below reads the columns by index 0, 1 and 2.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION },
				null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
		// query can return null; the lists then stay empty and the empty-list toast is shown.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(0));
			paths.add(cursor.getString(1));
			durations.add(cursor.getInt(2));
		}
		cursor.close();
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The MediaStore row id serves as the item id and is also the key for the thumbnail
			// lookup below.
			return ids.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.em_choose_griditem, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			// The thumbnail is fetched synchronously on every getView call, on the UI thread.
			imageView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), ids.get(position),
					MediaStore.Video.Thumbnails.MINI_KIND, null));
			// Formats m:ss from milliseconds: 125000 ms gives 125 s, shown as 2:05.
			int seconds = durations.get(position) / 1000;
			((TextView) convertView.findViewById(R.id.video_data_area)).setText(String.format("%d:%02d", seconds / 60, seconds % 60));
			return convertView;
		}
	}
}
