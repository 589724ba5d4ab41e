// Stands in for the photo picker's screen: lists the device's pictures (MediaStore) with a tick box
// each and returns the ticked ones as an ArrayList<PhotoModel> under "photos" in the result.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends Activity {
	private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
	private final List<Long> ids = new ArrayList<Long>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
				photos.add(new PhotoModel(c.getString(1)));
				names.add(c.getString(2));
			}
			c.close();
		}
		list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// the picture's small thumbnail, kept by MediaStore
				Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), ids.get(position),
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
				row.setCompoundDrawablesWithIntrinsicBounds(
						thumb == null ? null : new BitmapDrawable(getResources(), thumb), null, null, null);
				return row;
			}
		});
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> done());
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(ok, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(root);
	}

	private void done() {
		ArrayList<PhotoModel> chosen = new ArrayList<PhotoModel>();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < photos.size(); i++)
			if (checked.get(i))
				chosen.add(photos.get(i));
		Bundle extras = new Bundle();
		extras.putSerializable("photos", chosen);
		setResult(RESULT_OK, new Intent().putExtras(extras));
		finish();
	}
}
