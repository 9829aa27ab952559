/*
 * Logs a broker in with a CRECI number and a password. Both are sent as a form POST to the login
 * address in Config. A modal progress dialog is shown on the UI thread before the request. Every
 * branch of the asynchronous callback closes it. A reply with "success" equal to 1 yields the
 * first "usuario" entry. Its name, CRECI and ids are passed as extras to LotesBloqueadosActivity,
 * the same four keys the other screens forward back to it. Any other outcome is reported with a
 * non-cancellable alert.
 */
package br.com.velvabex.r9corretor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.velvabex.r9corretor.util.Config;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private Button btnLogin;
    private EditText edtCreci, edtSenha;
    /**
     * Created by showProgressDialog and dismissed from the network callback through closeProgress.
     */
    private ProgressDialog pDialog;
    private ImageView imageView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        edtCreci = (EditText) findViewById(R.id.edtCreci);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        imageView2 = (ImageView) findViewById(R.id.imageView);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog shown at the start of efetuaLogin is modal and cannot be
                // cancelled. It covers the button until the callback closes it.
                efetuaLogin();
            }
        });
    }

    private void efetuaLogin(){
        // This runs on the UI thread after a click, so runOnUiThread executes the dialog creation
        // at once. pDialog is therefore set before the request starts.
        showProgressDialog();

        OkHttpClient client = new OkHttpClient();
        // Both values are sent exactly as typed, with no trimming. Empty fields are sent as empty
        // strings and left to the server to reject.
        RequestBody formBody = new FormBody.Builder()
                .add("creci", edtCreci.getText().toString())
                .add("senha", edtSenha.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url(Config.sURL_LOGIN)
                .post(formBody)
                .build();
        // The request is queued, and both callbacks run on a background thread. The dialog and
        // alert helpers post their work to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e){
                // getMessage may be null; Log needs a text, so null is logged as "null".
                String mMessage = String.valueOf(e.getMessage());
                Log.v("R9Debug",mMessage);
                // The alert and the dismiss are both posted to the UI thread and run in the order
                // they are called.
                AlertMessageCONF("Falha de conexão. Tente novamente.");
                closeProgress();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read once, before the status check. The body cannot be read a second time.
                final String mMessage = response.body().string();

                if (response.isSuccessful()) {

                    try {
                        JSONObject json = new JSONObject(mMessage);
                        // A missing "success" key throws JSONException. The catch then closes the
                        // dialog and shows the communication error.
                        int success = json.getInt("success");

                        if(success == 1){
                            // Only the first entry of "usuario" is used. An empty array throws
                            // here, and the catch closes the dialog and alerts.
                            JSONArray usuarioArray = json.getJSONArray("usuario");
                            Log.v("R9Debug",json.toString());
                            Log.v("R9Debug",usuarioArray.toString());
                            JSONObject usuarioObj = usuarioArray.getJSONObject(0);
                            String nome = usuarioObj.getString("nome");
                            String creci = usuarioObj.getString("creci");
                            int id_corretor = usuarioObj.getInt("id_corretor");
                            int id_empresa = usuarioObj.getInt("id_empresa");

                            // These four extras are what LotesBloqueadosActivity receives. The
                            // same keys are copied back to it from CadastroClienteActivity. This
                            // activity is not finished, so it stays on the back stack.
                            Intent lotesBloqueado = new Intent(LoginActivity.this,LotesBloqueadosActivity.class);
                            lotesBloqueado.putExtra("nome", nome);
                            lotesBloqueado.putExtra("creci",creci);
                            lotesBloqueado.putExtra("id_corretor",id_corretor);
                            lotesBloqueado.putExtra("id_empresa",id_empresa);

                            startActivity(lotesBloqueado);
                        }
                        if(success == 0){
                            Log.v("R9Debug",json.toString());
                            Log.v("R9Debug","Usuario não encontrado!");
                            closeProgress();
                            // This message covers only an explicit success of 0. Other values
                            // close the dialog but show no alert.
                            AlertMessageCONF("Número do CRECI, ou senha inválidos!");
                        }
                        // Closes the dialog for success 1 and for any other value. A parsing
                        // error closes it in the catch.
                        closeProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeProgress();
                        AlertMessageCONF("Erro de comunicação. Tente novamente.");
                    }
                } else {

                    // A non-2xx status shows the same message as a parsing error, so the two
                    // cannot be told apart on screen.
                    Log.v("R9Debug","Erro na consulta: " );
                    closeProgress();
                    AlertMessageCONF("Erro de comunicação. Tente novamente.");
                }
            }

        });
    }

    /**
     * This differs from the photo screen's version only by the message text shown under the
     * spinner.
     */
    void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new ProgressDialog(LoginActivity.this);
                pDialog.setMessage("Verificando o corretor...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
    }

    public void closeProgress(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.dismiss();
            }
        });
    }

    /**
     * Posted with runOnUiThread, because it is called from the OkHttp background thread. The
     * dialog cannot be cancelled, so it stays until OK is pressed.
     */
    private void AlertMessageCONF(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alerta = new AlertDialog.Builder(LoginActivity.this);
                alerta.setTitle("R9 Corretor");
                alerta.setCancelable(false);
                alerta.setMessage(message);
                final String textoBotao = "OK";
                alerta.setPositiveButton(textoBotao,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                AlertDialog alertDialog = alerta.create();
                alertDialog.show();


            }
        });
    }

}
