/*
 * Shows photos in a RecyclerView, with each row's title built from quadra_bloco and lote_apto and
 * its image loaded by Picasso from url_foto. The holder only looks up the two views, and
 * onBindViewHolder applies all the data. getItemCount counts a null list as zero rows.
 */
package br.com.velvabex.r9corretor.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.velvabex.r9corretor.Model.ItemFoto;
import br.com.velvabex.r9corretor.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaFotosAdapter extends RecyclerView.Adapter<ListaFotosAdapter.ViewHolderListaFotos> {

    private List<ItemFoto> itens;
    /**
     * Used for the Picasso loads; the holder's constructor is given the parent's context instead
     * and does not keep it.
     */
    private Context context;


    public ListaFotosAdapter(List<ItemFoto> itens, Context context) {
        this.itens = itens;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolderListaFotos onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_item,parent,false);
        return new ViewHolderListaFotos(view,parent.getContext());
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolderListaFotos holder, int position) {

        Log.d("onBindViewHolder","Dentro do onBindViewHolder");
        Log.d("onBindViewHolder","Tamanho da lista: " + itens.size());

        if (itens != null && itens.size() > 0){
            ItemFoto itemFoto = itens.get(position);
            Log.d("onBindViewHolder","URL FOTO: " + itemFoto.getUrl_foto());

            // The two labels are joined with one space, so quadra_bloco "A" and lote_apto "12"
            // give "A 12".
            holder.txtTitulo.setText(itemFoto.getQuadra_bloco() + " " + itemFoto.getLote_apto());
            // fit() waits until the ImageView is measured and scales the image to its bounds.
            // Loading into a recycled ImageView replaces the earlier request for it.
            Picasso.with(context).load(itemFoto.getUrl_foto()).fit().into(holder.imgFoto);


        }

    }

    @Override
    public int getItemCount() {
        try {
            return itens.size();
        } catch (Exception e){
            e.printStackTrace();
            return 0;
        }

    }

    public class ViewHolderListaFotos extends RecyclerView.ViewHolder {


        public TextView txtTitulo;
        public ImageView imgFoto;

        public ViewHolderListaFotos(View itemView, final Context context) {

            super(itemView);

            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            imgFoto = itemView.findViewById(R.id.imgFoto);



            // An empty listener leaves the row clickable with no action.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }
}
