/*
 * Downloads the photo list for one lot of one development and shows it in a RecyclerView. The two
 * ids come from the launching Intent and are sent as query parameters of a GET request. A modal
 * progress dialog is shown before the request, and every outcome of the asynchronous callback
 * closes it. A JSON reply with "success" equal to 1 is parsed by montaListaFotos into ItemFoto
 * objects. Those objects are handed to a new ListaFotosAdapter on the UI thread. The list field is
 * shared state: it is cleared and refilled on each parse and passed to the adapter as the same
 * instance.
 */
package br.com.velvabex.r9corretor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;

import br.com.velvabex.r9corretor.Adapters.ListaFotosAdapter;
import br.com.velvabex.r9corretor.Model.ItemFoto;
import br.com.velvabex.r9corretor.util.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaFotosActivity extends AppCompatActivity {

    private ImageView imgMapa;
    private ImageView imgAtualizar;
    private RecyclerView lista_fotos;
    private Handler handler = new Handler();
    /**
     * This is the same List instance that montaListaFotos returns and the adapter receives.
     * Clearing it therefore also changes the data an existing adapter holds.
     */
    private List<ItemFoto> listaFotos = new ArrayList<ItemFoto>();
    private ListaFotosAdapter listaFotosAdapter;
    /**
     * Set by showProgressDialog and dismissed by closeProgress. Each show creates a new dialog and
     * replaces this reference.
     */
    private ProgressDialog pDialog;
    private ImageView imgFinanceiro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos);

        lista_fotos = (RecyclerView) findViewById(R.id.recyclerFotos);
        imgMapa = (ImageView) findViewById(R.id.imgMapa);
        imgAtualizar = (ImageView) findViewById(R.id.imgAtualizar);
        imgFinanceiro = (ImageView) findViewById(R.id.imgFinanceiro);

        // onCreate runs on the UI thread, so the dialog created inside loadFotos already exists
        // before any network callback can try to close it.
        loadFotos();

    }

    private void loadFotos(){
        OkHttpClient client = new OkHttpClient();

        showProgressDialog();

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 for a missing key, so a request would then ask for id 0.
        int id_lote = bundle.getInt("id_lote");
        int id_empreendimento = bundle.getInt("id_empreendimento");

        Log.v("R9Debug", "Valor de id_lote: " + id_lote + " id_empreendimento: " + id_empreendimento);
        Log.v("R9Debug", "String de chamada: " + Config.sURL_DOWNLOAD_IMAGENS + "?id_empreendimento=" + id_empreendimento + "&id_imovel=" + id_lote);

        // With id_empreendimento 3 and id_lote 15, the query is
        // "?id_empreendimento=3&id_imovel=15". The lot id is sent under the name id_imovel.
        Request request = new Request.Builder()
                .url(Config.sURL_DOWNLOAD_IMAGENS + "?id_empreendimento=" + id_empreendimento + "&id_imovel=" + id_lote)
                .get()
                .build();

        // The call is queued, and both callbacks run on an OkHttp background thread. That is why
        // all dialog and view work in them goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null; Log needs a text, so null is logged as "null".
                String mMessage = String.valueOf(e.getMessage());
                Log.v("R9Debug", mMessage);
                closeProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error pages are logged too.
                // string() consumes the body, so it can be read only once.
                final String mMessage = response.body().string();

                Log.v("R9Debug", "Retorno das fotos: " + mMessage);

                if (response.isSuccessful()) {

                    try {
                        JSONObject json = new JSONObject(mMessage);
                        // A missing or non-numeric "success" throws JSONException, and the catch
                        // below closes the dialog.
                        final int success = json.getInt("success");

                        if(success == 1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The reply text is parsed again inside montaListaFotos. If
                                    // that parse fails, it returns null, and the adapter receives
                                    // null.
                                    listaFotosAdapter = new ListaFotosAdapter(montaListaFotos(mMessage), ListaFotosActivity.this);
                                    LinearLayoutManager llm = new LinearLayoutManager(ListaFotosActivity.this);
                                    lista_fotos.setLayoutManager(llm);
                                    lista_fotos.setAdapter(listaFotosAdapter);

                                }
                            });
                            closeProgress();
                            Log.v("R9Debug","Dentro de success == 1");
                        }
                        // With success 0, nothing is shown to the user. The RecyclerView keeps no
                        // adapter, and the screen stays empty after the dialog closes.
                        if(success == 0){
                            Log.v("R9Debug",json.toString());
                            Log.v("R9Debug","Usuario não emcontrado!");
                        }
                        // Runs for any "success" value, including values other than 0 and 1. A
                        // JSON error closes the dialog in the catch.
                        closeProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeProgress();
                    }
                } else {

                    // Non-2xx replies are only logged, and then the dialog is closed.
                    Log.v("R9Debug","Erro na coonaulta");
                    closeProgress();
                }
            }

        });

    }
    /**
     * No message is set, so the dialog shows only an indeterminate spinner. Because it cannot be
     * cancelled, it blocks the screen until closeProgress runs.
     */
    void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new ProgressDialog(ListaFotosActivity.this);
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * The dismiss is posted to the UI thread, so background callbacks can call this. It depends on
     * showProgressDialog having already assigned pDialog.
     */
    public void closeProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Each element of "fotos" must have all five keys with the right types. A missing key throws
     * JSONException, and the method then returns null. In that case the entries added before the
     * bad element stay in listaFotos. An empty "fotos" array gives an empty list, not null.
     */
    private List<ItemFoto> montaListaFotos(String strListaFotos) {
        Log.d("R9Debug","valor de strListaFotos em montaLista: " +strListaFotos);

        try {
            JSONObject jsonNovaLista = new JSONObject(strListaFotos);
            JSONArray jsonArrayLista = jsonNovaLista.getJSONArray("fotos");
            // The list is cleared before it is refilled, so a repeated parse does not append
            // duplicates.
            listaFotos.clear();
            for (int i = 0; i < jsonArrayLista.length(); i++) {
                ItemFoto item = new ItemFoto();
                item.setId_empreendimento(jsonArrayLista.getJSONObject(i).getInt("id_empreendimento"));
                Log.d("R9Debug","id_empreendimento: " + item.getId_empreendimento());
                item.setId_imovel(jsonArrayLista.getJSONObject(i).getInt("id_imovel"));
                Log.d("R9Debug","id_imovel: " + item.getId_imovel());
                item.setLote_apto(jsonArrayLista.getJSONObject(i).getString("lote_apto"));
                Log.d("R9Debug","lote_apto: " + item.getLote_apto());
                item.setQuadra_bloco(jsonArrayLista.getJSONObject(i).getString("quadra_bloco"));
                Log.d("R9Debug","quadra_bloco: " + item.getQuadra_bloco());
                item.setUrl_foto(jsonArrayLista.getJSONObject(i).getString("url_foto"));
                Log.d("R9Debug","url_foto: " + item.getUrl_foto());
                listaFotos.add(item);
            }
            return listaFotos;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only this activity is finished, so the user returns to the previous screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Asks for confirmation before leaving the app. "Sair" finishes all activities of this task
     * below and including this one, then ends the process with System.exit. "Cancelar" only closes
     * the dialog.
     */
    public void Sair(){
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setTitle("ATENÇÃO!");
        alertbuilder.setMessage("Deseja sair do App?");

        alertbuilder.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                System.exit(0);
            }
        });
        alertbuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertaSair = alertbuilder.create();
        alertaSair.show();
    }

}
