/*
 * Fills a grid of coach types from two parallel lists, names and codes, read at the same index.
 * getCount follows names, so codes needs at least as many entries. getView reuses the passed cell
 * or inflates coach_grid_item, sets the icon from the code through getCoachIcon, shows the name or
 * the code when the name is blank, and writes the position into a second text view. Any exception
 * while filling is printed and the cell is returned as far as it got.
 */
package in.velnodex.pnrstatus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.velnodex.pnrstatus.R;

import java.util.ArrayList;

public class CoachTypeAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> names;
    ArrayList<String> codes;
    public CoachTypeAdapter(Context c,ArrayList<String> names,ArrayList<String> codes){
        this.context=c;
        this.names=names;
        this.codes=codes;
    }

    // Maps a coach code to its icon
    public int getCoachIcon(String codestrin) {

        // Codes are tested in this order and case-insensitively, so "sl" and "SL" both give
        // R.drawable.sl; a null code throws, which getView catches.
        if (codestrin.equalsIgnoreCase("CC")) {
            return R.drawable.cc;
        }
        if (codestrin.equalsIgnoreCase("EC")) {
            return R.drawable.ec;
        }
        if (codestrin.equalsIgnoreCase("EN")) {
            return R.drawable.en;
        }
        if (codestrin.equalsIgnoreCase("PC")) {
            return R.drawable.pc;
        }
        if (codestrin.equalsIgnoreCase("1A")) {
            return R.drawable.h1;
        }
        if (codestrin.equalsIgnoreCase("2A")) {
            return R.drawable.a1;
        }
        if (codestrin.equalsIgnoreCase("3A")) {
            return R.drawable.b1;
        }
        if (codestrin.equalsIgnoreCase("GC")) {
            return R.drawable.slr;
        }
        if (codestrin.equalsIgnoreCase("SL")) {
            return R.drawable.sl;
        }
        if (codestrin.equalsIgnoreCase("2S")) {
            return R.drawable.s2;
        } else {
            // Any code not matched above, such as "3E", falls through to R.drawable.gs.
            return R.drawable.gs;
        }
    }
    @Override
    public int getCount() {
        return names.size();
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
        try {
            // A recycled cell is reused as is, since every field below is overwritten for the new
            // position.
            if(view==null){
                LayoutInflater li=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.coach_grid_item, null);
                }
                TextView txt = (TextView) view.findViewById(R.id.textView_coachtype);
                TextView txtposition =(TextView) view.findViewById(R.id.TextView_postion);
                ImageView icon=(ImageView) view.findViewById(R.id.imageView1);
                icon.setImageResource(getCoachIcon(codes.get(i)));
                // The name is trimmed before the check, so a name of only spaces counts as blank
                // and the code is shown instead.
                if (names.get(i).trim().length() <= 0) {
                    txt.setText(codes.get(i));
                } else {
                    txt.setText(names.get(i));
                }
                // Shows the zero-based position as text, e.g. the third cell shows "2".
                txtposition.setText(""+i);
            }catch(Exception e){
            e.printStackTrace();
            }

        return view;
    }
}
