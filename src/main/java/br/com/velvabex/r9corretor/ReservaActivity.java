/*
 * Drives the lot-reservation screen. It shows the block, the lot and the price, reduced by a
 * whole-number percentage when the flag is set, and simulates payment plans: either "À vista" or
 * 2–24 installments over 70% of the price, or a 30% down payment split into 24 with 24–156
 * installments on the rest. It also attaches photos and forwards everything to
 * ReservaFinalizadaActivity. The click listeners share valor_base, val_parcela, val_entrada,
 * fotoCount and jsonFotosArray. Reserving needs a simulation first: it checks that txtValorParcela
 * is non-empty, and changing the checkbox or the spinner clears that text.
 */
package br.com.velvabex.r9corretor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.velvabex.r9corretor.util.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservaActivity extends AppCompatActivity {

    private LinearLayout llParcelaEntrada;
    private CheckBox checkEntrada;
    private ImageView imgHome, imgMapa, imgCalc;
    private TextView txtSimula, txtReserva, txtQuadra, txtLote, txtValor, txtValorParcela, txtDescricao, txtAnexar;
    private Spinner spQtdParcelas;
    private EditText edtEntrada, edtTabela, edtParcelaEntrada;
    private ArrayAdapter<String> adapter_parcelas;
    private File imageFile;
    private static final int REQUEST_DIALOG_PHOTO = 1;
    /**
     * Last spinner position seen by the selection listener; a change of position clears the
     * simulated result.
     */
    private int currentItem = 0;
    /**
     * Number the next saved photo will carry; it starts at 1, so the count of saved photos is
     * always fotoCount - 1.
     */
    private int fotoCount = 1;
    /**
     * val_parcela is filled by the simulate button and val_entrada by the checkbox; both are read
     * when reserving. valor_base is the financed amount that installments divide.
     */
    private double val_parcela = 0, val_entrada = 0, valor_base = 0;
    /**
     * Gains one {"foto": fileName} object for each photo written successfully, in the order they
     * were saved.
     */
    private JSONArray jsonFotosArray = new JSONArray();
    private JSONObject jsonHeader = new JSONObject();
    private int flag_desconto = 0, valor_desconto = 0;
    private String DATA_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/R9Corretor/";
    public String filename = "";
    private String arqQuadra = "";
    private String arqLote = "";
    private double valor_lote;
    private double val_parcelaEntrada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserva_lote);

        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgMapa = (ImageView) findViewById(R.id.imgMapa);
        imgCalc = (ImageView) findViewById(R.id.imgCalc);
        txtQuadra = (TextView) findViewById(R.id.txtQuadraNome);
        txtLote = (TextView) findViewById(R.id.txtLoteNome);
        txtValor = (TextView) findViewById(R.id.txtValorNome);
        txtReserva = (TextView) findViewById(R.id.txtReserva);
        txtSimula = (TextView) findViewById(R.id.txtSimula);
        txtDescricao = (TextView) findViewById(R.id.txtDescricao);
        txtValorParcela = (TextView) findViewById(R.id.txtValorParcela);
        spQtdParcelas = (Spinner) findViewById(R.id.spQtdParcelas);
        edtEntrada = (EditText) findViewById(R.id.edtEntrada);
        edtTabela = (EditText) findViewById(R.id.edtTabela);
        edtParcelaEntrada = (EditText) findViewById(R.id.edtParcelaEnrtada);
        txtAnexar = (TextView) findViewById(R.id.txtAnexar);
        checkEntrada = (CheckBox) findViewById(R.id.checkEntrada);
        llParcelaEntrada = (LinearLayout) findViewById(R.id.llParcelaEntrada);

        // The starting Intent must carry extras: getExtras() returns null otherwise, and the reads
        // below would throw.
        Bundle extras = getIntent().getExtras();

        arqQuadra = extras.getString("quadra");
        arqLote = extras.getString("lote");

        valor_lote = extras.getDouble("valor");

        txtQuadra.setText("Quadra: " + arqQuadra);
        txtLote.setText("Lote: " + arqLote);

        flag_desconto = extras.getInt("flag_desconto");
        valor_desconto = extras.getInt("desconto_esp");

        // The int percentage is copied to a double before dividing, so 10 gives 0.10 rather than 0
        // from integer division. For example, 100000 with 10 becomes 100000 - 10000 = 90000.
        if (flag_desconto == 1) {
            double desc_double = valor_desconto;
            double desc = valor_lote * (desc_double / 100);
            valor_lote = valor_lote - desc;
            txtValor.setText("Valor: R$ " + formataValor(valor_lote));
            Log.d("Tiago", "no desconto do lote: " + valor_lote);
            Log.d("Tiago", "valor de desconto: " + desc);
        } else {
            txtValor.setText("Valor: R$ " + formataValor(valor_lote));
        }

        edtEntrada.setText("0.00");
        txtDescricao.setText(R.string.val_parcela);

        Log.d("Tiago", "valor de flag_desconto: --" + flag_desconto + "--");
        Log.d("Tiago", "valor de desconto: --" + valor_desconto + "--");

        checkEntrada.setChecked(false);
        populaSpinner(0);
        // Even without a down payment, the base is 70% of the (possibly discounted) price: 90000
        // gives 63000.
        valor_base = calcDesconto(valor_lote);

        spQtdParcelas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the same position again leaves an existing simulation in place; any
                // other position clears it, so Reserve demands a fresh simulation.
                if (currentItem == position) {
                    return;
                }
                txtValorParcela.setText("");
                currentItem = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        checkEntrada.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                if (((CompoundButton) v).isChecked()) {
                    System.out.println("Checked");
                    // With a price of 90000, the entry is 27000 and each of its 24 parts is 27000
                    // / 24 = 1125.
                    val_entrada = calcEntrada(valor_lote);
                    edtEntrada.setText("R$ " + formataValor(val_entrada));
                    val_parcelaEntrada = val_entrada/24;
                    edtParcelaEntrada.setText("R$ "+formataValor(val_parcelaEntrada));
                    llParcelaEntrada.setVisibility(View.VISIBLE);
                    // financed part: the remaining 70% after the 30% down payment
                    valor_base = valor_lote * 0.7;
                    // Swaps in the list 24, 36, …, 156, so any item parses as an int in the
                    // simulate and reserve handlers.
                    populaSpinner(1);
                    txtValorParcela.setText("");
                } else {
                    System.out.println("Un-Checked");
                    edtEntrada.setText("R$ " + formataValor(0));
                    edtParcelaEntrada.setText("R$ "+formataValor(0.00));
                    val_parcelaEntrada = 0;
                    val_entrada = 0;
                    llParcelaEntrada.setVisibility(View.INVISIBLE);
                    // Unchecking restores the cash list but leaves valor_base at 70% of the lot.
                    populaSpinner(0);
                    txtValorParcela.setText("");
                }
            }
        });

        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReservaActivity.this, LotesBloqueadosActivity.class);
                Bundle extras = getIntent().getExtras();
                intent.putExtra("nome", extras.getString("nome"));
                intent.putExtra("creci", extras.getString("creci"));
                intent.putExtra("id_corretor", extras.getInt("id_corretor"));
                intent.putExtra("id_empresa", extras.getInt("id_empresa"));
                startActivity(intent);
            }
        });

        imgMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReservaActivity.this, QuadraLotesActivity.class);
                Bundle extras = getIntent().getExtras();
                intent.putExtra("nome", extras.getString("nome"));
                intent.putExtra("creci", extras.getString("creci"));
                intent.putExtra("id_corretor", extras.getInt("id_corretor"));
                intent.putExtra("id_empresa", extras.getInt("id_empresa"));
                startActivity(intent);
            }
        });

        imgCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the installed packages whose lower-cased name contains "calcul" and
                // tries only the first match. Nothing opens when there is no match or when that
                // package has no launcher activity, because getLaunchIntentForPackage then returns
                // null.
                ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
                PackageManager pm = getPackageManager();
                List<PackageInfo> packs = pm.getInstalledPackages(0);

                for (PackageInfo pi : packs) {
                    if (pi.packageName.toLowerCase().contains("calcul")) {
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("appName", pi.applicationInfo.loadLabel(pm));
                        map.put("packageName", pi.packageName);

                        items.add(map);
                    }
                }

                if (items.size() >= 1) {
                    String packageName = (String) items.get(0).get("packageName");
                    Intent i = pm.getLaunchIntentForPackage(packageName);
                    if (i != null) {
                        startActivity(i);
                    }
                }
            }
        });

        txtReserva.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty result text means no current simulation, so the dialog asking for one
                // is shown instead.
                if (!txtValorParcela.getText().toString().equals("")) {
                    Intent intent = new Intent(ReservaActivity.this, ReservaFinalizadaActivity.class);
                    Bundle extras = getIntent().getExtras();
                    intent.putExtra("nome", extras.getString("nome"));
                    intent.putExtra("creci", extras.getString("creci"));
                    intent.putExtra("id_corretor", extras.getInt("id_corretor"));
                    intent.putExtra("id_empresa", extras.getInt("id_empresa"));

                    intent.putExtra("nome_candidato", extras.getString("nome_candidato"));
                    intent.putExtra("email_candidato", extras.getString("email_candidato"));
                    intent.putExtra("fone_candidato", extras.getString("fone_candidato"));

                    intent.putExtra("id_lote", extras.getInt("id_lote"));
                    intent.putExtra("id_empreendimento", extras.getInt("id_empreendimento"));
                    intent.putExtra("lote", extras.getString("lote"));
                    intent.putExtra("quadra", extras.getString("quadra"));
                    // This forwards the price received in the extras, not valor_lote, which may
                    // have been reduced by the discount in onCreate.
                    intent.putExtra("valor", extras.getDouble("valor"));
                    // The number of photos saved successfully; fotos carries their file names as a
                    // JSON array string.
                    intent.putExtra("qtdefotos", fotoCount - 1);
                    intent.putExtra("fotos", jsonFotosArray.toString());

                    // only the first entry of the cash list ("À vista") is not a number
                    if (checkEntrada.isChecked() || spQtdParcelas.getSelectedItemPosition() > 0) {
                        intent.putExtra("num_parcelas", Integer.parseInt(spQtdParcelas.getSelectedItem().toString()));
                    } else {
                        intent.putExtra("num_parcelas", 1);
                    }

                    // edtEntrada starts as "0.00" and the checkbox always rewrites it, so this
                    // branch normally sends val_entrada, which is 0 when the box is unchecked.
                    if (!edtEntrada.getText().toString().equals("")) {
                        intent.putExtra("valor_entrada", val_entrada);
                    } else {
                        intent.putExtra("valor_entrada", 0.00);
                    }

                    if (!txtValorParcela.getText().toString().equals("")) {
                        intent.putExtra("valor_parcela", val_parcela);
                        Log.d("Tiago", "valor_parcela: --" + val_parcela + "--");
                    } else {
                        intent.putExtra("valor_parcela", 0.00);
                    }

                    intent.putExtra("tabela_utilizada", edtTabela.getText().toString());
                    startActivity(intent);

                } else {
                    AlertSimular();
                }
            }
        });

        txtSimula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int parcelas = 0;
                // Every item in the down-payment list is numeric, so parseInt succeeds here. For
                // example, 63000 over 24 gives 2625 per installment.
                if (checkEntrada.isChecked()) {
                    String selecao = spQtdParcelas.getSelectedItem().toString();
                    parcelas = Integer.parseInt(selecao);
                    val_parcela = valor_base / parcelas;
                    txtValorParcela.setText("R$\n" + formataValor(val_parcela));
                    txtDescricao.setText(R.string.val_parcela);
                } else {
                    String selecao = spQtdParcelas.getSelectedItem().toString();
                    try {
                        // Only the "À vista" entry fails to parse; it is treated as a single
                        // payment, so 63000 / 1 = 63000.
                        parcelas = Integer.parseInt(selecao);

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        parcelas = 1;
                        txtDescricao.setText(R.string.val_a_vista);
                    }
                    val_parcela = valor_base / parcelas;
                    txtValorParcela.setText("R$\n" + formataValor(val_parcela));
                    // Whatever the count, this branch leaves the caption as val_a_vista,
                    // overwriting the text set in the catch.
                    txtDescricao.setText(R.string.val_a_vista);
                }
            }
        });


        txtAnexar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for an autofocus camera, not for any camera. Disabling the view only
                // affects later taps; this tap still goes on to open the picker.
                if (!hasCamera()) {
                    txtAnexar.setEnabled(false);
                }
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                Intent camera = ImagePicker.getPickImageIntent(getBaseContext());
                startActivityForResult(camera, REQUEST_DIALOG_PHOTO);
            }
        });

    }


    /**
     * Example: block "A", lot "5", first photo gives "QuadraA_Lote5_foto1_<yyyyMMdd_HHmmss>.png".
     * The timestamp uses the default locale and time zone.
     */
    private String generateFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = sdf.format(new java.util.Date());
        String nomeArq = "Quadra" + arqQuadra + "_Lote" + arqLote + "_foto" + fotoCount + "_" + timeStamp + ".png";
        return nomeArq;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photos are saved as PNG in a photo folder under the app's private data directory, and
        // the doubled slashes in path collapse to a single subfolder. The name is then added to
        // jsonFotosArray and fotoCount advances.
        if (requestCode == REQUEST_DIALOG_PHOTO) {
            if (resultCode == RESULT_OK) {

                Bitmap photoUser = ImagePicker.getImageFromResult(getBaseContext(), resultCode, data);
                Log.v("Tiago", "Imagem:--->" + "Largura: " + photoUser.getWidth() + "   -----> Altura: " + photoUser.getHeight());

                File diretorio = new File(getApplicationInfo().dataDir);
                String path = "//photo//";
                Log.d("Tiago", "retorno do activity da foto!!!! PATH = " + path);
                diretorio = new File(diretorio, path);
                diretorio.mkdirs();

                String nomeArq = generateFileName();
                File outputFile = new File(diretorio, nomeArq);
                try {

                    OutputStream out = new FileOutputStream(outputFile);
                    photoUser.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    Log.d("Tiago", "ARQUIVO CRIADO!!!!!!");

                    try {

                        Log.d("Tiago", "Nome do Arquivo gerado: " + nomeArq);
                        JSONObject jsonFotos = new JSONObject();
                        jsonFotos.put("foto", nomeArq);
                        Log.d("Tiago", "jsonFotos: " + jsonFotos.toString());
                        jsonFotosArray.put(jsonFotos);
                        Log.d("Tiago", "jsonFotosArray size: "+jsonFotosArray.length());
                        Log.d("Tiago", "jsonFotosArray: "+jsonFotosArray.toString());
                        // The count grows only after the name is recorded. On a JSONException the
                        // PNG stays on disk but is neither listed nor counted, and the next photo
                        // reuses its number.
                        fotoCount++;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "Erro ao gravar a foto. Tente novamente.", Toast.LENGTH_LONG).show();
                }

            } else {
                // Reached for any non-OK result, such as the user cancelling the picker.
                Toast.makeText(getBaseContext(), "Por favor, selecione uma foto", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean hasCamera() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    /**
     * Returns null when the text is not valid Base64, because Base64.decode throws and the catch
     * returns null. BitmapFactory.decodeByteArray also gives null when the bytes are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * JPEG drops any alpha channel, and Base64.DEFAULT wraps the output with line breaks;
     * StringToBitMap decodes that wrapped text back.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Rebuilds the adapter for a mode. 0 gives "À vista" plus 2 to 24 (24 items), 1 gives 24 to
     * 156 in steps of 12 (12 items), and any other value gives an empty list.
     */
    private void populaSpinner(int vezes) {
        List<String> spinnerArray = new ArrayList<>();
        if (vezes == 0) {
            spinnerArray.add("À vista");
            int inicio = 2;
            int fim = 24;
            for (int i = inicio; i <= fim; i++) {
                spinnerArray.add(String.valueOf(i));
            }
        } else if (vezes == 1) {
            int inicio = 24;
            int fim = 156;
            for (int i = inicio; i <= fim; i+=12) {
                spinnerArray.add(String.valueOf(i));
            }
        }

        adapter_parcelas = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter_parcelas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spQtdParcelas.setAdapter(adapter_parcelas);
    }

    /**
     * Keeps 70% of the value, which is the part left after a 30% down payment: 90000 yields 63000.
     */
    private double calcDesconto(double valor_lote) {
        double valor;
        valor = valor_lote - (0.3 * valor_lote);
        return valor;
    }


    /**
     * 30% of the value: 90000 yields 27000.
     */
    private double calcEntrada(double valor_lote) {
        double entrada;
        entrada = 0.3 * valor_lote;
        return entrada;
    }


    private String formataValor(double valor) {
        Log.d("Tiago","valor entrada formatavalor: "+valor);

        // The pattern uses the US separators, whatever the device's locale, and has no forced
        // integer digit: 1234.5 becomes "1,234.50", and 0 becomes ".00".
        NumberFormat numberFormat = new DecimalFormat("#,###,###.00", DecimalFormatSymbols.getInstance(Locale.US));
        // DecimalFormat rounds half-even by default, so 0.125 prints as ".12" and 2625.135 may
        // differ by a cent from half-up rounding.
        String str1 = numberFormat.format(valor);

        // str2..str4 swap the separators (for example "1,234.50" becomes "1.234,50"), and str4 is
        // returned.
        String str2 = str1.replace(",", "#");
        String str3 = str2.replace(".", ",");
        String str4 = str3.replace("#", ".");

        Log.d("Tiago","valor str: "+str1);
        Log.d("Tiago","valor str1: "+str2);
        Log.d("Tiago","valor str2: "+str3);
        Log.d("Tiago","valor str3: "+str4);
        return str4;
    }

    /**
     * Turns text such as "R$ 1.234,50" back into 1234.5. On Android 9 and later it first drops the
     * first three characters, so shorter input throws there.
     */
    private Double formataDouble(String valor) {
        Log.d("Tiago", "Valor de valor:--" + valor + "--");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            valor = valor.substring(3);
            Log.d("Tiago", "Valor do PIE  pra frente:--" + valor + "--");

        }


        Log.d("Tiago", "Entrada:--" + valor + "--");
        // The chain goes " 1.234,50" to " 1234,50" to " 1234.50". Double.parseDouble ignores the
        // surrounding spaces, but any other non-numeric text throws NumberFormatException.
        String str = valor.replace("R$", "");
        Log.d("Tiago", "Entrada no R$:--" + str + "--");
        String str1 = str.replace(".", "");
        Log.d("Tiago", "Entrada no . :--" + str1 + "--");
        String str2 = str1.replace(",", ".");
        Log.d("Tiago", "Entrada no , :--" + str2 + "--");

        Log.d("Tiago", "Entrada no espaco. str3:--" + str2 + "--");
        return Double.parseDouble(str2);
    }


    /**
     * Modal notice shown when Reserve is tapped before a simulation; its OK button only dismisses
     * it.
     */
    public void AlertSimular() {
        AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
        alertbuilder.setTitle("ATENÇÃO!");
        alertbuilder.setMessage("É necessário pressionar o botão SIMULAR para cálculo das parcelas");

        alertbuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertaSair = alertbuilder.create();
        alertaSair.show();

    }

}
