/*
 * Lets the user pick a block of one fixed development, see that block's lots in a grid, and act on
 * an available lot. onCreate wires the views and calls populaSpinners, which starts two OkHttp
 * requests at once: one fills the block spinner, and the other fills the grid with the lots of
 * block "001". Choosing another block requests its lots again, and quadraPedida drops a late
 * answer for an older block. Tapping a lot with status 0 opens a popup whose buttons read
 * listaLotes at position_selected. Those buttons pass on the lot data together with the nome,
 * creci, id_corretor and id_empresa extras this activity was started with. Network callbacks run
 * off the UI thread and reach the views only through runOnUiThread.
 */
package br.com.velvabex.r9corretor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.velvabex.r9corretor.Adapters.LotesAdapter;
import br.com.velvabex.r9corretor.Model.LoteStatus;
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

public class QuadraLotesActivity extends AppCompatActivity {

    private Spinner spEmpreendimento, spQuadras;
    private ArrayAdapter<String> adapter_empreendimento, adapter_quadras;
    private GridView gridView;

    private ProgressDialog pDialog;

    /**
     * Backing list of adapter_quadras; montaListaQuadras clears and refills this same instance
     * instead of creating a new one.
     */
    private List<String> listaQuadras = new ArrayList<String>();
    /**
     * Rows of the grid, indexed by grid position. montaListaLotes swaps in a new list on the UI
     * thread together with a new adapter, so a grid position matches this list while the adapter
     * built with it is shown.
     */
    private List<LoteStatus> listaLotes = new ArrayList<LoteStatus>();

    /**
     * Spinner position whose lots were last requested. It starts at 0 so that when the spinner
     * reports position 0, no request is added to the one populaSpinners already started.
     */
    private int currentItem = 0;

    /**
     * Block of the latest lots request. Only its answer fills the grid, so an earlier request that
     * answers late does not show another block's lots.
     */
    private volatile String quadraPedida;

    /**
     * Grid position and text of the last tapped lot. The grid click listener writes them before
     * calling ShowPopup, and the popup buttons read them.
     */
    private int position_selected;
    private String lote_selected;

    /**
     * One dialog is reused for every popup, and ShowPopup resets its content each time.
     */
    private Dialog myDialog;

