/*
 * Shows a broker's blocked lots, fetched from a remote JSON endpoint, in a RecyclerView under a
 * header with the broker's name, CRECI and a clock that ticks every second. onCreate fills the
 * header from the launching intent's extras, starts the clock and triggers the first load; the
 * refresh button repeats that load. loadLotesBloqueados shows a progress dialog, sends an
 * asynchronous GET, and on a reply with success 1 hands the raw body to montaLista and installs a
 * new adapter on the UI thread. Every outcome of the request posts a dismiss of that dialog
 * through closeProgress.
 */
package br.com.velvabex.r9corretor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.velvabex.r9corretor.Adapters.ListaBloqueadosAdapter;
import br.com.velvabex.r9corretor.Model.ItemLista;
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

public class LotesBloqueadosActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so the clock's posted ticks
     * run on the UI thread and may touch views.
     */
    private Handler handler = new Handler();

    private TextView txtCorretor, txtCreci, txtDataHora;
    private RecyclerView lista_bloqueados;
    private ImageView imgMapa, imgAtualizar, imgFinanceiro;
    /**
     * Replaced by a new dialog on each load; closeProgress dismisses whichever dialog this field
     * holds at the moment the dismiss runs.
     */
    private ProgressDialog pDialog;
    /**
     * Shared across loads: montaLista empties and refills this same list instead of allocating a
     * new one.
     */
    private List<ItemLista> listaLotes = new ArrayList<>();
    private ListaBloqueadosAdapter listaBloqueadosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotes_bloqueados);

        txtCorretor = (TextView) findViewById(R.id.txtCorretor);
        txtCreci = (TextView) findViewById(R.id.txtCreci);
        txtDataHora = (TextView) findViewById(R.id.txtDataHora);
        lista_bloqueados = (RecyclerView) findViewById(R.id.recyclerBloqueados);

        imgMapa = (ImageView) findViewById(R.id.imgMapa);
        imgAtualizar = (ImageView) findViewById(R.id.imgAtualizar);
        imgFinanceiro = (ImageView) findViewById(R.id.imgFinanceiro);

        // Assumes the launching intent carries the extras "nome" and "creci"; without extras, or
        // without "nome", these lines throw before the screen is set up.
        final Bundle extras = getIntent().getExtras();
        txtCorretor.setText((extras.getString("nome").toUpperCase()));
        txtCreci.setText("CRECI: "+extras.getString("creci"));

        //Inserindo nomes dos empreendimentos no spinner
        Spinner spin = (Spinner) findViewById(R.id.spEmpreendimento);
        // Holds a single fixed entry; the selection is never read, and the request below always
        // asks for id 1.
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add("Residencial Aurora");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);

        // Runs the first tick immediately so the clock shows a value at once, and that tick
        // schedules the next one.
        mLocal.run();
        loadLotesBloqueados();

        imgMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LotesBloqueadosActivity.this, QuadraLotesActivity.class);
                // Forwards the four identity extras received by this screen so the map screen gets
                // the same broker and company.
                Bundle extras = getIntent().getExtras();
                intent.putExtra("nome", extras.getString("nome"));
                intent.putExtra("creci", extras.getString("creci"));
                intent.putExtra("id_corretor", extras.getInt("id_corretor"));
                intent.putExtra("id_empresa", extras.getInt("id_empresa"));
                startActivity(intent);
            }
        });

        imgAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLotesBloqueados();
            }
        });
    }

    /**
     * Always called on the UI thread (from onCreate or a click), so the runOnUiThread inside
     * showProgressDialog runs at once and pDialog is set before any callback can dismiss it.
     */
    private void loadLotesBloqueados() {
        OkHttpClient client = new OkHttpClient();
        showProgressDialog();

        Request request = new Request.Builder()
                        .url(Config.sURL_LOTES_BLOQ+"?id=1")
                        .get()
                        .build();

        // enqueue returns immediately; both callbacks run on an OkHttp background thread, which is
        // why every view change below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.v("Tiago", mMessage);
                closeProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read into a string once and reused for logging, parsing and
                // montaLista.
                String mMessage = response.body().string();
                Log.v("Tiago", "Retorno dos lotes: "+mMessage);

               if (response.isSuccessful()) {

                   try {
                       JSONObject json = new JSONObject(mMessage);

                       // A body without an integer "success" field throws here and ends in the
                       // catch block, which dismisses the dialog.
                       int success = json.getInt("success");

                       if (success == 1) {
                           // montaLista also runs inside this posted block, so listaLotes is
                           // cleared and refilled only on the UI thread.
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   listaBloqueadosAdapter = new ListaBloqueadosAdapter(montaLista(mMessage));
                                   LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LotesBloqueadosActivity.this);
                                   lista_bloqueados.setLayoutManager(linearLayoutManager);
                                   lista_bloqueados.setAdapter(listaBloqueadosAdapter);
                               }
                           });
                           closeProgress();
                           Log.v("Tiago", "Dentro de success == 1");


                       }
                       // A reply with success 0 only writes log lines; the list keeps whatever
                       // adapter it already had.
                       if (success == 0 ){
                           Log.v("Tiago", json.toString());
                           Log.v("Tiago", "Usuario não emcontrado!");
                       }

                       closeProgress();

                   } catch (Exception e){
                       e.printStackTrace();
                       closeProgress();
                   }
               } else {
                   Log.v("Tiago", "Erro na coonaulta");
                   closeProgress();
               }
            }
        });
    }

    void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Indeterminate is set to false and no message is given, so the dialog shows only
                // its default look.
                pDialog = new ProgressDialog(LotesBloqueadosActivity.this);
                pDialog.setIndeterminate(false);
                // Not cancelable, so the user cannot dismiss it; it stays up until closeProgress
                // runs.
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
    }

    public void closeProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Parses the array "lotes_bloq" from the full reply; e.g. one element
     * {"num_quadra":"3","num_lote":"12","data_hora_reserva":"...","status":1} yields a one-item
     * list with those values.
     */
    private List<ItemLista> montaLista(String strListaLotesBloq){

        Log.d("Tiago", "valor de strListaLotesBloq em montaLista: "+strListaLotesBloq);

        try {

            JSONArray jsonArrayLista = new JSONObject(strListaLotesBloq)
                    .getJSONArray("lotes_bloq");

            // Clearing first keeps items from an earlier load from piling up with the new ones
            // when the refresh button is pressed.
            listaLotes.clear();

            for (int i = 0; i < jsonArrayLista.length(); i++) {

                ItemLista item = new ItemLista();
                item.setnQuadra(jsonArrayLista.getJSONObject(i).getString("num_quadra"));
                Log.d("Tiago", "NumQuadra: "+item.getnQuadra());
                item.setnLote(jsonArrayLista.getJSONObject(i).getString("num_lote"));
                Log.d("Tiago", "NumLote: "+item.getnLote());
                item.setData_hora_reserva(jsonArrayLista.getJSONObject(i).getString("data_hora_reserva"));
                Log.d("Tiago", "data_hora_reserva: "+item.getData_hora_reserva());
                // status must be an integer and the other three keys must be present; a missing
                // key throws JSONException, which returns null from this method.
                item.setStatus(jsonArrayLista.getJSONObject(i).getInt("status"));
                Log.d("Tiago", "status: "+item.getStatus());

                listaLotes.add(item);
            }

            // Returns the shared field itself, so the adapter and this activity hold the same list
            // instance.
            return listaLotes;

        } catch ( JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ticks once a second by posting itself again after each update; it only stops when onDestroy
     * removes the pending post.
     */
    private Runnable mLocal = new Runnable() {
        @Override
        public void run() {
            txtDataHora.setText( Config.getDataAtual() + " " + Config.getHoraAtual());
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the self-rescheduling clock so it does not keep touching
        // views after the activity is destroyed; dropping the adapter recycles the rows, which
        // stops their countdowns.
        handler.removeCallbacks(mLocal);
        lista_bloqueados.setAdapter(null);
    }

    @Override
    public void onBackPressed() {

        Sair();
    }

    /**
     * Asks for confirmation on back press; only the positive button acts, and cancel leaves the
     * screen as it was.
     */
    public void Sair(){
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setTitle("ATENÇÃO!");
        alertbuilder.setMessage("Deseja sair do App?");
        alertbuilder.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes every activity in this task, then ends the whole process, so no earlier
                // screen is shown again.
                finishAffinity();
                System.exit(0);
            }
        });
        alertbuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //faz nada e segue o app
            }
        });
        AlertDialog alertaSair = alertbuilder.create();
        alertaSair.show();
    }
}
