package android.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for an icon context menu. Each row is the given layout, whose root is a TextView:
 * it shows the item's title with the item's icon on its left.
 */
public class IconMenuAdapter extends BaseAdapter {
	private Context context;
	private int rowLayout;
	private List<IconContextMenuItem> items;

	public IconMenuAdapter(Context context, int rowLayout, List<IconContextMenuItem> items) {
		this.context = context;
		this.rowLayout = rowLayout;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).actionTag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(rowLayout, parent, false));
		IconContextMenuItem item = items.get(position);
		row.setText(item.text);
		row.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
		return row;
	}
}
