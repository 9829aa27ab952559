/*
 * Shows reserved lots in a RecyclerView, each row with its quadra, its lote and a live countdown
 * to two days after data_hora_reserva. onBindViewHolder copies the row's reservation time into the
 * holder and cancels any pending tick. It then shows "Vendido" for status 2, or else starts the
 * holder's runnable, which reposts itself on the holder's Handler every second until the deadline
 * passes or the date fails to parse. onViewRecycled cancels that loop, so a holder never has more
 * than one tick queued.
 */
package br.com.velvabex.r9corretor.Adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.velvabex.r9corretor.Model.ItemLista;
import br.com.velvabex.r9corretor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListaBloqueadosAdapter extends RecyclerView.Adapter<ListaBloqueadosAdapter.ViewHolderListaItens> {

    private List<ItemLista> itens;


    /**
     * Keeps the caller's list reference itself, so later changes to that list show only after the
     * adapter is notified.
     */
    public ListaBloqueadosAdapter(List<ItemLista> itens) {
        this.itens = itens;
    }

    @NonNull
    @Override
    public ViewHolderListaItens onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_bloqueado,parent,false);
        // The holder takes the parent's context in its constructor but does not keep it.
        return new ViewHolderListaItens(view,parent.getContext());
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolderListaItens holder, int position) {

        if (itens != null && itens.size() > 0){
            ItemLista itemLista = itens.get(position);

            holder.txtQuadraBl.setText(itemLista.getnQuadra());
            holder.txtLoteBl.setText(itemLista.getnLote());
            // Stored on the holder rather than captured by the runnable, so each tick reads the
            // time of the lot that is currently bound.
            holder.dataHoraReserva = itemLista.getData_hora_reserva();
            // A recycled holder may still run the loop of the lot it showed before.
            holder.handler.removeCallbacks(holder.mLocal);

            if (itemLista.getStatus() == 2) {
                holder.txtTempoRestante.setText("Vendido");
            }else{
                // Each non-sold bind starts the holder's self-reposting loop.
                holder.mLocal.run();
            }



        }

    }

    @Override
    public void onViewRecycled(@NonNull ViewHolderListaItens holder) {
        // Also reached for every row when the list's screen sets no adapter at destroy.
        holder.handler.removeCallbacks(holder.mLocal);
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw, and that is reported as zero rows.
        try {
            return itens.size();
        } catch (Exception e){
            e.printStackTrace();
            return 0;
        }

    }

    public class ViewHolderListaItens extends RecyclerView.ViewHolder {


        public TextView txtQuadraBl;
        public TextView txtLoteBl;
        public TextView txtTempoRestante;
        /**
         * Bound to the Looper of the thread that builds the holder, which RecyclerView does on the
         * UI thread, so the runnable may update the TextView directly.
         */
        public Handler handler = new Handler();
        public String dataHoraReserva;



        public ViewHolderListaItens(View itemView, final Context context) {

            super(itemView);

            txtQuadraBl = itemView.findViewById(R.id.txtQuadraBl);
            txtLoteBl = itemView.findViewById(R.id.txtLoteBl);
            txtTempoRestante = itemView.findViewById(R.id.txtRestante);

            // An empty listener makes the row clickable without any action.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }

        // Countdown of the time left until the reservation expires (2 days after it was made), updated every second
        private Runnable mLocal = new Runnable()
        {
            @Override
            public void run()
            {
                // The reservation string must match this pattern and is read in the device's
                // default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String end_date = null;
                try {
                    Date date = simpleDateFormat.parse(dataHoraReserva);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.DATE, 2);

                    end_date = simpleDateFormat.format(cal.getTime());

                    Date event_date = simpleDateFormat.parse(end_date);
                    Date current_date = new Date();

                    // At the exact deadline this branch still runs with diff 0 and shows 00:00:00;
                    // the tick a second later takes the else branch and stops the loop.
                    if (!current_date.after(simpleDateFormat.parse(end_date))) {
                        long diff = event_date.getTime() - current_date.getTime();
                        // Whole days times 24 plus the leftover hours gives the total hours. For a
                        // diff of 97,445,000 ms (1 day 3 h 4 min 5 s), temp is 24, Hours is 3 + 24
                        // = 27, Minutes is 4 and Seconds is 5, shown as 27:04:05. At most 48 hours
                        // can show, because the end is two days out.
                        long temp = (diff / (24 * 60 * 60 * 1000)) * 24;
                        long Hours = diff / (60 * 60 * 1000)  % 24 + temp;
                        long Minutes = diff / (60 * 1000) % 60;
                        long Seconds = diff / 1000 % 60;
                        txtTempoRestante.setText(String.format("%02d:%02d:%02d", Hours, Minutes, Seconds));
                    } else {
                        txtTempoRestante.setText("00:00:00");
                        handler.removeCallbacks(mLocal);
                        return;
                    }
                } catch (ParseException e) {
                    // A date that doesn't parse never will: no countdown, and no loop.
                    e.printStackTrace();
                    return;
                }
                // Posting this, the same Runnable object as mLocal, is what lets
                // removeCallbacks(mLocal) in bind and recycle cancel the next tick.
                handler.postDelayed(this, 1000);
            }

        };

    }
}
