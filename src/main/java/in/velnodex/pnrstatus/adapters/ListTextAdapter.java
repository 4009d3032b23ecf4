/*
 * Backs a list widget with a list of strings, one row per entry. getCount follows the list size,
 * and getView inflates a new rowlayoutadapter row on every call and writes the entry at that
 * position into its text view.
 */
package in.velnodex.pnrstatus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.velnodex.pnrstatus.R;

import java.util.ArrayList;

public class ListTextAdapter extends BaseAdapter {
    Context context;
    /**
     * The empty list created here is replaced by the constructor's argument, so the adapter holds
     * the caller's list by reference.
     */
    private ArrayList<String> items=new ArrayList<String>();
    public ListTextAdapter(Context c, ArrayList<String> itemsfordisplay){
        this.context=c;
        this.items=itemsfordisplay;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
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
                // Inflates a new row on every call; if inflation throws, the passed view is
                // returned unchanged.
                view = li.inflate(R.layout.rowlayoutadapter, null);}
                TextView text=(TextView) view.findViewById(R.id.textView1);
                text.setText(items.get(i));
            }catch(Exception e){e.printStackTrace();}

        return view;
    }
}
