/*
 * Turns a recipe list into three kinds of ListView rows: a title row at the top, one recipe row
 * per day, and a photo grid row at the bottom. The constructor inserts empty placeholder entries
 * at both ends of the list. That way each row position indexes the list directly, and
 * getItemViewType can pick the row kind from the position alone. getView inflates a layout per row
 * kind, or reuses a recycled one through the holder stored in its tag. Tapping a photo in the grid
 * opens SchoolBigImageActivity with the whole photo list and the tapped index.
 */
package com.lorvatia.aiTonghui.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvatia.aiTonghui.R;
import com.lorvatia.aiTonghui.tools.MyTools;

import java.io.Serializable;
import java.util.List;

public class SchoolRecipeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> photos;
	private List<SchoolRecipeBean.Recipes> recipes;
	private Context self;

	/**
	 * Mutates the caller's list rather than copying it, so the list must be non-null and support
	 * add. For example, five server recipes become seven entries, with placeholders at index 0 and
	 * index 6.
	 */
	public SchoolRecipeAdapter(List<SchoolRecipeBean.Recipes> recipes,
			List<String> phootos, Context self) {
		// placeholder entries for the title row and the photo row
		recipes.add(0, new SchoolRecipeBean.Recipes());
		// The trailing placeholder takes the last index, which getItemViewType reserves for the
		// photo row. Its fields are never read.
		recipes.add(new SchoolRecipeBean.Recipes());
		this.recipes = recipes;
		this.photos = phootos;
		this.mInflater = LayoutInflater.from(self);
		this.self = self;

	}

	@Override
	public int getCount() {
		return recipes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Recipes entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {

		// With seven entries, position 0 gives 0 (title), position 6 gives 2 (photos) and
		// positions 1 to 5 give 1 (recipe). If the server sent no recipes, the size is 2, so
		// position 0 is the title and position 1 is the photo row.
		int p = 0;
		if (position == 0) {
			p = 0;

		} else if (position == recipes.size() - 1) {
			p = 2;

		} else {
			p = 1;
		}
		return p;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values from getItemViewType. ListView only hands back
		// a recycled view of the same type, which is what keeps the getTag casts below matching
		// their holders.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecipeHolder recipeHolder = null;
		TitleHolder titleHolder = null;
		PhotoHolder photoHolder = null;
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			if (convertView == null) {
				// Inflated without a parent, so layout params from the item XML's root are not
				// applied against the ListView.
				convertView = mInflater.inflate(R.layout.item_school_title,
						null);
				titleHolder = new TitleHolder();
				convertView.setTag(titleHolder);

			} else {
				// A recycled type-0 view was tagged with a TitleHolder when it was first inflated
				// in this branch.
				titleHolder = (TitleHolder) convertView.getTag();
			}
			break;
		case 1:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_school_recipe,
						null);
				recipeHolder = new RecipeHolder();
				recipeHolder.day = (TextView) convertView.findViewById(R.id.day);
				recipeHolder.zaocan = (TextView) convertView
						.findViewById(R.id.zaocan);
				recipeHolder.zaodian = (TextView) convertView
						.findViewById(R.id.zaodian);
				recipeHolder.wucan = (TextView) convertView
						.findViewById(R.id.wucan);
				recipeHolder.wudian = (TextView) convertView
						.findViewById(R.id.wudian);
				recipeHolder.wancan = (TextView) convertView
						.findViewById(R.id.wancan);
				convertView.setTag(recipeHolder);

			} else {
				recipeHolder = (RecipeHolder) convertView.getTag();
			}
			// Joins week and applyTime with three spaces, so "Mon" and "X" show as "Mon   X"; a
			// null field appears as the text "null".
			recipeHolder.day.setText(recipes.get(position).getWeek() + "" + "   "
					+ recipes.get(position).getApplyTime());
			recipeHolder.zaocan.setText(recipes.get(position).getZaocan());
			recipeHolder.zaodian.setText(recipes.get(position).getZaodian());
			recipeHolder.wucan.setText(recipes.get(position).getWucan());
			recipeHolder.wudian.setText(recipes.get(position).getWudian());
			recipeHolder.wancan.setText(recipes.get(position).getWancan());

			break;
		case 2:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_school_photo,
						null);
				photoHolder = new PhotoHolder();
				photoHolder.noScrollgridview = (GridView) convertView
						.findViewById(R.id.noScrollgridview);
				convertView.setTag(photoHolder);

			} else {
				photoHolder = (PhotoHolder) convertView.getTag();
			}
			// The listener is set again on every bind. Inside it, position is the grid cell's
			// index and shadows the outer row position.
			photoHolder.noScrollgridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							MyTools.log(position + "");

							Intent intent = new Intent(self,
									SchoolBigImageActivity.class);
							// The photo list is cast to Serializable to travel in the Intent, so
							// its runtime class must implement Serializable.
							intent.putExtra("list", (Serializable) photos);
							intent.putExtra("ID", position);
							self.startActivity(intent);

						}
					});
			// A new grid adapter is built on each bind of the photo row, even when the row view is
			// recycled.
			SchoolAbstractListImageAdapter adapter = new SchoolAbstractListImageAdapter(
					self, photos);
			photoHolder.noScrollgridview.setAdapter(adapter);
		}

		return convertView;
	}

	/**
	 * Caches the six TextViews of a recipe row, so later binds skip findViewById.
	 */
	public final class RecipeHolder {
		private TextView day;
		private TextView zaocan;
		private TextView zaodian;
		private TextView wucan;
		private TextView wudian;
		private TextView wancan;

	}

	/**
	 * Has no fields; it only marks a title row in the view's tag.
	 */
	public final class TitleHolder {
	}

	public final class PhotoHolder {
		private GridView noScrollgridview;
	}

}
