/*
 * Drives ReservaActivity under Robolectric for lot 05 of block 001, with a fresh screen in each
 * test. The tests check the simulated installment text, the extras handed to
 * ReservaFinalizadaActivity, the rule that reserving needs a simulation first, the calculator
 * launch and photo attachment. Each test first calls abre, which builds and resumes the screen and
 * keeps it and its installment spinner in fields; escolhe, parcela and reservar then act on that
 * screen. reservar reads the next started activity from the shadow, so each call consumes one
 * queued intent. Photos are checked on disk, in the photo folder under the app's data directory.
 */
package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReservaActivityTest {

    /**
     * Set by abre; every helper below assumes abre was called earlier in the same test.
     */
    private ReservaActivity tela;
    private Spinner parcelas;

    /** The screen as CadastroClienteActivity starts it, for lot 05 of block 001. */
    private void abre(double valor, int flagDesconto, int descontoEsp) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready for clicks. nome and id_empresa, which the first test asserts on the outgoing
        // intent, are not among the extras added here.
        tela = Robolectric.buildActivity(ReservaActivity.class, Apoio.corretor(ReservaActivity.class)
                .putExtra("nome_candidato", "Carla Dias").putExtra("email_candidato", "carla@exemplo.com")
                .putExtra("fone_candidato", "11987654321").putExtra("quadra", "001").putExtra("lote", "05")
                .putExtra("id_lote", 5).putExtra("id_empreendimento", 1).putExtra("valor", valor)
                .putExtra("flag_desconto", flagDesconto).putExtra("desconto_esp", descontoEsp)).setup().get();
        // With no down payment, position i of this spinner stands for i + 1 installments, and
        // position 0 is À vista: position 23 is "24", and position 1 halves the amount.
        parcelas = tela.findViewById(R.id.spQtdParcelas);
    }

    private String parcela() {
        // Holds the simulated installment as "R$", a newline and the amount, or an empty string
        // once the simulation has been cleared.
        return Apoio.texto(tela, R.id.txtValorParcela);
    }

    private void escolhe(int posicao) {
        parcelas.setSelection(posicao);
        // Spinner selection callbacks are delivered through a posted message, so the main looper
        // is idled to let the screen react, for example by clearing the simulation, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent reservar() {
        tela.findViewById(R.id.txtReserva).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only later
        // starts; null means the tap opened nothing.
        return shadowOf(tela).getNextStartedActivity();
    }

    @Test
    public void simulaAVistaComDescontoEReservaComTodosOsDados() {
        // Discount flag 1 with 10: the label shows 92000 less 10%, which is 82800, and À vista the
        // simulated amount is 70% of that, 57960.
        abre(92000.0, 1, 10);
        assertEquals("Valor: R$ 82.800,00", Apoio.texto(tela, R.id.txtValorNome));
        assertEquals(24, parcelas.getCount());
        assertEquals("À vista", parcelas.getItemAtPosition(0));
        assertEquals("24", parcelas.getItemAtPosition(23));
        tela.findViewById(R.id.txtSimula).performClick();
        assertEquals("R$\n57.960,00", parcela());
        assertEquals(tela.getString(R.string.val_a_vista), Apoio.texto(tela, R.id.txtDescricao));

        Intent finalizada = reservar();
        assertEquals(ReservaFinalizadaActivity.class.getName(), finalizada.getComponent().getClassName());
        assertEquals(1, finalizada.getIntExtra("num_parcelas", 0));
        assertEquals(57960.0, finalizada.getDoubleExtra("valor_parcela", 0), 0.001);
        assertEquals(0.0, finalizada.getDoubleExtra("valor_entrada", -1), 0);
        // The outgoing value stays at the full 92000, even though the label and the installment
        // used the discounted price.
        assertEquals(92000.0, finalizada.getDoubleExtra("valor", 0), 0);
        // No photo was attached, so the photo list is an empty JSON array.
        assertEquals("[]", finalizada.getStringExtra("fotos"));
        assertEquals("11987654321", finalizada.getStringExtra("fone_candidato"));
        assertEquals("carla@exemplo.com", finalizada.getStringExtra("email_candidato"));
        assertEquals("Carla Dias", finalizada.getStringExtra("nome_candidato"));
        assertEquals(5, finalizada.getIntExtra("id_lote", 0));
        assertEquals(1, finalizada.getIntExtra("id_empreendimento", 0));
        assertEquals("001", finalizada.getStringExtra("quadra"));
        assertEquals("05", finalizada.getStringExtra("lote"));
        assertEquals("Ana Souza", finalizada.getStringExtra("nome"));
        assertEquals(1, finalizada.getIntExtra("id_empresa", 0));
    }

    @Test
    public void entradaDe30PorCentoEm24VezesEOResto70EmAte156() {
        abre(100000.0, 0, 0);
        // Ticking the down payment on 100000 fills in 30%, which is 30000, split into 24 payments
        // of 1250. It also switches the spinner to 12 choices from 24 to 156 in steps of 12.
        tela.findViewById(R.id.checkEntrada).performClick();
        assertEquals("R$ 30.000,00", Apoio.texto(tela, R.id.edtEntrada));
        assertEquals("R$ 1.250,00", Apoio.texto(tela, R.id.edtParcelaEnrtada));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.llParcelaEntrada).getVisibility());
        assertEquals(12, parcelas.getCount());
        assertEquals("24", parcelas.getItemAtPosition(0));
        assertEquals("156", parcelas.getItemAtPosition(11));
        // Position 1 is 36 installments on the remaining 70000: 70000 / 36 = 1944.44.
        escolhe(1);
        tela.findViewById(R.id.txtSimula).performClick();
        assertEquals("R$\n1.944,44", parcela());

        Intent finalizada = reservar();
        assertEquals(36, finalizada.getIntExtra("num_parcelas", 0));
        assertEquals(30000.0, finalizada.getDoubleExtra("valor_entrada", 0), 0.001);
        assertEquals(70000.0 / 36, finalizada.getDoubleExtra("valor_parcela", 0), 0.001);

        // Unticking the down payment brings back the À vista list. After a new simulation, the
        // reservation goes out with one installment and an entry of 0.
        tela.findViewById(R.id.checkEntrada).performClick();
        tela.findViewById(R.id.txtSimula).performClick();
        finalizada = reservar();
        assertEquals(1, finalizada.getIntExtra("num_parcelas", 0));
        assertEquals(0.0, finalizada.getDoubleExtra("valor_entrada", -1), 0);
    }

    @Test
    public void reservarPedeSimularETrocarAsParcelasApagaASimulacao() {
        abre(100000.0, 0, 0);
        // Reserving before any simulation only shows the alert; no activity is started.
        tela.findViewById(R.id.txtReserva).performClick();
        Apoio.esperaAlerta("É necessário pressionar o botão SIMULAR para cálculo das parcelas").dismiss();
        assertNull(shadowOf(tela).getNextStartedActivity());

        tela.findViewById(R.id.txtSimula).performClick();
        // À vista with no discount gives 70% of 100000.
        assertEquals("R$\n70.000,00", parcela());
        escolhe(1);
        // Changing the installment count wipes the simulated value, so reserving again asks for a
        // new simulation.
        assertEquals("", parcela());
        tela.findViewById(R.id.txtReserva).performClick();
        Apoio.esperaAlerta("É necessário pressionar o botão SIMULAR para cálculo das parcelas");
        tela.findViewById(R.id.txtSimula).performClick();
        // Position 1 splits the same 70000 into 2.
        assertEquals("R$\n35.000,00", parcela());
    }

    @Test
    public void calculadoraAbreAppInstalado() throws Exception {
        abre(100000.0, 0, 0);
        // With no launcher activity installed for the calculator, the tap starts nothing.
        tela.findViewById(R.id.imgCalc).performClick();
        assertNull(shadowOf(tela).getNextStartedActivity());

        ComponentName calculadora = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        // Registering the calculator with a MAIN/LAUNCHER filter in the shadow package manager
        // makes the next tap open it.
        shadowOf(tela.getPackageManager()).addActivityIfNotPresent(calculadora);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
        filtro.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(tela.getPackageManager()).addIntentFilterForActivity(calculadora, filtro);
        tela.findViewById(R.id.imgCalc).performClick();
        assertEquals(calculadora, shadowOf(tela).getNextStartedActivity().getComponent());
    }

    @Test
    public void anexarOfereceCameraEGaleriaEGuardaOPngNaPastaDoApp() throws Exception {
        abre(100000.0, 0, 0);
        Intent escolha = Apoio.anexaFoto(tela, false);
        // The chooser offers gallery pick as its main intent and camera capture, with an output
        // URI, as its initial intent.
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent camera = (Intent) escolha.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // One attachment is expected to leave exactly one file in the app's photo folder.
        File[] fotos = new File(tela.getApplicationInfo().dataDir, "photo").listFiles();
        assertEquals(1, fotos.length);
        // The name is built from the block and lot extras and photo number 1, followed by eight
        // digits, an underscore, six digits and a .png extension.
        assertTrue(fotos[0].getName(), fotos[0].getName().matches("Quadra001_Lote05_foto1_\\d{8}_\\d{6}\\.png"));
        // Decoding the file checks that a real image was written there, 8 pixels wide.
        assertEquals(8, BitmapFactory.decodeFile(fotos[0].getPath()).getWidth());

        tela.findViewById(R.id.txtSimula).performClick();
        Intent finalizada = reservar();
        // The photo list sent on holds only the file name, one object per photo, and qtdefotos
        // counts them.
        assertEquals("[{\"foto\":\"" + fotos[0].getName() + "\"}]", finalizada.getStringExtra("fotos"));
        assertEquals(1, finalizada.getIntExtra("qtdefotos", 0));
    }

    @Test
    public void fotoDaCameraEGuardadaESemFotoPedeUma() throws Exception {
        abre(100000.0, 0, 0);
        // true takes the camera branch, and that photo is stored in the same folder.
        Apoio.anexaFoto(tela, true);
        File[] fotos = new File(tela.getApplicationInfo().dataDir, "photo").listFiles();
        assertEquals(1, fotos.length);
        assertEquals(8, BitmapFactory.decodeFile(fotos[0].getPath()).getWidth());

        tela.findViewById(R.id.txtAnexar).performClick();
        // Cancelling the next picker result only raises a toast and leaves the folder with its
        // single file.
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Por favor, selecione uma foto", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(tela.getApplicationInfo().dataDir, "photo").listFiles().length);
    }
}
