/*
 * Shows a list of notebook covers, one row each, with the cover name, a background image taken
 * from the model's resourcesId, and a selection mark. The mark is visible when the model's
 * isSelect is set. The caller supplies the models through setListData and gets row taps through an
 * ItemClickListener, which receives the tapped view and its position. Rows are recycled, and each
 * recycled view keeps a cached GuideHolder in its tag, so its child views are looked up only once.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.entity.DiaryCoverModel;
import com.weldario.mark.app.R;

import java.util.ArrayList;

public class GuidePageThreeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DiaryCoverModel> mList = new ArrayList<DiaryCoverModel>();
	private static final String FILE_HEAD = "file://";

	public GuidePageThreeAdapter(Context ctx) {
		mContext = ctx;
	}

	public void setListData(ArrayList<DiaryCoverModel> list) {
		// Keeps the caller's list reference as is and calls no notifyDataSetChanged, so the caller
		// must refresh the view after setting or changing data; a null list makes getCount return
		// 0.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so click handlers must look up the model in their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		DiaryCoverModel model = mList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_guide_page_notebook, null);
		}
		GuideHolder holder = GuideHolder.getHolder(convertView);
		holder.tv_notebook_name.setText(model.coverName);
		if(model.isSelect){
			holder.iv_select.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
			// when selection toggles.
			holder.iv_select.setVisibility(View.INVISIBLE);
		}
		model.imgUrl = "";
		holder.iv_notebook_cover.setBackgroundResource(model.resourcesId);
		// A new listener is set on every bind so the captured position matches the row currently
		// shown, even in a recycled view.
		holder.rl_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.OnItemClick(view,position);
				}
			}
		});
		return convertView;
	}

	static class GuideHolder {

		private ImageView iv_select;
		private ImageView iv_notebook_cover;
		private TextView tv_notebook_name;
		private LinearLayout rl_root;

		public GuideHolder(View convertView) {
			iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			iv_notebook_cover = (ImageView) convertView.findViewById(R.id.iv_notebook_cover);
			tv_notebook_name = (TextView) convertView.findViewById(R.id.tv_notebook_name);
			rl_root = (LinearLayout) convertView.findViewById(R.id.rl_root);
		}

		public static GuideHolder getHolder(View convertView) {
			// A freshly inflated view has no tag, so the holder is built once per view and reused
			// on later binds.
			GuideHolder holder = (GuideHolder) convertView.getTag();
			if (holder == null) {
				holder = new GuideHolder(convertView);
				convertView.setTag(holder);
			}
			return holder;
		}
	}

	private ItemClickListener listener;

	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public interface ItemClickListener{
		void OnItemClick(View view, int pos);
	}

}
