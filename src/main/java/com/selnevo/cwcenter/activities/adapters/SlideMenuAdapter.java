/*
 * Shows a list of AppMenu entries as slide-menu rows, colouring each row from the same saved
 * preferences that Receipt reads. getView inflates or reuses a row and sets the entry's display
 * name. It then recolours the pressed background, the normal background and the text when the
 * matching colour keys are set. The list can be read and replaced through getItemList and
 * setItemList.
 */
package com.selnevo.cwcenter.activities.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevo.cwcenter.R;
import com.selnevo.cwcenter.activities.classes.AppMenu;

import java.util.ArrayList;

public class SlideMenuAdapter extends BaseAdapter {

    private Context                 context;
    private ArrayList<AppMenu>   menuItems;
    private LayoutInflater          inflater;

    public SlideMenuAdapter(ArrayList<AppMenu> itemlist, Context c) {
        this.menuItems = itemlist;
        this.context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        if (menuItems != null) {
            return menuItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the position itself, boxed as an Integer, not the AppMenu at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        if (menuItems != null) {
            return position;
        } else {
            return 0;
        }
    }

    /**
     * Preferences are read on every call, so colour changes show on the next redraw. getView is
     * only asked for positions below getCount, so menuItems is non-null here.
     */
    public View getView(int position, View v, ViewGroup parent) {
        String packageName = context.getString(R.string.packageName);
        SharedPreferences prefs = context.getSharedPreferences(packageName + ".save", Context.MODE_PRIVATE);
        String clickColor = prefs.getString("AppButtonClickColor", "");
        String backColor = prefs.getString("AppTopBarColor", "");
        String textColor = prefs.getString("AppTextColor", "");

        // A recycled row is reused as it is; only its text and colours are set again below.
        if (v == null)
            v = inflater.inflate(R.layout.slide_menu_item, parent, false);

        TextView txt = v.findViewById(R.id.product);
        AppMenu it = menuItems.get(position);
        txt.setText(it.getDisplayName());

        // The row background has to be a state list whose first child is the pressed shape and
        // whose second is the normal shape, both GradientDrawable. Any other background throws
        // ClassCastException.
        StateListDrawable stateListDrawable = (StateListDrawable) txt.getBackground();

        if (stateListDrawable != null) {
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable clickedBackground = (GradientDrawable) children[0];
            GradientDrawable normalBackground = (GradientDrawable) children[1];

            if (clickColor.length() > 0)
                clickedBackground.setColor(Color.parseColor(clickColor));

            if (backColor.length() > 0)
                normalBackground.setColor(Color.parseColor(backColor));
        }

        if (textColor.length() > 0)
            txt.setTextColor(Color.parseColor(textColor));

        return v;
    }

    public ArrayList<AppMenu> getItemList(){
        return menuItems;
    }

    /**
     * This only swaps the reference; the caller needs to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setItemList(ArrayList<AppMenu> itemlist) {
        this.menuItems = itemlist;

    }
}
