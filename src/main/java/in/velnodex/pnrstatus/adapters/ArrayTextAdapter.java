/*
 * Backs a list widget with a fixed array of strings, one row per element. getCount reports the
 * array length, and getView inflates a new rowlayoutadapter row on every call and writes the
 * element at that position into its text view.
 */
package in.velnodex.pnrstatus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.velnodex.pnrstatus.R;

public class ArrayTextAdapter extends BaseAdapter {
    Context context;
    String[] items;

    public ArrayTextAdapter(Context c,String[] itemsfordisplay){
        this.context=c;
        this.items=itemsfordisplay;
    }
    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the string, so callers wanting the text must
        // index the array they passed in.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try{
            {
                LayoutInflater li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated whatever view was passed in, so each call builds a fresh
                // layout; if inflation throws, the passed view is returned unchanged.
                view = li.inflate(R.layout.rowlayoutadapter, null);}
            TextView text=(TextView) view.findViewById(R.id.textView1);
            text.setText(items[i]);
        }catch(Exception e){e.printStackTrace();}

        return view;
    }
}
