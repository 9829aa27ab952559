/*
 * Supplies the cells of an AdapterView of lots, each built in code as a bold white monospace
 * TextView holding the lot number. Each cell is 50 dp high and coloured by the lot's status and
 * discount flag. getView reads the LoteStatus at the given position, and getPixelsFromDPs turns
 * the fixed height into pixels for the current screen density.
 */
package br.com.velvabex.r9corretor.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.velvabex.r9corretor.Model.LoteStatus;

import java.util.List;

public class LotesAdapter extends BaseAdapter {

    private Context context;
    private List<LoteStatus> lista_lotes;

    public LotesAdapter (Context context, List<LoteStatus> lista_lotes){
        this.context = context;
        this.lista_lotes = lista_lotes;
        Log.d("Bruno","Construtor do adapter ");
    }

    @Override
    public int getCount() {
        return lista_lotes.size();
    }

    @Override
    public Object getItem(int position) {
        return lista_lotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a lot's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh TextView is built on every call without using convertView, so all the
            // styling below is applied each time.
            final LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);

            TextView lote = new TextView(context);
            lote.setLayoutParams(textParam);
            lote.setPadding(10, 10, 10, 10);
            lote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            lote.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            lote.setTextColor(Color.WHITE);

            // This is the same params object set just above, so raising its height takes effect at
            // the next layout pass.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lote.getLayoutParams();
            params.height = getPixelsFromDPs(context, 50);
            lote.setGravity(Gravity.CENTER);

            lote.setText(lista_lotes.get(position).getNumLote());

            // Colour by state: discounted and available, available, reserved, sold
            if (lista_lotes.get(position).getFlag_desconto()==1 && lista_lotes.get(position).getStatus()==0){
                lote.setBackgroundColor(Color.rgb(255,215,0));
            }
            else if (lista_lotes.get(position).getStatus()==0){
                lote.setBackgroundColor(Color.rgb(0,200,100));
            }
            else if (lista_lotes.get(position).getStatus()==1){
                lote.setBackgroundColor(Color.rgb(127,127,127));
            }
            else if (lista_lotes.get(position).getStatus()==2){
                lote.setBackgroundColor(Color.rgb(250,0,0));
            }

            // Any status other than 0, 1 or 2 sets no background, which leaves white text over
            // whatever is behind the cell.
            return lote;
        }

    /**
     * applyDimension multiplies by the display density and the cast then truncates, so 50 dp at
     * density 2.625 is 131.25, giving 131 px.
     */
    public static int getPixelsFromDPs(Context ctx, final int dps) {
        final Resources r = ctx.getResources();
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, r.getDisplayMetrics());

        return px;
    }

}