    private ImageView imgHome, imgAtualizar, imgFinanceiro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quadra_lotes);

        spEmpreendimento = (Spinner) findViewById(R.id.spEmpreendimento);
        spQuadras = (Spinner) findViewById(R.id.spQuadra);
        gridView = (GridView) findViewById(R.id.gridLotes);

        imgHome = (ImageView) findViewById(R.id.imgHome);

        imgAtualizar = (ImageView) findViewById(R.id.imgAtualizar);

        imgFinanceiro = (ImageView) findViewById(R.id.imgFinanceiro);

        myDialog = new Dialog(this);

        // The requests answer asynchronously and set their adapters through runOnUiThread, which
        // runs after onCreate returns, so the listeners below are in place when the spinner gets
        // its adapter.
        populaSpinners();

        spQuadras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // ignora a seleção da quadra que já está carregada
                if (currentItem == position)
                    return;

                // The spinner's adapter holds listaQuadras, so this text is a num_quadra value
                // such as "002".
                String quadra_selected = (String) spQuadras.getItemAtPosition(position);

                // Development id 1 matches the single entry populaSpinners puts in
                // spEmpreendimento and the id loadQuadras asks for.
                loadLotes(1, quadra_selected);

                // Updated after the request starts, so selecting this position again returns early
                // above.
                currentItem = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cell view is cast to TextView, so the grid adapter's cells must be
                // TextViews; the cell's text is kept as the lot label sent on to other screens.
                String lote = ((TextView) view).getText().toString();

                lote_selected = lote;

                position_selected = position;

                // Status 0 opens the popup, and any other status only shows the blocked toast, so
                // the popup actions are reached only for status 0 lots.
                if (listaLotes.get(position).getStatus() == 0) {
                    Toast.makeText(getBaseContext(), "Lote Disponivel!", Toast.LENGTH_SHORT).show();
                    ShowPopup();
                } else {
                    Toast.makeText(getBaseContext(), "Lote BLOQUEADO!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(QuadraLotesActivity.this, LotesBloqueadosActivity.class);

                // extras is used without a check, so this activity must be started with an intent
                // that carries these four values; the popup buttons depend on this too.
                Bundle extras = getIntent().getExtras();

                i.putExtra("nome",extras.getString("nome"));
                i.putExtra("creci", extras.getString("creci"));
                i.putExtra("id_corretor", extras.getInt("id_corretor"));
                i.putExtra("id_empresa",extras.getInt("id_empresa"));

                startActivity(i);
            }
        });

    }

    private void populaSpinners() {

        List<String> spinnerArray = new ArrayList<String>();

        // The development spinner gets one fixed entry and no listener, so development id 1 is
        // used in every request below.
        spinnerArray.add("Ville Aurora");

        adapter_empreendimento = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);

        adapter_empreendimento.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spEmpreendimento.setAdapter(adapter_empreendimento);

        // Both requests are enqueued back to back with nothing ordering them, so the grid can fill
        // before or after the block spinner.
        loadQuadras();

        // Block "001" is requested directly, before any block list exists.
        loadLotes(1,"001");

    }

    /**
     * Fetches the blocks of development 1 and fills the block spinner. The progress dialog is
     * shown before the call and closed on every path but a success other than 0 and 1.
     */
    private void loadQuadras() {

        // A new client is built for each call. The enqueued call runs on OkHttp's own thread,
        // which also invokes the callbacks below.
        OkHttpClient client = new OkHttpClient();

        // Called here on the UI thread, so runOnUiThread runs it at once and pDialog is set before
        // any callback can call closeProgress.
        showProgressDialog();

        Request request = new Request.Builder()
                .url(Config.sURL_QUADRAS_EMPREENDIMENTO + "?id=1")
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String mMessage = String.valueOf(e.getMessage());
                Log.v("Tiago", mMessage);

                closeProgress();

                AlertMessageCONF("Erro de comunicação. Tente novamente.");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string; it is parsed here and
                // again in montaListaQuadras.
                final String mMessage = response.body().string();
                Log.v("Tiago", "Retorno das quadrss lotes: " + mMessage);


                if (response.isSuccessful()) {

                    try {
                        JSONObject json = new JSONObject(mMessage);

                        // A missing or non-integer success key throws JSONException, which the
                        // catch below treats as a load error.
                        int success = json.getInt("success");

                        if (success == 1) {
                            // montaListaQuadras catches its own JSONException, so a missing or
                            // malformed quadras_emp array still closes the dialog below, with no
                            // alert.
                            montaListaQuadras(mMessage);
                            Log.v("Tiago", "Dentro de success == 1");
                            closeProgress();
                        }

                        if (success == 0) {
                            Log.v("Tiago", json.toString());

                            Log.v("Tiago", "Quadras  não encontrados!");

                            AlertMessageCONF("Quadras não encontradas!");

                            closeProgress();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        closeProgress();
                        AlertMessageCONF("Erro no carregamento das Quadras");
                    }

                } else {
                    // OkHttp counts only HTTP status codes 200 through 299 as successful, so any
                    // other status lands here even if the body carries success 1.
                    Log.v("Tiago", "Erro na coonaulta");
                    closeProgress();

                    AlertMessageCONF("Erro no carregamento das Quadras");

                }
            }
        });

    }

    /**
     * Runs on the callback thread. Example:
     * {"success":1,"quadras_emp":[{"num_quadra":"001"},{"num_quadra":"002"}]} leaves listaQuadras
     * as ["001","002"], and the spinner then shows both.
     */
    private void montaListaQuadras(String strListaQuadras) {

        Log.d("Tiago", "valor de strListaQuadras em montaLista: " + strListaQuadras);

        try {

            JSONObject jsonListaQuadras = new JSONObject(strListaQuadras);

            JSONArray jsonArrayLista = jsonListaQuadras.getJSONArray("quadras_emp");

            Log.d("Tiago", "Tamanho do array de quadras: " + jsonArrayLista.length());

            // Clearing first keeps the loop index i equal to the list index, which the log line
            // below relies on.
            listaQuadras.clear();

            for (int i = 0; i < jsonArrayLista.length(); i++) {

                listaQuadras.add(jsonArrayLista.getJSONObject(i).getString("num_quadra"));

                Log.d("Tiago", "NumQuadra: " + listaQuadras.get(i));
            }

            // The adapter is created on this thread but attached only on the UI thread.
            adapter_quadras = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaQuadras);

            runOnUiThread(new Runnable() {
                public void run() {

                    spQuadras.setAdapter(adapter_quadras);
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the lots of one block and fills the grid. Failures are only logged: the grid keeps
     * showing the previous block's lots with no message to the user.
     */
    private void loadLotes(int idEmpreedimento, final String numQuadra){

        // Written on the calling thread before the request is enqueued, so the answer to this
        // request is checked against the newest block asked for.
        quadraPedida = numQuadra;

        OkHttpClient client = new OkHttpClient();

        // With id 1 and block "001", the query ?id=1&num_quadra=001 is appended to the lots
        // endpoint.
        Request request = new Request.Builder()
                .url(Config.sURL_LOTES_POR_QUADRA + "?id=" + idEmpreedimento + "&num_quadra=" + numQuadra)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                String mMessage = String.valueOf(e.getMessage());
                Log.v("Tiago", mMessage);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String mMessage = response.body().string();
                Log.v("Tiago", "Retorno das quadrss lotes: " + mMessage);


                if (response.isSuccessful()) {

                    try {
                        JSONObject json = new JSONObject(mMessage);

                        int success = json.getInt("success");

                        // Example: choosing "002" and then "003" sets quadraPedida to "003". If
                        // the "002" answer arrives last, "002".equals("003") is false and its lots
                        // are dropped.
                        if (success == 1 && numQuadra.equals(quadraPedida)) {
                            montaListaLotes(mMessage);
                            Log.v("Tiago", "Dentro de success == 1");
                        }

                        // A success of 0 is only logged, and the grid keeps its current lots.
                        if (success == 0) {
                            Log.v("Tiago", json.toString());

                            Log.v("Tiago", "Quadras  não encontrados!");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else {
                    Log.v("Tiago", "Erro na coonaulta");

                }
            }
        });

    }

    /**
     * Replaces listaLotes with the "lotes_quadra" array. Every listed field is required: a missing
     * key throws JSONException, which leaves listaLotes and the grid adapter unchanged.
     */
    private void montaListaLotes(String strListaLotes) {

        Log.d("Tiago", "valor de strListaLotes em montaListaLotes: " + strListaLotes);

        try {

            JSONObject jsonListaLotes = new JSONObject(strListaLotes);

            JSONArray jsonArrayLista = jsonListaLotes.getJSONArray("lotes_quadra");

            Log.d("Tiago", "Tamanho do array de lotes: " + jsonArrayLista.length());

            // listaLotes is the list the current grid adapter holds and that the popup buttons
            // index by position_selected, so this background thread fills a list of its own and
            // the UI thread puts it in place with the new adapter.
            final List<LoteStatus> lista = new ArrayList<LoteStatus>();

            for (int i = 0; i < jsonArrayLista.length(); i++) {

                LoteStatus loteStatus = new LoteStatus();

                // Each field is read from the same array element. getInt and getDouble also accept
                // numbers sent as strings and throw on any other value.
                loteStatus.setId_empreendimento(jsonArrayLista.getJSONObject(i).getInt("id_empreendimento"));
                loteStatus.setId_lote(jsonArrayLista.getJSONObject(i).getInt("id_lote"));
                loteStatus.setNumLote(jsonArrayLista.getJSONObject(i).getString("num_lote"));
                loteStatus.setStatus(jsonArrayLista.getJSONObject(i).getInt("status_lote"));
                loteStatus.setValor(jsonArrayLista.getJSONObject(i).getDouble("valor_lote"));
                loteStatus.setFlag_desconto(jsonArrayLista.getJSONObject(i).getInt("flag_desconto"));
                loteStatus.setDesconto(jsonArrayLista.getJSONObject(i).getInt("desconto"));
                loteStatus.setLat_lote(jsonArrayLista.getJSONObject(i).getDouble("lat_lote"));
                loteStatus.setLng_lote(jsonArrayLista.getJSONObject(i).getDouble("lng_lote"));

                lista.add(loteStatus);

                // lista is new for this call, so index i here is the element just added.
                Log.d("Tiago", "NumLote: " + lista.get(i).getNumLote() + " Status: " + lista.get(i).getStatus() + " Valor: " + lista.get(i).getValor());
            }

            runOnUiThread(new Runnable() {
                           public void run() {
                               // Assigning the list and setting the adapter in one UI-thread step
                               // keeps listaLotes and the grid's rows from disagreeing.
                               listaLotes = lista;
                               gridView.setAdapter(new LotesAdapter(QuadraLotesActivity.this, listaLotes));
                           }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void showProgressDialog() {

        runOnUiThread(new Runnable() {
            public void run() {

                // Each call creates a new dialog and replaces the pDialog reference. closeProgress
                // dismisses whichever dialog is referenced at the time it runs.
                pDialog = new ProgressDialog(QuadraLotesActivity.this);
                pDialog.setMessage("Verificando a lista de lotes bloqueados ...");
                pDialog.setIndeterminate(false);
                // Not cancelable, so the user cannot close it with back; only closeProgress
                // removes it.
                pDialog.setCancelable(false);
                pDialog.show();
            }

        });
    }

    public void closeProgress() {

        // Posted to the UI thread because the network callbacks call this from OkHttp's thread.
        runOnUiThread(new Runnable() {
            public void run() {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Block selected in the spinner; with no block list the spinner is empty, and the block is the
     * one whose lots were asked for.
     */
    private String quadraSelecionada() {
        return spQuadras.getSelectedItem() != null ? spQuadras.getSelectedItem().toString() : quadraPedida;
    }

    public void ShowPopup() {

        // Setting the layout again inflates fresh views, so the listeners below attach to new
        // views on each call and do not pile up.
        myDialog.setContentView(R.layout.popup_lote);

        TextView txtclose = (TextView) myDialog.findViewById(R.id.txtClose);

        ImageView imgCadastro =  (ImageView) myDialog.findViewById(R.id.imgCadastro);

        ImageView imgPlaceMap =  (ImageView) myDialog.findViewById(R.id.imgPlaceMap);

        ImageView imgFotos =  (ImageView) myDialog.findViewById(R.id.imgFotos);

        // A transparent window background lets only the popup layout's own drawing show.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        imgCadastro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The block is resolved when the button is clicked, not when the popup opened.
                String quadraSelected = quadraSelecionada();

                Intent i = new Intent(QuadraLotesActivity.this, CadastroClienteActivity.class);

                Bundle extras = getIntent().getExtras();

                // These reads use position_selected from the last grid tap and whichever
                // listaLotes is in place when the button is pressed.
                i.putExtra("id_empreendimento", listaLotes.get(position_selected).getId_empreendimento());
                i.putExtra("id_lote", listaLotes.get(position_selected).getId_lote());
                // quadra and lote carry the text labels, while id_empreendimento and id_lote carry
                // the numeric ids from the lot row.
                i.putExtra("quadra",quadraSelected);
                i.putExtra("lote",lote_selected);
                // desconto_esp carries the lot's desconto value, and the receiving screen reads
                // these key names.
                i.putExtra("flag_desconto",listaLotes.get(position_selected).getFlag_desconto());
                i.putExtra("desconto_esp",listaLotes.get(position_selected).getDesconto());
                i.putExtra("valor",listaLotes.get(position_selected).getValor());

                i.putExtra("nome",extras.getString("nome"));
                i.putExtra("creci", extras.getString("creci"));
                i.putExtra("id_corretor", extras.getInt("id_corretor"));
                i.putExtra("id_empresa",extras.getInt("id_empresa"));

                startActivity(i);

                myDialog.dismiss();

            }

        });

        imgPlaceMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double lat = listaLotes.get(position_selected).getLat_lote();
                double lng = listaLotes.get(position_selected).getLng_lote();
                String teste = "Teste";
                // Example: lat -23.5 and lng -46.6 give geo:-23.5,-46.6?q=-23.5,-46.6(Teste), a
                // point plus a pin whose label is in parentheses.
                String coordenada = "geo:" + String.valueOf(lat) + "," + String.valueOf(lng)
                        + "?q=" + String.valueOf(lat) + "," + String.valueOf(lng) + "(" + teste + ")";
                Log.d("Tiago", "VALOR DA COORDENADA: " + coordenada);
                Uri gmmIntentUri = Uri.parse(coordenada);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricted to the Google Maps app. When that app is not installed,
                // resolveActivity returns null and nothing opens, but the popup still closes.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }

                myDialog.dismiss();

            }

        });

        imgFotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String quadraSelected = quadraSelecionada();

                // The photos screen receives the same extras, under the same keys, as the register
                // screen.
                Intent i = new Intent(QuadraLotesActivity.this, ListaFotosActivity.class);

                Bundle extras = getIntent().getExtras();

                i.putExtra("id_empreendimento", listaLotes.get(position_selected).getId_empreendimento());
                i.putExtra("id_lote", listaLotes.get(position_selected).getId_lote());
                i.putExtra("quadra",quadraSelected);
                i.putExtra("lote",lote_selected);
                i.putExtra("flag_desconto",listaLotes.get(position_selected).getFlag_desconto());
                i.putExtra("desconto_esp",listaLotes.get(position_selected).getDesconto());
                i.putExtra("valor",listaLotes.get(position_selected).getValor());

                i.putExtra("nome",extras.getString("nome"));
                i.putExtra("creci", extras.getString("creci"));
                i.putExtra("id_corretor", extras.getInt("id_corretor"));
                i.putExtra("id_empresa",extras.getInt("id_empresa"));

                startActivity(i);

                myDialog.dismiss();

            }

        });

        myDialog.show();

    }

    private void AlertDialogOpcao(final String message) {

        runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(QuadraLotesActivity.this);

                builder.setTitle("R9 Corretor");

                builder.setCancelable(false);

                builder.setMessage(message);

                String textoBotaoMapa = "Ver Mapa";

                String textoBotaoContinuar = "Cadastrar";

                builder.setPositiveButton(textoBotaoMapa, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                        double lat = listaLotes.get(position_selected).getLat_lote();
                        double lng = listaLotes.get(position_selected).getLng_lote();
                        String teste = "Teste";
                        String coordenada = "geo:" + String.valueOf(lat) + "," + String.valueOf(lng)
                                + "?q=" + String.valueOf(lat) + "," + String.valueOf(lng) + "(" + teste + ")";
                        Log.d("Tiago", "VALOR DA COORDENADA: " + coordenada);
                        Uri gmmIntentUri = Uri.parse(coordenada);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }

                    }
                });

                builder.setNegativeButton(textoBotaoContinuar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String quadraSelected = quadraSelecionada();

                        Intent i = new Intent(QuadraLotesActivity.this, CadastroClienteActivity.class);

                        Bundle extras = getIntent().getExtras();

                        i.putExtra("id_empreendimento", listaLotes.get(position_selected).getId_empreendimento());
                        i.putExtra("id_lote", listaLotes.get(position_selected).getId_lote());
                        i.putExtra("quadra",quadraSelected);
                        i.putExtra("lote",lote_selected);
                        i.putExtra("flag_desconto",listaLotes.get(position_selected).getFlag_desconto());
                        i.putExtra("desconto_esp",listaLotes.get(position_selected).getDesconto());
                        i.putExtra("valor",listaLotes.get(position_selected).getValor());

                        i.putExtra("nome",extras.getString("nome"));
                        i.putExtra("creci", extras.getString("creci"));
                        i.putExtra("id_corretor", extras.getInt("id_corretor"));
                        i.putExtra("id_empresa",extras.getInt("id_empresa"));

                        startActivity(i);

                    }
                });

                AlertDialog alerta = builder.create();

                alerta.show();

            }

        });

    }

    private void AlertMessageCONF(final String message) {

        // Posted to the UI thread so the network callbacks can call it.
        runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(QuadraLotesActivity.this);

                builder.setTitle("R9 Corretor");

                // Not cancelable, so only OK closes it; the empty handler is enough because the
                // positive button dismisses the dialog by itself.
                builder.setCancelable(false);

                builder.setMessage(message);

                String textoBotao = "OK";

                builder.setPositiveButton(textoBotao, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {


                    }
                });

                AlertDialog alerta = builder.create();

                alerta.show();

            }

        });

    }

    @Override
    public void onBackPressed() {
        // The override does not call super, so back never finishes this screen directly; it asks
        // first through Sair.
        Sair();
    }

    public void Sair() {

        // Uses the framework AlertDialog builder, unlike the support builder used in the other
        // dialogs.
        android.app.AlertDialog.Builder alertbuilder = new android.app.AlertDialog.Builder(this);
        alertbuilder.setTitle("ATENÇÃO!");
        alertbuilder.setMessage("Deseja sair do App?");

        alertbuilder.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finaliza aplicação
                finishAffinity();
                // finishAffinity closes this task's activities of the same affinity, and exit(0)
                // then ends the process right away.
                System.exit(0);

            }
        });

        // Cancel's empty handler only dismisses the dialog, and the screen stays open.
        alertbuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        android.app.AlertDialog alertaSair = alertbuilder.create();
        alertaSair.show();

    }

}
