/*
 * Shows the lot chosen on the previous screen and collects a buyer's name, email and phone before
 * a reservation. The lot, price and broker data come from the launching Intent's extras, so that
 * Intent must carry them. The home icon goes back to LotesBloqueadosActivity with only the
 * broker's identity. The financial icon first runs checkCampos. When the fields pass, it forwards
 * the broker, buyer and lot data to ReservaActivity. Otherwise it shows an alert and stays on this
 * screen. The view fields are set once in onCreate and read again by the listeners and the
 * validation.
 */
package br.com.velvabex.r9corretor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vicmikhailau.maskededittext.MaskedEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CadastroClienteActivity extends AppCompatActivity {

    private TextView quadra, lote, valor;
    private ImageView imgHome;
    private ImageView imgFinanceiro;
    private MaskedEditText foneCandidato;
    private ImageView imgAtualizar;
    private EditText nomeCandidato,emailCandidato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_cliente);

        quadra = (TextView) findViewById(R.id.txtQuadra);
        lote = (TextView) findViewById(R.id.txtLote);
        valor = (TextView) findViewById(R.id.txtValor);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgFinanceiro = (ImageView) findViewById(R.id.imgFinanceiro);
        nomeCandidato = (EditText) findViewById(R.id.edtNome);
        emailCandidato = (EditText) findViewById(R.id.edtEmail);
        foneCandidato = (MaskedEditText) findViewById(R.id.edtFone);

        // Bundle.getString returns null for a missing key, and string concatenation then shows
        // "Quadra: null" rather than failing. A missing "valor" is read as 0.0.
        Bundle recebeBundle = getIntent().getExtras();

        quadra.setText("Quadra: " + recebeBundle.getString("quadra"));
        lote.setText("Lote: " + recebeBundle.getString("lote"));
        // The price is formatted only for display. Here 1234.5 is shown as "Valor: R$ 1.234,50".
        valor.setText("Valor: R$ " + formataValor(recebeBundle.getDouble("valor")));

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four broker extras are forwarded here. The lot and buyer data are
                // dropped, because the list screen needs just the broker's identity.
                Intent lotesBloqueados = new Intent(CadastroClienteActivity.this, LotesBloqueadosActivity.class);
                Bundle recebeBundle = getIntent().getExtras();
                lotesBloqueados.putExtra("nome", recebeBundle.getString("nome"));
                lotesBloqueados.putExtra("creci",recebeBundle.getString("creci"));
                // The ids are re-read with getInt, so a missing key is forwarded as 0 rather than
                // as an absent extra.
                lotesBloqueados.putExtra("id_corretor",recebeBundle.getInt("id_corretor"));
                lotesBloqueados.putExtra("id_empresa",recebeBundle.getInt("id_empresa"));
                startActivity(lotesBloqueados);
            }
        });

        imgFinanceiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent on until all three buyer fields pass the rules in checkCampos.
                if(checkCampos()){
                    Intent reserva = new Intent(CadastroClienteActivity.this,ReservaActivity.class);
                    Bundle recebeBundle = getIntent().getExtras();
                    reserva.putExtra("nome", recebeBundle.getString("nome"));
                    reserva.putExtra("creci",recebeBundle.getString("creci"));
                    reserva.putExtra("id_corretor",recebeBundle.getInt("id_corretor"));
                    reserva.putExtra("id_empresa",recebeBundle.getInt("id_empresa"));
                    reserva.putExtra("nome_candidato",nomeCandidato.getText().toString());
                    reserva.putExtra("email_candidato",emailCandidato.getText().toString());
                    // The phone is sent without its mask characters, so "(11) 98765-4321" becomes
                    // "11987654321".
                    reserva.putExtra("fone_candidato",formataNumFone(foneCandidato.getText().toString()));
                    reserva.putExtra("lote", recebeBundle.getString("lote"));
                    reserva.putExtra("id_lote",recebeBundle.getInt("id_lote"));
                    reserva.putExtra("id_empreendimento",recebeBundle.getInt("id_empreendimento"));
                    reserva.putExtra("quadra",recebeBundle.getString("quadra"));
                    // The price is passed on as the raw double. The text shown in this screen is
                    // built from it only for display.
                    reserva.putExtra("valor",recebeBundle.getDouble("valor"));
                    reserva.putExtra("flag_desconto",recebeBundle.getInt("flag_desconto"));
                    reserva.putExtra("desconto_esp",recebeBundle.getInt("desconto_esp"));

                    startActivity(reserva);
                    }else{
                    AlertMessageCONF("Preencha corretamente os campos!!");
                }
            }

        });

    }

    /**
     * Returns true only when three rules hold. The name must be at least 3 characters long. The
     * email must contain "@" anywhere, so "a@b" passes. The phone text, as the masked field
     * returns it, must be at least 11 characters long. The three values are logged whichever way
     * the check goes.
     */
    private Boolean checkCampos(){
        Boolean retorno = false;
        if((nomeCandidato.getText().toString().length() >= 3) && (emailCandidato.getText().toString().contains("@")) && (foneCandidato.getText().toString().length()>= 11)) retorno = true;
        if(retorno){
            Log.d("R9Debug","È true");
            Log.d("R9Debug","Valor de nome: --" + nomeCandidato.getText().toString() + "--");
            Log.d("R9Debug","Valor de email: --" + emailCandidato.getText().toString() + "--");
            Log.d("R9Debug","Valor de fone: --" + foneCandidato.getText().toString() + "--");
        } else {
            Log.d("R9Debug","È false");
            Log.d("R9Debug","Valor de nome: --" + nomeCandidato.getText().toString() + "--");
            Log.d("R9Debug","Valor de email: --" + emailCandidato.getText().toString() + "--");
            Log.d("R9Debug","Valor de fone: --" + foneCandidato.getText().toString() + "--");
        }
        return retorno;
    }
    /**
     * The alert is posted with runOnUiThread, so this can be called from any thread. The dialog
     * cannot be cancelled, and the OK button only closes it.
     */
    private void AlertMessageCONF(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alerta = new AlertDialog.Builder(CadastroClienteActivity.this);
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

    // Troca os separadores para o formato brasileiro (1.234,56)
    private String formataValor(double valorNum){
        // For 1234.5 this gives "1,234.50", whatever the device's locale. Commas become '#', dots
        // become commas, and '#' becomes dots, so the result is "1.234,50".
        NumberFormat formatador = new DecimalFormat("#,###,###.00", DecimalFormatSymbols.getInstance(Locale.US));
        // The integer part of the pattern uses only '#', so amounts below 1 have no leading zero:
        // 0.5 gives ".50", and that is shown as ",50".
        String valorFormatado = formatador.format(valorNum);
        valorFormatado = valorFormatado.replace(",","#");
        valorFormatado = valorFormatado.replace(".",",");
        valorFormatado = valorFormatado.replace("#",".");
        return valorFormatado;
    }

    /**
     * Removes only "(", ")", "-" and spaces. Other characters, such as "+" or ".", stay in the
     * result.
     */
    private String formataNumFone(String num){
        String retorno;
        retorno = num.replace("(","");
        retorno = retorno.replace(")","");
        retorno = retorno.replace("-","");
        retorno = retorno.replace(" ","");
        return retorno;
    }
}
