/*
 * Feeds a list of font names to a list view, drawing each name in its own typeface. addFont
 * appends a FontItem holding the name, and getView inflates or reuses a create_font row and sets
 * its text and typeface. The typeface is chosen by row position alone through a fixed chain of 47
 * branches, while the text comes from the name stored at that position, so fonts must be added in
 * the same order as the branches. Typefaces are loaded through Create.appContext on every bind.
 */
package v4.app.lanrovel.b2b.menu_create;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import app.lanrovel.R;

public class FontListAdapter extends BaseAdapter {
    /**
     * Kept as a field between getView calls, so a row that matches no branch reuses the typeface
     * set by the previous call.
     */
    Typeface typeface;
    private ArrayList<FontItem> fontItems = new ArrayList<>();

    /**
     * Appends in call order; that order decides which typeface each name receives in getView.
     * Duplicate names are kept as separate rows.
     */
    public void addFont (String name){
        FontItem item = new FontItem();
        item.setName(name);

        fontItems.add(item);
    }

    @Override
    public int getCount() {
        return fontItems.size();
    }

    @Override
    public Object getItem(int i) {
        return fontItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the row position as the id, so ids shift if rows are ever inserted before others.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();

        // A non-null view is a recycled row, so only the first binding of each row view inflates
        // the layout; passing false attaches parent layout params without adding the row to the
        // parent.
        if (view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.create_font, viewGroup, false);
        }
        TextView fontText= (TextView) view.findViewById(R.id.font_list);

        // Positions 0 to 46 each load one font resource. Example: position 9 loads ewert_regular
        // and shows the tenth name added. Positions above 46 match no branch and keep the typeface
        // loaded by the last call.
        if(i == 0){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notoserif_bold);

        }else if(i == 1){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notoserif_bolditalic);

        }else if(i == 2){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notoserif_extralight);

        }else if(i == 3){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notoserif_extralightitalic);

        }else if(i == 4){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notosans_bold);

        }else if(i == 5){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notosans_bolditalic);

        }else if(i == 6){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notosans_extralight);

        }else if(i == 7){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.notosans_extralightitalic);

        }else if(i == 8){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.diplomata_regular);

        }else if(i == 9){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.ewert_regular);

        }else if(i == 10){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.pirataone_regular);

        }else if(i == 11){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.ribeyemarrow_regular);

        }else if(i == 12){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.rye_regular);

        }else if(i == 13){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.sancreek_regular);

        }else if(i == 14){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.eastseadokdo_regular);

        }else if(i == 15){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.grandhotel_regular);

        }else if(i == 16){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.leaguescript_regular);

        }else if(i == 17){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.meiescript_regular);

        }else if(i == 18){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.monsieurladoulaise_regular);

        }else if(i == 19){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.pacifico_regular);

        }else if(i == 20){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.petitformalscript_regular);

        }else if(i == 21){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.sacramento_regular);

        }else if(i == 22){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.tangerine_regular);

        }else if(i == 23){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.yellowtail_regular);

        }else if(i == 24){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.bungeeshade_regular);

        }else if(i == 25){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.codystar_regular);

        }else if(i == 26){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.josefinslab_regular);

        }else if(i == 27){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.lobster_regular);

        }else if(i == 28){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.modak_regular);

        }else if(i == 29){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.monoton_regular);

        }else if(i == 30){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.pressstart2p_regular);

        }else if(i == 31){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.shrikhand_regular);

        }else if(i == 32){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.vt323_regular);

        }else if(i == 33){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.bitter_italic);

        }else if(i == 34){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.bitter_regular);

        }else if(i == 35){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.cormorantsc_regular);

        }else if(i == 36){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.philosopher_regular);

        }else if(i == 37){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.playfairdisplay_black);

        }else if(i == 38){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.playfairdisplay_blackitalic);

        }else if(i == 39){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.playfairdisplay_italic);

        }else if(i == 40){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.playfairdisplay_regular);

        }else if(i == 41){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.songmyung_regular);

        }else if(i == 42){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.yesevaone_regular);

        }else if(i == 43){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.anton_regular);

        }else if(i == 44){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.bebasneue_regular);

        }else if(i == 45){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.bowlbyonesc_regular);

        }else if(i == 46){
            typeface = ResourcesCompat.getFont(Create.appContext, R.font.sixcaps_regular);

        }

        // The typeface is set on every bind because a recycled row still carries the font of the
        // position it showed before.
        fontText.setTypeface(typeface);
        // Throws for a position at or past the number of added fonts; the list asks only for
        // positions below getCount.
        fontText.setText(fontItems.get(i).getName());

        return view;
    }
}
