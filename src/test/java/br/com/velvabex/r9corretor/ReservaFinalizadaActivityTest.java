/*
 * Runs the reservation flow end to end against the local ServidorR9 in Apoio.SERVIDOR: login, lot
 * choice, client data, simulation, photo and sending. It then checks what the server stored and
 * how the lot lists change afterwards. A second test builds ReservaFinalizadaActivity directly to
 * check a refused reservation and a failed connection. Every test starts from the reloaded seed,
 * because a sent reservation changes lot status on the server. The Apoio waiting helpers are used
 * wherever the answer comes back after the tap.
 */
package br.com.velvabex.r9corretor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import br.com.velvabex.r9corretor.util.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReservaFinalizadaActivityTest {

    @Before
    public void inicia() throws Exception {
        // recarrega clears the received reservations and uploaded files and reloads the seed, so
        // lot 05 is free again and six lots start as reserved or sold.
        Apoio.SERVIDOR.recarrega();
    }

    /** Sign-in to the sent reservation with a photo, then the lot among the reserved and taken in the grid. */
    @Test
    public void reservaUmLoteLivreDoLoginAoEnvioComFoto() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // These credentials match the seed broker Bruno Lima, id 2, company 1.
        Apoio.digita(login, R.id.edtCreci, "67890");
        Apoio.digita(login, R.id.edtSenha, "bruno456");
        login.findViewById(R.id.btnLogin).performClick();
        Apoio.espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        LotesBloqueadosActivity lotes = Apoio.abre(login, LotesBloqueadosActivity.class);
        // The seed has six lots whose status is not 0: three in block 001, two in 002 and one in
        // 003.
        Apoio.espera(() -> Apoio.lotesReservados(lotes).size() == 6);

        lotes.findViewById(R.id.imgMapa).performClick();
        QuadraLotesActivity quadras = Apoio.abre(lotes, QuadraLotesActivity.class);
        GridView grade = quadras.findViewById(R.id.gridLotes);
        // Block 001 has six lots, and grid position 4 is lot 05: free, priced 87500, with no
        // discount.
        Apoio.espera(() -> grade.getChildCount() == 6);
        grade.performItemClick(grade.getChildAt(4), 4, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCadastro).performClick();

        CadastroClienteActivity cadastro = Apoio.abre(quadras, CadastroClienteActivity.class);
        Apoio.digita(cadastro, R.id.edtNome, "Carla Dias");
        Apoio.digita(cadastro, R.id.edtEmail, "carla@exemplo.com");
        Apoio.digita(cadastro, R.id.edtFone, "11987654321");
        cadastro.findViewById(R.id.imgFinanceiro).performClick();

        ReservaActivity reserva = Apoio.abre(cadastro, ReservaActivity.class);
        Apoio.anexaFoto(reserva, false);
        // Simulating without choosing keeps À vista, so the installment sent is 70% of 87500,
        // which is 61250, in one payment.
        reserva.findViewById(R.id.txtSimula).performClick();
        reserva.findViewById(R.id.txtReserva).performClick();

        ReservaFinalizadaActivity finalizada = Apoio.abre(reserva, ReservaFinalizadaActivity.class);
        Apoio.digita(finalizada, R.id.edtEmail2, "carla.dias@trabalho.com");
        Apoio.digita(finalizada, R.id.edtObs, "Prefere contato à tarde");
        finalizada.findViewById(R.id.txtEnviar).performClick();
        Apoio.esperaAlerta("Reserva realizada com sucesso!").dismiss();
        // After success the send button is hidden; on the failure path below it comes back
        // visible.
        assertEquals(View.INVISIBLE, finalizada.findViewById(R.id.txtEnviar).getVisibility());

        // The server keeps each reservation as the raw form fields, so numbers arrive as strings
        // such as 87500.0.
        Map<String, String> enviada = Apoio.SERVIDOR.getReservas().get(0);
        assertEquals("5", enviada.get("id_lote"));
        assertEquals("1", enviada.get("id_empreendimento"));
        assertEquals("001", enviada.get("quadra"));
        assertEquals("05", enviada.get("lote"));
        assertEquals("2", enviada.get("id_corretor"));
        assertEquals("Bruno Lima", enviada.get("nome_corretor"));
        assertEquals("67890", enviada.get("creci"));
        assertEquals("Carla Dias", enviada.get("nome_candidato"));
        assertEquals("carla@exemplo.com", enviada.get("email_candidato"));
        assertEquals("carla.dias@trabalho.com", enviada.get("email2_candidato"));
        assertEquals("11987654321", enviada.get("fone_candidato"));
        assertEquals("87500.0", enviada.get("valor"));
        assertEquals("61250.0", enviada.get("valor_parcela"));
        assertEquals("1", enviada.get("num_parcelas"));
        assertEquals("Prefere contato à tarde", enviada.get("observacoes"));

        String foto = new JSONArray(finalizada.getIntent().getStringExtra("fotos")).getJSONObject(0).getString("foto");
        // The upload may reach the server later than the alert, so the test waits for the file
        // before comparing its bytes with the copy in the app's photo folder.
        Apoio.espera(() -> Apoio.SERVIDOR.getArquivo(foto) != null);
        byte[] gravada = Files.readAllBytes(new File(reserva.getApplicationInfo().dataDir, "photo/" + foto).toPath());
        assertArrayEquals(gravada, Apoio.SERVIDOR.getArquivo(foto));

        // On this screen, back asks whether to leave the app instead of closing it.
        finalizada.onBackPressed();
        assertEquals("Deseja sair do App?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        finalizada.findViewById(R.id.imgHome).performClick();
        LotesBloqueadosActivity depois = Apoio.abre(finalizada, LotesBloqueadosActivity.class);
        // requestReserva set lot 05's status to 1, so the blocked list grows from six entries to
        // seven.
        Apoio.espera(() -> Apoio.lotesReservados(depois).size() == 7);
        assertTrue(Apoio.lotesReservados(depois).get("001 05").startsWith("47:5"));
        depois.findViewById(R.id.imgMapa).performClick();
        GridView gradeDepois = Apoio.abre(depois, QuadraLotesActivity.class).findViewById(R.id.gridLotes);
        Apoio.espera(() -> gradeDepois.getChildCount() == 6);
        // The cell for the now reserved lot at position 4 is painted grey.
        assertEquals(Color.rgb(127, 127, 127), ((ColorDrawable) gradeDepois.getChildAt(4).getBackground()).getColor());
    }

    @Test
    public void loteQueNaoEstaMaisLivreOuSemConexaoDaErroEVoltarFecha() {
        // Lot 3 is already reserved in the seed, so the server refuses it with success 0.
        ReservaFinalizadaActivity tela = Robolectric.buildActivity(ReservaFinalizadaActivity.class,
                Apoio.corretor(ReservaFinalizadaActivity.class).putExtra("nome_candidato", "Carla Dias")
                        .putExtra("email_candidato", "carla@exemplo.com").putExtra("fone_candidato", "11987654321")
                        .putExtra("id_lote", 3).putExtra("id_empreendimento", 1).putExtra("quadra", "001")
                        .putExtra("lote", "03").putExtra("valor", 88000.0).putExtra("num_parcelas", 1)
                        .putExtra("fotos", "[]")).setup().get();
        tela.findViewById(R.id.txtEnviar).performClick();
        // a second tap can't send it again while the first is on its way
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Apoio.esperaAlerta("Erro - Reserva não realizada!").dismiss();
        Apoio.esperaProgressoFechar();
        // After the failure the send button is visible again, and the server stored nothing.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.txtEnviar).getVisibility());
        assertTrue(Apoio.SERVIDOR.getReservas().isEmpty());
        String endereco = Config.sURL_REQUEST_RESERVA;
        try {
            // Port 1 on the loopback address is used to make the connection fail.
            Config.sURL_REQUEST_RESERVA = "http://127.0.0.1:1/request_reserva.php";
            tela.findViewById(R.id.txtEnviar).performClick();
            Apoio.esperaAlerta("Falha de conexão. Tente novamente.");
            Apoio.esperaProgressoFechar();
        } finally {
            // The address is a static field that later tests also read, so it is restored even
            // when an assertion fails.
            Config.sURL_REQUEST_RESERVA = endereco;
        }
        // With no reservation sent, back simply finishes the screen.
        tela.onBackPressed();
        assertTrue(tela.isFinishing());
    }
}
