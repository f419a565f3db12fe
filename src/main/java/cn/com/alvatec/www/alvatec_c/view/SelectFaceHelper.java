/*
 * Builds a horizontal row inside toolView, which must be a ViewGroup or the cast at the end fails.
 * The row holds a weighted grid of face cells and a fixed-size delete cell beside it. Both click
 * handlers read the one listener field at click time, so a listener set later still receives taps,
 * and taps before that are dropped. Grid positions index MsgFaceUtils.faceImgs for pictures and
 * faceImgNames for tokens.
 */
package cn.com.alvatec.www.alvatec_c.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.alvatec.www.alvatec_c.utils.MsgFaceUtils;
import cn.com.alvatec.www.alvatec_c.utils.ParseEmojiMsgUtil;

/**
 * 聊天表情选择面板
 *
 * Builds the picker inside toolView (a ViewGroup, e.g. the chat screen's add_tool): a scrolling
 * grid of every MsgFaceUtils face, with a delete cell fixed at its bottom right. A face tap hands
 * its "[NNNN]" token, already drawn as the face image, to onFaceSelected; the delete cell calls
 * onFaceDeleted.
 */
public class SelectFaceHelper {

	/**
	 * Both callbacks come from view click handlers, so they run on the main thread.
	 */
	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	private Context context;
	private OnFaceOprateListener mOnFaceOprateListener;

	public SelectFaceHelper(Context context, View toolView) {
		this.context = context;
		// dp() rounds through the screen density: on a density-2 screen dp(40) gives 40*2 + 0.5 =
		// 80.5, cut to 80 px.
		int cellSize = dp(40);
		int padding = dp(5);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);

		GridView gridView = new GridView(context);
		// AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many 40dp columns as the width allows, then
		// widens them to share the leftover space.
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(cellSize);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		// No right padding, so the grid meets the delete cell directly. With clipToPadding false,
		// rows scroll into the top and bottom padding.
		gridView.setPadding(padding, padding, 0, padding);
		gridView.setClipToPadding(false);
		gridView.setAdapter(new FaceAdapter(cellSize));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnFaceOprateListener != null) {
					// The token is drawn at the same 22dp size the chat list uses for faces.
					SpannableString spanEmojiStr = ParseEmojiMsgUtil.getExpressionString(
							SelectFaceHelper.this.context, MsgFaceUtils.faceImgNames[position], dp(22));
					mOnFaceOprateListener.onFaceSelected(spanEmojiStr);
				}
			}
		});
		// Width 0 with weight 1 gives the grid all the width the delete cell leaves.
		root.addView(gridView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

		ImageView deleteView = new ImageView(context);
		deleteView.setImageResource(android.R.drawable.ic_input_delete);
		deleteView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		deleteView.setPadding(padding, padding, padding, padding);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFaceOprateListener != null) {
					mOnFaceOprateListener.onFaceDeleted();
				}
			}
		});
		// The delete cell is a grid cell plus padding on both sides, e.g. 40dp + 2*5dp = 50dp
		// square.
		LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(cellSize + padding * 2,
				cellSize + padding * 2);
		// BOTTOM pins it to the row's lower edge whatever height toolView gives the panel.
		deleteParams.gravity = Gravity.BOTTOM;
		root.addView(deleteView, deleteParams);

		((ViewGroup) toolView).addView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		this.mOnFaceOprateListener = listener;
	}

	private int dp(int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private class FaceAdapter extends BaseAdapter {
		private int cellSize;

		FaceAdapter(int cellSize) {
			this.cellSize = cellSize;
		}

		@Override
		public int getCount() {
			// The count comes from faceImgs, while getItem and the click handler index
			// faceImgNames by the same position, so the two arrays must line up one to one.
			return MsgFaceUtils.faceImgs.length;
		}

		@Override
		public Object getItem(int position) {
			return MsgFaceUtils.faceImgNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView already has its layout, scaling and padding, so only the
			// picture changes per position.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(context);
				// AbsListView.LayoutParams is the type the grid uses for its children; a fixed
				// cellSize height keeps every row equally tall.
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				int padding = dp(5);
				imageView.setPadding(padding, padding, padding, padding);
			}
			imageView.setImageResource(MsgFaceUtils.faceImgs[position]);
			return imageView;
		}
	}
}
