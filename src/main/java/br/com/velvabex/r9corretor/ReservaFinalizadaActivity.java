/*
 * Final step of a lot reservation: it posts the reservation fields carried in the launching
 * Intent's extras, plus a second e-mail and notes typed here, as a form to the server. When the
 * server answers with success 1, it uploads each photo named in the "fotos" JSON extra as a
 * multipart request. OkHttp runs both requests on background threads, so every dialog and view
 * change goes back through runOnUiThread. The progress dialog opened before the post is closed on
 * each callback path. After a successful reservation the send button is hidden, and onBackPressed
 * reads that to offer leaving the app instead of just finishing.
 */
package br.com.velvabex.r9corretor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.velvabex.r9corretor.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservaFinalizadaActivity extends AppCompatActivity {

    private ImageView imgHome;
    private TextView txtEnviar;
    private EditText edtEmail2, edtObs;
    /**
     * Set to true only when the server answers success 1 and to false on each failure path; it is
     * written from OkHttp callback threads.
     */
    private boolean statusReserva = false;
    /**
     * Created by showProgressDialog; closeProgress dismisses whatever dialog this field holds, so
     * the show must be posted before any close.
     */
    private ProgressDialog pDialog;
    private Uri uriPicture;
    /**
     * Raw JSON text from the "fotos" extra, parsed later as an array of objects whose "foto" key
     * holds a photo file name.
     */
    private String jsonString = "";
    private JSONArray jsonFotosRef;
    private JSONObject jsonFinal = new JSONObject();
    /**
     * Filled by getFoto with objects holding a Base64 PNG, then placed under "fotos" in jsonFinal
     * once the upload loop ends.
     */
    private JSONArray jsonFotosToSend = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching Intent must carry extras, because getExtras() is dereferenced directly
        // here and in both click handlers.
        setContentView(R.layout.activity_reserva_finalizada);
        imgHome = findViewById(R.id.imgHome);
        txtEnviar = findViewById(R.id.txtEnviar);
        edtEmail2 = findViewById(R.id.edtEmail2);
        edtObs = findViewById(R.id.edtObs);

        //Capturando o valor das fotos tiradas para o JSON
        jsonString = getIntent().getExtras().getString("fotos");
        Log.d("Bruno", "Valor de fotos no final:  " + jsonString);

        //Se clicar no botão HOME, chamará a activity correspondente
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the broker's identity (name, creci and the two ids) is passed on, not the
                // reservation; a missing id extra arrives as 0, the getInt default.
                Intent intent = new Intent(ReservaFinalizadaActivity.this, LotesBloqueadosActivity.class);
                //Conjunto de valores recuperados na tela de cadastro da reserva
                Bundle extras = getIntent().getExtras();
                intent.putExtra("nome", extras.getString("nome"));
                intent.putExtra("creci", extras.getString("creci"));
                intent.putExtra("id_corretor", extras.getInt("id_corretor"));
                intent.putExtra("id_empresa", extras.getInt("id_empresa"));
                startActivity(intent);
            }
        });

        //Se clicar no botão ENVIAR, enviará a reserva
        txtEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new post; the non-cancelable progress dialog covers the screen
                // until a callback closes it.
                sendReserva();
            }
        });
    }

    /**
     * Sends the file's bytes as-is with type image/png under form field "foto", using nomeArquivo
     * as the file name; the result is only logged, with no retry, and callers do not wait for it.
     */
    private void uploadImage(File file, String nomeArquivo) {

        //Envia a imagem ao servidor
        Log.d("BRUNO", "NO uploadImage!!\n URL: " + Config.sURL_UPLOAD_IMAGENS);
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        RequestBody req = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("foto", nomeArquivo,
                        RequestBody.create(MEDIA_TYPE_PNG, file))
                .build();

        Request request = new Request.Builder()
                .url(Config.sURL_UPLOAD_IMAGENS)
                .post(req)
                .build();

        // A fresh client with OkHttp's default timeouts, unlike the tuned client in sendReserva.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage can be null, and is then logged as "null".
                String mMessage = String.valueOf(e.getMessage());
                Log.v("Bruno", "FALHA NO UPLOAD: " + mMessage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked here, so an error page body is logged the same
                // way as a success.
                final String mMessage = response.body().string();

                Log.d("BRUNO", "uploadImage no onResponse:" + mMessage);
            }
        });
    }

    /**
     * Opens the progress dialog, posts the form and lets the callbacks decide the outcome: a
     * network failure, a non-2xx status, success 1 (which triggers the photo uploads), or success
     * 0.
     */
    private void sendReserva() {

        // Not cancelable: a second tap can't send the reservation again before the answer.
        showProgressDialog();

        //Conjunto de valores recuperados na tela de cadastro da reserva
        Bundle extras = getIntent().getExtras();

        // Exceeding 10 s to connect, 60 s to write or 30 s to read ends in onFailure, which shows
        // the connection error.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Numeric extras go through getInt/getDouble, so a missing one is sent as "0" or "0.0";
        // doubles are sent unformatted, e.g. 150000.0 becomes "150000.0", not a currency string.
        RequestBody formBody = new FormBody.Builder()
                //Info do corretor
                .add("id_empresa", String.valueOf(extras.getInt("id_empresa")))
                .add("id_corretor", String.valueOf(extras.getInt("id_corretor")))
                .add("nome_corretor", extras.getString("nome"))
                .add("creci", extras.getString("creci"))
                //Info do candidato
                .add("nome_candidato", extras.getString("nome_candidato"))
                .add("email_candidato", extras.getString("email_candidato"))
                .add("email2_candidato", edtEmail2.getText().toString())
                .add("fone_candidato", extras.getString("fone_candidato"))
                //Info do lote
                .add("id_lote", String.valueOf(extras.getInt("id_lote")))
                .add("id_empreendimento", String.valueOf(extras.getInt("id_empreendimento")))
                .add("lote", extras.getString("lote"))
                .add("quadra", extras.getString("quadra"))
                //Info da negociação dos valores
                .add("valor", String.valueOf(extras.getDouble("valor")))
                .add("valor_entrada", String.valueOf(extras.getDouble("valor_entrada")))
                .add("valor_parcela", String.valueOf(extras.getDouble("valor_parcela")))
                .add("num_parcelas", String.valueOf(extras.getInt("num_parcelas")))
                //Info complementar
                .add("observacoes", edtObs.getText().toString())
                .build();

        Request request = new Request.Builder()
                .url(Config.sURL_REQUEST_RESERVA)
                .post(formBody)
                .build();

        // Both callbacks run on an OkHttp thread, which is why they only touch the UI through the
        // runOnUiThread helpers.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                String mMessage = String.valueOf(e.getMessage());
                Log.v("Bruno", mMessage);
                statusReserva = false;
                // The dismiss and the alert are posted to the UI thread in this order, so the
                // dialog is gone before the message appears.
                closeProgress();
                AlertMessageCONF("Falha de conexão. Tente novamente.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("Bruno", "Dentro do onResponse");

                // The body can be read only once, so it is kept in mMessage for both logging and
                // parsing.
                String mMessage = response.body().string();
                Log.d("Bruno", "mMessage: " + mMessage);
                // isSuccessful is true only for 2xx codes; any other status takes the else branch
                // without reading the JSON.
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(mMessage);
                        // getInt throws if "success" is missing or not numeric; the outer catch
                        // then tells the user of the error.
                        int success = json.getInt("success");

                        if (success == 1) {
                            statusReserva = true;
                            //Enviar fotos
                            try {
                                // Photos are parsed only after the reservation is accepted; each
                                // upload is queued on its own and may finish in any order, after
                                // the success alert.
                                jsonFotosRef = new JSONArray(jsonString);
                                for (int i = 0; i < jsonFotosRef.length(); i++) {
                                    JSONObject objFoto = jsonFotosRef.getJSONObject(i);

                                    //Send it to server API
                                    String foto = objFoto.getString("foto");
                                    Log.d("Bruno", "Enviando foto: ");
                                    // The same name locates the file under the app's photo folder
                                    // and becomes the multipart file name on the server.
                                    uploadImage(getFile(foto), foto);
                                    Log.d("Bruno", "Chamando o upload de foto ");
                                }
                                jsonFinal.put("fotos", jsonFotosToSend);
                                Log.d("Bruno", "Fotos a enviar: " + jsonFinal.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            AlertMessageCONF("Reserva realizada com sucesso!");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hiding the button blocks a second send and marks the
                                    // finished state that onBackPressed checks.
                                    txtEnviar.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                        // A success value other than 1 or 0 shows no alert; only the progress
                        // dialog is closed.
                        if (success == 0) {
                            statusReserva = false;
                            AlertMessageCONF("Erro - Reserva não realizada!");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertMessageCONF("Erro de comunicação. Tente novamente.");
                    }

                } else {
                    Log.v("Bruno", "Erro na consulta");
                    statusReserva = false;
                    AlertMessageCONF("Erro de comunicação. Tente novamente.");
                }
                // Runs after every branch of onResponse, so the dialog closes whether the
                // reservation succeeded or not.
                closeProgress();
            }
        });
    }

    /**
     * Decodes the named photo at full size, re-encodes it as a Base64 PNG and appends {"foto":
     * <base64>} to jsonFotosToSend.
     */
    private void getFoto(String nomeFoto) {

        try {
            // Path is the app's data directory plus "//photo//" plus the name; java.io.File
            // collapses the doubled separators.
            String photoFile = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).applicationInfo.dataDir + "//photo//" + nomeFoto;
            Log.d("Bruno", "Acesso ao arquivo: " + photoFile);
            uriPicture = Uri.fromFile(new File(photoFile));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // decodeFile returns null when the file is missing or not an image.
            Bitmap bitmap = BitmapFactory.decodeFile(uriPicture.getPath(), options);

            JSONObject jsonFotoTaken = new JSONObject();

            try {
                jsonFotoTaken.put("foto", BitMapToString(bitmap));
                jsonFotosToSend.put(jsonFotoTaken);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same path rule as getFoto but returns the File without checking it exists; it is
     * null only if the package lookup throws.
     */
    private File getFile(String nomeFoto) {

        File fotoFile = null;

        try {
            String photoFile = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).applicationInfo.dataDir + "//photo//" + nomeFoto;
            Log.d("Bruno", "Acesso ao arquivo: " + photoFile);
            fotoFile = new File(photoFile);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return fotoFile;
    }

    //Mostra o progresso do envio da reserva
    void showProgressDialog() {
        // Posted to the UI thread so it can be called from any thread; the dialog cannot be
        // dismissed by the user.
        runOnUiThread(new Runnable() {
            public void run() {
                pDialog = new ProgressDialog(ReservaFinalizadaActivity.this);
                pDialog.setMessage("Registrando a reserva...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
    }

    //Fecha o dialog de progresso de envio da reserva
    public void closeProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread because it is called from OkHttp callbacks.
                pDialog.dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable message with a single OK button that only dismisses it; safe to call
     * from background callbacks because it posts to the UI thread.
     */
    private void AlertMessageCONF(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReservaFinalizadaActivity.this);
                builder.setTitle("R9 Corretor");
                builder.setCancelable(false);
                builder.setMessage(message);
                String textoBotao = "OK";
                builder.setPositiveButton(textoBotao,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alerta = builder.create();
                alerta.show();
            }
        });
    }

    private String formataValor(double valor) {
        NumberFormat numberFormat = new DecimalFormat("#,###,###.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Formats with US symbols and then swaps them: 1234567.5 gives "1,234,567.50", then
        // "1.234.567,50"; with an optional integer digit, 0.5 gives ",50".
        String valorFormatado = numberFormat.format(valor).replace(",","#").replace(".",",").replace("#",".");
        return valorFormatado;
    }

    //Codifica a imagem para base64
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        // Base64.DEFAULT inserts line breaks, so the logged length includes them along with the
        // 4/3 size growth.
        String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.d("Bruno", "Tamanho da foto a enviar: " + temp.length());
        return temp;
    }

    //Trata o botão de voltar
    @Override
    public void onBackPressed() {
        // INVISIBLE means the reservation was accepted, so going back would lead to a stale form;
        // the user is asked to leave the app instead.
        if (txtEnviar.getVisibility() == View.INVISIBLE)
            Sair();
        else
            finish();
    }

    //Sai do APP
    public void Sair() {
        //instancia do AlertDialog
        android.app.AlertDialog.Builder alertbuilder = new android.app.AlertDialog.Builder(this);
        //título
        alertbuilder.setTitle("ATENÇÃO!");
        //mensagem
        alertbuilder.setMessage("Deseja sair do App?");
        alertbuilder.setPositiveButton("Sair",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity closes this task's activities before System.exit ends the
                        // process.
                        ReservaFinalizadaActivity.this.finishAffinity();
                        System.exit(0);
                    }
                });
        //botão Cancelar
        alertbuilder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog and keeps this screen open.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        //cria a instancia do AlertDialog. Use create() e show() para exibir o AlertDialog
        android.app.AlertDialog alertaSair = alertbuilder.create();
        //exibe o AlertDialog criado
        alertaSair.show();
    }
}
